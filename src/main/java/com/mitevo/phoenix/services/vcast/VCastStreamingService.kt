/*
 * Runs a foreground service that casts the screen to a device. onStartCommand reads the device,
 * the screen-capture grant and the settings from the intent. It shows a waiting notification and
 * starts a Streamer on an IO coroutine, which first stops any earlier streamer. A separate thread
 * checks the device over a Communication connection before starting the stream. Streamer errors
 * and the receiver's screen-off, pause and stop events are posted to a main-thread handler, which
 * updates the notification or stops the service. Companion fields publish whether casting is
 * active, the device and the latest status line; configure sets them and reset clears them.
 */
package com.mitevo.phoenix.services.vcast

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.mitevo.phoenix.activities.VCastSettingsActivity
import com.mitevo.phoenix.commands.GetMirroringStatusCommand
import com.mitevo.phoenix.commands.GetPresentationModeCommand
import com.mitevo.phoenix.commands.VCastStartCommand
import com.mitevo.phoenix.commands.validateMirroringCapabilities
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.services.vcast.streaming.Streamer
import com.mitevo.phoenix.services.vcast.streaming.StreamingError
import com.mitevo.phoenix.services.vcast.streaming.StreamingException
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

class VCastStreamingService : Service() {

    private lateinit var device: Device
    private lateinit var handler: Handler
    private lateinit var vCastNotifier: VCastNotifier
    private lateinit var settings: StreamSettings

    private var streamer: Streamer? = null
    private var errorTime = 0L
    /**
     * resultCode and resultData hold the screen-capture grant; startStreaming dereferences both
     * with !!, so onStartCommand must fill them before it runs.
     */
    private var resultCode: Int? = null
    private var resultData: Intent? = null

    override fun onCreate() {
        super.onCreate()
        vCastNotifier = VCastNotifier(this)
        // Streamer callbacks, the connection thread and IO coroutines all post through this
        // handler, so notifications, stopSelf and the overlay run on the main thread.
        handler = Handler(Looper.getMainLooper())
        // Registered here and unregistered in onDestroy, after reset, so screen and button events
        // reach the service only while it exists.
        receiver.register(this)
    }

    override fun onDestroy() {
        reset()
        receiver.unregister(this)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // These keys match the ones buildArguments writes; a missing or mistyped "device" or
        // "settings" extra makes the cast throw.
        device = intent.getSerializableExtra("device") as Device
        // getIntExtra yields 0 when "code" is absent, so resultCode is never null after this line;
        // the same value becomes the notification id.
        resultCode = intent.getIntExtra("code",0).also { vCastNotifier.setNotificationId(it) }
        resultData = intent.getParcelableExtra<Intent>("data").also { vCastNotifier.setIntent(it) }
        settings = intent.getSerializableExtra("settings") as StreamSettings

        startForeground(VCastNotifier.ID, vCastNotifier.buildWaitNotification(
            device
        ).build())
        startStreaming()
        // Not sticky: a restart would bring a null intent and no screen-capture grant.
        return START_NOT_STICKY
    }
    override fun onBind(intent: Intent): IBinder? = null

    private fun startStreaming() {
        // isActive turns true before any streamer exists, so the delayed RUNNING post below still
        // sees it unless reset ran in between.
        configure(true, device, settings)
        Logger.log("[VCast|Service] Starting stream…")
        vCastNotifier.showNotification(device,State.WAIT)
        GlobalScope.launch(Dispatchers.IO) {
            // The earlier capture is stopped and awaited before a new Streamer is built on the
            // same grant.
            streamer?.stopAndWait()
            val newStreamer = Streamer(
                baseContext,
                settings,
                device,
                resultCode!!,
                resultData!!
            ) {
                // The callback may fire off the main thread. RUNNING errors keep the service alive
                // in the FAILED state through triggerError. INIT errors open the settings screen
                // and stop the service. Other values are ignored.
                handler.post {
                    when (it) {
                        StreamingError.STOP_SERVICE -> stopSelf()

                        StreamingError.RUNNING -> triggerError()

                        StreamingError.INIT -> {
                            openActivity(VCastSettingsActivity.Action.ERROR)
                            stopSelf()
                        }
                        else -> Unit
                    }
                }
            }

            // onStreamerReady does blocking network work (up to a 3000 ms connect timeout), so it
            // gets its own thread rather than the main looper.
            Thread({ onStreamerReady(newStreamer) }, "Streamer").start()
            streamer = newStreamer

            // Give the streamer time to start before reporting it as running
            delay(3000)
            // RUNNING is shown only if the service still runs and the current streamer is still
            // open after the delay. An error or pause in that window leaves its own notification
            // in place; a start that failed stopped the service (onDestroy reset isActive).
            handler.post { streamer?.takeIf { isActive && !it.isClosed }?.let{vCastNotifier.showNotification(device,State.RUNNING)} }
        }
    }

    /**
     * The device check must pass before start(); any Action it returns is shown to the user and
     * the service stops without streaming.
     */
    private fun onStreamerReady(streamer: Streamer) {
        validateConnection(device)?.let {
            openActivity(it)
            stopSelf()
            return
        }
        if (settings.showOverlay) handler.post { StreamStatsOverlay(this, streamer, handler) }
        try {
            streamer.start()
        } catch (e: StreamingException) {
            // initialize() failed (no projection or pipes): the streamer thread never started.
            Logger.error(e, "[VCast|Service] Starting the stream failed…")
            openActivity(VCastSettingsActivity.Action.ERROR)
            stopSelf()
        }
    }

