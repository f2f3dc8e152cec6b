package com.mitevo.phoenix.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.DeviceStandIn

/** The phone start, from the launcher, against a box stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class PhoneStartTest {
    private val app = AppDriver()

    @After
    fun tearDown() = app.close()

    private fun shown(id: Int) = app.activity.findViewById<View>(id)?.isShown == true
    private fun text(id: Int) = app.activity.findViewById<TextView>(id).text.toString()

    @Test
    fun addingABoxByItsAddressListsItAndOpensItsActionSelection() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").name("Room 1").start().use {
            app.launch()
            assertTrue(app.runUntil(5000) { shown(R.id.deviceDiscoveryEmptyView) })
            val discovery = (app.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentLeft)
            assertTrue(discovery is DeviceDiscoveryFragment)

            app.activity.findViewById<View>(R.id.deviceDiscoveryEmptyView).performClick()
            app.run(300)
            val dialog = discovery!!.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single().requireDialog()
            dialog.findViewById<EditText>(R.id.device_input_edit_text).setText("127.0.0.1")
            dialog.findViewById<View>(R.id.view_dialog_ok).performClick()
            assertTrue(app.runUntil(15000) { shown(R.id.deviceConnect) })
            assertEquals("Room 1", text(R.id.deviceName))

            app.activity.findViewById<View>(R.id.deviceConnect).performClick()
            assertTrue(app.runUntil(8000) { shown(R.id.fragment_action_selection_device_ip) })
            assertEquals("127.0.0.1", text(R.id.fragment_action_selection_device_ip))
            assertTrue(app.screen().contains("Cast this screen"))
        }
    }
}
