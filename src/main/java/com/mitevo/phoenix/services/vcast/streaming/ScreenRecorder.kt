package com.mitevo.phoenix.services.vcast.streaming

import android.content.Context
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.projection.MediaProjection
import com.mitevo.phoenix.services.vcast.Profiler
import com.mitevo.phoenix.services.vcast.StreamSettings
import java.io.Closeable
import java.io.FileOutputStream
import kotlin.concurrent.thread

/**
 * Mirrors the screen into an H.264 encoder and writes its output to ffmpeg's first pipe. The
 * projection's virtual display draws into the frame limiter, which hands frames at the chosen
 * rate to the encoder's input surface.
 */
class ScreenRecorder(
    private val context: Context,
    private val projection: MediaProjection,
    private val pipes: Streamer.FFmpegPipes,
    private val settings: StreamSettings,
    private val statistics: Profiler,
    private val onError: (Exception?, String) -> Unit,
) : Closeable {
    private var codec: MediaCodec? = null
    private var limiter: SurfaceFrameLimiter? = null
    private var display: VirtualDisplay? = null
    @Volatile
    private var running = true

    fun initialize() {
        val width = settings.resolution.width
        val height = settings.resolution.height
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            setInteger(MediaFormat.KEY_BIT_RATE, settings.calculatedBitrate)
            setInteger(MediaFormat.KEY_FRAME_RATE, settings.fps.fps)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC).also { codec = it }
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val frameLimiter = SurfaceFrameLimiter(encoder.createInputSurface(), settings, statistics, onError)
            .also { limiter = it; it.start() }
        display = projection.createVirtualDisplay("VCast", width, height, context.resources.displayMetrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, frameLimiter.awaitSurface(), null, null)
        encoder.start()
    }

    fun start() {
        thread(name = "VCastVideoWriter") { writeEncodedFrames() }
    }

    private fun writeEncodedFrames() {
        val stats = statistics.addMeasure("MediaCodec->FFmpeg", 5)
        val info = MediaCodec.BufferInfo()
        try {
            // Opening the pipe waits until ffmpeg opens its end.
            FileOutputStream(pipes.firstPipe).use { out ->
                val encoder = codec!!
                while (running) {
                    val index = encoder.dequeueOutputBuffer(info, 100_000)
                    if (index < 0) continue
                    val bytes = ByteArray(info.size)
                    encoder.getOutputBuffer(index)!!.apply { position(info.offset) }.get(bytes)
                    encoder.releaseOutputBuffer(index, false)
                    out.write(bytes)
                    stats.record(bytes.size)
                }
            }
        } catch (e: Exception) {
            if (running) onError(e, "[VCast|ScreenRecorder] Writing video failed…")
        }
    }

    override fun close() {
        running = false
        display?.release()
        limiter?.close()
        codec?.run {
            try {
                stop()
            } catch (e: IllegalStateException) {
                // never started
            }
            release()
        }
    }
}
