package com.mitevo.phoenix.activities

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.mitevo.phoenix.R
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.fragments.WindowSelectionFragment2
import com.mitevo.phoenix.idleUntil
import com.mitevo.phoenix.services.vcast.CaptureEventReceiver
import com.mitevo.phoenix.services.vcast.VCastStreamingService
import com.mitevo.phoenix.views.meeting.WindowsView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import standin.DeviceStandIn
import standin.ScreenCaptureConsent
import standin.ShadowHardwareEncoder

/**
 * Screen casting from the settings dialog that the TV live view opens, against the box stand-in,
 * with the stand-ins for the system's screen-capture consent and the hardware encoder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowHardwareEncoder::class])
class VCastTest {
    private val app = RuntimeEnvironment.getApplication()
    private val boxes = mutableListOf<DeviceStandIn>()
    private val screens = mutableListOf<ActivityController<VCastSettingsActivity>>()
    private val services = mutableListOf<ServiceController<VCastStreamingService>>()
    private val box by lazy { box("127.0.0.2") }

    private fun box(host: String) = DeviceStandIn(host, DeviceStandIn.DEFAULT_PORT, "CB1").start().also { boxes += it }

    @After
    fun tearDown() {
        // a stream still running ends as the live view's stop button ends it
        if (services.any { !shadowOf(it.get()).isStoppedBySelf }) {
            app.sendBroadcast(Intent(CaptureEventReceiver.ACTION_STOP))
            idleUntil(15000) { services.all { shadowOf(it.get()).isStoppedBySelf } }
        }
        services.toList().forEach(::destroy)
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        boxes.forEach { it.close() }
    }

    /** The intent TvLiveViewFragment.startStreaming builds for the chosen box. */
    private fun intent(ip: String, action: VCastSettingsActivity.Action = VCastSettingsActivity.Action.NONE) =
        Intent(app, VCastSettingsActivity::class.java)
            .putExtras(VCastSettingsActivity.toBundle(Device(ip).apply { deviceNameSimple = "CB1" }, action))

    private fun open(ip: String = "127.0.0.2", action: VCastSettingsActivity.Action = VCastSettingsActivity.Action.NONE):
            ActivityController<VCastSettingsActivity> = Robolectric.buildActivity(VCastSettingsActivity::class.java, intent(ip, action)).setup().also { screens += it }

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)
    private fun Activity.shown(id: Int) = findViewById<View>(id)?.isShown == true
    private fun okButton(a: Activity): TextView = a.findViewById(R.id.view_dialog_ok)

    /** Fills the dialog (PIN when shown), presses OK and answers the screen-capture consent. */
    private fun confirm(a: VCastSettingsActivity, name: String, pin: String, grant: Boolean, consent: Intent = ScreenCaptureConsent.grant()) {
        a.view<EditText>(R.id.usernameInput).setText(name)
        if (a.shown(R.id.pinInput)) a.view<EditText>(R.id.pinInput).setText(pin)
        a.view<CheckBox>(R.id.audioCheckbox).isChecked = false
        okButton(a).performClick()
        val asked = shadowOf(a).nextStartedActivityForResult ?: return
        shadowOf(a).receiveResult(asked.intent, if (grant) Activity.RESULT_OK else Activity.RESULT_CANCELED, if (grant) consent else Intent())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsDialogAsksPinAndKeepsTheChoices() {
        box
        val a = open().get()
        assertTrue(idleUntil { a.shown(R.id.pinInput) })
        assertTrue(box.requests().any { it.startsWith("09 CC 9A 01 02") })
        a.view<EditText>(R.id.usernameInput).setText("Alice")
        assertTrue(!okButton(a).isEnabled)
        a.view<EditText>(R.id.pinInput).setText("1234")
        assertTrue(okButton(a).isEnabled)
        a.view<Spinner>(R.id.qualitySpinner).setSelection(2)
        confirm(a, "Alice", "1234", false)

        val again = open().get()
        assertTrue(idleUntil { again.shown(R.id.pinInput) })
        assertNull(again.supportFragmentManager.findFragmentByTag("windowSelection")) // a free window: no window choice
        assertEquals(View.GONE, again.view<View>(R.id.usernameInput).visibility)
        assertEquals(2, again.view<Spinner>(R.id.qualitySpinner).selectedItemPosition)
        assertTrue(!again.view<CheckBox>(R.id.audioCheckbox).isChecked)
    }

    @Test
    fun deviceThatCannotMirrorGivesTheMirroringError() {
        box.set(0xCB, 0x38, 1, 0).set(0xCB, 0x3B, 0, 0, 0) // lecture mode, mirroring off
        val a = open().get()
        assertTrue(idleUntil { a.shown(R.id.pinInput) })
        idleUntil(1000) { false }
        confirm(a, "Bob", "1234", true)
        assertTrue(idleUntil { text(a).contains(a.getString(R.string.mirroringError)) })
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun wrongPinReopensTheDialogWithThePinError() {
        box
        val a = open(action = VCastSettingsActivity.Action.ERROR_PIN).get()
        assertTrue(idleUntil { a.shown(R.id.pinInput) })
        assertEquals(a.getString(R.string.pinError), a.view<EditText>(R.id.pinInput).error)
        // the service's check with a wrong PIN leads there
        val service = startService(a, pin = "9999")
        assertTrue(idleUntil { nextSettingsAction() == VCastSettingsActivity.Action.ERROR_PIN })
        assertTrue(box.requests().any { it.startsWith("09 CC 99") })
        assertEndsWithoutRunningNotification(service)
    }

    @Test
    fun startWithoutProjectionEndsWithTheError() {
        box
        val service = startService(open().get(), consent = Intent()) // consent data that carries no projection
        assertTrue(idleUntil { nextSettingsAction() == VCastSettingsActivity.Action.ERROR })
        assertEndsWithoutRunningNotification(service)
    }

    /** A start that failed stops the service; once the system destroyed it, no notification says the screen is shown. */
    private fun assertEndsWithoutRunningNotification(service: ServiceController<VCastStreamingService>) {
        assertTrue(idleUntil { shadowOf(service.get()).isStoppedBySelf })
        destroy(service)
        assertTrue(!VCastStreamingService.isActive)
        idleUntil(4000) { false } // past the service's 3 s check before it shows RUNNING
        assertTrue(notificationText() != app.getString(R.string.vcastStateRunning))
    }

    private fun destroy(service: ServiceController<VCastStreamingService>) {
        service.destroy()
        services -= service
    }

    private var lastStarted: Intent? = null
    private fun nextSettingsAction(): VCastSettingsActivity.Action? {
        shadowOf(app).nextStartedActivity?.let { lastStarted = it }
        return lastStarted?.getSerializableExtra("action") as VCastSettingsActivity.Action?
    }

    @Test
    fun withoutFreeWindowOnlyClosingIsOfferedAndClosingSendsIt() {
        box("127.0.0.3") // a second box that is not chosen
        box.set(0xCB, 0x8D, 0) // no free window
        val a = open().get()
        val selection = { a.supportFragmentManager.findFragmentByTag("windowSelection") as WindowSelectionFragment2? }
        assertTrue(idleUntil { selection()?.view != null })
        val root = selection()!!.requireView()
        assertEquals(a.getString(R.string.windowSelectionCloseTitle), root.findViewById<TextView>(R.id.windowSelectionTitle).text)
        val windows = root.findViewById<WindowsView>(R.id.windowSelectionWindows)
        assertTrue(idleUntil { windows.findViewById<View>(R.id.window_slot_1).tag != null })
        windows.findViewById<View>(R.id.window_slot_1).performClick()
        assertTrue(idleUntil { box.requests().any { it.startsWith("09 CB 28 02") } })
        assertTrue(boxes[0].requests().none { it.startsWith("09 CB 28") })
    }

    /** Consent given: the settings screen starts the service, which runs in the foreground. */
    private fun startService(a: VCastSettingsActivity, pin: String = "1234", consent: Intent = ScreenCaptureConsent.grant()): ServiceController<VCastStreamingService> {
        if (!a.shown(R.id.pinInput)) idleUntil { a.shown(R.id.pinInput) }
        confirm(a, "Carol", pin, true, consent)
        val started = shadowOf(app).nextStartedService
        assertEquals(VCastStreamingService::class.java.name, started.component!!.className)
        return Robolectric.buildService(VCastStreamingService::class.java, started).create().startCommand(0, 1).also { services += it }
    }

    /** Starts the cast and waits until the encoder's stream reaches the box's cast port. */
    private fun streaming(): ServiceController<VCastStreamingService> = startService(open().get()).also {
        assertTrue(idleUntil(20000) { box.castBytes() > 0 })
    }

    /** No stream data reaches the box any more. */
    private fun assertDataStopped() {
        idleUntil(500) { false }
        val bytes = box.castBytes()
        idleUntil(1500) { false }
        assertEquals(bytes, box.castBytes())
    }

    @Test
    fun startRunsTheServiceInTheForegroundAndStartsTheCast() {
        box
        val a = open().get()
        val service = startService(a)
        assertTrue(a.isFinishing)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals(2000, shadowOf(service.get()).lastForegroundNotificationId)
        assertTrue(notification != null && VCastStreamingService.isActive)
        assertTrue(idleUntil { box.requests().any { it.startsWith("09 CC 99") } })
        assertTrue(idleUntil(20000) { box.castBytes() > 0 })
        val first = box.castBytes()
        assertTrue(idleUntil { box.castBytes() > first })
        assertTrue(idleUntil { notificationText() == app.getString(R.string.vcastStateRunning) })
    }

    @Test
    fun stopBroadcastEndsTheCast() {
        box
        val service = streaming()
        app.sendBroadcast(Intent(CaptureEventReceiver.ACTION_STOP))
        assertTrue(idleUntil(12000) { shadowOf(service.get()).isStoppedBySelf })
        assertDataStopped()
        destroy(service)
        assertTrue(!VCastStreamingService.isActive)
    }

    @Test
    fun pauseFromTheNotificationStopsTheData() {
        box
        streaming()
        app.sendBroadcast(Intent(CaptureEventReceiver.ACTION_PAUSE).setPackage(app.packageName))
        assertTrue(idleUntil(12000) { notificationText() == app.getString(R.string.vcastStatePaused) })
        assertDataStopped()
    }

    @Test
    fun screenOffPausesTheCast() {
        box
        streaming()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        assertTrue(idleUntil(12000) { notificationText() == app.getString(R.string.vcastStatePaused) })
        assertDataStopped()
    }

    private fun notificationText() = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        .allNotifications.lastOrNull()?.extras?.getCharSequence("android.text")?.toString()

    @Test
    fun deniedConsentStartsNoService() {
        box
        val a = open().get()
        assertTrue(idleUntil { a.shown(R.id.pinInput) })
        confirm(a, "Dan", "1234", false)
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(a.shown(R.id.screenCaptureContainer))
    }

    @Test
    fun deniedAudioPermissionStartsNoService() {
        box
        val a = open().get()
        assertTrue(idleUntil { a.shown(R.id.pinInput) })
        a.view<EditText>(R.id.usernameInput).setText("Eve")
        a.view<EditText>(R.id.pinInput).setText("1234")
        a.view<CheckBox>(R.id.audioCheckbox).isChecked = true
        okButton(a).performClick()
        Thread.sleep(150)
        a.onRequestPermissionsResult(11, arrayOf(android.Manifest.permission.RECORD_AUDIO), intArrayOf(-1))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(a.shown(R.id.screenCaptureContainer))
    }

    private fun text(a: FragmentActivity): String {
        val sb = StringBuilder()
        fun walk(v: View) {
            if (v is TextView && v.isShown) sb.append(v.text).append('\n')
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        a.supportFragmentManager.fragments.mapNotNull { (it as? androidx.fragment.app.DialogFragment)?.dialog?.window?.decorView }.forEach(::walk)
        walk(a.window.decorView)
        return sb.toString()
    }
}
