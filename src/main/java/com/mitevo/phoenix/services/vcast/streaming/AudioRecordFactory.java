/*
 * Returns a new AudioRecord builder on each call to its method.
 */
package com.mitevo.phoenix.services.vcast.streaming;

import android.media.AudioRecord;

public abstract class AudioRecordFactory {

    public static AudioRecord.Builder newAudioRecordBuilder() {
        return new AudioRecord.Builder();
    }
}
