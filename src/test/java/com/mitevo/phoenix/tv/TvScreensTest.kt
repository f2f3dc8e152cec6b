package com.mitevo.phoenix.tv

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.InputDevice
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.SplashActivity
import com.mitevo.phoenix.activities.StartActivity
import com.mitevo.phoenix.activities.VCastSettingsActivity
import com.mitevo.phoenix.tv.fragments.AboutFragment2
import com.mitevo.phoenix.tv.fragments.HelpPagerFragment
import com.mitevo.phoenix.tv.fragments.TvLiveViewFragment
import com.mitevo.phoenix.tv.fragments.TvSettingsFragment
import com.mitevo.phoenix.tv.model.State
import com.mitevo.phoenix.tv.model.TvViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.DeviceStandIn
import java.nio.ByteBuffer

/** The TV screens, started from the launcher against device stand-ins on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvScreensTest {
    private val app = AppDriver()
    private val devices = mutableListOf<DeviceStandIn>()
    private lateinit var cam: DeviceStandIn

    private fun device(host: String, model: String) =
        DeviceStandIn(host, DeviceStandIn.DEFAULT_PORT, model).start().also { devices += it }

    @Before
    fun setUp() {
        cam = device("127.0.0.1", "VZ-8neo")
    }

    @After
    fun tearDown() {
        app.close()
        devices.forEach { it.close() }
    }

    /** Stores what the settings screen would, then starts the app past the splash screen. */
    private fun start(vz: String? = null, pin: String? = null, vzs: String? = null, fps: Int? = null) {
        tvPreferences(app.app).edit().apply {
            vz?.let { putString("vzIp", it) }; pin?.let { putString("pin", it) }; vzs?.let { putString("vzIps", it) }
            fps?.let { putInt("liveViewFps", it) }
        }.apply()
        app.launch()
        app.runUntil(3000) { app.activity is StartActivity }
    }

    private val vm get() = ViewModelProvider(app.activity as FragmentActivity)[TvViewModel::class.java]
    private val screenFragment get() = (app.activity as FragmentActivity).supportFragmentManager.fragments.last()
    private fun <T : View> v(id: Int): T = app.activity.findViewById(id)
    private fun click(id: Int) = assertTrue(v<View>(id).performClick()).also { app.run(400) }
    private fun pictures(d: DeviceStandIn) = d.requests().count { it == "08 41 17 01 01" }
    private fun live() = app.runUntil(15000) { app.activity.findViewById<View>(R.id.fragment_tv_image_image)?.visibility == View.VISIBLE }
        .also { if (!it) System.err.println("NO LIVE VIEW: " + app.screen().replace('\n', '|') + " " + screenFragment + " " + cam.requests().takeLast(5)) }
    private fun touch(view: View, action: Int, x: Float = 1f, y: Float = 1f) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    /** The rows of the address list the live view's chooser dialog shows. */
    private fun dialogRows(): List<TextView> {
        val dialog = (screenFragment as TvLiveViewFragment).childFragmentManager.fragments.single() as DialogFragment
        val list = find(dialog.dialog!!.window!!.decorView, RecyclerView::class.java)!!
        list.measure(0, 0)
        list.layout(0, 0, 600, 600)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun pos(id: Int) = ByteBuffer.wrap(cam.get(0x42, id)).short.toInt()
    private fun <T : View> find(v: View, c: Class<T>): T? = if (c.isInstance(v)) c.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }

    private fun pinch(view: View, vararg spans: Float) {
        val t = SystemClock.uptimeMillis()
        fun ev(action: Int, span: Float, n: Int = 2) = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, n,
            Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } },
            Array(n) { MotionEvent.PointerCoords().apply { x = (view.width + (2 * it - 1) * span) / 2; y = view.height / 2f; pressure = 1f } },
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        view.dispatchTouchEvent(ev(ACTION_DOWN, spans[0], 1))
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans[0]))
        for (span in spans) { app.run(50); view.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, span)) }
        view.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), spans.last()))
        view.dispatchTouchEvent(ev(ACTION_UP, spans.last(), 1))
    }

    private fun ips(id: Int, vararg ips: String) = (v<IpView>(id)).apply { ips.forEach { setIp(it) } }

    @Test
    fun splashThenSettingsWhenNothingIsStored() {
        val splash = app.launch()
        assertTrue(splash is SplashActivity)
        assertTrue((v<ImageView>(resources.ViewIds.splashLogo).drawable as AnimationDrawable).isRunning)
        assertTrue(app.runUntil(3000) { app.activity is StartActivity })
        assertTrue(splash.isFinishing)
        app.run(500)
        assertTrue(screenFragment is TvSettingsFragment)
        assertEquals(View.GONE, v<View>(R.id.fragment_tv_settings_cancel).visibility)
    }

    @Test
    fun settingsConnectStoresAllAndSurvivesARestart() {
        device("127.0.0.3", "VZ-8neo"); val box = device("127.0.0.2", "CB1"); device("127.0.0.4", "CB1")
        start()
        v<EditText>(R.id.fragment_tv_settings_pin).setText("1234")
        ips(R.id.fragment_tv_settings_vz_ips, "127.0.0.1", "127.0.0.3")
        ips(R.id.fragment_tv_settings_cynap_ips, "127.0.0.2", "127.0.0.4")
        v<Spinner>(R.id.fragment_tv_settings_controls_direction).setSelection(Direction.LEFT.ordinal)
        v<Spinner>(R.id.fragment_tv_settings_liveview_framerate).setSelection(0)
        v<Spinner>(R.id.fragment_tv_settings_liveview_bitrate).setSelection(2)
        v<Spinner>(R.id.fragment_tv_settings_stream_quality).setSelection(2)
        app.run(100)
        click(R.id.fragment_tv_settings_connect)
        assertTrue(app.screen() + "|" + app.activity + "|" + screenFragment, live())
        assertTrue(box.requests().contains("08 CB 55 00")) // the reachability probe: GetLoginLevel
        assertEquals("127.0.0.1", loadVzIp(app.app))
        assertEquals("127.0.0.2", loadCynapIp(app.app))

        app.controllers.forEach { it.pause().stop().destroy() }
        app.controllers.clear()
        start()
        assertTrue(app.screen() + "|" + app.activity + "|" + screenFragment, live())
        with(vm) {
            assertEquals("1234", pin.value)
            assertEquals(listOf("127.0.0.1", "127.0.0.3"), vzIps.value!!.map { it.ip })
            assertEquals(listOf("127.0.0.2", "127.0.0.4"), cynaps.value!!.map { it.ip })
            assertEquals(Direction.LEFT, controlDirection.value)
            assertEquals(0, fps.value!!.ordinal)
            assertEquals(2, bitrate.value!!.ordinal)
            assertEquals(2, streamQuality.value!!.ordinal)
        }
    }

    @Test
    fun aRevealedPinTakesFocusAndIsHiddenAgainWhenTheTouchIsCancelled() {
        start()
        val pin = v<EditText>(R.id.fragment_tv_settings_pin)
        touch(v(R.id.fragment_tv_settings_pin_reveal), MotionEvent.ACTION_DOWN)
        pin.clearFocus()
        assertTrue(pin.requestFocus())
        touch(v(R.id.fragment_tv_settings_pin_reveal), MotionEvent.ACTION_CANCEL)
        assertTrue(pin.transformationMethod is PasswordTransformationMethod)
    }

    @Test
    fun connectShowsEachErrorAtItsField() {
        start()
        v<EditText>(R.id.fragment_tv_settings_pin).setText("12")
        ips(R.id.fragment_tv_settings_vz_ips, "127.0.0.1", "127.0.0.9")
        ips(R.id.fragment_tv_settings_cynap_ips, "300.1.1.1")
        click(R.id.fragment_tv_settings_connect)
        app.run(3000)
        val vz = v<IpView>(R.id.fragment_tv_settings_vz_ips)
        assertEquals(app.app.getString(R.string.tv_error_pin_length), v<EditText>(R.id.fragment_tv_settings_pin).error)
        assertNull(vz.getEditText(0).error)
        assertEquals(app.app.getString(R.string.tv_error_not_reachable_vz), vz.getEditText(1).error)
        assertEquals(app.app.getString(R.string.tv_error_ip_invalid), v<IpView>(R.id.fragment_tv_settings_cynap_ips).getEditText(0).error)
        assertEquals(State.SETTINGS, vm.state.value)
        assertNull(loadVzIp(app.app))
    }

    @Test
    fun focusGoesToTheAddressThatFailed() {
        start()
        v<EditText>(R.id.fragment_tv_settings_pin).setText("1234")
        ips(R.id.fragment_tv_settings_vz_ips, "127.0.0.9", "127.0.0.1")
        click(R.id.fragment_tv_settings_connect)
        app.run(3000)
        assertTrue(v<IpView>(R.id.fragment_tv_settings_vz_ips).getEditText(0).hasFocus())
    }

    @Test
    fun settingsCancelAndBackReturnToTheLiveView() {
        start(vz = "127.0.0.1")
        assertTrue(live())
        click(R.id.view_tv_controls_settings)
        assertTrue(screenFragment is TvSettingsFragment)
        click(R.id.fragment_tv_settings_cancel)
        assertTrue(screenFragment is TvLiveViewFragment)
        click(R.id.view_tv_controls_settings)
        (app.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
        app.run(400)
        assertTrue(screenFragment is TvLiveViewFragment)
        (app.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun backWithoutAnAddressLeavesTheApp() {
        start()
        (app.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun settingsAreLockedByThePin() {
        start(vz = "127.0.0.1", pin = "1234")
        assertTrue(live())
        click(R.id.view_tv_controls_settings)
        v<EditText>(R.id.fragment_tv_settings_pin).setText("9999")
        click(R.id.fragment_tv_settings_unlock_ok)
        assertEquals(app.app.getString(R.string.settings_pin_wrong), v<EditText>(R.id.fragment_tv_settings_pin).error)
        v<EditText>(R.id.fragment_tv_settings_pin).setText("1234")
        click(R.id.fragment_tv_settings_unlock_ok)
        assertTrue(screenFragment is TvSettingsFragment)
    }

    @Test
    fun liveViewShowsPicturesAtTheChosenRateWithStats() {
        start(vz = "127.0.0.1", fps = 0)
        assertTrue(live())
        val before = pictures(cam)
        app.run(4000)
        val frames = pictures(cam) - before
        assertTrue("$frames frames in 4 s at 5 fps", frames in 12..28)
        assertTrue(v<ImageView>(R.id.fragment_tv_image_image).drawable is BitmapDrawable)
        val stats = v<TextView>(R.id.fragment_tv_live_view_frames)
        assertEquals(View.VISIBLE, stats.visibility)
        assertTrue(stats.text.toString(), stats.text.contains("fps") && stats.text.contains("kBit/s"))
        assertEquals("HDMI", v<TextView>(R.id.view_icon_text_text).text)
    }

    @Test
    fun lostConnectionShowsTheErrorAndReconnects() {
        start(vz = "127.0.0.1", pin = "1234", fps = 0)
        assertTrue(live())
        cam.dropConnections()
        assertTrue(app.runUntil(4000) { v<View>(R.id.fragment_tv_image_error).visibility == View.VISIBLE })
        app.controllers.last().pause().resume()
        assertTrue(live())
        app.run(6000)
        val before = pictures(cam)
        app.run(4000)
        assertTrue("one picture loop at 5 fps", pictures(cam) - before in 12..28)
        cam.dropConnections()
        assertTrue(app.runUntil(4000) { v<View>(R.id.fragment_tv_image_error).visibility == View.VISIBLE })
        click(R.id.fragment_tv_image_error_cancel)
        assertEquals(State.SETTINGS_UNLOCK, vm.state.value)
        assertNotNull(v<View>(R.id.fragment_tv_settings_unlock_ok))
    }

    @Test
    fun cameraControlsChangeTheCameraAndFollowItsState() {
        cam.set(0x40, 0x21, 0x9B.toByte(), 4, 0, 0, 0, 0, 0x40, 0x40)
        start(vz = "127.0.0.1")
        assertTrue(live())
        val light = v<View>(R.id.view_tv_controls_light_on)
        val af = v<View>(R.id.view_tv_controls_af)
        click(R.id.view_tv_controls_light_on)
        assertTrue(app.runUntil(2000) { cam.get(0x41, 0x04)[0] == 1.toByte() })
        assertTrue(af.isActivated)
        click(R.id.view_tv_controls_af)
        assertTrue(app.runUntil(2000) { cam.get(0x42, 0x0C)[0] == 0.toByte() })
        cam.set(0x41, 0x04, 0).set(0x42, 0x0C, 1)
        assertTrue(app.runUntil(2000) { !light.isActivated && af.isActivated })

        for ((id, reg, value) in listOf(Triple(R.id.view_tv_controls_zoom_in, 0x0F, 0x200), Triple(R.id.view_tv_controls_zoom_out, 0x0F, 0),
                Triple(R.id.view_tv_controls_focus_near, 0x10, 0x200), Triple(R.id.view_tv_controls_focus_far, 0x10, 0))) {
            touch(v(id), ACTION_DOWN)
            assertTrue(v<View>(id).isPressed)
            app.run(200)
            touch(v(id), ACTION_UP)
            app.run(200)
            assertEquals(value, pos(reg))
        }

        val label = v<TextView>(R.id.view_icon_text_text)
        assertEquals("HDMI 1", label.text)
        click(R.id.view_tv_controls_source)
        assertTrue(app.runUntil(2000) { cam.get(0x41, 0x06)[0] == 3.toByte() })
        assertEquals("HDMI 2", label.text)
        app.run(1000)
        click(R.id.view_tv_controls_source)
        assertTrue(app.runUntil(2000) { cam.get(0x41, 0x06)[0] == 4.toByte() })
        assertEquals(GONE, label.visibility)
    }

    @Test
    fun gesturesFocusZoomAndToggleTheToolbar() {
        start(vz = "127.0.0.1")
        assertTrue(live())
        val image = v<ImageView>(R.id.fragment_tv_image_image)
        fun tap(x: Float, y: Float) { touch(image, ACTION_DOWN, x, y); touch(image, ACTION_UP, x, y) }
        tap(image.width * 5f / 6, image.height / 2f)
        app.run(500)
        assertTrue(cam.requests().contains("09 42 0D 01 06"))
        for (shown in listOf(GONE, VISIBLE)) {
            tap(10f, 10f); app.run(100); tap(10f, 10f); app.run(100)
            assertEquals(shown, v<View>(R.id.fragment_tv_image_controls).visibility)
        }
        pinch(image, image.width * 0.6f, image.width * 0.7f, image.width * 0.8f, image.width * 0.9f)
        app.run(800)
        assertEquals(0xFFF, pos(0x0F))
        pinch(image, image.width * 0.9f, image.width * 0.8f, image.width * 0.7f, image.width * 0.6f)
        app.run(800)
        assertEquals(0, pos(0x0F))
    }

    @Test
    fun multiCameraButtonSwitchesTheLiveView() {
        val cam3 = device("127.0.0.3", "VZ-8neo")
        start(vz = "127.0.0.1", vzs = "127.0.0.1,127.0.0.3")
        assertTrue(live())
        click(R.id.view_tv_controls_vz)
        val rows = dialogRows()
        assertEquals(listOf("127.0.0.1", "127.0.0.3"), rows.map { it.text.toString() })
        rows[1].performClick()
        assertTrue(app.runUntil(8000) { pictures(cam3) > 3 })
        assertEquals("127.0.0.3", loadVzIp(app.app))
    }

    @Test
    fun streamingButtonOpensTheCastSettingsForTheChosenBox() {
        val box = device("127.0.0.2", "CB1"); device("127.0.0.4", "CB1")
        tvPreferences(app.app).edit().putString("cynapIp", "127.0.0.4").putString("cynapIps", "127.0.0.4,127.0.0.2").apply()
        start(vz = "127.0.0.1")
        assertTrue(live())
        click(R.id.view_tv_controls_streaming)
        dialogRows()[1].performClick()
        assertTrue(app.runUntil(8000) { app.activity is VCastSettingsActivity && app.activity.findViewById<View>(R.id.pinInput)?.isShown == true })
        assertTrue(box.requests().contains("08 CC 98 00"))
    }

    @Test
    fun helpPagesAboutAndClose() {
        start(vz = "127.0.0.1")
        assertTrue(live())
        click(R.id.view_tv_controls_help)
        val buttons = listOf(R.id.fragment_tv_help_back, R.id.fragment_tv_help_forward, R.id.fragment_tv_help_finish)
        assertEquals(listOf(INVISIBLE, VISIBLE, GONE), buttons.map { v<View>(it).visibility })
        click(R.id.fragment_tv_help_forward)
        click(R.id.fragment_tv_help_forward)
        assertEquals(listOf(VISIBLE, GONE, VISIBLE), buttons.map { v<View>(it).visibility })
        click(R.id.fragment_tv_help_about)
        assertTrue(screenFragment is AboutFragment2)
        click(R.id.fragment_tv_close)
        assertTrue(screenFragment is HelpPagerFragment)
        click(R.id.fragment_tv_help_about)
        (app.activity as FragmentActivity).onBackPressedDispatcher.onBackPressed()
        app.run(400)
        assertTrue(screenFragment is HelpPagerFragment)
        click(R.id.fragment_tv_close)
        assertTrue(screenFragment is TvLiveViewFragment)
    }
}
