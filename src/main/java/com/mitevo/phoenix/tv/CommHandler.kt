/*
 * Runs a live-view session against the device at the given IP, plus a probe that waits for that
 * device to come back. mainImageConnection connects and reads the feature set once. It then loops,
 * and each frame fetches a picture on the IO dispatcher and, at most every 100 ms, polls light,
 * autofocus, source and screen-share state. Results go to the TvViewCallbacks on the main
 * dispatcher, and a CoroutineFPSLimiter paces the loop. tryReconnect retries a fresh connect and
 * feature read every five seconds until one succeeds, then fires its listener.
 */
package com.mitevo.phoenix.tv

import androidx.lifecycle.LifecycleCoroutineScope
import com.mitevo.phoenix.commands.GetAutoFocusActive
import com.mitevo.phoenix.commands.GetLightCommand
import com.mitevo.phoenix.commands.GetPicture
import com.mitevo.phoenix.commands.GetSource
import com.mitevo.phoenix.commands.GetVisualizerFeatures
import com.mitevo.phoenix.commands.window.BitmapOptionsBuffer
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import com.mitevo.phoenix.meeting.CoroutineFPSLimiter
import com.mitevo.phoenix.services.vcast.VCastStreamingService
import com.mitevo.phoenix.tv.model.LiveViewBitrate
import com.mitevo.phoenix.tv.model.LiveViewFps
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import com.mitevo.phoenix.utils.FrameStats
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.round
import logging.Logger

fun LifecycleCoroutineScope.mainImageConnection(
    vzIP: String,
    enableFps: Boolean,
    fps: LiveViewFps,
    bitRate: LiveViewBitrate,
    callback: TvViewCallbacks,
) = launch(Dispatchers.Main) { // from the main queue: the caller stores the job and shows progress first
    // Stats exist only when enableFps is set, so every later measurement step is skipped
    // otherwise.
    var nanoMeasure: FrameStats? = null
    // Captured by the limiter callback, so each status report shows the rate computed on the
    // latest frame.
    var kBit = 0.0

    val fpsLimiter = if (enableFps) {
        nanoMeasure = FrameStats()
        // After each status report the stats are reset, so the next rate covers only frames since
        // that report.
        CoroutineFPSLimiter(fps.fps, callback = {
            callback.showStatus(
                it,
                if (VCastStreamingService.isActive) VCastStreamingService.streamStatus else null,
                kBit
            )
            nanoMeasure!!.reset()
        })
    } else CoroutineFPSLimiter(fps.fps)

    // Starting at zero makes the very first frame poll device state.
    var lastMetaData = 0L

    val comm = Communication(
        ConnectionConfiguration()
            .host(vzIP)
            .secure(false)
            .port(0)
            .timeout(3000)
    )
    val picture = GetPicture(null, BitmapOptionsBuffer(1920, 1080))
    val lightCommand = GetLightCommand()
    val getAf = GetAutoFocusActive()
    val getSource = GetSource()
    val getFeatures = GetVisualizerFeatures()

    Logger.log("COMM INIT")

    try {
        // A failed initial connection ends the session without reporting a failure
        val features = try {
            // The return below stays inside the outer try, so the finally block still closes comm
            // and calls showError right after showLoading.
            withContext(Dispatchers.IO) {
                comm.connect()
                getFeatures.runCommand(comm)
            }.also {
                callback.showDisplayInfo(comm)
                Logger.log("COMM CONNECTED")
            }
        } catch (e: Exception) {
            callback.showLoading()
            return@launch
        }

        while (true) {
            fpsLimiter.startFrame()

            // A failed picture only yields a null image, but a failing metadata command escapes to
            // the outer catch and ends the session with showConnecting.
            val (image, meta) = withContext(Dispatchers.IO) {
                val image = try {
                    picture.runCommand(comm)
                } catch (e: Exception) {
                    null
                }
                var meta: TvControlRemoteData? = null

                // Device state is polled at most every 100 ms
                if (System.currentTimeMillis() - lastMetaData > 100) {
                    val light = lightCommand.runCommand(comm)
                    val af = getAf.runCommand(comm)
                    val screenshare = VCastStreamingService.isActive
                    val source = getSource.runCommand(comm)

                    meta = TvControlRemoteData(light, af, screenshare, source, features)
                    lastMetaData = System.currentTimeMillis()
                }

                image to meta
            }

            // Update bitmap in UI
            image?.bitmap?.let {
                callback.showFrame(it)
            }

            // Do bitrate measurements
            nanoMeasure?.let {
                if (image != null) {
                    it.addFrame(image.sourceLength)

                    val bitRateCode = bitRate.byte

                    if (bitRateCode != null) {
                        // Frames per second that fit the byte budget, capped at the configured
                        // rate and never below 1. With a budget of 500000 and a 100000-byte frame,
                        // the result is 5. A 2000000-byte frame gives round(0.25) = 0, which is
                        // raised to 1.
                        val newFps = fps.fps.coerceAtMost(round(bitRateCode.toDouble() / image.sourceLength).toInt().coerceAtLeast(1))

                        if (newFps != fpsLimiter.fps) {
                            Logger.log("Changed framerate to: $newFps")
                            fpsLimiter.setTargetFps(newFps)
                        }
                    }
                } else {
                    // A failed fetch is counted as a missed frame rather than as a zero-size
                    // frame.
                    it.addMissedFrame()
                }
                kBit = it.kBitRate()
            }

            meta?.let { callback.showDevice(it) }

            fpsLimiter.frameEnd()
        }
    } catch (e: CancellationException) {
        Logger.log("Cancelled")
    } catch (e: Exception) {
        Logger.e(e, "COMM FAILED")
        callback.showConnecting()
    } finally {
        DeviceCloser.closeQuietly(comm)
        // Runs on every exit, including cancellation, so showError follows showConnecting or
        // showLoading in those paths.
        callback.showError()

        Logger.log("COMM DOWN")
    }
}

fun LifecycleCoroutineScope.tryReconnect(vzIP: String, onReconnect: TvActionListener) = launch {
    try {
        val conn = ConnectionConfiguration()
            .host(vzIP)
            .secure(false)
            .port(0)
            .timeout(3000)

        val getFeatures = GetVisualizerFeatures()

        // The first attempt also waits five seconds, giving the device time before it is probed.
        delay(5_000)

        while (true) {
            // Test just a normal communication
            val success = withContext(Dispatchers.IO) {
                // Each attempt gets a new Communication, and finally closes it whether the check
                // passed or failed.
                val comm = Communication(conn)

                try {
                    comm.connect()
                    getFeatures.runCommand(comm)
                    true
                } catch (e: Exception) {
                    false
                } finally {
                    DeviceCloser.closeQuietly(comm)
                }
            }

            if (success) {
                break
            }

            delay(5_000)
        }

        // Reached only after a successful probe; cancellation during a delay skips it, though the
        // log line still runs.
        onReconnect.onAction()
    } finally {
        Logger.log("RECONN CLOSED")
    }
}
