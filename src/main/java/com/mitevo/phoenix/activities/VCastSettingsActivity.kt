/*
 * Collects VCast streaming settings for a discovered device, obtains the audio, overlay and screen
 * capture grants, and then starts the foreground streaming service. While the activity is resumed,
 * a ConnectionTimer polls the device. Its discover step also asks whether a PIN is needed and
 * whether mirroring is supported, and each device result reaches onDeviceFound. onDeviceFound
 * either confirms saved settings straight away or shows the settings dialog built in onCreate.
 * Confirming turns the widgets into a StreamSettings, and checkPermissionsAndStart then walks a
 * fixed chain of audio, overlay, screen capture and service start; the audio and overlay result
 * handlers re-enter that chain, and a denied step brings the dialog back through
 * restoreContentView. A SharingWindowViewModel connects this activity to the window selection
 * dialog, which is used when the device has no free window.
 */
package com.mitevo.phoenix.activities

import android.Manifest
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.mitevo.phoenix.commands.GetMirroringStatusCommand
import com.mitevo.phoenix.commands.GetPresentationModeCommand
import com.mitevo.phoenix.commands.GetVCastPinEnabled
import com.mitevo.phoenix.commands.ShowVCastPin
import com.mitevo.phoenix.commands.WindowControl
import com.mitevo.phoenix.commands.validateMirroringCapabilities
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import com.mitevo.phoenix.dialogs.BaseDialogUi
import com.mitevo.phoenix.dialogs.DialogContainerView
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.fragments.WindowSelectionFragment2
import com.mitevo.phoenix.meeting.Streamer
import com.mitevo.phoenix.services.vcast.CaptureEventReceiver
import com.mitevo.phoenix.services.vcast.StreamSettings
import com.mitevo.phoenix.services.vcast.VCastStreamingService
import com.mitevo.phoenix.utils.AppPreferences
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.TextWatcherAdapter
import com.mitevo.phoenix.utils.hasPermission
import com.mitevo.phoenix.utils.hideSoftKeyboardEditText
import com.mitevo.phoenix.utils.dimBehind
import com.mitevo.phoenix.utils.setRevealPasswordOnTouchListener
import com.mitevo.phoenix.utils.showKeyboard
import com.mitevo.phoenix.viewmodels.ConferenceViewModel
import com.mitevo.phoenix.viewmodels.SharingWindowViewModel
import connection.ConnectionMonitor
import connection.ConnectionTimer
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import res.BoolRes
import res.IdRes
import res.LayoutRes
import app.resources.StringRes

/**
 * Acts both as the activity and as the listener handed to the ConnectionTimer it creates, so the
 * connection callbacks at the end of the class drive the UI.
 */
open class VCastSettingsActivity: BaseActivity(), ConnectionMonitor.ConnectionListener<Device> {

    /**
     * Carried in the launching intent; onCreate reacts to ERROR_PIN, ERROR_MIRROR and RESTART and
     * does nothing for the other values.
     */
    enum class Action {
        ERROR_PIN, ERROR, ERROR_MIRROR, NONE, PLAY, RESTART
    }

    companion object {
        /**
         * Writes both extras that onCreate reads back with non-null casts, so an intent without
         * either key fails in onCreate; action defaults to NONE.
         */
        fun toBundle(device: Device, action: Action = Action.NONE): Bundle {
            val bundle = Bundle()
            bundle.putSerializable("device", device)
            bundle.putSerializable("action", action)
            return bundle
        }

    }

    // ================================================================================
    // Members
    // ================================================================================
    private lateinit var manager: MediaProjectionManager
    /**
     * Cached screen capture grant. Once it is set, checkPermissionsAndStart skips the capture
     * prompt, and startStreamingService reads it with a non-null assertion.
     */
    private var screenCaptureIntent: Intent? = null
    private var screenCaptureResultCode = 0

    private lateinit var device: Device
    /**
     * Stays null until confirmSettings runs; startStreamingService does nothing while it is null.
     */
    private var streamSettings: StreamSettings? = null

    private lateinit var okButton: View
    private lateinit var username: EditText
    private lateinit var pinEditText: EditText

