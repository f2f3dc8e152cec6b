/*
 * Streams the device screen, plus playback audio on Android Q and later when settings ask for
 * audio, to a Device by writing captured media into mobile-ffmpeg named pipes that an FFmpeg
 * stream command reads. start() runs on the caller's thread: it mutes output audio, obtains the
 * MediaProjection, pipes and log callback, starts this thread (whose run() blocks inside FFmpeg),
 * then creates the recorders and, if configured, the TCP transporter. Failures from any component
 * go through reportStreamingError or handleFailure, which notify the listener and call close().
 * close() runs once: it cancels FFmpeg, tears down every component, then wakes stopAndWait through
 * statsLock.
 */
package com.mitevo.phoenix.services.vcast.streaming

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.services.vcast.Profiler
import com.mitevo.phoenix.services.vcast.StreamSettings
import com.mitevo.phoenix.services.vcast.VCastStreamingService
import com.mitevo.phoenix.services.vcast.FfmpegStreamCommands.startAudioVideoStream
import com.mitevo.phoenix.services.vcast.FfmpegStreamCommands.startVideoStream
import com.mitevo.phoenix.utils.formatElapsed
import com.mitevo.phoenix.utils.waitSync
import com.mitevo.phoenix.devicediscovery.DeviceCloser.closeQuietly
import java.io.Closeable
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

/**
 * A Thread whose run() executes FFmpeg, and a Closeable whose close() is safe to call repeatedly;
 * resultCode and projectionData are handed unchanged to getMediaProjection.
 */
