package com.mitevo.phoenix

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import com.mitevo.phoenix.services.vcast.CaptureEventReceiver
import com.mitevo.phoenix.services.vcast.VCastStreamingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import standin.DeviceStandIn
import standin.ScreenCaptureConsent
import standin.ShadowHardwareEncoder

/**
 * The start command (README, "Start"): `mvn -B test -Dtest=StartApp [-Dtv=true] [-Dseconds=20]`.
 * Starts a camera stand-in on 127.0.0.1 and a box stand-in on 127.0.0.2 (default port), launches the
 * app (TV mode with -Dtv=true), runs it and prints each screen it shows. A cast the user starts runs
 * with the stand-ins for the screen-capture consent and the hardware encoder. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHardwareEncoder::class])
class StartApp {
    private val casts = mutableListOf<ServiceController<VCastStreamingService>>()

    @Test
    fun start() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "VZ-8neo").start().use {
            DeviceStandIn("127.0.0.2", DeviceStandIn.DEFAULT_PORT, "CB1").start().use {
                if (System.getProperty("tv") == "true") RuntimeEnvironment.setQualifiers("+television")
                val app = AppDriver()
                app.launch()
                var shown = ""
                repeat(Integer.getInteger("seconds", 10) * 2) {
                    val screen = "== ${app.activity.javaClass.simpleName}\n" + app.screen()
                    if (screen != shown) println(screen)
                    shown = screen
                    app.run(500)
                    app.castWhenAsked()
                }
                // a cast still running ends with the run
                if (casts.isNotEmpty()) app.app.sendBroadcast(Intent(CaptureEventReceiver.ACTION_STOP))
                app.runUntil(15000) { casts.all { shadowOf(it.get()).isStoppedBySelf } }
            }
        }
    }

    /** The system's part of a cast the user starts: the screen-capture consent (its stand-in allows) and the streaming service. */
    private fun AppDriver.castWhenAsked() {
        val consent = app.getSystemService(MediaProjectionManager::class.java).createScreenCaptureIntent().component
        shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.component == consent }
            ?.let { shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, ScreenCaptureConsent.grant()) }
        shadowOf(app).nextStartedService?.takeIf { it.component?.className == VCastStreamingService::class.java.name }
            ?.let { casts += Robolectric.buildService(VCastStreamingService::class.java, it).create().startCommand(0, 1) }
    }
}
