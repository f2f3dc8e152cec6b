package com.mitevo.phoenix.commands

import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.utils.handlePowerOffOrStandBy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.mitevo.phoenix.devicediscovery.sources.Source
import com.mitevo.phoenix.utils.AppPreferences
import standin.DeviceStandIn

/** A box in standby, listed on the phone start: tapping it asks for its password and wakes it. */
@RunWith(RobolectricTestRunner::class)
class StandByWakeTest {
    private val app = AppDriver()

    @After
    fun tearDown() = app.close()

    private fun shown(id: Int) = app.activity.findViewById<View>(id)?.isShown == true
    private fun dialog(fm: FragmentManager, tag: String? = null) =
        fm.fragments.filterIsInstance<DialogFragment>().firstOrNull { tag == null || it.tag == tag }?.dialog

    @Test
    fun sleepingBoxAsksForItsPasswordAndWakes() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").password("secret1").set(0xCC, 0x76, 2).start().use { box ->
            // added by its address earlier (as the add-device dialog stores it), listed at the start
            AppPreferences.getInstance(app.app).addDevice(Device("127.0.0.1").apply { deviceNameSimple = "CB1" }, Source.PREFERENCES_MANUAL)
            app.launch()
            assertTrue(app.runUntil(15000) { shown(R.id.deviceSleep) })
            val fm = (app.activity as FragmentActivity).supportFragmentManager

            app.activity.findViewById<View>(R.id.deviceConnect).performClick()
            assertTrue(app.runUntil(5000) { dialog(fm, "PASSWORD_DIALOG") != null })
            val login = dialog(fm, "PASSWORD_DIALOG")!!
            val password = login.findViewById<EditText>(R.id.password_edit_text)
            password.setText("wrong12")
            login.findViewById<View>(R.id.view_dialog_ok).performClick()
            assertTrue(app.runUntil(5000) { password.error != null })
            assertEquals("Invalid password", password.error.toString())
            assertArrayEquals(byteArrayOf(2), box.get(0xCC, 0x76))
            password.setText("secret1")
            login.findViewById<View>(R.id.view_dialog_ok).performClick()
            assertTrue(app.runUntil(8000) { shown(R.id.fragment_action_selection_device_ip) })
            assertArrayEquals(byteArrayOf(0), box.get(0xCC, 0x76))
        }
    }

    @Test
    fun withoutPasswordTheBoxWakesWithNoPrompt() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").set(0xCC, 0x76, 3).start().use { box ->
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            var done = false
            handlePowerOffOrStandBy(host, DeviceWrapper(Device("127.0.0.1")), { done = true })
            assertTrue(app.runUntil(5000) { done })
            assertNull(dialog(host.supportFragmentManager))
            assertArrayEquals(byteArrayOf(0), box.get(0xCC, 0x76))
        }
    }

    @Test
    fun anUnreachableBoxReportsTheFailure() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var failed = false
        handlePowerOffOrStandBy(host, DeviceWrapper(Device("127.0.0.9")), {}, { failed = true })
        assertTrue(app.runUntil(5000) { failed })
    }
}
