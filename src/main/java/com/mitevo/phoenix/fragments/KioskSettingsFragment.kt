/*
 * Kiosk mode settings screen: it collects a kiosk password, a device password and a device
 * address, and checks the device by finding it on the network and logging in as admin. If that
 * works, it saves a KioskModel and sets the shared view model's kioskEnabled flag. The lock,
 * unlock and remove-ownership buttons follow lock task state and device-owner status, through a
 * once-per-second polling loop and direct calls. A text watcher shared by the three fields decides
 * whether the lock button is enabled. onCreate must run first, because the view callbacks use the
 * managers and package name it sets up.
 */
package com.mitevo.phoenix.fragments

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated

import com.mitevo.phoenix.commands.GetLoginLevel
import com.mitevo.phoenix.commands.LoginCommand
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.devicediscovery.sources.DeviceFetcher
import com.mitevo.phoenix.kiosk.KioskModel
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import com.mitevo.phoenix.utils.parseConnectionId
import com.mitevo.phoenix.utils.isValidHost
import com.mitevo.phoenix.utils.isValidIpv4
import com.mitevo.phoenix.utils.setRevealPasswordOnTouchListener
import com.mitevo.phoenix.utils.setTextAndMoveCursorToEnd
import com.mitevo.phoenix.utils.toInetAddress
import com.mitevo.phoenix.viewmodels.KioskViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.Logger

import resources.LayoutIds
import resources.StringIds
import resources.ViewIds

class KioskSettingsFragment : Fragment() {
    /**
     * Taken from the activity's ViewModelProvider, so it is shared with everything else scoped to
     * the same activity; this fragment only writes kioskEnabled.
     */
    private lateinit var kioskViewModel: KioskViewModel
    private lateinit var devicePolicyManager: DevicePolicyManager
    private lateinit var activityManager: ActivityManager

    /**
     * Used for every device-owner check and for clearing device ownership.
     */
    private lateinit var packageName: String
    private lateinit var lockButton: View
    private lateinit var unlockButton: View
    private lateinit var removeOwnershipButton: View
    private lateinit var kioskPasswordField: EditText
    private lateinit var devicePasswordField: EditText
    private lateinit var deviceAddressField: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageName = requireActivity().packageName

        kioskViewModel = ViewModelProvider(requireActivity()).get(KioskViewModel::class.java)