    private lateinit var usernameHeader: View
    private lateinit var audio: CheckBox
    private lateinit var videoResolution: Spinner
    private lateinit var videoQuality: Spinner
    private lateinit var videoFramerate: Spinner
    private lateinit var pinVisibility: View
    private lateinit var pinHeader: View
    private lateinit var container: ViewGroup
    private lateinit var showOverlay: CheckBox
    /**
     * fullScreen and lowLatency are read only in confirmSettings and keep their initial false,
     * just as hasSystemAudio keeps true; all three go into StreamSettings unchanged.
     */
    private var fullScreen = false
    private var lowLatency = false
    private val hasSystemAudio = true
    /**
     * Short-circuits, so streamSettings is dereferenced only when RECORD_AUDIO is missing; in that
     * case reading this before confirmSettings has built the settings throws. With audio off in
     * the settings, the permission is not required.
     */
    private val hasAudioPermission: Boolean
        get() = (hasPermission(Manifest.permission.RECORD_AUDIO) || !streamSettings!!.hasAudio)

    /**
     * Calls super.finish to go around the finish override below, which would otherwise replace
     * RESULT_CANCELED with RESULT_OK.
     */
    private fun cancelAndFinish() {
        setResult(RESULT_CANCELED)
        super.finish()
    }

    private lateinit var conferenceViewModel: ConferenceViewModel
    /**
     * Settings dialog built in onCreate but not yet shown. It becomes the content view at most
     * once and is then nulled, so a non-null value means the dialog has not appeared yet.
     */
    private var dialogView: View? = null
    private lateinit var sharingWindowViewModel: SharingWindowViewModel

    /**
     * Set just after the audio request and compared in onRequestPermissionsResult to detect a
     * denial that arrives almost at once.
     */
    private var audioPermissionRequestTime = 0L

    private var deviceDiscovery: ConnectionTimer? = null

    private var layoutTransitionEnabled = false

    /**
     * Set by the text watchers and combined in updateOkButton.
     */
    private var usernameValid = false
    private var pinValid = false

    private var streamer: Streamer? = null

    private lateinit var preferences: AppPreferences
    private var mirroringUnsupported = false

    /**
     * Makes focusFirstEmptyField open the keyboard only once per activity instance.
     */
    private var focusRequested = false


    /**
     * The first call only sets the flag. A LayoutTransition is attached to the container from the
     * second call on, so the visibility changes made on the first device result are not animated
     * and later ones are.
     */
    private fun enableLayoutTransition() {
        if (layoutTransitionEnabled) {
            if (container.layoutTransition == null) {
                container.layoutTransition = LayoutTransition()
            }
        }

        layoutTransitionEnabled = true
    }

    /**
     * Restores what savePreferences stored and overwrites the audio default set earlier in
     * onCreate. A saved username hides its field and header, which lets onDeviceFound confirm
     * without showing the dialog when no PIN is needed.
     */
    private fun populateFromPreferences() {
        username.setText(preferences.username)

        if (!TextUtils.isEmpty(preferences.username)) {
            username.visibility = View.GONE
            usernameHeader.visibility = View.GONE
        }

        audio.setChecked(preferences.audioEnabled)

        videoResolution.setSelection(preferences.resolutionIndex)
        videoQuality.setSelection(preferences.qualityIndex)
        videoFramerate.setSelection(preferences.framerateIndex)

        // Keeps the hidden overlay option unchecked, so hasOverlayPermission does not ask for the
        // overlay grant.
        showOverlay.setChecked(false)
    }

    /**
     * Holds the mirroring error dialog. A non-null value means the dialog is up and that
     * dismissing it should cancel the activity.
     */
    private var windowSelectionFragment: DialogFragment? = null

    private fun onUsernameValid() {
        usernameValid = true
        updateOkButton()
    }

    private fun onUsernameInvalid() {
        usernameValid = false
        updateOkButton()
    }

    private fun onPinValid() {
        pinValid = true
        updateOkButton()
    }

    private fun onPinInvalid() {
        pinValid = false
        updateOkButton()
    }

