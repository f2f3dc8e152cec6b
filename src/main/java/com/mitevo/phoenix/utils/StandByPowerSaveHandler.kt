/*
 * Runs a standby or power-off sequence for one device on the activity's lifecycle scope. It opens
 * a secure Communication, reads the login level, and then turns the screensaver off, first asking
 * for a local password when no login is active. Device calls run on Dispatchers.IO, while toasts,
 * dialogs and callbacks run in the scope's own context.
 */
package com.mitevo.phoenix.utils

import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import app.resources.StringRes

import com.mitevo.phoenix.commands.GetAccessToken
import com.mitevo.phoenix.commands.GetLoginLevel
import com.mitevo.phoenix.commands.LoginCommand
import com.mitevo.phoenix.commands.PasswordType
import com.mitevo.phoenix.commands.ScreensaverOff
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.dialogs.TextCallback
import com.mitevo.phoenix.dialogs.TextInputCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles standby power save or power off for a device by:
 * - Displaying a toast
 * - Checking/logging in if needed
 * - Turning off the screensaver
 * - Closing the communication
 *
 * @param activity The activity (context for dialogs and coroutines)
 * @param deviceWrapper The device to control
 * @param onFinished Optional callback after success
 * @param onFailed Optional callback after failure
 */
fun handlePowerOffOrStandBy(
    activity: FragmentActivity,
    deviceWrapper: DeviceWrapper,
    onFinished: Runnable = Runnable {},
    onFailed: Runnable = Runnable {}
) {
    activity.lifecycleScope.launch {
        // The toast is created up front and shown only after the screensaver command has
        // succeeded, in either branch.
        val powerOffToast = Toast.makeText(activity, StringRes.standby_toast_message, Toast.LENGTH_SHORT)

        val communication = withContext(Dispatchers.IO) {
            Communication(
                ConnectionConfiguration()
                    .device(deviceWrapper.device)
                    .context(activity)
                    .secure(true)
            )
        }

        try {
            val loginLevel = withContext(Dispatchers.IO) {
                communication.connect()
                GetLoginLevel(null).runCommand(communication)
            }

            // With no login active, the password dialog must succeed before any command that needs
            // a login is sent.
            if (loginLevel == GetLoginLevel.LOGIN_LEVEL.NONE) {
                val dialog = activity.supportFragmentManager
                DialogFactory.showPasswordDialog(
                    dialog,
                    activity,
                    false,
                    PasswordType.LOCAL,
                    object : TextInputCallback {
                        override fun onInput(
                            password: String,
                            dismissCallback: Runnable,
                            dialogSetError: TextCallback
                        ) {
                            // onInput is a plain callback, so a new coroutine is launched; the
                            // communication stays open across attempts, so a wrong password can be
                            // retried.
                            activity.lifecycleScope.launch {
                                try {
                                    withContext(Dispatchers.IO) {
                                        LoginCommand(null, LoginCommand.LEVEL.USER, password, "").runCommand(communication)
                                        ScreensaverOff().runCommand(communication)
                                        GetAccessToken(null).runCommand(communication)
                                    }

                                    // The dialog closes only after all three commands succeed. The
                                    // connection is closed after onFinished has run.
                                    dismissCallback.run()
                                    powerOffToast.show()

                                    onFinished.run()

                                    withContext(Dispatchers.IO) {
                                        communication.close()
                                    }
                                } catch (ex: Exception) {
                                    // Any exception from the three commands is shown as an invalid
                                    // password, and the dialog stays open.
                                    dialogSetError.onText(activity.getString(StringRes.cynap_invalid_password))
                                }
                            }
                        }
                    },
                    {
                        // Dismissing the dialog closes the connection and reports failure.
                        communication.close()
                        onFailed.run()
                    }
                )
            } else {
                // When a login is already active, the screensaver is turned off and the connection
                // closed without asking for a password.
                withContext(Dispatchers.IO) {
                    ScreensaverOff().runCommand(communication)
                    communication.close()
                }
                powerOffToast.show()
                onFinished.run()
            }
        } catch (e: Exception) {
            // This catch covers connect, the login-level query and the direct branch. Errors after
            // a password is entered are handled inside that entry's own coroutine.
            communication.close()
            onFailed.run()
        }
    }
}
