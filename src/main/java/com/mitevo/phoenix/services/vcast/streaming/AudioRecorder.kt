package com.mitevo.phoenix.services.vcast.streaming

import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import com.mitevo.phoenix.services.vcast.Profiler
import com.mitevo.phoenix.services.vcast.StreamSettings
import java.io.Closeable
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * Records the phone's audio, the sound other apps play (system audio, Android 10+) or the
 * microphone, as 16-bit 44.1 kHz stereo PCM into the given ffmpeg pipe.
 */
class AudioRecorder(
    private val statistics: Profiler,
    private val settings: StreamSettings,
    private val pipePath: String,
    private val projection: MediaProjection,
    private val onError: (Exception?, String) -> Unit,
) : Closeable {
    private var record: AudioRecord? = null
    @Volatile
    private var running = true

    @SuppressLint("MissingPermission") // the settings screen asks for RECORD_AUDIO first
    fun initialize() {
        val format = AudioFormat.Builder()
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setSampleRate(44100)
            .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
            .build()
        val builder = AudioRecordFactory.newAudioRecordBuilder().setAudioFormat(format).setBufferSizeInBytes(BUFFER_SIZE * 4)
        if (settings.hasSystemAudio) {
            builder.setAudioPlaybackCaptureConfig(AudioPlaybackCaptureFactory.newAudioPlaybackCaptureBuilder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build())
        } else {
            builder.setAudioSource(MediaRecorder.AudioSource.MIC)
        }
        record = builder.build()
    }

    fun start() {
        val audio = record!!
        audio.startRecording()
        thread(name = "VCastAudioWriter") {
            val stats = statistics.addMeasure("Audio->FFmpeg", 6)
            val buffer = ByteArray(BUFFER_SIZE)
            try {
                // Opening the pipe waits until ffmpeg opens its end.
                FileOutputStream(pipePath).use { out ->
                    while (running) {
                        val read = audio.read(buffer, 0, buffer.size)
                        if (read < 0) throw IllegalStateException("AudioRecord.read gave $read")
                        out.write(buffer, 0, read)
                        stats.record(read)
                    }
                }
            } catch (e: Exception) {
                if (running) onError(e, "[VCast|AudioRecorder] Writing audio failed…")
            }
        }
    }

    override fun close() {
        running = false
        record?.run {
            if (recordingState == AudioRecord.RECORDSTATE_RECORDING) stop()
            release()
        }
    }

    companion object {
        private const val BUFFER_SIZE = 4096
    }
}
