package com.mitevo.phoenix

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.DeviceStandIn

/**
 * The start command (README, "Start"): `mvn -B test -Dtest=StartApp [-Dtv=true] [-Dseconds=20]`.
 * Starts a camera stand-in on 127.0.0.1 and a box stand-in on 127.0.0.2 (default port), launches the
 * app (TV mode with -Dtv=true), runs it and prints each screen it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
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
                }
            }
        }
    }
}
