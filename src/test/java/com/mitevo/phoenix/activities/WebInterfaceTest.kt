package com.mitevo.phoenix.activities

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.commands.GetAccessToken
import com.mitevo.phoenix.commands.LoginCommand
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.fragments.DeviceDiscoveryFragment
import com.mitevo.phoenix.fragments.KioskSettingsFragment
import com.mitevo.phoenix.fragments.kiosk.KioskStartFragment
import com.mitevo.phoenix.kiosk.KioskModel
import com.mitevo.phoenix.utils.AppPreferences
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import com.mitevo.phoenix.views.DefaultWebview
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.DeviceStandIn

/** The device's web interface (control, viewer, annotation) and kiosk mode, in phone mode against a box stand-in. */
@RunWith(RobolectricTestRunner::class)
class WebInterfaceTest {
    private val app = AppDriver()

    @After
    fun tearDown() = app.close()

    private fun shown(id: Int) = app.activity.findViewById<View>(id)?.isShown == true
    private val fm get() = (app.activity as FragmentActivity).supportFragmentManager
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
    private fun dialogs(fm: FragmentManager) = fragments(fm).filterIsInstance<DialogFragment>().mapNotNull { it.dialog }

    /** From the launcher: adds the box by its address and opens its action page. */
    private fun openActionPage() {
        app.launch()
        assertTrue(app.runUntil(5000) { shown(R.id.deviceDiscoveryEmptyView) })
        app.activity.findViewById<View>(R.id.deviceDiscoveryEmptyView).performClick()
        app.run(300)
        val add = dialogs(fm).single()
        add.findViewById<EditText>(R.id.device_input_edit_text).setText("127.0.0.1")
        add.findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(15000) { shown(R.id.deviceConnect) })
        app.activity.findViewById<View>(R.id.deviceConnect).performClick()
        assertTrue(app.runUntil(8000) { shown(R.id.fragment_action_selection_device_ip) })
    }

    private fun find(v: View, text: String): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /** Clicks the shown view with [text] (or its clickable parent). */
    private fun click(text: String) {
        var v = find(app.activity.window.decorView, text) ?: throw AssertionError("no \"$text\" on the screen:\n" + app.screen())
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    /** Waits for the web interface the app opens; gives its web view. */
    private fun webInterface(role: DefaultWebview.Role): WebView {
        assertTrue(app.runUntil(5000) { app.activity is ControlActivity })
        assertEquals(role.ordinal, app.activity.intent.getIntExtra("role", -1))
        return app.activity.findViewById(R.id.webView)
    }

    /** Closes the web interface with its close button and returns to the screen below. */
    private fun closeWebInterface() {
        app.activity.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(app.activity.isFinishing)
        app.controllers.removeAt(app.controllers.lastIndex).pause().stop().destroy()
    }

    @Test
    fun controlTileOpensTheDevicePageAndTellsWhenTheDeviceGoes() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").start().use { box ->
            openActionPage()
            click("Control")
            val web = webInterface(DefaultWebview.Role.CONTROL)
            assertEquals("https://127.0.0.1", shadowOf(web).lastLoadedUrl)

            box.close()
            val control = app.activity as FragmentActivity
            assertTrue(app.runUntil(12000) { dialogs(control.supportFragmentManager).isNotEmpty() })
            assertTrue(find(dialogs(control.supportFragmentManager).single().window!!.decorView, "The device is not available.") != null)
            // The action page below lost the box too: leaving its retry dialog returns to the list.
            app.controllers.removeAt(app.controllers.lastIndex).pause().stop().destroy()
            assertTrue(app.runUntil(8000) { dialogs(fm).isNotEmpty() })
            dialogs(fm).single().findViewById<View>(R.id.view_dialog_cancel).performClick()
            assertTrue(app.runUntil(2000) { dialogs(fm).isEmpty() && !shown(R.id.fragment_action_selection_device_ip) })
        }
    }

    @Test
    fun viewerTileOpensTheDevicePageForTheViewer() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").start().use {
            openActionPage()
            click("Viewer")
            assertEquals("https://127.0.0.1", shadowOf(webInterface(DefaultWebview.Role.VIEWER)).lastLoadedUrl)
        }
    }

    /** Kiosk mode saved for the box: the app starts on the kiosk screen. */
    private fun startInKioskMode(box: DeviceStandIn) {
        KioskModel("2468", "secret1", Device("127.0.0.1")).save(app.app)
        AppPreferences.getInstance(app.app).setKioskModeEnabled(true)
        app.launch()
        assertTrue(app.runUntil(8000) { shown(R.id.kiosk_overview_control) })
        assertTrue(box.requests().contains("09 CB 42 0A 02 07 73 65 63 72 65 74 31 00"))
    }

    @Test
    fun annotationPageGetsItsTokenThroughTheBridgeStaysWhileTheDeviceShowsItAndRemovesTheUsersStrokes() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").password("secret1").set(0xCB, 0xCE, 1, 0, 0, 0x04, 0x57).start().use { box ->
            startInKioskMode(box)
            val start = app.activity
            click("Annotation")
            val web = webInterface(DefaultWebview.Role.COLLABORATION)
            assertEquals("https://127.0.0.1", shadowOf(web).lastLoadedUrl)
            assertTrue(app.runUntil(3000) { box.get(0xCB, 0x96).contentEquals(byteArrayOf(-1, 4)) })
            val token = Communication(ConnectionConfiguration().host("127.0.0.1").timeout(3000)).use { c ->
                c.connect()
                LoginCommand(null, LoginCommand.LEVEL.ANNOTATION, "secret1", "").runCommand(c)
                GetAccessToken(null).runCommand(c).accessTokenAsHex
            }
            val bridge = shadowOf(web).getJavascriptInterface("JSCallBack")
            bridge.javaClass.getMethod("onTokenReceived", String::class.java).apply { isAccessible = true }.invoke(bridge, token)
            app.run(6000)
            assertFalse(app.activity.isFinishing)

            box.set(0xCB, 0xCE, 0, 0, 0, 0x04, 0x57)
            assertTrue(app.runUntil(7000) { app.activity.isFinishing })
            val annotation = app.controllers.removeAt(app.controllers.lastIndex).pause().stop().destroy().get()
            shadowOf(start).receiveResult(annotation.intent, Activity.RESULT_CANCELED, null)
            assertTrue(app.runUntil(5000) { box.get(0xCB, 0x96).contentEquals(byteArrayOf(-1, 5)) })
            val sent = box.requests()
            val bytes = GetAccessToken.AccessToken.getAccessTokenAsBytes(token).joinToString(" ") { "%02X".format(it) }
            val steps = listOf("09 CB 8A 08 $bytes", "09 CB 96 02 FF 02", "09 CB 96 02 FF 08", "09 CB 96 02 FF 05").map { sent.lastIndexOf(it) }
            assertTrue("$steps in $sent", steps[0] >= 0 && steps == steps.sorted())
        }
    }

    @Test
    fun kioskSettingsFromTheTypeListCheckTheDeviceAndSwitchKioskModeOn() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").start().use { box ->
            openActionPage()
            assertTrue(app.runUntil(8000) { find(app.activity.window.decorView, "Kiosk mode") != null })
            click("Kiosk mode")
            box.password("secret1").pin("123456") // the admin password from now on; the action page stays logged in
            assertTrue(app.runUntil(3000) { fragments(fm).any { it is KioskSettingsFragment && it.view != null } })
            val settings = fragments(fm).single { it is KioskSettingsFragment }.requireView()
            val address = settings.findViewById<EditText>(R.id.fragment_kiosk_settings_device_address)
            val admin = settings.findViewById<EditText>(R.id.fragment_kiosk_settings_device_password)
            val lock = settings.findViewById<View>(R.id.fragment_kiosk_settings_lock)
            settings.findViewById<EditText>(R.id.fragment_kiosk_settings_password).setText("2468")
            address.setText("127.0.0.9")
            assertFalse(lock.isEnabled) // no admin password yet
            admin.setText("wrong12")
            assertTrue(lock.isEnabled)
            lock.performClick()
            assertTrue(app.runUntil(6000) { address.error != null })
            assertEquals("No device at this address", address.error.toString())

            for (wrong in listOf("wrong12", "123456")) { // a wrong password, and the PIN the box shows (no admin level)
                address.setText("127.0.0.1")
                admin.setText(wrong)
                admin.error = null
                lock.performClick()
                assertTrue(app.runUntil(6000) { admin.error != null })
                assertEquals("Wrong device password", admin.error.toString())
            }
            assertFalse(AppPreferences.getInstance(app.app).isKioskModeEnabled)

            admin.setText("secret1")
            lock.performClick()
            assertTrue(app.runUntil(8000) { fm.findFragmentById(R.id.fragmentLeft) is KioskStartFragment })
            assertTrue(AppPreferences.getInstance(app.app).isKioskModeEnabled)
            assertEquals("2468", KioskModel.load(app.app)!!.kioskPassword)
        }
    }

    @Test
    fun kioskStartScreenOffersTheDevicesTilesAndLeavesWithTheKioskPassword() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").password("secret1").start().use { box ->
            startInKioskMode(box)
            click("Control")
            assertEquals("https://127.0.0.1", shadowOf(webInterface(DefaultWebview.Role.CONTROL)).lastLoadedUrl)
            closeWebInterface()

            click("Room controls")
            assertTrue(app.runUntil(6000) { shown(R.id.kiosk_room_recyclerview) && app.screen().contains("Projector on") })
            assertFalse(app.screen().contains("Blinds down"))
            click("Projector on")
            assertTrue(app.runUntil(3000) { box.peripheralActive(0) })
            (app.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
            app.run(300)
            click("How to connect")
            app.run(300)
            assertTrue(app.screen().contains("Connect your laptop or phone"))
            (app.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
            app.run(300)

            (app.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
            app.run(300)
            val prompt = dialogs(fm).single { it.findViewById<View>(R.id.password_edit_text) != null }
            val password = prompt.findViewById<EditText>(R.id.password_edit_text)
            password.setText("1357")
            prompt.findViewById<View>(R.id.view_dialog_ok).performClick()
            assertTrue(app.runUntil(2000) { password.error != null })
            password.setText("2468")
            prompt.findViewById<View>(R.id.view_dialog_ok).performClick()
            assertTrue(app.runUntil(3000) { fm.findFragmentById(R.id.fragmentLeft) is DeviceDiscoveryFragment })
            assertFalse(AppPreferences.getInstance(app.app).isKioskModeEnabled)
        }
    }
}