    /**
     * Returns null only when connect and the start command both succeed. A false capability check
     * gives ERROR_MIRROR, while an exception during that check is logged and skipped. A failed
     * start command gives ERROR_PIN, and a failed connect gives ERROR. The finally block closes
     * the connection even on the early returns. Example: connect works, the presentation-mode
     * query throws, and the start command works, so the result is null and streaming goes on.
     */
    private fun validateConnection(device: Device): VCastSettingsActivity.Action? {
        var communication: Communication? = null
        try {
            communication =
                Communication(ConnectionConfiguration().context(this).device(device).timeout(3000))
            communication.connect()
            val pin = settings.pin
            val username = settings.username
            val startCommand = VCastStartCommand(pin, username)

            try {
                val presentationMode = GetPresentationModeCommand().runCommand(communication)
                val mirrorStatus = GetMirroringStatusCommand().runCommand(communication)

                if (!validateMirroringCapabilities(presentationMode, mirrorStatus)) {
                    Logger.log("Validating mirroring failed!!!")
                    return VCastSettingsActivity.Action.ERROR_MIRROR
                }
            } catch (e: Exception) {
                Logger.error(e, "Failed to verify mirroring settings, will be ignored…")
            }

            try {
                startCommand.runCommand(communication)
            } catch (e: Exception) {
                Logger.error(e, "Failed to send pin to vcast…")
                return VCastSettingsActivity.Action.ERROR_PIN
            }

        } catch (e: Exception) {
            Logger.error(e, "Failed to connect to vcast…")
            return VCastSettingsActivity.Action.ERROR
        } finally {
            communication?.close()
        }
        return null
    }

    /**
     * reset clears isActive first, so the RUNNING post still pending in startStreaming will not
     * replace the notification; the user sees WAIT while the streamer stops, then FAILED, and the
     * service keeps running.
     */
    private fun triggerError() {
        reset()
        vCastNotifier.showNotification(device, State.WAIT)
        errorTime = System.currentTimeMillis()
        GlobalScope.launch(Dispatchers.IO) {
            Logger.log("[VCast|Service] Stopping through error…")
            streamer?.stopAndWait()
            Logger.log("[VCast|Service] Stopped through error…")
            handler.post { vCastNotifier.showNotification(device, State.FAILED) }
        }
    }

    private val receiver = CaptureEventReceiver(object : CaptureEventReceiver.Listener {
        // Set when the stream was paused because the screen turned off
        private var pausedByScreenOff = false

        override fun onScreenOn() {
            Logger.log("[VCast|Service] Screen on detected…")
            if (pausedByScreenOff) {
                pausedByScreenOff = false
                vCastNotifier.showNotification(device, State.PAUSED)
            }
        }

        override fun onScreenOff() {
            Logger.log("[VCast|Service] Screen off detected…")
            // A null streamer compares as not false here, so no pause is scheduled when nothing is
            // streaming.
            if (streamer?.isClosed == false) {
                pausedByScreenOff = true
                GlobalScope.launch(Dispatchers.IO) {
                    streamer?.stopAndWait()
                    handler.post { vCastNotifier.showNotification(device, State.PAUSED) }
                    Logger.log("[VCast|Service] Pausing done...")
                }
            }
        }

        override fun onCaptureStop() {
            Logger.log("[VCast|Service] Stop button clicked…")
            vCastNotifier.showNotification(device, State.WAIT)
            GlobalScope.launch(Dispatchers.IO) {
                streamer?.stopAndWait()

                handler.post {
                    // stopSelf leads to onDestroy, which calls reset and unregisters this
                    // receiver.
                    stopSelf()
                    Logger.log("[VCast|Service] Stopping done…")
                }
            }
        }

        // Unlike stop, pause leaves the service running and does not call reset, so isActive and
        // lastDevice keep their values.
        override fun onCapturePause() {
            Logger.log("[VCast|Service] Pause button clicked…")
            vCastNotifier.showNotification(device, State.WAIT)
            GlobalScope.launch(Dispatchers.IO) {
                streamer?.stopAndWait()

                handler.post { vCastNotifier.showNotification(device, State.PAUSED) }
                Logger.log("[VCast|Service] Pausing done…")
            }
        }
    })

    private fun openActivity(action: VCastSettingsActivity.Action, clazz: Class<*> = VCastSettingsActivity::class.java) {
        startActivity(Intent(this, clazz).apply {
            putExtras(VCastSettingsActivity.toBundle(device, action))
            // A Service is not an activity context, so the activity has to be launched into a new
            // task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }

    companion object {

        /**
         * Companion fields are shared by the whole process; configure, reset and publishLog are
         * the only writers shown.
         */
        var isActive = false

        var lastDevice: Device? = null

        var username: String? = null

        var token: String = ""

        /** The last line ffmpeg logged while casting, shown as the cast's status. */
        var streamStatus: String? = null

        /**
         * Each call replaces the previous line; reset sets it back to null when casting ends.
         */
        fun publishLog(line: String) {
            streamStatus = line
        }

        fun configure(active: Boolean, currentDevice: Device, settings: StreamSettings) {
            isActive = active
            lastDevice = currentDevice
            username = settings.username
        }

        fun reset() {
            isActive = false
            streamStatus = null
            lastDevice = null
            username = null
        }

        /**
         * Builds the extras that onStartCommand reads back under the same four keys.
         */
        fun buildArguments(device: Device, code: Int, data: Intent, settings: StreamSettings) = Bundle().apply {
            putSerializable("device", device)
            putInt("code", code)
            putParcelable("data", data)
            putSerializable("settings", settings)
        }

    }

}