    /**
     * Reached from onDeviceChanged on every discovery result; all view work is posted through
     * runOnUiThread.
     */
    fun onDeviceFound(result: Device) {
        device = result

        runOnUiThread {
            // Without a free BYOD window, the window selection dialog opens in close-only mode and
            // the settings dialog is not shown.
            if (!device.hasFreeByodWindow) {
                sharingWindowViewModel.updateSharing(
                        SharingWindowViewModel.SharingContainer(showSharing = true, closeOnly = true))

                return@runOnUiThread
            }

            // Only show full window when no autoconnect information is present
            if (dialogView != null && !device.isNeedsVCastPin && !TextUtils.isEmpty(username.text.toString())) {
                confirmSettings()
                return@runOnUiThread
            }

            dialogView?.let {
                setContentView(it)
                Logger.info("Setting content view")
                dialogView = null
            }

            enableLayoutTransition()

            // Example: a device that needs a PIN shows the PIN field, its reveal toggle and its
            // header, and the username keyboard action becomes NEXT so it moves on to the PIN;
            // otherwise it is DONE.
            val visibility = if (result.isNeedsVCastPin) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // Only an actual change rechecks the OK button, because the PIN then joins the
            // requirement, and tries to focus the first empty field.
            if (pinEditText.visibility != visibility) {
                pinEditText.visibility = visibility
                pinVisibility.visibility = visibility
                updateOkButton()
                focusFirstEmptyField()
            }

            pinHeader.visibility = visibility

            username.imeOptions = if (result.isNeedsVCastPin) {
                EditorInfo.IME_ACTION_NEXT
            } else {
                EditorInfo.IME_ACTION_DONE
            }
        }
    }

    /**
     * Guarded by windowSelectionFragment so that repeated calls, such as from confirmSettings, do
     * not stack dialogs.
     */
    private fun showMirroringError() {
        if (windowSelectionFragment == null) {
            windowSelectionFragment = DialogFactory.showMessageDialog(
                    supportFragmentManager, resources, StringRes.mirroringError) {
                onMirroringErrorDismissed()
            }
        }
    }

    /**
     * confirmSettings clears the field before it dismisses the dialog, so a dismissal started
     * there does not cancel the activity.
     */
    private fun onMirroringErrorDismissed() {
        if (windowSelectionFragment != null) {
            cancelAndFinish()
        }
    }

