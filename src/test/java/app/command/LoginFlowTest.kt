package app.command

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.MeetingActivity
import com.mitevo.phoenix.commands.GetAccessToken
import com.mitevo.phoenix.commands.GetLoginLevel
import com.mitevo.phoenix.commands.GetWindowCommand
import com.mitevo.phoenix.commands.PasswordType
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.meeting.MeetingConfiguration
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import com.mitevo.phoenix.viewmodels.LaunchType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.DeviceStandIn

/** Logging in to a box with the PIN it shows (meeting screen) or with its password (action selection's prompt). */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    private val app = AppDriver()

    @After
    fun tearDown() = app.close()

    private fun runUntil(done: () -> Boolean) = app.runUntil(8000, done)

    @Test
    fun wrongPinIsRefusedAndTheShownPinLogsIn() {
        DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").password("secret1").pin("4711").start().use { box ->
            val device = Device("127.0.0.1").apply { deviceNameSimple = "CB1"; serialNumber = "12345678"; passwordType = PasswordType.PIN }
            val config = MeetingConfiguration(device, LaunchType.RECONNECT, null)
            val intent = Intent(RuntimeEnvironment.getApplication(), MeetingActivity::class.java).putExtras(MeetingActivity.createArguments(config))
            app.controllers += Robolectric.buildActivity(MeetingActivity::class.java, intent).setup()
            val meeting = app.activity as MeetingActivity
            meeting.sendCommand(GetWindowCommand(null))
            val dialog = { meeting.supportFragmentManager.findFragmentByTag("PASSWORD_DIALOG") as DialogFragment? }
            assertTrue(runUntil { dialog() != null })
            assertTrue(box.requests().contains("09 CB 91 01 01"))
            val pin = dialog()!!.requireDialog().findViewById<EditText>(R.id.pin_edit_text)
            val ok = dialog()!!.requireDialog().findViewById<View>(R.id.view_dialog_ok)

            pin.setText("0000")
            ok.performClick()
            assertTrue(runUntil { pin.error != null })
            assertEquals("Login failed", pin.error.toString())
            assertEquals(2, box.requests().count { it.startsWith("09 CB 42") })

            pin.setText("4711")
            ok.performClick()
            assertTrue(runUntil { dialog() == null })
            assertTrue(box.requests().contains("08 CB 8A 00"))
            assertEquals(GetLoginLevel.LOGIN_LEVEL.USER, GetLoginLevel(null).runCommand(meeting.commandExecutor.connection))
        }
    }

    @Test
    fun devicePasswordLogsInAtOnceAndGivesAToken() {
        DeviceStandIn("127.0.0.1", 0, "CB1").password("secret1").start().use { box ->
            Communication(ConnectionConfiguration().host("127.0.0.1").port(box.port).timeout(3000)).use { c ->
                c.connect()
                val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
                var token: GetAccessToken.AccessToken? = null
                PasswordLoginController(host, AsyncCommandSink(c)).showPasswordPrompt(PasswordType.LOCAL, null) { _, t -> token = t }
                shadowOf(Looper.getMainLooper()).idle()
                val dialog = host.supportFragmentManager.findFragmentByTag("PASSWORD_DIALOG") as DialogFragment
                dialog.requireDialog().findViewById<EditText>(R.id.password_edit_text).setText("secret1")
                dialog.requireDialog().findViewById<View>(R.id.view_dialog_ok).performClick()
                assertTrue(runUntil { token != null })
                assertEquals(GetAccessToken.AccessToken.ACCESS_LEVEL.USER, token!!.accessLevel)
                assertEquals(listOf("09 CB 42 0A 01 07 73 65 63 72 65 74 31 00", "08 CB 8A 00"), box.requests())
            }
        }
    }
}
