package com.mitevo.phoenix.meeting

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.MeetingActivity
import com.mitevo.phoenix.activities.MeetingActivity2
import com.mitevo.phoenix.commands.AudioVideoControl
import com.mitevo.phoenix.commands.AudioVideoSeekControl
import com.mitevo.phoenix.commands.Command
import com.mitevo.phoenix.commands.ImageControl
import com.mitevo.phoenix.commands.OpenWebConference
import com.mitevo.phoenix.commands.ZoomWebconferenceControl
import com.mitevo.phoenix.commands.window.OfficeSpecificBlock
import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.idleUntil
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import com.mitevo.phoenix.viewmodels.LaunchType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.DeviceStandIn
import java.time.Duration

/**
 * The meeting windows against the box stand-in, from the older meeting screen: choosing a window,
 * steering it by touch and keys, each kind's toolbar, the browser control page; and the newer
 * screen's Zoom window. The box holds an HDMI input (index 0), a browser (1) and a Zoom meeting (2);
 * each test's own windows take the free place (3), then new ones (4, 5).
 */
@RunWith(RobolectricTestRunner::class)
class MeetingWindowsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").window(0x1D, "", false)
    private val driver = AppDriver()

    @After
    fun tearDown() {
        driver.controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        driver.services.values.forEach { it.destroy() }
        box.close()
    }

    /** The meeting screen opened with the intent the app builds. */
    private fun launch(launch: LaunchType, data: Any?, firmware: String): Activity {
        box.firmware(firmware).start()
        val device = Device("127.0.0.1").apply { deviceNameSimple = "CB1"; serialNumber = "12345678"; firmwareVersion = firmware }
        return driver.open(MeetingLauncher.createIntent(app, MeetingConfiguration(device, launch, data)))
    }

    /** The older meeting screen (firmware 1.48a). */
    private fun open(launch: LaunchType = LaunchType.RECONNECT, data: Any? = null): MeetingActivity {
        val meeting = launch(launch, data, "1.48a") as MeetingActivity
        // the Zoom meeting runs: the screen offers its controls
        assertTrue(idleUntil { meeting.findViewById<View>(R.id.control_select_window).isShown })
        return meeting
    }

    private fun MeetingActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun sent(request: String) = assertTrue("not sent: $request in ${box.requests()}", idleUntil { box.requests().contains(request) })

    /** Clicks the view and waits until the box gets [request]. */
    private fun View.click(id: Int, request: String) {
        idleUntil { findViewById<View>(id).isEnabled }
        findViewById<View>(id).performClick()
        sent(request)
    }

    /** The next frame the meeting screen's streamer reads. */
    private fun MeetingActivity.frame(): StreamData {
        var data: StreamData? = null
        val listener = Streamer.StreamListener { data = it }
        streamer.addListener(listener)
        assertTrue(idleUntil { data != null })
        streamer.removeListener(listener)
        return data!!
    }

    /** Opens window [index]'s control as the selection does and waits until it shows the window's state. */
    private fun MeetingActivity.control(index: Int, ready: (View) -> Boolean): View {
        dialog("windowControl")?.dismiss()
        idleUntil { dialog("windowControl") == null }
        openWindowView(frame().windows[index])
        assertTrue(idleUntil { dialog("windowControl")?.view?.let(ready) == true })
        return dialog("windowControl")!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun touch(v: View, action: Int, down: Long, x: Float = 20f) =
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 10f, 0))

    /** Drags the bar's thumb to [fraction] of its track, which must have room. */
    private fun drag(bar: SeekBar, fraction: Float) {
        val track = bar.width - bar.paddingLeft - bar.paddingRight
        assertTrue("track $track px", track > 0)
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) touch(bar, action, down, bar.paddingLeft + track * fraction)
    }

    /** The control's title and close mark show (also while the page is idle). */
    private fun View.headerShown() = findViewById<View>(R.id.windowControlTitle).isShown && findViewById<View>(R.id.windowControlClose).isShown

    @Test
    fun windowSelectionShowsTheWindowsSharesAndOpensOne() {
        val meeting = open()
        // Zoom starts sharing the screen (as from the device's own controls)
        meeting.sendCommand(ZoomWebconferenceControl(null, meeting.frame().zoomWindow, ZoomWebconferenceControl.ACTION.TOGGLE_SCREENSHARE))
        meeting.findViewById<View>(R.id.control_select_window).performClick()
        assertTrue(idleUntil { meeting.dialog("windowSelection")?.view?.let { texts(it).contains("HDMI") } == true })
        val selection = meeting.dialog("windowSelection")!!.requireView()
        assertEquals(listOf("Whole screen", "HDMI", "Browser"), texts(selection).drop(1).take(3))

        // the share button stops Zoom's screen share, and goes once the box no longer shares
        assertTrue(idleUntil { selection.findViewById<View>(R.id.windowSelectionShare).isShown })
        // this screen never binds a stop-sharing control, so it offers none
        assertFalse(selection.findViewById<View>(R.id.windowSelectionStopSharing).isShown)
        selection.findViewById<View>(R.id.windowSelectionShare).performClick()
        assertTrue(idleUntil { box.requests().count { it == "09 CD 04 02 02 02" } == 2 })
        assertTrue(idleUntil { !selection.findViewById<View>(R.id.windowSelectionShare).isShown })

        // picking the browser opens its control
        selection.findViewById<View>(R.id.window_slot_3).performClick()
        assertTrue(idleUntil { meeting.dialog("windowControl")?.view?.let { it.text(R.id.windowControlTitle) == "Stand-in" } == true })
    }

    @Test
    fun windowSelectionWithMoreWindowsThanPlacesShowsTheFirstOnes() {
        box.window(0x09, "Deck.pdf", false).window(0x0B, "Notes.docx", false)
        val meeting = open()
        meeting.findViewById<View>(R.id.control_select_window).performClick()
        assertTrue(idleUntil { meeting.dialog("windowSelection")?.view?.let { texts(it).contains("PDF") } == true })
        assertEquals(listOf("Whole screen", "HDMI", "Browser", "PDF"), texts(meeting.dialog("windowSelection")!!.requireView()).drop(1).take(4))
    }

    @Test
    fun withNoFreeWindowPlaceOnlyClosingIsOffered() {
        box.window(0x0D, "", false)
        val meeting = open(LaunchType.WEB_RTC, "meet.example/room")
        assertTrue(idleUntil { meeting.dialog("windowSelection")?.view?.let { texts(it).contains("HDMI") } == true })
        val selection = meeting.dialog("windowSelection")!!.requireView()
        assertEquals(listOf("Close a window to make room", "HDMI", "Browser"), texts(selection).take(3))
        assertFalse(selection.findViewById<View>(R.id.windowSelectionShare).isShown)
        // the box has no fifth place: an open is refused
        var refused = false
        meeting.sendCommand(OpenWebConference(object : Command.SimpleCallback<Void>() { override fun onError(e: Exception) { refused = true } }, false, "https://127.0.0.1/room", false))
        assertTrue(idleUntil { refused })
        selection.findViewById<View>(R.id.window_slot_1).performClick()
        sent("09 CB 28 02 00 00")
        assertTrue(idleUntil { meeting.dialog("windowSelection") == null })
    }

    @Test
    fun windowControlShowsThePictureAndForwardsTouchesAndKeys() {
        box.window(0x03, "http://127.0.0.1/shared", true)
        val meeting = open()
        val control = meeting.control(3) { it.findViewById<ImageView>(R.id.windowControlImage).drawable is BitmapDrawable }
        val image = control.findViewById<ImageView>(R.id.windowControlImage)
        val first = (image.drawable as BitmapDrawable).bitmap
        assertTrue(idleUntil { (image.drawable as BitmapDrawable).bitmap !== first })

        // a tap is a touch down and up, a long press and drag a touch down, motion and up
        var down = SystemClock.uptimeMillis()
        touch(image, MotionEvent.ACTION_DOWN, down)
        touch(image, MotionEvent.ACTION_UP, down)
        assertTrue(idleUntil { box.requests().filter { it.startsWith("0D CC A5 00 0B 0A 03 0") }.map { it.substring(21, 23) } == listOf("05", "07") })
        down = SystemClock.uptimeMillis()
        touch(image, MotionEvent.ACTION_DOWN, down)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        touch(image, MotionEvent.ACTION_MOVE, down)
        touch(image, MotionEvent.ACTION_UP, down)
        assertTrue(idleUntil { box.requests().filter { it.startsWith("0D CC A5 00 0B 0A 03 0") }.map { it.substring(21, 23) } == listOf("05", "07", "05", "06", "07") })

        // typed text goes out as key hits and releases (US layout: "a" is key 30)
        control.findViewById<EditText>(R.id.input_text).setText("a")
        sent("0D CC A5 00 0B 0A 03 00 00 00 00 00 00 00 00 1E")
        sent("0D CC A5 00 0B 0A 03 02 00 00 00 00 00 00 00 1E")
    }

    @Test
    fun documentToolbarsTurnPagesAndZoom() {
        box.window(0x09, "Deck.pdf", true).window(0x0B, "Notes.docx", true).window(0x0C, "Sums.xlsx", true)
        val meeting = open()
        var control = meeting.control(3) { it.text(R.id.pdf_control_page_text_view) == "1/10" }
        control.click(R.id.pdf_control_next_image_view, "0D CB 4A 00 02 03 07")
        assertTrue(idleUntil { control.text(R.id.pdf_control_page_text_view) == "2/10" })
        control.click(R.id.pdf_control_previous_image_view, "0D CB 4A 00 02 03 08")
        control.click(R.id.window_control_zoom_in_image_view, "0D CB 4A 00 02 03 01")
        control.click(R.id.pdf_control_full_width_image_view, "0D CB 4A 00 02 03 0B")
        assertTrue(idleUntil { control.text(R.id.pdf_control_page_text_view) == "1/10" })

        control = meeting.control(4) { it.text(R.id.windowControlTitle) == "Notes.docx" }
        control.click(R.id.window_control_next_image_view, "0D CB 4B 00 02 04 07")
        control.click(R.id.window_control_zoom_out_image_view, "0D CB 4B 00 02 04 02")
        control.click(R.id.window_control_full_page_image_view, "0D CB 4B 00 02 04 0B")

        // a spreadsheet turns worksheets
        control = meeting.control(5) { it.text(R.id.windowControlTitle) == "Sums.xlsx" }
        control.click(R.id.window_control_next_image_view, "0D CB 4B 00 02 05 09")
        assertTrue(idleUntil { (meeting.frame().windows[5].specificBlock as OfficeSpecificBlock).worksheetName == "Sheet 2" })
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    fun imageAndMediaToolbarsFollowTheWindow() {
        box.window(0x08, "Photo.jpg", true).window(0x06, "Clip.mp4", true)
        val meeting = open()
        var control = meeting.control(3) { it.text(R.id.image_control_number_text_view) == "1/5" }
        assertEquals("Photo.jpg", control.text(R.id.windowControlTitle))
        control.click(R.id.image_control_next_text_view, "0D CB 39 00 02 03 02")
        assertTrue(idleUntil { control.text(R.id.image_control_number_text_view) == "2/5" })
        control.click(R.id.image_control_last_text_view, "0D CB 39 00 02 03 04")
        assertTrue(idleUntil { control.text(R.id.image_control_number_text_view) == "5/5" })
        control.click(R.id.image_control_first_text_view, "0D CB 39 00 02 03 03")
        assertTrue(idleUntil { control.text(R.id.image_control_number_text_view) == "1/5" })

        control = meeting.control(4) { it.text(R.id.media_control_time_text_view) == "0:00 / 1:30" }
        assertEquals("Clip.mp4", control.text(R.id.windowControlTitle))
        val play = control.findViewById<View>(R.id.media_control_play_text_view)
        control.click(R.id.media_control_play_text_view, "0D CB 2B 00 02 04 00")
        assertTrue(idleUntil { play.isActivated })
        control.click(R.id.media_control_play_text_view, "0D CB 2B 00 02 04 01")
        assertTrue(idleUntil { !play.isActivated })
        control.click(R.id.media_control_loop_text_view, "0D CB 2B 00 02 04 09")
        assertTrue(idleUntil { control.findViewById<View>(R.id.media_control_loop_text_view).isActivated })

        // on a 320 dp phone: dragging to 0:45, and the volume to 30 %
        drag(control.findViewById(R.id.media_control_seek_bar), 0.5f)
        assertTrue(idleUntil { box.requests().any { it.startsWith("0D CB 2B 00 06 04 06 00 00 ") } })
        assertTrue(idleUntil { control.text(R.id.media_control_time_text_view) == "0:45 / 1:30" })
        drag(control.findViewById<ViewGroup>(R.id.window_control_audio_view).getChildAt(1) as SeekBar, 0.3f)
        sent("09 CB 28 03 04 04 1E")
    }

    @Test
    fun cameraToolbarFollowsTheVisualizer() {
        box.window(0x10, "Visualizer", true)
        val meeting = open()
        val control = meeting.control(3) { it.findViewById<View>(R.id.visualizer_control_autofocus_text_view).isActivated }
        assertEquals("Visualizer", control.text(R.id.windowControlTitle))
        assertTrue(control.findViewById<View>(R.id.visualizer_control_power_text_view).isActivated)
        assertFalse(control.findViewById<View>(R.id.visualizer_control_freeze_text_view).isActivated)
        control.click(R.id.visualizer_control_freeze_text_view, "09 CB 29 02 03 0B")
        control.click(R.id.visualizer_control_autofocus_text_view, "09 CB 29 02 03 0A")
        assertTrue(idleUntil(4000) {
            control.findViewById<View>(R.id.visualizer_control_freeze_text_view).isActivated && !control.findViewById<View>(R.id.visualizer_control_autofocus_text_view).isActivated
        })
        control.click(R.id.visualizer_control_zoom_tele_text_view, "09 CB 29 04 03 01 00 01")
        control.click(R.id.visualizer_control_focus_near_text_view, "09 CB 29 04 03 03 00 01")
        control.click(R.id.visualizer_control_light_text_view, "09 CB 29 02 03 11")
    }

    @Test
    fun browserOffice365AndWhiteboardToolbarsThenFullscreenAndClose() {
        box.window(0x03, "http://127.0.0.1/shared", true).window(0x14, "https://office.example/", true).window(0x0D, "", true)
        val meeting = open()
        var control = meeting.control(3) { it.text(R.id.windowControlTitle) == "Stand-in" }
        assertTrue(control.headerShown())
        control.click(R.id.button_back, "0D CB 2A 00 02 03 09")
        control.click(R.id.button_forward, "0D CB 2A 00 02 03 0A")
        control.click(R.id.button_reload, "0D CB 2A 00 02 03 01")
        control.findViewById<View>(R.id.button_url).performClick()
        val fragment = meeting.dialog("windowControl")!!
        assertTrue(idleUntil { fragment.childFragmentManager.findFragmentByTag("url") != null })
        val url = (fragment.childFragmentManager.findFragmentByTag("url") as DialogFragment).requireDialog() as AlertDialog
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(url.window!!.decorView)!!.setText("ab")
        url.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        sent("0D CB 2A 00 04 03 00 61 62")

        control = meeting.control(4) { it.text(R.id.windowControlTitle) == "Stand-in" }
        control.click(R.id.button_back, "0D CC 51 00 02 04 09")
        control.click(R.id.button_zoom_in, "0D CC 51 00 02 04 03")
        assertTrue(control.headerShown())
        control.findViewById<View>(R.id.windowControlClose).performClick()
        assertTrue(idleUntil { meeting.dialog("windowControl") == null })

        // the whiteboard pen: connect, pen settings, a stroke in 1920x1080 video coordinates
        control = meeting.control(5) { it.text(R.id.windowControlTitle) == "Whiteboard" }
        val board = control.findViewById<View>(R.id.windowControlImage)
        val down = SystemClock.uptimeMillis()
        touch(board, MotionEvent.ACTION_DOWN, down)
        touch(board, MotionEvent.ACTION_MOVE, down)
        touch(board, MotionEvent.ACTION_UP, down)
        sent("09 CB 96 02 05 07")
        sent("09 CB 95 07 05 00 FE 41 61 FF 05")
        // the box took the Office 365 commands that went out before these (the app logs a refusal)
        assertFalse(ShadowLog.getLogs().any { it.msg.startsWith("WolfprotException: Office365Control") })
        assertTrue(idleUntil { box.requests().any { it.startsWith("09 CB 8C 06 01 05") } && box.requests().any { it.startsWith("09 CB 8C 06 00 05") } })

        // fullscreen follows the window; close closes it on the box and the control goes
        control.click(R.id.window_control_full_screen_check_box, "09 CB 28 02 05 05")
        assertTrue(idleUntil { meeting.frame().windows[5].isFullscreen && control.findViewById<View>(R.id.window_control_full_screen_check_box).isActivated })
        control.click(R.id.window_control_close_image_view, "09 CB 28 02 05 00")
        assertTrue(idleUntil { meeting.dialog("windowControl") == null })
    }

    @Test
    fun browserControlPageShowsTheBoxAndOffersSharing() {
        box.window(0x0F, "https://meet.example/room", false)
        val meeting = open()
        // a running web conference opens the browser control page once
        assertTrue(idleUntil { meeting.dialog("browserControl")?.view != null })
        val page = meeting.dialog("browserControl")!!.requireView()
        assertEquals("https://127.0.0.1", shadowOf(page.findViewById<WebView>(R.id.view_browser_control_webview)).lastLoadedUrl)
        assertTrue(idleUntil { page.findViewById<View>(R.id.btn_browser_control_share).isShown })
        page.findViewById<View>(R.id.btn_browser_control_share).performClick()
        assertTrue(idleUntil { meeting.dialog("windowSelection")?.view?.let { texts(it).containsAll(listOf("Whole screen", "HDMI", "Browser")) } == true })
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    fun newerScreensZoomWindowTakesTouchesAndText() {
        val meeting = launch(LaunchType.RECONNECT, null, "1.52a")
        assertTrue(meeting is MeetingActivity2)
        val picture = { meeting.findViewById<ImageView>(R.id.fragment_zoom_window_preview)?.takeIf { it.isShown } }
        assertTrue(driver.screen(), idleUntil(10000) { (picture()?.drawable as? BitmapDrawable)?.bitmap != null })

        // the meeting window (place 2) takes touches as window 18 (2 + 16), and typed text as keys
        val down = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) touch(picture()!!, action, down)
        assertTrue(idleUntil { box.requests().filter { it.startsWith("0D CC A5 00 0B 0A 12 0") }.map { it.substring(21, 23) } == listOf("05", "06", "07") })
        meeting.findViewById<EditText>(R.id.wv_meeting_input).setText("a")
        sent("0D CC A5 00 0B 0A 12 00 00 00 00 00 00 00 00 1E")
    }

    @Test
    fun imageAndMediaCommandsAreAcknowledged() {
        box.window(0x08, "Photo.jpg", false).window(0x0E, "Song.mp3", false).window(0x06, "Clip.mp4", false).start()
        Communication(ConnectionConfiguration().host("127.0.0.1").port(box.port).timeout(3000)).use { c ->
            c.connect()
            val windows = (3..5).map { i -> Window().apply { index = i; windowType = listOf(Window.TYPE.IMAGE, Window.TYPE.AUDIO, Window.TYPE.VIDEO)[i - 3] } }
            ImageControl(null, windows[0], ImageControl.ACTION.NEXT).runCommand(c)
            AudioVideoControl(null, windows[1], AudioVideoControl.ACTION.PLAY).runCommand(c)
            AudioVideoSeekControl(null, windows[2], 1000).runCommand(c)
            assertEquals(listOf("0D CB 39 00 02 03 02", "0D CB A2 00 02 04 00", "0D CB 2B 00 06 05 06 00 00 03 E8"), box.requests())
        }
    }
}
