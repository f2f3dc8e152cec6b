package com.mitevo.phoenix.tv

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.SplashActivity
import com.mitevo.phoenix.activities.StartActivity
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
    fun tearDown() = devices.forEach { it.close() }

    /** Stores what the settings screen would, then starts the app past the splash screen. */
    private fun start(vz: String? = null, pin: String? = null, vzs: String? = null, fps: Int? = null) {
        tvPreferences(app.app).edit().putString("vzIp", vz).putString("pin", pin).putString("vzIps", vzs)
            .apply { fps?.let { putInt("liveViewFps", it) } }.apply()
        app.launch()
        app.runUntil(3000) { app.activity is StartActivity }
    }

    private val vm get() = ViewModelProvider(app.activity as FragmentActivity)[TvViewModel::class.java]
    private val screenFragment get() = (app.activity as FragmentActivity).supportFragmentManager.fragments.last()
    private fun <T : View> v(id: Int): T = app.activity.findViewById(id)
    private fun click(id: Int) = assertTrue(v<View>(id).performClick()).also { app.run(400) }
    private fun pictures(d: DeviceStandIn) = d.requests().count { it == "08 41 17 01 01" }
    private fun live() = app.runUntil(8000) { app.activity.findViewById<View>(R.id.fragment_tv_image_image)?.visibility == View.VISIBLE }
    private fun touch(view: View, action: Int, x: Float = 1f, y: Float = 1f) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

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
        assertTrue(live())
        assertTrue(box.requests().isNotEmpty())
        assertEquals("127.0.0.1", loadVzIp(app.app))
        assertEquals("127.0.0.2", loadCynapIp(app.app))

        app.controllers.forEach { it.pause().stop().destroy() }
        app.controllers.clear()
        start()
        assertTrue(live())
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
    }

    @Test
    fun lostConnectionShowsTheErrorAndReconnects() {
        start(vz = "127.0.0.1", pin = "1234")
        assertTrue(live())
        cam.dropConnections()
        assertTrue(app.runUntil(4000) { v<View>(R.id.fragment_tv_image_error).visibility == View.VISIBLE })
        assertTrue(live())
        cam.dropConnections()
        assertTrue(app.runUntil(4000) { v<View>(R.id.fragment_tv_image_error).visibility == View.VISIBLE })
        click(R.id.fragment_tv_image_error_cancel)
        assertEquals(State.SETTINGS_UNLOCK, vm.state.value)
        assertNotNull(v<View>(R.id.fragment_tv_settings_unlock_ok))
    }
}
