package com.mitevo.phoenix.fragments.actionselection

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.ControlActivity
import com.mitevo.phoenix.activities.StreamViewActivity
import com.mitevo.phoenix.activities.VCastSettingsActivity
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.sources.Source
import com.mitevo.phoenix.idleUntil
import com.mitevo.phoenix.services.vcast.VCastStreamingService
import com.mitevo.phoenix.utils.AppPreferences
import com.mitevo.phoenix.views.DefaultWebview
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.DeviceStandIn
import views.TypeItemView

/** A box's action page on the phone start, opened from the list, against the box stand-in. */
@RunWith(RobolectricTestRunner::class)
class ActionPageTest {
    private val app = AppDriver()

    @After
    fun tearDown() {
        VCastStreamingService.reset()
        app.close()
    }

    private fun views(v: View = app.activity.window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    private fun fragments(fm: FragmentManager = (app.activity as FragmentActivity).supportFragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
    private fun dialogView(id: Int) = fragments().filterIsInstance<DialogFragment>().firstNotNullOfOrNull { it.dialog?.findViewById<View>(id) }
    private fun shown(id: Int) = app.activity.findViewById<View>(id)?.isShown == true
    private fun tiles() = views().filter { it.id == R.id.rv_action_items && it.isShown }
        .flatMap { rv -> (0 until (rv as RecyclerView).childCount).map { (rv.getChildAt(it) as TextView).text.toString() } }
    private fun tile(text: String) = views().first { it.isShown && it is TextView && it.text == text && it.parent is RecyclerView }

    /** Runs the looper without opening what the app starts; gives the first activity started. */
    private fun started(ms: Long = 8000): Intent? {
        var intent: Intent? = null
        idleUntil(ms) { intent = intent ?: shadowOf(app.app).nextStartedActivity; intent != null }
        return intent
    }

    /** Launches the app with the box stored and opens its action page. */
    private fun open() {
        AppPreferences.getInstance(app.app).addDevice(Device("CB1", "12345678", "127.0.0.1"), Source.PREFERENCES_MANUAL)
        app.launch()
        assertTrue(app.runUntil(15000) { shown(R.id.deviceConnect) })
        app.activity.findViewById<View>(R.id.deviceConnect).performClick()
        assertTrue(app.runUntil(8000) { tiles().isNotEmpty() })
    }

    @Test
    fun passwordPromptRetryAndLostConnection() {
        var box = DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").password("secret1").start()
        try {
            open()
            tile("Control").performClick()
            assertTrue(app.runUntil(5000) { dialogView(R.id.password_edit_text) != null })
            val password = dialogView(R.id.password_edit_text) as EditText
            password.setText("wrong12")
            dialogView(R.id.view_dialog_ok)!!.performClick()
            assertTrue(app.runUntil(5000) { password.error != null })
            password.setText("secret1")
            dialogView(R.id.view_dialog_ok)!!.performClick()
            val control = started()!!
            assertEquals(ControlActivity::class.java.name, control.component!!.className)
            assertEquals(DefaultWebview.Role.CONTROL.ordinal, control.getIntExtra("role", -1))

            box.close()
            assertTrue(app.runUntil(8000) { dialogView(R.id.view_dialog_ok) != null })
            dialogView(R.id.view_dialog_ok)!!.performClick() // retry: no box answers
            app.run(300)
            assertTrue(app.runUntil(8000) { dialogView(R.id.view_dialog_ok) != null })
            box = DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").start()
            dialogView(R.id.view_dialog_ok)!!.performClick()
            assertTrue(app.runUntil(8000) { tiles().isNotEmpty() && dialogView(R.id.view_dialog_ok) == null })

            box.close()
            assertTrue(app.runUntil(8000) { dialogView(R.id.view_dialog_cancel) != null })
            dialogView(R.id.view_dialog_cancel)!!.performClick()
            assertTrue(app.runUntil(3000) { fragments().none { it is ActionSelectionFragment } && shown(R.id.deviceConnect) })
        } finally {
            box.close()
        }
    }

    @Test
    fun modeTilesFollowTheDeviceAndOpenTheirScreens() {
        shadowOf(app.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").start().use { box ->
            box.set(0xCB, 0x20, 1).set(0xCB, 0xD5, 1).set(0xCB, 0xCE, 1, 0, 0, 4, 0xD2.toByte())
            open()
            assertTrue(app.runUntil(3000) { tiles() == listOf("Control", "Viewer", "Collaboration", "Cast this screen", "Capture") })
            box.set(0xCD, 0x5F, 1)
            assertTrue(app.runUntil(6000) { tiles().last() == "Capture with audio" })

            tile("Control").performClick()
            assertEquals(DefaultWebview.Role.CONTROL.ordinal, started()!!.getIntExtra("role", -1))
            tile("Viewer").performClick()
            assertEquals(DefaultWebview.Role.VIEWER.ordinal, started()!!.getIntExtra("role", -1))
            tile("Collaboration").performClick()
            assertEquals(DefaultWebview.Role.COLLABORATION.ordinal, started()!!.getIntExtra("role", -1))
            tile("Cast this screen").performClick()
            assertEquals(VCastSettingsActivity::class.java.name, started()!!.component!!.className)
            tile("Capture with audio").performClick()
            val capture = started()!!
            assertEquals(StreamViewActivity::class.java.name, capture.component!!.className)
            assertTrue(capture.getBooleanExtra("isRtspStreamingEnabled", false))

            VCastStreamingService.isActive = true
            VCastStreamingService.lastDevice = Device("CB1", "12345678", "127.0.0.1")
            assertTrue(app.runUntil(3000) { "Stop casting" in tiles() && "Cast this screen" !in tiles() })
            tile("Stop casting").performClick()
            assertTrue(shadowOf(app.app).broadcastIntents.any { it.action == "vcastScreenCaptureStop" })
            assertTrue(app.runUntil(2000) { "Stop casting" !in tiles() })

            box.set(0xBA, 0x22, 1) // USB mode
            assertTrue(app.runUntil(6000) { tiles() == listOf("Control", "Collaboration") })
        }
    }

    @Test
    fun joinMeetingAndTypeListFollowTheConferenceInfoAndEachTypeOpensItsScreen() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").start().use { box ->
            open()
            assertTrue(app.runUntil(3000) { shown(R.id.actionSelectionJoinMeeting) && shown(R.id.actionSelectionType) })
            val expected = mapOf("Zoom" to "ProviderLoginFragment", "Microsoft Teams" to "ProviderLoginFragment",
                "WebRTC" to "ProviderLoginFragment", "Screen sharing" to "ScreenSharingFragment", "Imprint" to "ImprintFragment",
                "About" to "AboutFragment", "Manual" to "ManualFragment", "Kiosk mode" to "KioskSettingsFragment")
            val entries = views().filterIsInstance<TypeItemView>().map { it.typeData.typeInstance.title }
            assertTrue(entries.toString(), entries.containsAll(expected.keys))
            for ((index, title) in entries.withIndex()) {
                views().filterIsInstance<TypeItemView>()[index].performClick()
                assertTrue(title, app.runUntil(3000) { fragments().any { it.javaClass.simpleName == expected[title] && it.isAdded } })
            }

            box.set(0xCB, 0xB9, 0).set(0xCD, 0x49, 0, 0, 0, 0).set(0xCC, 0x50, 0, 0)
            assertTrue(app.runUntil(6000) { !shown(R.id.actionSelectionJoinMeeting) && !shown(R.id.actionSelectionType) })
            assertTrue(shown(R.id.actionSelectionPartControlStandalone))
        }
    }

    @Test
    fun notificationRationaleShowsBeforeTheFirstLaunchThatNeedsIt() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").start().use {
            open()
            tile("Cast this screen").performClick()
            assertTrue(app.runUntil(3000) { dialogView(R.id.view_dialog_ok) != null })
            assertEquals(null, shadowOf(app.app).peekNextStartedActivity())
            dialogView(R.id.view_dialog_ok)!!.performClick()
            val request = started()!!
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.action)
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.single())

            shadowOf(app.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            tile("Cast this screen").performClick()
            assertNotNull(started())
        }
    }
}
