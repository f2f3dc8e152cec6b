/*
 * Mutes the music stream while a stream that carries audio is running, and restores it on close,
 * on API 23 and later only. muteAudio records for each stream whether it did the muting itself.
 * close unmutes only those streams, so a stream that was already muted stays muted.
 */
package com.mitevo.phoenix.services.vcast.streaming

import android.content.Context
import android.media.AudioManager
import android.os.Build
import com.mitevo.phoenix.services.vcast.StreamSettings
import java.io.Closeable

class AudioMuter(context: Context, private val streamSettings: StreamSettings) : Closeable {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val streamTypes = arrayOf(
        AudioManager.STREAM_MUSIC
    )

    /**
     * Maps a stream type to true when muteAudio muted it here, and to false when it was already
     * muted.
     */
    private val savedMuteStates = HashMap<Int, Boolean>()

    fun muteAudio() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && streamSettings.hasAudio) {
            savedMuteStates.clear()
            for (stream in streamTypes) {
                if (!audioManager.isStreamMute(stream)) {
                    savedMuteStates[stream] = true
                    audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_MUTE, 0)
                } else {
                    savedMuteStates[stream] = false
                }
            }
        }
    }

    override fun close() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && streamSettings.hasAudio) {
            for (stream in streamTypes) {
                if (savedMuteStates[stream] == true) {
                    audioManager.adjustStreamVolume(stream, AudioManager.ADJUST_UNMUTE, 0)
                }
            }
        }
    }
}
