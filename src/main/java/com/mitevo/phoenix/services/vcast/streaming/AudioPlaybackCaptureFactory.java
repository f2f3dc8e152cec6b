/*
 * Creates a new AudioPlaybackCaptureConfiguration builder bound to the given media projection,
 * returning a fresh builder on every call.
 */
package com.mitevo.phoenix.services.vcast.streaming;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

public abstract class AudioPlaybackCaptureFactory {

    public static AudioPlaybackCaptureConfiguration.Builder newAudioPlaybackCaptureBuilder(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }
}
