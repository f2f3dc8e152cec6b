package com.mitevo.phoenix.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.sources.Source
import com.mitevo.phoenix.utils.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.DeviceStandIn

/** The phone start's device list: stored devices, their sections, search, refresh, adding and removing. */
@RunWith(RobolectricTestRunner::class)
class DeviceListTest {
    private val app = AppDriver()

    @After
    fun tearDown() = app.close()

    private fun box(ip: String, name: String) = DeviceStandIn(ip, DeviceStandIn.DEFAULT_PORT, "CB1").name(name).start()
    private fun store(ip: String, name: String, source: Source) =
        AppPreferences.getInstance(app.app).addDevice(Device("CB1", "12345678", ip).apply { description = name }, source)

    private fun views(v: View = app.activity.window.decorView): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
    private fun names() = views().filter { it.id == R.id.deviceName && it.isShown }.map { (it as TextView).text.toString() }
    private fun row(name: String) = views().first { it.id == R.id.deviceConnect && it.isShown && it.findViewById<TextView>(R.id.deviceName).text == name }.parent as View
    private fun header(title: String) = views().first { it is TextView && it.isShown && it.text == title }.parent as View
    private fun discovery() = (app.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentLeft) as DeviceDiscoveryFragment
    private fun relaunch() { app.close(); app.launch() }

    @Test
    fun storedDevicesAreListedBySectionFilteredRefreshedAndStayCollapsed() {
        box("127.0.0.1", "Room 1").use { box("127.0.0.2", "Lab 2").use { lab ->
            store("127.0.0.1", "Room 1", Source.PREFERENCES_FAVORITE)
            store("127.0.0.2", "Lab 2", Source.PREFERENCES_MANUAL)
            app.launch()
            assertTrue(app.runUntil(15000) { names() == listOf("Room 1", "Lab 2") })
            val screen = app.screen()
            assertTrue(screen, screen.contains("Favorites\n1 device\n") && screen.contains("Others\n1 device\n") && !screen.contains("Nearby\n"))

            val search = app.activity.findViewById<EditText>(R.id.deviceDiscoverySearch)
            search.setText("lab")
            assertTrue(app.runUntil(2000) { names() == listOf("Lab 2") })
            search.setText("127.0.0.1")
            assertTrue(app.runUntil(2000) { names() == listOf("Room 1") })
            search.setText("")
            assertTrue(app.runUntil(2000) { names().size == 2 })

            lab.close()
            val refresh = app.activity.findViewById<SwipeRefreshLayout>(R.id.deviceListRefresh)
            discovery().onRefresh()
            assertTrue(app.runUntil(2000) { refresh.isRefreshing })
            assertTrue(app.runUntil(20000) { !refresh.isRefreshing })
            assertEquals(View.VISIBLE, row("Lab 2").findViewById<View>(R.id.deviceGrayedOut).visibility)
            assertEquals(View.GONE, row("Room 1").findViewById<View>(R.id.deviceGrayedOut).visibility)

            header("Others").performClick()
            assertTrue(app.runUntil(2000) { names() == listOf("Room 1") })
            app.controllers.last().recreate()
            app.run(500)
            assertEquals(listOf("Room 1"), names())
            assertTrue(app.screen().contains("Others"))
        } }
    }

    @Test
    fun aStoredDeviceWithoutAModelNameIsListed() {
        AppPreferences.getInstance(app.app).addDevice(Device("CB1", "12345678", "127.0.0.1").apply { description = "Room 1"; deviceNameSimple = "" },
            Source.PREFERENCES_MANUAL)
        app.launch()
        assertTrue(app.runUntil(15000) { names() == listOf("Room 1") })
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletAddsADeviceByItsCodeKeepsItAndShowsTheErrorWhereNoneAnswers() {
        box("127.0.0.1", "Room 1").use {
            app.launch()
            assertTrue(app.runUntil(5000) { app.activity.findViewById<View>(R.id.fragment_add_device_ip) != null })
            val code = app.activity.findViewById<EditText>(R.id.fragment_add_device_ip)
            code.setText("GXIQEPN") // 127.0.0.3: no device
            app.activity.findViewById<View>(R.id.fragment_add_device_add_button).performClick()
            assertTrue(app.runUntil(15000) { code.error != null })
            assertEquals("No device found for this code", code.error.toString())

            code.setText("GXIQEPL") // 127.0.0.1
            app.activity.findViewById<View>(R.id.fragment_add_device_add_button).performClick()
            assertTrue(app.runUntil(15000) { app.activity.findViewById<TextView>(R.id.fragment_action_selection_device_ip)?.isShown == true })
            assertTrue(app.runUntil(10000) { names() == listOf("Room 1") })

            relaunch()
            assertTrue(app.runUntil(15000) { names() == listOf("Room 1") })
        }
    }

    @Test
    fun favoritesFromListAndActionPageAndRemovalAreKept() {
        box("127.0.0.1", "Room 1").use { box("127.0.0.2", "Lab 2").use {
            store("127.0.0.1", "Room 1", Source.PREFERENCES_MANUAL)
            store("127.0.0.2", "Lab 2", Source.PREFERENCES_MANUAL)
            store("127.0.0.3", "Old 3", Source.PREFERENCES_MANUAL)
            app.launch()
            assertTrue(app.runUntil(15000) { names().size == 3 })

            row("Room 1").findViewById<View>(R.id.deviceFavorite).performClick()
            assertTrue(app.runUntil(2000) { app.screen().contains("Favorites\n1 device\n") })
            row("Old 3").findViewById<View>(R.id.deviceManual).performClick()
            app.run(300)
            // a rotation while the dialog is up: it goes with its actions, and the removal is asked again
            app.controllers.last().recreate()
            app.run(500)
            assertEquals(0, discovery().childFragmentManager.fragments.size)
            row("Old 3").findViewById<View>(R.id.deviceManual).performClick()
            app.run(300)
            discovery().childFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>().single()
                .requireDialog().findViewById<View>(R.id.view_dialog_ok).performClick()
            assertTrue(app.runUntil(2000) { "Old 3" !in names() })

            row("Lab 2").findViewById<View>(R.id.deviceConnect).performClick()
            assertTrue(app.runUntil(8000) { app.activity.findViewById<View>(R.id.fragment_action_selection_device_favorite)?.isShown == true })
            app.activity.findViewById<View>(R.id.fragment_action_selection_device_favorite).performClick()
            app.activity.findViewById<View>(R.id.view_close).performClick()

            relaunch()
            assertTrue(app.runUntil(15000) { names().size == 2 })
            assertTrue(app.screen(), app.screen().contains("Favorites\n2 devices\n") && "Old 3" !in app.screen())
        } }
    }
}