    /**
     * All three launchers are registered as field initializers, because the Activity Result API
     * requires registration before the activity is started.
     */
    private val overlayPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onOverlayPermissionResult(result)
    }
    private val audioPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onAudioPermissionResult(result)
    }
    private val screenCaptureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onScreenCaptureResult(result)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        conferenceViewModel = ConferenceViewModel.of(this)

        // The factory ignores the key and the SavedStateHandle and builds a plain
        // SharingWindowViewModel.
        sharingWindowViewModel = ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this@VCastSettingsActivity, null) {
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>,
                                                handle: SavedStateHandle): T {
                return SharingWindowViewModel() as T
            }
        })[SharingWindowViewModel::class.java]

        // The observers are attached before any device result, so the first updateSharing call
        // from onDeviceFound is seen.
        windowObserver()
        openDialogObserver()

        preferences = AppPreferences.getInstance(this@VCastSettingsActivity)

        dimBehind()

        // The orientation is left untouched on API 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = if (!resources.getBoolean(BoolRes.allowRotation)) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            }
        }

        // okButton is assigned only inside styleOkButton, so that callback must have run by the
        // time onCreate disables the button below.
        val dialogView = DialogContainerView(this, object : BaseDialogUi() {
            override fun styleTitle(title: TextView) {
                title.setText(StringRes.dialogTitle)
            }

            override fun styleOkButton(button: TextView) {
                okButton = button
                button.setText(StringRes.okButtonText)

                button.setOnClickListener { confirmSettings() }
            }

            override fun styleCancelButton(button: TextView) {
                button.setOnClickListener { cancelAndFinish() }
            }

            override fun inflateContent(container: ViewGroup, inflater: LayoutInflater) {
                inflater.inflate(LayoutRes.vcastSettings, container)
            }
        })

        // The dialog is kept but not shown; it becomes the content view only when onDeviceFound
        // decides to show it or a permission denial restores it.
        this.dialogView = dialogView

        device = intent.getSerializableExtra("device") as Device
        val action = intent.getSerializableExtra("action") as Action

        manager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

        username = dialogView.findViewById(IdRes.usernameInput)
        usernameHeader = dialogView.findViewById(IdRes.usernameHeader)
        // Starts disabled; updateOkButton enables it once the watchers report valid input.
        okButton.isEnabled = false
        // Each watcher gets a pattern (one to 100 characters here, four digits for the PIN) and a
        // pair of callbacks that set the matching flag and refresh the OK button.
        username.addTextChangedListener(
                TextWatcherAdapter(Regex(".{1,100}"), {
                    onUsernameValid()
                }, {
                    onUsernameInvalid()
                }))
        username.setSelection(username.getText().length)
        audio = dialogView.findViewById(IdRes.audioCheckbox)
        // Audio capture is offered only from Android 10 (Q), where it defaults to checked;
        // populateFromPreferences later replaces the checked state with the saved choice.
        audio.isEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        if (audio.isEnabled) {
            audio.isChecked = true
        }

        videoResolution = dialogView.findViewById(IdRes.resolutionSpinner)
        videoQuality = dialogView.findViewById(IdRes.qualitySpinner)
        videoFramerate = dialogView.findViewById(IdRes.framerateSpinner)

        pinEditText = dialogView.findViewById(IdRes.pinInput)
        pinEditText.addTextChangedListener(
                TextWatcherAdapter(Regex("[0-9]{4}"), {
                    onPinValid()
                }, {
                    onPinInvalid()
                }))
        // Reacts to why the activity was launched: a rejected PIN puts an error on the PIN field
        // and focuses it, a mirroring failure shows the mirroring dialog, and RESTART broadcasts
        // CaptureEventReceiver.ACTION_STOP.
        when (action) {
            Action.ERROR_PIN -> {
                pinEditText.error = getString(StringRes.pinError)
                pinEditText.requestFocus()
            }

            Action.ERROR_MIRROR -> {
                showMirroringError()
            }

            Action.RESTART -> {
                sendBroadcast(Intent(CaptureEventReceiver.ACTION_STOP))
            }

            else -> {
                // Do nothing
            }
        }

        pinVisibility = dialogView.findViewById(IdRes.pinVisibility)
        pinVisibility.setRevealPasswordOnTouchListener(pinEditText)

        pinHeader = dialogView.findViewById(IdRes.pinHeader)

        container = dialogView.findViewById(IdRes.screenCaptureContainer)

        showOverlay = dialogView.findViewById(IdRes.overlayCheckbox)
        showOverlay.visibility = View.GONE

        // Runs after every settings view is bound, because it writes to all of them.
        populateFromPreferences()

        if (!TextUtils.isEmpty("")) {
            confirmSettings()
        }
    }

    override fun onDestroy() {
        // Hides the soft keyboard for both inputs before the activity is torn down.
        username.hideSoftKeyboardEditText()
        pinEditText.hideSoftKeyboardEditText()

        super.onDestroy()
    }

    /**
     * Every normal finish reports RESULT_OK; cancelAndFinish goes around this.
     */
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }

    override fun onResume() {
        super.onResume()
        // Discovery runs only while the activity is resumed; onPause stops it and pauses any
        // streamer, and each resume starts a new timer.
        startDeviceDiscovery()
    }

    override fun onPause() {
        closeDeviceDiscovery()

        streamer?.let { streamer ->
            streamer.pause()
        }

        super.onPause()
    }

    private fun focusFirstEmptyField() {
        if (focusRequested) {
            return
        }
        focusRequested = true

        // The username wins when it is visible. It is hidden when a username was saved, which
        // leaves the PIN field.
        if (username.visibility == View.VISIBLE) {
            username.showKeyboard()
        } else if (pinEditText.visibility == View.VISIBLE) {
            pinEditText.showKeyboard()
        }
    }

    /**
     * Handle the result where the user can optionally enable the overlay permission.
     */
    private fun onOverlayPermissionResult(result: ActivityResult) {
        // A successful grant re-enters checkPermissionsAndStart, which resumes at the next missing
        // step; a refusal shows the dialog again so the user can retry or cancel.
        if (hasOverlayPermission()) {
            Logger.info("[PERMISSIONS] Requesting overlay permission successful…")
            checkPermissionsAndStart()
        } else {
            restoreContentView()
            Logger.info("[PERMISSIONS] Requesting overlay permission failed…")
        }
    }

    /**
     * Handle the result where the user enables the audio permission via the system settings.
     */
    private fun onAudioPermissionResult(result: ActivityResult) {
        // The result code is not consulted; the grant is read afresh after the user returns from
        // the app settings page.
        if (hasAudioPermission) {
            Logger.info("[PERMISSIONS] Requesting audio permission settings successful…")
            checkPermissionsAndStart()
        } else {
            restoreContentView()
            Logger.info("[PERMISSIONS] Requesting audio permission settings failed…")
        }
    }

    /**
     * Handle the result where the user enables the screen recording permission.
     */
    private fun onScreenCaptureResult(result: ActivityResult) {
        // The returned data is the capture token. Both it and the result code go into
        // buildArguments, and the cached intent lets a later run of the chain skip this prompt.
        if (result.resultCode == Activity.RESULT_OK) {
            screenCaptureIntent = result.data!!
            screenCaptureResultCode = result.resultCode

            Logger.info("[PERMISSIONS] Requesting screen recording permission successful…")
            startStreamingService()
        } else {
            restoreContentView()
            Logger.info("[PERMISSIONS] Requesting screen recording permission failed…")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 11 is the request code passed in checkPermissionsAndStart. An empty grantResults, as
        // when the request is interrupted, counts as a denial through firstOrNull.
        if (requestCode == 11) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                Logger.info("[PERMISSIONS] Requesting audio permission successful…")
                checkPermissionsAndStart()
            } else {
                Logger.info("[PERMISSIONS] Requesting audio permission failed…")
                // Example: a denial 40 ms after the request opens the app settings page, while a
                // denial after two seconds shows the dialog again.
                if (System.currentTimeMillis() - audioPermissionRequestTime < 100) {
                    // Denied almost immediately: open the app's settings page instead
                    Logger.info("[PERMISSIONS] Requesting audio permission settings…")
                    audioPermissionLauncher.launch(Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + packageName)))
                } else {
                    // As on the other denial paths, the dialog comes back for another try.
                    restoreContentView()
                }
            }
        }
    }

    /**
     * Shows the stored settings dialog if it has not appeared yet, then drops the reference so
     * later calls do nothing.
     */
    private fun restoreContentView() {
        Logger.info("Setting content view...")
        dialogView?.let {
            Logger.info("Content view set...")
            setContentView(it)
            dialogView = null
        }
    }

    // ================================================================================
    // Start Streaming Service
    // ================================================================================

    private fun startStreamingService() {
        // Does nothing until confirmSettings has built streamSettings, and it needs the capture
        // intent from onScreenCaptureResult. It starts the service in the foreground and then
        // finishes with RESULT_OK.
        streamSettings?.let { streamSettings ->
            val intent = Intent(this, VCastStreamingService::class.java)
            intent.putExtras(VCastStreamingService.buildArguments(
                    device, screenCaptureResultCode, screenCaptureIntent!!, streamSettings))

            ContextCompat.startForegroundService(this, intent)

            setResult(RESULT_OK)
            finish()
        }
    }

    // ================================================================================
    // UI
    // ================================================================================

    private fun savePreferences() {
        // Stores spinner positions rather than values, so populateFromPreferences restores the
        // right choices only while the spinner item order stays the same.
        preferences.username = username.text.toString()
        preferences.audioEnabled = audio.isChecked
        preferences.resolutionIndex = videoResolution.selectedItemPosition
        preferences.qualityIndex = videoQuality.selectedItemPosition
        preferences.framerateIndex = videoFramerate.selectedItemPosition
    }

    private fun updateOkButton() {
        // When the PIN field is visible, both flags are required; otherwise only the username is.
        if (pinEditText.visibility == View.VISIBLE) {
            okButton.setEnabled(pinValid && usernameValid)
        } else {
            okButton.setEnabled(usernameValid)
        }
    }

    /**
     * Also called directly from onDeviceFound for auto-confirmation. When discovery has reported
     * unsupported mirroring, only the error dialog is shown and nothing is saved.
     */
    fun confirmSettings() {
        if (mirroringUnsupported) {
            showMirroringError()
            return
        }

        windowSelectionFragment?.let {
            windowSelectionFragment = null
            it.dismiss()
        }

        savePreferences()

        // Spinner positions map to enums: resolution 0 is FULL_HD and any other is HD_READY;
        // quality 0 is LOW, 2 is HIGH and anything else MEDIUM; framerate 0 is LOW, 1 is MEDIUM
        // and anything else HIGH. For example, positions 1, 1 and 2 give HD_READY, MEDIUM and
        // HIGH.
        val resolution = if (videoResolution.selectedItemPosition == 0) {
            StreamSettings.Resolution.FULL_HD
        } else {
            StreamSettings.Resolution.HD_READY
        }

        val quality = when (videoQuality.selectedItemPosition) {
            0 -> StreamSettings.Quality.LOW
            2 -> StreamSettings.Quality.HIGH
            else -> StreamSettings.Quality.MEDIUM
        }

        val framerate = when (videoFramerate.selectedItemPosition) {
            0 -> StreamSettings.Fps.LOW
            1 -> StreamSettings.Fps.MEDIUM
            else -> StreamSettings.Fps.HIGH
        }

        // A hidden PIN field contributes no PIN, even if text was typed into it earlier.
        val pin = if (pinEditText.visibility == View.VISIBLE) {
            pinEditText.text.toString()
        } else {
            ""
        }

        streamSettings = StreamSettings(
                quality, framerate, audio.isChecked, username.text.toString(), pin,
                resolution, fullScreen, lowLatency, showOverlay.isChecked, hasSystemAudio)

        checkPermissionsAndStart()
    }

    // ================================================================================
    // Permission Checking
    // ================================================================================

    private fun checkPermissionsAndStart() {
        // The order is fixed: audio, overlay, screen capture, then service start. The audio and
        // overlay handlers call back into this method, so each run starts at the top and passes
        // the steps already satisfied. Example: with audio granted, the overlay not needed and no
        // cached capture intent, the capture prompt opens, and its OK result goes straight to
        // startStreamingService.
        if (!hasAudioPermission) {
            Logger.info("[PERMISSIONS] Requesting audio permission…")
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.RECORD_AUDIO),
                11
            )
            // Recorded after the request call, for the early-denial check in
            // onRequestPermissionsResult.
            audioPermissionRequestTime = System.currentTimeMillis()
        } else {
            Logger.info("[PERMISSIONS] Audio permission already granted…")
            if (!hasOverlayPermission()) {
                Logger.info("[PERMISSIONS] Requesting overlay permission…")
                overlayPermissionLauncher.launch(Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")))
            } else {
                Logger.info("[PERMISSIONS] Overlay permission already granted…")
                if (screenCaptureIntent != null) {
                    Logger.info("[PERMISSIONS] Screen recording already granted…")
                    startStreamingService()
                } else {
                    Logger.info("[PERMISSIONS] Requesting screen recording…")
                    screenCaptureLauncher.launch(manager.createScreenCaptureIntent())
                }
            }
        }
    }

    private fun hasOverlayPermission(): Boolean {
        var hasPermission = true
        // Before Android 6 (M) there is no runtime overlay grant; from M on, the grant is required
        // only when the overlay option is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val overlayChecked = showOverlay.isChecked
            if (overlayChecked && !Settings.canDrawOverlays(this)) {
                hasPermission = false
            }
        }
        return hasPermission
    }

    private fun openDialogObserver() {
        // Opens the window selection dialog whenever the view model asks for it; closeOnly is
        // nullable, so only an explicit true selects close-only mode.
        sharingWindowViewModel.sharingContainer.observe(this,
                { sharingContainer ->
                    if (sharingContainer.showSharing) {
                        WindowSelectionFragment2.show(supportFragmentManager, sharingContainer.closeOnly == true)
                    }
                })
    }

    private fun windowObserver() {
        // Handles the choice made in the window selection dialog, then posts a hidden container so
        // the request to show it is cleared.
        sharingWindowViewModel.actionEvent.observe(this,
                { actionContainer ->
                    if (actionContainer.action == SharingWindowViewModel.Action.CANCEL) {
                        cancelAndFinish()
                    } else if (actionContainer.action == SharingWindowViewModel.Action.CLOSE_WINDOW) {
                        // For CLOSE_WINDOW actions, windowIndex is asserted non-null.
                        closeWindow(actionContainer.windowIndex!!)
                    }
                    sharingWindowViewModel.updateSharing(SharingWindowViewModel.SharingContainer(false, false), true)
                })
    }

    private fun closeWindow(windowIndex: Int) {
        // Runs the close command off the main thread on a new communication from the current
        // timer. The null-safe call passes null when there is no timer, and any exception is
        // caught so the activity keeps running.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    WindowControl(null, windowIndex, WindowControl.ACTION.CLOSE)
                            .runCommand(deviceDiscovery?.createCommunication())
                } catch (e: Exception) {
                }
            }
        }
    }

    // ================================================================================
    // Device
    // ================================================================================

    private fun onDeviceDiscoveryFailed() {
        // Stops discovery before asking, so a retry begins with a new ConnectionTimer; the dialog
        // itself is posted to the UI thread.
        closeDeviceDiscovery()

        runOnUiThread {
            showDiscoveryErrorDialog()
        }
    }

    private fun startDeviceDiscovery() {
        // Closes any previous timer first, so resuming or retrying replaces the old timer instead
        // of adding another one.
        closeDeviceDiscovery()
        deviceDiscovery = object : ConnectionTimer(this, device, this, 3000) {
            @Throws(IOException::class)
            override fun discover(communication: Communication): Device {
                // Extends the base discovery with VCast queries on the same communication: whether
                // a PIN is needed, showing the PIN on the device when it is, and whether mirroring
                // is supported.
                val device = super.discover(communication)

                try {
                    device.isNeedsVCastPin = GetVCastPinEnabled().runCommand(communication)

                    if (device.isNeedsVCastPin) {
                        ShowVCastPin().runCommand(communication)
                    }

                    var unsupported = false
                    // A failure in the mirroring queries leaves unsupported false, so
                    // confirmSettings proceeds. A failure in the PIN query skips the assignment
                    // and keeps the previous mirroringUnsupported value.
                    try {
                        val presentationMode = GetPresentationModeCommand().runCommand(communication)
                        val mirroringStatus = GetMirroringStatusCommand().runCommand(communication)

                        unsupported = !validateMirroringCapabilities(presentationMode, mirroringStatus)
                    } catch (e: Exception) {
                        // empty
                    }
                    mirroringUnsupported = unsupported
                } catch (e: Exception) {
                    // empty
                }

                return device
            }
        }

        deviceDiscovery?.start()
    }

    private fun closeDeviceDiscovery() {
        DeviceCloser.close(deviceDiscovery)
    }

    /**
     * Each device result goes to onDeviceFound, while both a disconnection and a failed connection
     * lead to the retry or cancel dialog.
     */
    override fun onDeviceChanged(device: Device) {
        onDeviceFound(device)
    }

    override fun onDisconnected(e: IOException?) {
        onDeviceDiscoveryFailed()
    }

    override fun onConnectionFailed() {
        onDeviceDiscoveryFailed()
    }

    override fun onConnected() {
        startStreamer()
    }

    private fun startStreamer() {
        // Creates a Streamer on a new communication and starts it. Without a communication the
        // result is null, and that null is still posted, so closeEvent observers receive null.
        streamer = deviceDiscovery?.createCommunication()?.let {
            Streamer(it, device)
        }?.apply {
            start()
        }
        sharingWindowViewModel.closeEvent.postValue(streamer)
    }

    private fun showDiscoveryErrorDialog() {
        // Retry restarts discovery from scratch; cancel finishes with RESULT_CANCELED.
        DialogFactory.showDeviceNotAvailable(this, { onDiscoveryRetry() }, { onDiscoveryCancel() })
    }

    private fun onDiscoveryCancel() {
        cancelAndFinish()
    }

    private fun onDiscoveryRetry() {
        startDeviceDiscovery()
    }

}