class Streamer(
    private val context: Context,
    private val settings: StreamSettings,
    private val device: Device,
    private val resultCode: Int,
    private val projectionData: Intent,
    private val onErrorListener: (StreamingError) -> Unit,
) : Thread("VCastStreamer"),
    Closeable {

    // Settings
    private lateinit var settingsOutput: String
    /**
     * Muted at the start of start() and closed first thing in close().
     */
    private val outputSession = AudioMuter(context, settings)
    /**
     * Snapshot of streamStats text, refreshed every 500ms only while the overlay coroutine runs;
     * read by buildStatistics.
     */
    private var statsText: String = ""

    // Streaming components
    private var pipes: FFmpegPipes? = null
    private var mediaProjection: MediaProjection? = null

    private var screenRecorder: ScreenRecorder? = null
    private var audioRecorder: AudioRecorder? = null
    private var tcpTransporter: FfmpegCynapTransporter? = null

    // Statistics
    private val streamStats = Profiler()
    /**
     * Buffer counts pushed by the transporter callback; they appear in buildStatistics only when
     * the TCP transporter is enabled.
     */
    private var buffersFree = 0
    private var buffersFull = 0
    /**
     * FPS of the SurfaceFrameLimiter measure, 0.0 when that measure is absent; it is updated only
     * by the overlay loop.
     */
    private var statValue = 0.0

    /**
     * Set when runFfmpeg begins; zero means FFmpeg has not started yet, which cancelFfmpeg treats
     * as having started just now.
     */
    private var ffmpegStartTime = 0L
    private var ffmpegLog: String = ""

    /**
     * Lets cancelFfmpeg wait for runFfmpeg to signal that the FFmpeg call has returned.
     */
    private val lock = ReentrantLock()
    private val finishedCondition = lock.newCondition()

    /**
     * Starts true and becomes false only after the stream command returns.
     */
    private var ffmpegRunning = true
    private var startedAt = 0L

    /**
     * Monitor for the finished flag, used to hand off from close() to stopAndWait.
     */
    private val statsLock = Object()

    /**
     * Playback capture through a MediaProjection needs API 29, so below Q audio is skipped even if
     * settings.hasAudio is true.
     */
    private val shouldRecordAudio get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            settings.hasAudio

    private var finished = false

    private var closed = false

    val isClosed get() = closed

    val currentFps get() = statValue

    // Resource management
    private fun initialize() {
        initProjection()
        initPipes()
        initFFmpegCallback()
    }

    private fun initPipes() {
        Logger.info("[VCast|Streamer] Initializing pipes…")
        // pipes is assigned before validate(), so a later close() still releases whichever pipes
        // were registered.
        FFmpegPipes(context).also { pipes = it }.validate()
    }

    private fun initProjection() {
        Logger.info("[VCast|Streamer] Initializing projection…")
        try {

            val mediaProjectionManager =
                context.getSystemService(
                    Context.MEDIA_PROJECTION_SERVICE
                ) as MediaProjectionManager
            mediaProjection = mediaProjectionManager
                .getMediaProjection(resultCode, projectionData).apply {
                    // When the projection stops, a STOP_SERVICE error is reported on the main
                    // thread. A stop issued by close() is ignored, because closed is already true
                    // by then.
                    registerCallback(object : MediaProjection.Callback() {
                        override fun onStop() {
                            GlobalScope.launch(Dispatchers.Main) {
                                reportStreamingError(
                                    StreamingException(
                                        StreamingError.STOP_SERVICE, null, "Projection was closed…"
                                    )
                                )

                            }
                        }
                    }, Handler(Looper.getMainLooper()))
                }
        } catch (e: Exception) {
            // Any failure to obtain the projection becomes an INIT error with the cause attached.
            throw StreamingException(
                StreamingError.INIT, e, "Mediaprojection could not be obtained…"
            )
        }
    }


    // Service shutdown
    @Synchronized
    private fun reportStreamingError(exception: StreamingException) {
        // Synchronized on this, like close(), and returns early after closing, so the listener
        // hears at most one error per close.
        if (closed) return
        Logger.error(exception, "[VCast|Streamer] Failed…")
        onErrorListener(exception.streamingError)
        close()
    }

    @Synchronized
    private fun handleFailure(exception: Exception?, logMessage: String) {
        if (closed) return
        if (exception != null) {
            Logger.error(exception, "[VCast|Streamer] Failed: $logMessage")
        } else {
            Logger.warn("[VCast|Streamer] Failed: $logMessage")
        }
        // Every component failure is reported as RUNNING, whatever the exception.
        onErrorListener(StreamingError.RUNNING)
        close()
    }

    override fun run() {
        runFfmpeg()
    }

    /**
     * Guarantees FFmpeg has run for at least 3000ms before cancelling; for example, 1200ms after
     * start it sleeps 1800ms. It then waits up to 3000ms for runFfmpeg's signal and continues
     * either way.
     */
    private fun cancelFfmpeg() {
        if (ffmpegStartTime == 0L) ffmpegStartTime = System.currentTimeMillis()
        val elapsed = System.currentTimeMillis() - ffmpegStartTime
        if (elapsed < 3000) {
            val timeOut = 3000 - elapsed
            Logger.info("[VCast|Streamer] Waiting for %dms before closing ffmpeg…", timeOut)
            sleep(timeOut)
        }
        Logger.info("[VCast|Streamer] Closing ffmpeg…")
        FFmpeg.cancel()
        lock.withLock {
            // Checked under the lock so that no wait happens once runFfmpeg has already finished.
            if (ffmpegRunning) {
                finishedCondition.await(3000, TimeUnit.MILLISECONDS)
            }
            if (ffmpegRunning) {
                Logger.info("[VCast|Streamer] Closing ffmpeg failed. Continuing anyways…")
            } else {
                Logger.info("[VCast|Streamer] ffmpeg closed…")
            }
        }
    }

    @Synchronized
    override fun close() {
        // Repeat calls return here. When runFfmpeg calls close() after FFmpeg exits, ffmpegRunning
        // is already false, so only the minimum-runtime sleep can apply.
        if (closed) return
        outputSession.close()
        closed = true
        Logger.info("[VCast|Streamer] Closing...")
        // FFmpeg is cancelled before the recorders, transporter and pipes are closed, so the pipes
        // are torn down only after FFmpeg has stopped or the wait has expired.
        cancelFfmpeg()
        screenRecorder?.let(::closeQuietly)
        audioRecorder?.let(::closeQuietly)
        try {
            mediaProjection?.stop()
        } catch (exception: Exception) {
            // No action required…
        }
        tcpTransporter?.let(::closeQuietly)
        pipes?.let(::closeQuietly)
        Logger.info("[VCast|Streamer] Closed...")
        // Wakes any thread blocked in stopAndWait.
        synchronized(statsLock) {
            finished = true
            statsLock.notifyAll()
        }
    }

    // Stream setup/usage
    override fun start() {
        outputSession.muteAudio()
        // settingsOutput is lateinit, so calling buildStatistics before start() throws; for
        // example, a bitrate of 4096000 prints as 4000.00kbit/s.
        settingsOutput = String.format(
            "%s (%.2fkbit/s), %dfps, Audio: %s, %dx%d",
            settings.quality.name,
            settings.calculatedBitrate / 1024.0,
            settings.fps.fps,
            settings.hasAudio,
            settings.resolution.width,
            settings.resolution.height,
        )
        Logger.info("[VCast|Streamer] Initializing…")
        val init1Time = System.currentTimeMillis()
        // Runs outside the try below, so an INIT failure propagates to the caller and the thread
        // is never started.
        initialize()
        Logger.info(
            "[VCast|Streamer] Initialization1: %dms",
            System.currentTimeMillis() - init1Time
        )
        Logger.info("[VCast|Streamer] Initialized…")
        // Starts run() and FFmpeg before the recorders that feed the pipes exist.
        super.start()
        try {
            startedAt = System.currentTimeMillis()
            val videoRetriever = ScreenRecorder(
                context,
                mediaProjection!!,
                pipes!!,
                settings,
                streamStats,
            ) { exception, logMessage ->
                handleFailure(exception, logMessage)
            }.also { screenRecorder = it }

            // takeIf on this yields the Streamer or null; the audio recorder writes into the
            // second pipe.
            val audioRetriever = takeIf { shouldRecordAudio }?.let {
                AudioRecorder(
                    streamStats,
                    settings,
                    pipes!!.secondPipe!!,
                    mediaProjection!!
                ) { exception, logMessage ->
                    handleFailure(exception, logMessage)
                }.also { audioRecorder = it }
            }
            val init2Time = System.currentTimeMillis()
            // Both recorders are initialized before either is started.
            val video = videoRetriever.also(ScreenRecorder::initialize)
            val audio = audioRetriever?.also(AudioRecorder::initialize)
            Logger.info(
                "[VCast|Streamer] Initialization2: %dms",
                System.currentTimeMillis() - init2Time
            )
            video.start()
            audio?.start()

            // Created only when settings ask for it; its callback keeps the buffer counts for the
            // statistics.
            tcpTransporter = takeIf { settings.useFFmpegTCPTransporter }?.let {
                FfmpegCynapTransporter(
                    streamStats,
                    device,
                    pipes!!,
                    { free, full -> buffersFree = free; buffersFull = full }
                ) { exception, logMessage ->
                    handleFailure(exception, logMessage)
                }.also(FfmpegCynapTransporter::start)
            }
            if (settings.showOverlay) {
                // Every 500ms refreshes statsText and statValue; every 60th pass (about 30s) logs
                // the statistics with the last FFmpeg line and calls stopAll on streamStats.
                GlobalScope.launch(Dispatchers.Main) {
                    var waitCounter = 0
                    // A Streamer already closed before the first delay exits immediately.
                    if (isClosed) {
                        Logger.info("[VCast|Streamer] Stats thread finished…")
                        return@launch
                    }
                    delay(500)
                    while (true) {
                        statsText = streamStats.toString()
                        statValue = streamStats.getMeasure(SurfaceFrameLimiter.tag)?.fps ?: 0.0
                        waitCounter++
                        if (waitCounter == 60) {
                            Logger.info(
                                "[VCast|Streamer] Statistics:${System.lineSeparator()}$statsText" +
                                        "FFmpeg:${System.lineSeparator()}$ffmpegLog"
                            )
                            streamStats.stopAll()
                            waitCounter = 0
                        }
                        if (isClosed) {
                            Logger.info("[VCast|Streamer] Stats thread finished…")
                            return@launch
                        }
                        delay(500)
                    }
                }
            } else {
                // Without the overlay, the loop only republishes the last FFmpeg log line every
                // 500ms until closed.
                GlobalScope.launch(Dispatchers.Main) {
                    while (!isClosed) {
                        delay(500)
                        VCastStreamingService.publishLog(ffmpegLog)
                    }
                }
            }

        } catch (exception: StreamingException) {
            // A StreamingException keeps its specific error; any other exception is reported as
            // RUNNING.
            reportStreamingError(exception)
        } catch (exception: Exception) {
            handleFailure(exception, "Failed")
        }
    }

    // FFmpeg handling/running
    private fun initFFmpegCallback() {
        // Forward FFmpeg log lines to the service and the logger
        Config.enableLogCallback {
            // Only the most recent FFmpeg line is kept; statistics and publishing read this value.
            ffmpegLog = it.text
            VCastStreamingService.publishLog(ffmpegLog)
            Logger.log("[FFMPEG] %s %s", it.level, it.text)
        }
    }

    /**
     * Runs on this thread. When the stream command returns for any reason, the Streamer marks
     * FFmpeg finished, signals cancelFfmpeg and closes itself without calling the error listener.
     */
    private fun runFfmpeg() {
        ffmpegStartTime = System.currentTimeMillis()
        Logger.info("[VCast|Streamer] Starting ffmpeg...")
        // The two branches differ only in the log text; the same commands run afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.info(
                "[VCast|Streamer] Starting ffmpeg using [MediaCodec] -> [%s]",
                settings
            )
        } else {
            Logger.info(
                "[VCast|Streamer] Starting ffmpeg using [MediaRecorder] -> [%s]",
                settings
            )
        }

        // The command choice uses the same condition that decides whether an AudioRecorder is
        // created.
        val rc = if (shouldRecordAudio)
            startAudioVideoStream(settings, device, pipes!!)
        else
            startVideoStream(settings, device, pipes!!)
        Logger.info("[VCast|Streamer] FFmpeg finished with result: %d", rc)
        ffmpegRunning = false
        lock.withLock {
            finishedCondition.signalAll()
        }
        close()
    }

    /**
     * Joins the settings line, the elapsed time since streamStats.startTimeMillis, the last stats
     * snapshot, optional buffer counts and the FFmpeg line, with a line break inserted before each
     * "bitrate".
     */
    fun buildStatistics(): CharSequence = buildString {
        append(settingsOutput)
        append(System.lineSeparator())
        append("Streamduration: ")
        append(formatElapsed(streamStats.startTimeMillis))
        append(System.lineSeparator())
        append(statsText)
        if (settings.useFFmpegTCPTransporter) {
            append("\tBuffers free/full: ")
            append(buffersFree)
            append("/")
            append(buffersFull)
            append(System.lineSeparator())
        }
        append("FFmpeg: ").append(System.lineSeparator())
            .append(ffmpegLog.replace("bitrate", System.lineSeparator() + "bitrate"))
    }

    /**
     * close() is synchronized, so if another thread is mid-close this call blocks until it ends;
     * afterwards it waits up to 5000ms on statsLock unless finished is already set.
     */
    fun stopAndWait() {
        close()

        synchronized(statsLock) {
            if (!finished) {
                statsLock.waitSync(5000L)
            }
        }
    }

    /**
     * An inner class, so it reads the Streamer's settings; AudioRecorder uses secondPipe, and
     * tcpPipe is registered only for the TCP transporter.
     */
    inner class FFmpegPipes(context: Context) : Closeable {
        val firstPipe = Config.registerNewFFmpegPipe(context)
        val secondPipe = Config.registerNewFFmpegPipe(context)
        var tcpPipe: String? = null
            private set

        init {
            if (settings.useFFmpegTCPTransporter)
                tcpPipe = Config.registerNewFFmpegPipe(context)
        }

        override fun close() {
            // Each pipe that was registered is closed.
            firstPipe?.let(Config::closeFFmpegPipe)
            tcpPipe?.let(Config::closeFFmpegPipe)
            secondPipe?.let(Config::closeFFmpegPipe)
        }

        /**
         * Throws INIT if either of the first two pipes is missing, even when no audio is recorded,
         * or if the TCP pipe is missing while the transporter is enabled.
         */
        fun validate() {
            if (firstPipe == null ||
                secondPipe == null ||
                (tcpPipe == null && settings.useFFmpegTCPTransporter)
            ) {
                throw StreamingException(
                    StreamingError.INIT, null, "Ffmpeg pipes could not be obtained..."
                )
            }
        }
    }

    companion object
}
