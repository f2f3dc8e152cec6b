package com.mitevo.phoenix.meeting

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * A coroutine-based FPS (Frames Per Second) limiter.
 *
 * This class is intended for use in frame loops that need to enforce a specific frame rate.
 * It controls how fast a loop runs by calculating how long each iteration took and
 * suspending the coroutine just enough to match the target FPS.
 *
 * Example usage:
 * ```
 * val limiter = CoroutineFPSLimiter(60)
 * while (true) {
 *     limiter.startFrame()
 *     // Do frame work here (render, update, input handling, etc.)
 *     limiter.frameEnd()
 * }
 * ```
 *
 * @param fps The target frames-per-second to enforce.
 * @param sleepRatio Fraction of the remaining frame time that is actually slept.
 * @param callback A function that is called each time a window of frames is processed.
 * It reports the average frame rate over the last 3 × `fps` frames.
 */
class CoroutineFPSLimiter(
    fps: Int,
    private val sleepRatio: Float = 0.95f,
    private val callback: ((Float) -> Unit)? = null,
) {
    /** Frame counter since last FPS report. */
    private var frameCount = 0

    /** Timestamp when the first frame in a new reporting window started. */
    private var windowStartTime = 0L

    /** Timestamp when the current frame started. */
    private var frameStartTime = 0L

    /** Time spent executing the current frame. */
    private var frameElapsed = 0L

    /** Duration each frame is allowed to take to maintain the target FPS. */
    private var frameIntervalMs = 0

    /** The target FPS that this limiter is enforcing. */
    var fps = 0
        private set

    /** Number of frames to wait before reporting FPS. Set to 3× the target FPS. */
    private var sampleWindow = 0

    /**
     * Initializes the limiter with a target FPS and calculates derived values
     * like sleep interval and sample window.
     *
     * @param fps The frames-per-second target.
     */
    init {
        setTargetFps(fps)
    }

    /**
     * Should be called at the end of each frame's execution.
     * Sleeps the coroutine if the frame executed faster than the allowed interval.
     * Also invokes the FPS callback every [sampleWindow] frames.
     *
     * Exceptions thrown while sleeping are swallowed, except cancellation, which is rethrown.
     */
    suspend fun frameEnd() {
        // Only the time since startFrame is counted, so the sleep from the previous frame is
        // excluded. startFrame must run before each frameEnd.
        frameElapsed = System.currentTimeMillis() - frameStartTime
        frameCount++

        // Evaluate FPS at the end of a sample window
        if (frameCount >= sampleWindow) {
            // The window started before the first frame's work, so this includes both work and
            // sleep time across the window.
            val secondsElapsed = (System.currentTimeMillis() - windowStartTime) / 1000f
            val reportedFps = frameCount / secondsElapsed
            callback?.invoke(reportedFps)
            frameCount = 0
            windowStartTime = System.currentTimeMillis()
        }

        // Sleep until the end of the frame, unless coroutine is cancelled
        if (frameElapsed < frameIntervalMs) {
            try {
                // Only a fraction of the remaining time is slept. For example, a 16 ms interval
                // with 6 ms elapsed sleeps (10 × 0.95) = 9.5, truncated to 9 ms.
                val elapsedBudget = ((frameIntervalMs - frameElapsed) * sleepRatio).toInt()
                delay(elapsedBudget.toLong())
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Other exceptions during the delay are ignored
            }
        }
    }

    /**
     * Call this at the start of each frame to record frame timing.
     */
    fun startFrame() {
        // Initialize timing window on first frame
        if (windowStartTime == 0L) {
            // Zero marks that no frame has started yet. The window start is set once here and
            // afterwards reset only after a report.
            windowStartTime = System.currentTimeMillis()
        }
        frameStartTime = System.currentTimeMillis()
    }

    fun setTargetFps(fps: Int) {
        this.fps = fps
        // The interval is truncated to whole milliseconds. For example, 60 fps gives 16 ms rather
        // than 16.67, so loops run slightly faster than the target.
        frameIntervalMs = (1000f / fps).toInt()
        // At the target rate, three times fps frames means a report roughly every three seconds.
        sampleWindow = fps * 3
    }
}