        devicePolicyManager = requireContext().getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        activityManager = requireContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutIds.fragment_kiosk_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Polls every second so that the lock/unlock buttons follow lock task changes made outside
        // this fragment; the loop runs in the view lifecycle scope and is cancelled when the view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            whenCreated {
                while (true) {
                    delay(1000L)
                    updateButtons()
                }
            }
        }

        // One watcher is shared by all three fields, so an edit in any of them recomputes whether
        // the lock button is enabled.
        val disableLockButtonListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) = updateLockEnabled()
        }

        kioskPasswordField = view.findViewById<EditText>(ViewIds.fragment_kiosk_settings_password).also {
            it.addTextChangedListener(disableLockButtonListener)
            view.findViewById<View>(ViewIds.fragment_kiosk_settings_password_visibility).setRevealPasswordOnTouchListener(it)
        }
        devicePasswordField = view.findViewById<EditText>(ViewIds.fragment_kiosk_settings_device_password).also {
            it.addTextChangedListener(disableLockButtonListener)
            view.findViewById<View>(ViewIds.fragment_kiosk_settings_device_password_visibility).setRevealPasswordOnTouchListener(it)
        }
        deviceAddressField = view.findViewById<EditText>(ViewIds.fragment_kiosk_settings_device_address).also {
            it.addTextChangedListener(disableLockButtonListener)
        }

        // Reads the saved settings off the main thread; if load returns null, the fields stay as
        // they are.
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                KioskModel.load(requireContext())
            }?.let {
                kioskPasswordField.setTextAndMoveCursorToEnd(it.kioskPassword)
                devicePasswordField.setTextAndMoveCursorToEnd(it.devicePassword)
                deviceAddressField.setTextAndMoveCursorToEnd(it.device.ipAddressAsString)
            }
        }

        lockButton = view.findViewById<View>(ViewIds.fragment_kiosk_settings_lock).also {
            it.setOnClickListener { view -> onLockClicked(view) }
        }
        unlockButton = view.findViewById<View>(ViewIds.fragment_kios_settings_unlock).also {
            it.setOnClickListener { view -> onUnlockClicked(view) }
        }
        removeOwnershipButton = view.findViewById<View>(ViewIds.fragment_kiosk_settings_remove_device_ownership).also {
            it.setOnClickListener { view -> onRemoveOwnershipClicked(view) }
        }

        // The polling loop first fires only after its one-second delay, so this call sets the
        // initial button state.
        updateButtons()
    }

    private fun onLockClicked(v: View) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Disabled while the check runs to block repeated taps; it is re-enabled after the
            // check whatever the outcome.
            lockButton.isEnabled = false

            var deviceFound = false
            var devicePasswordCorrect = false

            var deviceIpAddress = deviceAddressField.text.toString()
            val devicePassword = devicePasswordField.text.toString()

            // Text that is not a plain IPv4 address is parsed as a connection id, and its ip part
            // is used for both discovery and connection.
            if (!deviceIpAddress.isValidIpv4()) {
                deviceIpAddress = deviceIpAddress.parseConnectionId()!!.ip
            }

            val kioskPassword = kioskPasswordField.text.toString()

            // Runs on the IO dispatcher: discover the device, connect, log in as admin with the
            // device password, then confirm the level through GetLoginLevel. It yields the
            // wrapper, or null if any step throws.
            val deviceWrapper = withContext(Dispatchers.IO) {
                var unlockedCommunication: Communication? = null
                var deviceWrapper: DeviceWrapper? = null

                try {
                    deviceWrapper = DeviceFetcher.discoverDevice(deviceIpAddress.toInetAddress(), 1500, 1500)
                    if (deviceWrapper != null) {
                        val communication = Communication(
                            ConnectionConfiguration().host(deviceIpAddress).timeout(1500)
                        )
                        // connect to the device
                        communication.connect()
                        unlockedCommunication = communication

                        // Set only after connect returns, so a device that is discovered but
                        // refuses the connection is reported as not found.
                        deviceFound = true

                        // log in as admin with the device password
                        LoginCommand(
                            null,
                            LoginCommand.LEVEL.ADMIN,
                            devicePassword,
                            devicePassword
                        ).runCommand(communication)

                        // check if login was successful
                        devicePasswordCorrect = GetLoginLevel(null).runCommand(communication) == GetLoginLevel.LOGIN_LEVEL.ADMIN

                        unlockedCommunication = communication
                    }
                } catch (e: Exception) {
                    Logger.error(e, "THAT FAILED")
                    unlockedCommunication?.let { DeviceCloser.close(it) }
                    return@withContext null
                }

                // The connection is only used for checking, so it is closed on the success path as
                // well.
                unlockedCommunication?.let { DeviceCloser.close(it) }

                deviceWrapper
            }

            // Only one error is shown: an unreachable device marks the address field, and a
            // reachable device with a wrong password marks the password field.
            if (!deviceFound) {
                deviceAddressField.error = resources.getString(StringIds.kiosk_device_not_found)
                deviceAddressField.requestFocus()
            }
            if (deviceFound && !devicePasswordCorrect) {
                devicePasswordField.error = resources.getString(StringIds.kiosk_wrong_device_password)
                devicePasswordField.requestFocus()
            }

            lockButton.isEnabled = true
            // Nothing is saved unless the device was found, the admin login was confirmed and a
            // wrapper came back.
            if (!deviceFound || !devicePasswordCorrect || deviceWrapper == null) return@launch

            withContext(Dispatchers.IO) {
                KioskModel(
                    kioskPassword,
                    devicePassword,
                    deviceWrapper.device
                ).save(requireContext())
            }

            // The launch runs on the main dispatcher, which is what LiveData.setValue requires.
            kioskViewModel.kioskEnabled.setValue(true)
        }
    }

    /**
     * Only clears the shared flag; this method does not leave lock task mode itself.
     */
    private fun onUnlockClicked(v: View) {
        kioskViewModel.kioskEnabled.setValue(false)
    }

    /**
     * Clears device ownership only when this app holds it, and hides the button at once instead of
     * waiting for the next poll.
     */
    private fun onRemoveOwnershipClicked(v: View) {
        if (devicePolicyManager.isDeviceOwnerApp(packageName)) {
            devicePolicyManager.clearDeviceOwnerApp(packageName)
        }

        removeOwnershipButton.visibility = View.GONE
        updateButtons()
    }

    private fun updateButtons() {
        removeOwnershipButton.visibility = if (devicePolicyManager.isDeviceOwnerApp(packageName)) View.VISIBLE else View.GONE

        // From API 23, both pinned and locked states count as lock task mode; older releases only
        // offer the deprecated boolean.
        val isInLockTaskMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityManager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
        } else {
            @Suppress("DEPRECATION")
            activityManager.isInLockTaskMode
        }

        // Exactly one of the lock and unlock buttons is visible at any time.
        if (isInLockTaskMode) {
            lockButton.visibility = View.GONE
            unlockButton.visibility = View.VISIBLE
        } else {
            lockButton.visibility = View.VISIBLE
            unlockButton.visibility = View.GONE
        }
    }

    private fun updateLockEnabled() {
        val kioskPasswordEntered = !TextUtils.isEmpty(kioskPasswordField.text)
        // matches needs the whole text to fit, so the device password must have at least six
        // characters: "abc12" fails and "abc123" passes.
        val secondPasswordHasEnoughChar = Regex(".{6,}").matches(
            devicePasswordField.text
            )

        val kioskPasswordsValid = kioskPasswordEntered && secondPasswordHasEnoughChar

        lockButton.isEnabled = deviceAddressField.text.toString().isValidHost() && kioskPasswordsValid
    }
}
