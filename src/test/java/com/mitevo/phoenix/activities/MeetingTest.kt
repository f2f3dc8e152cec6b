package com.mitevo.phoenix.activities

import android.Manifest
import android.app.Activity
import android.view.inputmethod.EditorInfo
import com.mitevo.phoenix.devicediscovery.sources.Source
import com.mitevo.phoenix.utils.AppPreferences
import org.junit.Assert.assertFalse
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.meeting.provider.model.OAuth
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.utils.cookies.Cookie
import com.mitevo.phoenix.viewmodels.ConferenceViewModel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.commands.PasswordType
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
    private lateinit var config: MeetingConfiguration

    @After
    fun tearDown() {
        try {
            // the service's poller would go on into the next test
            if (::config.isInitialized) MeetingService.stop(config, app.app).also { app.run(50) }
            app.close()
        } finally {
            if (::box.isInitialized) box.close()
        }
    }

    private fun launch(type: LaunchType, data: Serializable?, firmware: String = "1.52a", password: String? = null, cookies: String = "{}",
                       zoomOnly: Boolean = false): FragmentActivity {
        box = DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").firmware(firmware).password(password)
            .set(0xCD, 0x3D, *"{\"cookies\":[$cookies]}".toByteArray())
        // WebRTC and Teams off: the meeting is the app's only while the device reports its client id back
        if (zoomOnly) box.set(0xCB, 0xB9, 0).set(0xCC, 0x50, 0, 0)
        box.start()
        val device = Device("127.0.0.1").apply {
            deviceNameSimple = "CB1"; serialNumber = "12345678"; firmwareVersion = firmware; passwordType = PasswordType.LOCAL
        }
        config = MeetingConfiguration(device, type, data)
        // the device answers once the screen is up, so what the screen starts and binds runs in the test's turns
        box.hold(true)
        val meeting = app.open(MeetingLauncher.createIntent(app.app, config)) as FragmentActivity
        box.hold(false)
        return meeting
    }

    private fun view(a: Activity, id: Int) = a.findViewById<View>(id)?.takeIf { it.isShown }
    private fun text(a: Activity, id: Int) = (view(a, id) as TextView?)?.text?.toString()
    private fun requested(prefix: String) = app.runUntil(5000) { box.requests().any { it.startsWith(prefix) } }

    private fun zoomHost(type: LaunchType = LaunchType.LEGACY_ZOOM_MY_MEETING, data: Serializable? = ZoomCredentials("1234567890", "pw", "Tester"),
                         zoomOnly: Boolean = false): FragmentActivity {
        val meeting = launch(type, data, "1.50a", zoomOnly = zoomOnly)
        assertTrue(meeting is MeetingActivity)
        assertTrue(app.screen() + box.requests().takeLast(20), app.runUntil(10000) { view(meeting, R.id.control_audio_mute) != null })
        return meeting
    }

    @Test
    fun olderScreenJoinsAndShowsTheMeetingsTitleAndARunningTimer() {
        // a join without an id: the device's own meeting, on a box with only Zoom on
        val meeting = zoomHost(LaunchType.LEGACY_ZOOM_LOCAL, null, zoomOnly = true)
        assertTrue(box.requests().toString(), box.requests().any { it.startsWith("0B 01 CD 28") })
        assertTrue(app.screen(), app.runUntil(5000) { !text(meeting, R.id.meeting_header_timer).isNullOrEmpty() })
        assertEquals("Meeting 555 123 4567", text(meeting, R.id.meeting_header_title))
        val first = text(meeting, R.id.meeting_header_timer)
        assertTrue(app.runUntil(3000) { text(meeting, R.id.meeting_header_timer) != first })
        app.run(3000)
        assertFalse(meeting.isFinishing)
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
        assertTrue(app.runUntil(1500) { !text(meeting, R.id.meeting_header_timer).isNullOrEmpty() })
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

    private fun notifications() = shadowOf(app.app.getSystemService(NotificationManager::class.java)).allNotifications
    /** The meeting's own notification (the service's summary has no title). */
    private fun meetingNote() = notifications().firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE) != null }
        ?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
    private fun waitingRoom(action: Int, id: String) =
        "09 CD 2C %02X 02 %02X %02X ".format(3 + id.length, action, id.length) + id.map { "%02X".format(it.code) }.joinToString(" ")

    @Test
    fun waitingRoomShowsTheNumberWaitingAndAdmitsOrDeniesOneOrAll() {
        val meeting = zoomHost()
        box.waiting("Ann", "Ben", "Cem")
        assertTrue(app.runUntil(3000) { text(meeting, R.id.waiting_room_count) == "3 people waiting" })
        view(meeting, R.id.waiting_room_button)!!.performClick()
        app.run(300)
        val room = meeting.supportFragmentManager.findFragmentByTag("WaitingRoom") as DialogFragment
        val rows = { room.requireView().findViewById<RecyclerView>(R.id.rv_participants).let { list -> (0 until list.childCount).map { list.getChildAt(it) } } }
        assertTrue(app.runUntil(2000) { rows().size == 3 })
        rows()[0].findViewById<View>(R.id.participantApprove).performClick()
        assertTrue(requested(waitingRoom(0, "ann")))
        rows()[1].findViewById<View>(R.id.participantDeny).performClick()
        assertTrue(requested(waitingRoom(1, "ben")))
        assertTrue(app.runUntil(3000) { text(meeting, R.id.waiting_room_count) == "1 person waiting" })
        room.requireView().findViewById<View>(R.id.waiting_room_footer).findViewById<View>(R.id.waitingRoomCancel).performClick()
        assertTrue(requested(waitingRoom(1, "cem")))
        assertTrue(app.runUntil(3000) { view(meeting, R.id.waiting_room_count) == null })

        box.waiting("Dan", "Eve")
        assertTrue(app.runUntil(3000) { text(meeting, R.id.waiting_room_count) == "2 people waiting" })
        view(meeting, R.id.waiting_room_button)!!.performClick()
        app.run(300)
        (meeting.supportFragmentManager.findFragmentByTag("WaitingRoom") as DialogFragment).requireView()
            .findViewById<View>(R.id.waiting_room_footer).findViewById<View>(R.id.waitingRoomInvite).performClick()
        assertTrue(requested(waitingRoom(0, "dan")) && requested(waitingRoom(0, "eve")))
    }

    @Test
    fun waitingRoomOpensForAPersonWithoutAName() {
        val meeting = zoomHost()
        box.waiting("", "Ann")
        assertTrue(app.runUntil(3000) { text(meeting, R.id.waiting_room_count) == "2 people waiting" })
        view(meeting, R.id.waiting_room_button)!!.performClick()
        app.run(300)
        assertTrue((meeting.supportFragmentManager.findFragmentByTag("WaitingRoom") as DialogFragment).requireView().isShown)
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun newerScreenCopiesAndSharesTheInviteTogglesTheKeyboardCastsAndLeaves() {
        // a local start: the device's own meeting
        val meeting = launch(LaunchType.ZOOM_LOCAL, null)
        assertTrue(app.runUntil(10000) { view(meeting, R.id.conference_top_controls_invite) != null })
        view(meeting, R.id.conference_top_controls_invite)!!.performClick()
        shadowOf(app.app).latestPopupWindow.contentView.findViewById<View>(R.id.invite_popup_copy).performClick()
        app.run(100)
        val clipboard = app.app.getSystemService(ClipboardManager::class.java)
        assertEquals("https://meeting.invalid/j/5551234567", clipboard.primaryClip!!.getItemAt(0).text.toString())
        view(meeting, R.id.conference_top_controls_invite)!!.performClick()
        shadowOf(app.app).latestPopupWindow.contentView.findViewById<View>(R.id.invite_popup_share).performClick()
        app.run(100)
        val share = app.started.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://meeting.invalid/j/5551234567", share.getStringExtra(Intent.EXTRA_TEXT))

        val model = ConferenceViewModel.of(meeting)
        view(meeting, R.id.conference_top_controls_keyboard)!!.performClick()
        assertEquals(true, model.keyboardVisible.value)
        view(meeting, R.id.conference_top_controls_keyboard)!!.performClick()
        assertEquals(false, model.keyboardVisible.value)

        view(meeting, R.id.conference_top_controls_vcast)!!.performClick()
        app.run(100)
        assertEquals(VCastSettingsActivity::class.java.name, app.started.last().component!!.className)

        view(meeting, R.id.conference_top_controls_content)!!.performClick()
        assertTrue(app.runUntil(2000) { view(meeting, R.id.conference_top_controls_leave) != null })
        assertEquals(null, view(meeting, R.id.conference_top_controls_close))
        view(meeting, R.id.conference_top_controls_leave)!!.performClick()
        assertTrue(requested("09 CD 04 02 02 01"))
        assertTrue(app.runUntil(5000) { meeting.isFinishing })
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun newerScreenWithoutAMeetingOffersOnlyClose() {
        val meeting = launch(LaunchType.RECONNECT, null)
        assertTrue(app.runUntil(5000) { view(meeting, R.id.conference_top_controls_close) != null })
        assertEquals(null, view(meeting, R.id.conference_top_controls_leave))
        // the call tab has no meeting window to control: it shows nothing and the content tab brings close back
        view(meeting, R.id.conference_top_controls_control)!!.performClick()
        app.run(500)
        assertEquals(null, view(meeting, R.id.fragment_zoom_window_preview))
        view(meeting, R.id.conference_top_controls_content)!!.performClick()
        assertTrue(app.runUntil(2000) { view(meeting, R.id.conference_top_controls_close) != null })
        view(meeting, R.id.conference_top_controls_close)!!.performClick()
        assertTrue(app.runUntil(2000) { meeting.isFinishing })
        assertTrue(box.requests().none { it.startsWith("0D CD 60") })
    }

    @Test
    fun serviceNotifiesReturnsRetriesAbortsAndCopiesTheLoginCookies() {
        val zoom = Provider.ZOOM.oAuthFlavor
        OAuthCredentials("ann", null).apply { auth = OAuth(access_token = "t", cookies = listOf()) }.set(app.app, zoom)
        val meeting = launch(LaunchType.ZOOM_MEETING, MeetingImpl(Provider.ZOOM, "https://zoom.us/j/1234567890"),
            cookies = "{\"name\":\"sid\",\"value\":\"42\",\"domain\":\"zoom.us\",\"path\":\"/\"}")
        assertTrue(app.runUntil(8000) { meetingNote() == "Meeting in progress" })
        val tap = notifications().first { it.contentIntent != null }.contentIntent
        assertEquals(MeetingActivity2::class.java.name, shadowOf(tap).savedIntent.component!!.className)
        assertTrue(app.runUntil(5000) { OAuthCredentials.get(app.app, zoom)!!.auth!!.cookies == listOf(Cookie("sid", "42", "zoom.us", "/")) })
        assertTrue(meeting is MeetingActivity2)

        // the Wi-Fi goes: the service polls at once, finds the device gone and retries once the Wi-Fi is back
        val network = shadowOf(app.app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        box.dropConnections()
        network.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertTrue(app.runUntil(5000) { meetingNote() == "Reconnecting to the device…" })
        network.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        assertTrue(app.runUntil(5000) { meetingNote() == "Meeting in progress" })

        box.dropConnections()
        network.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertTrue(app.runUntil(5000) { meetingNote() == "Reconnecting to the device…" })
        notifications().first { it.actions != null }.actions[0].actionIntent.send()
        assertTrue(app.runUntil(3000) { shadowOf(app.service(MeetingService::class.java).get()).isStoppedBySelf })
    }

    @Test
    fun meetingOnADeviceWithAPasswordAsksForItGoesOnAndKeepsTheServiceLoggedIn() {
        val meeting = launch(LaunchType.ZOOM_MEETING, MeetingImpl(Provider.ZOOM, "https://zoom.us/j/1234567890"), password = "secret1")
        val dialog = { meeting.supportFragmentManager.findFragmentByTag("PASSWORD_DIALOG") as DialogFragment? }
        assertTrue(app.runUntil(3000) { dialog() != null })
        dialog()!!.requireDialog().findViewById<EditText>(R.id.password_edit_text).setText("secret1")
        dialog()!!.requireDialog().findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(requested("0D CD 60"))
        assertTrue(app.runUntil(5000) { meetingNote() == "Meeting in progress" })
        app.run(1000)
        assertEquals("Meeting in progress", meetingNote())
        // the phone's controls: leave ends the meeting on the device
        assertTrue(app.runUntil(3000) { view(meeting, R.id.phone_conference_leave) != null })
        view(meeting, R.id.phone_conference_leave)!!.performClick()
        assertTrue(requested("09 CD 04 02 02 01") && app.runUntil(5000) { meeting.isFinishing })
    }

    @Test
    fun aPastedLinkJoinsFromTheActionPageAndTheInfoPartReconnects() {
        box = DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").start()
        shadowOf(app.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppPreferences.getInstance(app.app).addDevice(Device("CB1", "12345678", "127.0.0.1"), Source.PREFERENCES_MANUAL)
        app.launch()
        assertTrue(app.runUntil(15000) { view(app.activity, R.id.deviceConnect) != null })
        val start = app.activity
        view(start, R.id.deviceConnect)!!.performClick()
        assertTrue(app.runUntil(8000) { view(start, R.id.actionSelectionJoinInput) != null })
        val input = view(start, R.id.actionSelectionJoinInput) as EditText
        val go = view(start, R.id.actionSelectionJoinGo)!!
        input.setText("  ")
        assertFalse(go.isEnabled)
        input.setText("no link")
        input.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals("This is not a meeting link", input.error.toString())
        assertFalse(go.isEnabled)
        input.setText(" https://zoom.us/j/1234567890 ")
        go.performClick()
        assertTrue(app.runUntil(8000) { app.activity is MeetingActivity2 })
        val meeting = app.activity as FragmentActivity
        assertTrue(requested("0D CD 60") && app.runUntil(5000) { box.windowTypes()[2] == 0x1D })
        config = meeting.intent.getSerializableExtra("extraMeetingConfiguration") as MeetingConfiguration
        assertEquals(LaunchType.ZOOM_MEETING, config.launchType)

        // back on the action page, the running meeting is offered again
        meeting.onBackPressedDispatcher.onBackPressed()
        assertTrue(app.runUntil(8000) { text(start, R.id.fragment_info_screen_button) == "Reconnect" })
        view(start, R.id.fragment_info_screen_button)!!.performClick()
        assertTrue(app.runUntil(8000) { app.activity !== meeting && app.activity is MeetingActivity2 })
        assertTrue(app.runUntil(5000) { view(app.activity, R.id.phone_conference_leave) != null })
        assertEquals(1, box.requests().count { it.startsWith("0D CD 60") })
    }
}
