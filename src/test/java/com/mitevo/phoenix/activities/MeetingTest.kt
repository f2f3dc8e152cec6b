package com.mitevo.phoenix.activities

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.fragments.BrowserControlFragment
import com.mitevo.phoenix.fragments.WindowSelectionFragment
import com.mitevo.phoenix.meeting.MeetingConfiguration
import com.mitevo.phoenix.meeting.MeetingLauncher
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.model.MeetingImpl
import com.mitevo.phoenix.meeting.zoom.ZoomCredentials
import com.mitevo.phoenix.services.MeetingService
import com.mitevo.phoenix.viewmodels.LaunchType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.DeviceStandIn
import java.io.Serializable

/** The meeting screens, opened with the intent the app builds for the device's firmware, against a box stand-in. */
@RunWith(RobolectricTestRunner::class)
class MeetingTest {
    private val app = AppDriver()
    private lateinit var box: DeviceStandIn

    @After
    fun tearDown() {
        try {
            app.close()
        } finally {
            if (::box.isInitialized) box.close()
        }
    }

    private fun launch(type: LaunchType, data: Serializable?, firmware: String = "1.52a"): FragmentActivity {
        box = DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").firmware(firmware).start()
        val device = Device("127.0.0.1").apply { deviceNameSimple = "CB1"; serialNumber = "12345678"; firmwareVersion = firmware }
        app.service(MeetingService::class.java)
        val config = MeetingConfiguration(device, type, data)
        // the device answers once the screen is up, so what the screen starts and binds runs in the test's turns
        box.hold(true)
        val meeting = app.open(MeetingLauncher.createIntent(app.app, config)) as FragmentActivity
        box.hold(false)
        return meeting
    }

    private fun view(a: Activity, id: Int) = a.findViewById<View>(id)?.takeIf { it.isShown }
    private fun text(a: Activity, id: Int) = (view(a, id) as TextView?)?.text?.toString()
    private fun requested(prefix: String) = app.runUntil(5000) { box.requests().any { it.startsWith(prefix) } }

    private fun zoomHost(): FragmentActivity {
        val meeting = launch(LaunchType.LEGACY_ZOOM_MY_MEETING, ZoomCredentials("1234567890", "pw", "Tester"), "1.50a")
        assertTrue(meeting is MeetingActivity)
        assertTrue(app.screen() + box.requests().takeLast(20), app.runUntil(10000) { view(meeting, R.id.control_audio_mute) != null })
        return meeting
    }

    @Test
    fun olderScreenJoinsAndShowsTheMeetingsTitleAndARunningTimer() {
        val meeting = zoomHost()
        assertTrue(box.requests().toString(), box.requests().any { it.startsWith("0B 01 CD 28") })
        assertTrue(app.screen(), app.runUntil(5000) { !text(meeting, R.id.meeting_header_timer).isNullOrEmpty() })
        assertEquals("Meeting 123 456 7890", text(meeting, R.id.meeting_header_title))
        val first = text(meeting, R.id.meeting_header_timer)
        assertTrue(app.runUntil(3000) { text(meeting, R.id.meeting_header_timer) != first })
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun newerScreenStartsTheMeetingAndShowsTheTitleTimerAndLivePicture() {
        val meeting = launch(LaunchType.ZOOM_MEETING, MeetingImpl(Provider.ZOOM, "https://zoom.us/j/1234567890"))
        assertTrue(meeting is MeetingActivity2)
        val picture = { (view(meeting, R.id.fragment_zoom_window_preview) as ImageView?)?.drawable as? BitmapDrawable }
        assertTrue(app.screen() + box.requests().takeLast(20), app.runUntil(10000) { picture()?.bitmap != null })
        assertTrue(box.requests().any { it.startsWith("0D CD 60") })
        assertEquals("Meeting", text(meeting, R.id.meeting_header_title))
        assertTrue(app.runUntil(3000) { !text(meeting, R.id.meeting_header_timer).isNullOrEmpty() })
        val first = picture()!!.bitmap
        assertTrue(app.runUntil(3000) { picture()?.bitmap !== first })
    }

    @Test
    fun controlBarSendsEachCommandFollowsTheDeviceAndEndingReturnsToTheStart() {
        val meeting = zoomHost()
        val click = { id: Int -> view(meeting, id)!!.performClick(); app.run(100) }
        click(R.id.control_audio_mute)
        assertTrue(requested("09 CD 04 02 02 00"))
        assertTrue(app.runUntil(4000) { box.meetingFlag(0) == 1 && view(meeting, R.id.control_audio_mute)!!.isActivated })
        app.run(1600)
        assertTrue(view(meeting, R.id.control_audio_mute)!!.isActivated)
        click(R.id.control_video_mute)
        assertTrue(requested("09 CD 04 02 02 03") && app.runUntil(3000) { box.meetingFlag(1) == 1 })
        click(R.id.control_participants)
        assertTrue(requested("09 CD 04 02 02 06") && box.toggled("participants"))
        click(R.id.control_zoom_layout)
        assertTrue(requested("09 CD 04 02 02 07") && box.toggled("layout"))

        click(R.id.control_browser)
        val browser = meeting.supportFragmentManager.fragments.filterIsInstance<BrowserControlFragment>().single()
        browser.dismiss()
        click(R.id.control_select_window)
        val windows = meeting.supportFragmentManager.fragments.filterIsInstance<WindowSelectionFragment>().single()
        windows.dismiss()
        app.run(200)

        click(R.id.control_close)
        val end = meeting.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        end.requireDialog().findViewById<View>(R.id.end_meeting_leave).performClick()
        assertTrue(requested("09 CD 04 02 02 01"))
        assertTrue(app.runUntil(5000) { meeting.isFinishing })
        assertEquals(StartActivity::class.java.name, app.started.last().component!!.className)
        assertEquals(0, box.windowTypes()[2])
    }

    @Test
    fun teamsControlsSendTheirCommandsAndRaiseTheHand() {
        val meeting = launch(LaunchType.LEGACY_TEAMS_MEETING, MeetingImpl(Provider.TEAMS, "https://teams.microsoft.com/l/meetup-join/1"), "1.50a")
        assertTrue(app.screen() + box.requests().takeLast(20), app.runUntil(10000) { view(meeting, R.id.control_raise_hand) != null })
        assertEquals(0x1B, box.windowTypes()[2])
        view(meeting, R.id.control_raise_hand)!!.performClick()
        assertTrue(requested("0D CC 51 00 02 02 14") && box.toggled("hand"))
        view(meeting, R.id.control_audio_mute)!!.performClick()
        assertTrue(requested("0D CC 51 00 02 02 11") && app.runUntil(3000) { box.meetingFlag(2) == 1 })
        assertEquals(null, view(meeting, R.id.control_zoom_layout))
    }
}
