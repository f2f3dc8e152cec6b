/*
 * Turns a stream of zoom inputs into start and stop zoom commands sent over a Communication.
 * attach must be called first. onZoomInput records the latest Scale, target value and time, then
 * starts a background polling coroutine if none is active. Every 150 ms the coroutine compares the
 * last value it handled with the newest target: a change of 5 or more starts zooming toward one
 * end, and a smaller change stops it. detach cancels the coroutine and drops the Communication;
 * the finally block sends a stop whenever a Communication is still set.
 */
package com.mitevo.phoenix.tv

import com.mitevo.phoenix.commands.SetZoomPosition
import com.mitevo.phoenix.commands.StartZoomPosition
import com.mitevo.phoenix.utils.Communication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import java.util.concurrent.CancellationException
import kotlin.math.abs

class ZoomHandler {
    private var job: Job? = null
    private var communication: Communication? = null
    /**
     * onZoomInput writes targetValue, scale and startTime, and the coroutine reads them; only the
     * coroutine touches currentValue.
     */
    private var targetValue = 0f
    private var currentValue = 0f
    private var startTime = 0L
    private var scale: Scale? = null
    /**
     * Starts as true, so inputs before attach are dropped.
     */
    private var stopped = true

    private fun startJob() {
        // At most one polling job runs; later inputs only update the shared fields.
        job?.apply {
            if (isActive) {
                return
            }
        }

        job = CoroutineScope(Dispatchers.Default).launch {
            Logger.log("ZOOM HANDLING STARTED")
            // Starting from the current target means the first tick sees no change and sends
            // nothing.
            currentValue = targetValue
            var currentDirection: Byte? = null
            try {
                while (true) {
                    delay(150)
                    // Ends once the last input was an END scale more than 250 ms old; the finally
                    // block then sends a stop.
                    if (System.currentTimeMillis() - startTime > 250 && scale == Scale.END) {
                        return@launch
                    }

                    try {
                        Logger.log("CURRENT $currentValue -> $targetValue")
                        if (abs(currentValue - targetValue) < 5) {
                            if (currentDirection != null) {
                                Logger.log("STOPPING")
                                StartZoomPosition(0x02.toByte(), 0).runCommand(
                                    communication
                                )
                                currentDirection = null
                            }
                            continue
                        }

                        // Example: handled value 100 and target 130 give direction 2 and
                        // SetZoomPosition(0xFFF), and currentValue becomes 130. If no new input
                        // arrives, the next tick sees a gap under 5 and sends the stop. Steady
                        // input in one direction keeps the same direction and sends nothing new.
                        val newDirection = if (currentValue < targetValue) 2 else 1
                        currentValue = targetValue
                        communication?.let {
                            if (currentDirection != newDirection.toByte()) {
                                currentDirection = newDirection.toByte()
                                if (newDirection == 2) {
                                    Logger.log("STARTING ZOOM IN")
                                    SetZoomPosition(0xFFF).runCommand(it)
                                } else {
                                    Logger.log("STARTING ZOOM OUT")
                                    SetZoomPosition(0).runCommand(it)
                                }
                            }
                        }
                    } catch (e: CancellationException) {
                        break
                    } catch (e: Exception) {
                        // Ignore failed commands and keep polling
                    }
                }
            } finally {
                Logger.log("ZOOM HANDLING STOPPED")
                try {
                    communication?.let { StartZoomPosition(0x02.toByte(), 0).runCommand(it) }
                } catch (e: Exception) {
                    Logger.log("Could not stop zooming")
                }
            }
        }
    }

    fun attach(communication: Communication) {
        this.communication = communication
        stopped = false
    }

    fun detach() {
        // stopped is set before cancelling, so inputs arriving during teardown do not start a new
        // job.
        stopped = true
        job?.cancel()
        communication = null
    }

    fun onZoomInput(event: Scale, value: Float) {
        if (stopped) {
            return
        }

        scale = event
        targetValue = value
        startTime = System.currentTimeMillis()

        startJob()
    }
}
