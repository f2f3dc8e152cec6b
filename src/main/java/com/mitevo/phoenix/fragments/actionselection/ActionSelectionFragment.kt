/*
 * Shows the action selection screen for one device and keeps its data fresh by polling while the
 * fragment is resumed. onCreate reads the device wrapper and optional connection id from the
 * arguments, builds the view models, wires observers and shows a connecting dialog. onResume
 * starts a ConnectionTimer and onPause closes it. The timer reports through the ConnectionListener
 * methods: onDeviceChanged drops grayed-out or unchanged data and posts a copied DeviceWrapper to
 * the view model, whose observers dismiss the dialog and bind the layout. Queued actions pass
 * through login and notification permission checks, and kiosk mode gates closing behind a
 * password.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.StartActivity
import com.mitevo.phoenix.commands.GetAccessToken
import com.mitevo.phoenix.commands.LoginCommand
import com.mitevo.phoenix.commands.PasswordType
import com.mitevo.phoenix.commands.ScreensaverMode
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.dialogs.TextCallback
import com.mitevo.phoenix.dialogs.TextInputCallback
import com.mitevo.phoenix.utils.ConnectionId
import com.mitevo.phoenix.utils.ObjectStorage
import com.mitevo.phoenix.utils.activityViewModelsFactory
import com.mitevo.phoenix.utils.combineWith
import com.mitevo.phoenix.utils.viewModelsFactory
import com.mitevo.phoenix.viewmodels.KioskViewModel
import com.mitevo.phoenix.viewmodels.LaunchViewModel
import com.mitevo.phoenix.viewmodels.NotificationPermissionRequest
import com.mitevo.phoenix.viewmodels.NotificationPermissionViewModel
import com.mitevo.phoenix.viewmodels.TypeInstance
import com.mitevo.phoenix.viewmodels.TypeViewModel
import com.mitevo.phoenix.views.LoadingView
import connection.ConnectionMonitor
import connection.ConnectionTimer
import logging.Logger
import app.command.AsyncCommandSink
import app.command.PasswordLoginController
import java.io.IOException

/**
 * This fragment takes care of the device communication and handles the lifecycle of the
 * ConnectionTimer.
 */
class ActionSelectionFragment : Fragment(), ConnectionMonitor.ConnectionListener<Device> {
    /**
     * Device taken from the argument wrapper in onCreate; the ConnectionTimer is always built for
     * this device, never for later updates.
     */
    private lateinit var device: Device
    /**
     * Argument wrapper; each accepted update is copied from it so the original keeps its first
     * device.
     */
    private lateinit var deviceWrapper: DeviceWrapper

    private lateinit var loadingView: LoadingView
    private lateinit var fragmentContainer: View
    private lateinit var closeView: View

    private lateinit var fragmentAligner: ActionSelectionLayout

    /**
     * Carries the pending actions, notification permission requests and the latest device wrapper
     * that the layout binds to.
     */
    private lateinit var actionSelectionViewModel: NotificationPermissionViewModel
    private lateinit var kioskViewModel: KioskViewModel
    private lateinit var typeViewModel: TypeViewModel

    /**
     * Timer of the current polling run; startPolling closes it before replacing it, and its
     * connection is used for login commands.
     */
    private var pollingTask: ConnectionTimer? = null
    /**
     * Hash of the last accepted device JSON; null until the first update, so the first update is
     * never treated as unchanged.
     */
    private var lastDataHash: Int? = null
    /**
     * Optional connection id from the arguments, handed to every new ConnectionTimer.
     */
    private var inputConnectionId: ConnectionId? = null
    /**
     * Latest accepted device; dispatchLogin reads its login needs and onLoginResult reads its
     * serial number.
     */
    private var currentDevice: Device? = null

    // dialog shown until the first device data arrives
    private var dialogFragment: DialogFragment? = null

    private var initialized = true

    companion object {
        /**
         * @param selectedDevice selected device wrapper
         */
        fun newInstance(
            selectedDevice: DeviceWrapper,
            connectionId: ConnectionId?
        ): ActionSelectionFragment {
            // The device is stored under "extraSelectedDevice", and "extraConnectionId" is only
            // set when an id is given; onCreate reads the same keys.
            val actionSelectionFragment = ActionSelectionFragment()
            val bundle = Bundle()

            bundle.putSerializable("extraSelectedDevice", selectedDevice)
            if (connectionId != null) bundle.putSerializable(
                "extraConnectionId",
                connectionId
            )

            actionSelectionFragment.arguments = bundle
            return actionSelectionFragment
        }
    }

    /**
     * Returns true when an update should be ignored; it only acts on grayed-out devices once more
     * than one second has passed since the last onResume.
     */
    private fun shouldSkipUpdate(device: Device) : Boolean {
        val skipMs = 1000L
        // Example: resumed at 10000 ms and updated at 10500 ms gives 500 ms, not over 1000, so the
        // update is not skipped and the screen still binds fresh grayed-out data.
        if (device.isGrayedOut && System.currentTimeMillis() - lastResumeTime > skipMs) {
            if (device.isInSleep) {
                val mode = device.screenSaverMode
                // A sleeping device in any other screensaver mode is not skipped, so its data is
                // still shown.
                if (mode != ScreensaverMode.SCREEN_OFF_ACTIVE) {
                    return false
                }
                // a sleeping device with its screen off closes the action selection
                stopPolling()
                loadingView.post { closeFragment(false) }
            }

            // Reached for grayed-out devices that are not sleeping, and after scheduling the close
            // of a sleeping device with its screen off.
            return true
        } else {
            return false
        }
    }

    /**
     * The first callback restarts polling and the second closes the fragment with the
     * exit-animation flag set.
     */
    private fun showRetryDialog(f: ActionSelectionFragment) {
        DialogFactory.showDeviceNotAvailable(f.childFragmentManager, f.resources,
            { retryConnection(f) },
            { finishWithDismiss(f) })
    }

    private fun retryConnection(f: ActionSelectionFragment) {
        f.startPolling()
    }

    private fun finishWithDismiss(f: ActionSelectionFragment) {
        f.closeFragment(true)
    }

    private fun applyShowContent(f: ActionSelectionFragment) {
        f.loadingView.hide()
        f.fragmentContainer.visibility = View.VISIBLE
    }

    private fun dismissFragment(f: ActionSelectionFragment) {
        f.closeFragment(false)
    }

    /**
     * Runs for every value of the view model's currentDevice, so the connecting dialog goes away
     * with the first device data; the wrapper itself is not used.
     */
    private fun removeAndDismiss(f: ActionSelectionFragment, it: DeviceWrapper) {
        val beginTransaction = f.parentFragmentManager.beginTransaction()
        beginTransaction.show(f)
        // commitAllowingStateLoss lets the transaction go through even if the fragment manager has
        // already saved its state.
        beginTransaction.commitAllowingStateLoss()

        f.dialogFragment?.dismiss() // clean up
        return
    }

    private fun onCloseClicked(f: ActionSelectionFragment, view: View) {
        f.closeFragment(false)
    }

    private fun applyShowLoading(f: ActionSelectionFragment) {
        f.loadingView.show(R.string.loading_device)
        f.fragmentContainer.visibility = View.INVISIBLE
    }

    /**
     * Starts polling the device.
     */
    private fun startPolling() {
        Logger.debug("Starting device polling…")

        // The loading view is only shown when no device is known yet.
        if (currentDevice == null) {
            showLoading()
        }

        // remove old polling task
        pollingTask?.let { DeviceCloser.close(it) }

        // start polling
        val connectionTimer = ConnectionTimer(context, device, this, 4000, inputConnectionId)
        connectionTimer.start()
        pollingTask = connectionTimer
    }

    /**
     * Stops polling the device.
     */
    private fun stopPolling() {
        Logger.debug("Stopping device polling…")

        pollingTask?.let { DeviceCloser.close(it) }
    }

    /**
     * Runs a pending action, first prompting for a password when the device needs a login; without
     * a device, a polling task or a context the action is dropped silently.
     */
    private fun dispatchLogin(runnable: Runnable) {
        val currentDevice = currentDevice ?: return
        val timer = pollingTask ?: return
        val context = context ?: return
        if (currentDevice.needsLogin) {
            val loginController =
                PasswordLoginController(context, AsyncCommandSink(timer.connection))

            val loginListener = { loginCommand: LoginCommand, token: GetAccessToken.AccessToken? -> onLoginResult(runnable, loginCommand, token) }

            loginController.showPasswordPrompt(
                currentDevice.passwordType ?: PasswordType.LOCAL,
                null,
                loginListener
            )

        } else {
            runnable.run()
        }
    }

    /**
     * Runs the action whatever the login result, even when no token came back.
     */
    private fun onLoginResult(runnable: Runnable, loginCommand: LoginCommand, token: GetAccessToken.AccessToken?) {
        // Kept under the serial, so the meeting screen and the meeting service log in with it too.
        val serial = currentDevice?.serialNumber
        if (token != null && serial != null) ObjectStorage.save(requireContext(), token, serial)
        runnable.run()
    }

    /**
     * On Android 13 and later, without POST_NOTIFICATIONS granted, a dialog explains the reason
     * first and its callback starts the system request; otherwise the action runs at once.
     */
    private fun handleNotificationRequest(request: NotificationPermissionRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            DialogFactory.showDescriptionDialog(
                parentFragmentManager,
                requireContext(),
                request.reason
            ) { requestPermissionNow(this) }
        } else {
            request.action.run()
        }
    }

    private fun requestPermissionNow(f: ActionSelectionFragment) {
        f.permissionHandler.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * The request is read again from the view model rather than passed in, so a request cleared
     * meanwhile makes the result do nothing; a null result counts as a denial.
     */
    private fun onPermissionResult(actionSelectionFragment: ActionSelectionFragment, res: Boolean?) {
        val request = actionSelectionViewModel.notificationPermissionRequest.value

        if (request != null) {
            if (res == true) {
                request.action.run()
            } else {
                DialogFactory.showMissingPermissionDialog(
                    parentFragmentManager,
                    requireContext(),
                    request.reason
                )
            }
        }
    }

    /**
     * StartActivity is told before the kiosk check, so it is notified even when the password
     * prompt stops the close, and once more on the recursive close.
     */
    private fun closeFragment(withExitAnimation: Boolean) {
        (activity as? StartActivity)?.onActionSelectionClosing()

        // A correct password turns kiosk mode off and calls closeFragment again, which then passes
        // this check; the trailing callback given to the dialog restarts polling.
        if (kioskViewModel.kioskEnabled.value == true) {
            // if we are in kisok mode, show password prompt
            DialogFactory.showKioskPasswordDialog(childFragmentManager, requireContext(), object : TextInputCallback {
                override fun onInput(password: String, dismissCallback: Runnable, dialogSetError: TextCallback) {
                    // a correct password leaves kiosk mode, a wrong one shows an error
                    val kioskModel = kioskViewModel.kioskModel.value
                    if(kioskModel != null && password == kioskModel.kioskPassword) {
                        kioskViewModel.kioskEnabled.value = false
                        dismissCallback.run()
                        closeFragment(false)
                    } else {
                        val errorMessage = resources.getString(R.string.cynap_invalid_password)
                        dialogSetError.onText(errorMessage)
                    }
                }
            }) { retryConnection(this) }
            return
        }

        // Pops the top back-stack entry when there is one, otherwise removes this fragment
        // directly.
        if(parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            val beginTransaction = parentFragmentManager.beginTransaction()
            beginTransaction.remove(this)
            beginTransaction.commit()
        }
    }

    /**
     * View models and observers are set up before super.onCreate, and the arguments are read right
     * after it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initialized = true

        // the lazy is created, but its view model is never requested
        activityViewModelsFactory { LaunchViewModel() }
        typeViewModel = viewModelsFactory {
            TypeViewModel(requireActivity().application, it, TypeInstance.all(), false)
        }.value
        kioskViewModel = activityViewModelsFactory {
            KioskViewModel(requireActivity().application, it)
        }.value
        actionSelectionViewModel = viewModelsFactory {
            NotificationPermissionViewModel(requireActivity().application, it)
        }.value

        // Both observers use the fragment's lifecycle rather than the view's, so they stay
        // registered while the view is recreated.
        actionSelectionViewModel.pendingAction.observe(this) { dispatchLogin(it) }
        actionSelectionViewModel.notificationPermissionRequest.observe(this) { handleNotificationRequest(it) }

        // read any arguments
        super.onCreate(savedInstanceState)
        // A missing "extraSelectedDevice" argument fails the cast here.
        requireArguments().run {
            deviceWrapper = get("extraSelectedDevice") as DeviceWrapper
            if (containsKey("extraConnectionId")) {
                inputConnectionId = get("extraConnectionId") as ConnectionId
            }
        }

        // set up the action selection page
        device = deviceWrapper.device
        currentDevice = device

        // Closing this dialog closes the fragment; it is dismissed on the first device update or
        // in onDestroy.
        dialogFragment = DialogFactory.showConnectingDialog(childFragmentManager, resources) { dismissFragment(this) }

        actionSelectionViewModel.currentDevice.observe(this) { d -> removeAndDismiss(this, d) }

        // The permission launcher is registered during onCreate, before the fragment starts, as
        // the activity result API requires.
        registerPermissionLauncher()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_action_selection, container, false)
    }


    override fun onDestroy() {
        dialogFragment?.dismiss()
        super.onDestroy()
    }

    /**
     * Calls are serialized on this fragment, so the hash check and the updates of currentDevice
     * and lastDataHash do not interleave.
     */
    @Synchronized
    override fun onDeviceChanged(device: Device) {
        // Content is shown even for updates skipped below, so any answer from the device replaces
        // the loading view.
        showContent()
        if (shouldSkipUpdate(device)) return

        // Equal JSON gives equal hashes, so an unchanged device posts nothing and does not rebind
        // the layout.
        if (lastDataHash != null && lastDataHash!! == device.toJson2().hashCode()) {
            Logger.debug("No changes in data...")
            return
        }

        currentDevice = device
        lastDataHash = device.toJson2().hashCode()

        // A copy of the argument wrapper carrying the new device, so the posted value is a fresh
        // object.
        val wrapper = DeviceWrapper(deviceWrapper)
        wrapper.device = device

        // Posted: this runs on the connection's thread.
        actionSelectionViewModel.currentDevice.postValue(wrapper)
    }

    /**
     * Set in onResume; shouldSkipUpdate measures its one-second window from this time.
     */
    private var lastResumeTime = 0L

    /**
     * Stops polling the device.
     */
    override fun onPause() {
        stopPolling()

        super.onPause()
    }

    /**
     * Starts polling the device.
     */
    override fun onResume() {
        super.onResume()

        // Recorded before polling starts, so the first updates of the new run fall inside the skip
        // window.
        lastResumeTime = System.currentTimeMillis()
        startPolling()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fragmentAligner = ActionSelectionLayout(view, childFragmentManager)
        // The layout rebinds when either the device or the type list changes; the flag passed is
        // true only when no enabled type uses the WEBRTC provider.
        actionSelectionViewModel.currentDevice.combineWith(typeViewModel.typeItems)
            .observe(viewLifecycleOwner) { pair ->
                fragmentAligner.bindDevice(pair.first.device, pair.second.none { type -> type.isEnabled && type.typeInstance.provider == Provider.WEBRTC })
            }

        loadingView = view.findViewById(R.id.fragment_action_selection_loading)

        fragmentContainer = view.findViewById(R.id.fragment_action_selection_container)
        // Returning true consumes every touch on the container, so touches do not reach views
        // beneath it.
        fragmentContainer.setOnTouchListener { v, _ -> onContainerTouch(v) }

        closeView = view.findViewById(R.id.view_close)
        closeView.setOnClickListener { view -> onCloseClicked(this, view) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Relies on onViewCreated having already set fragmentAligner.
        fragmentAligner.refreshDevice()
    }

    override fun onConnected() {
        Logger.debug("Device connected...")
    }

    /**
     * A disconnect and a failed connection both lead to the same retry dialog.
     */
    override fun onDisconnected(e: IOException?) {
        Logger.debug("Device disconnected...")
        showConnectionFailed()
    }

    override fun onConnectionFailed() {
        Logger.debug("Device connection failed...")
        showConnectionFailed()
    }

    private fun showConnectionFailed() {
        // Connection callbacks arrive off the main thread, so view work is posted through the
        // loading view.
        loadingView.post { showRetryDialog(this) }
    }

    private fun showContent() {
        loadingView.post { applyShowContent(this) }
    }

    private fun showLoading() {
        loadingView.post { applyShowLoading(this) }
    }

    private fun onContainerTouch(v: View): Boolean {
        v.performClick()
        return true
    }

    private lateinit var permissionHandler: ActivityResultLauncher<String>

    /**
     * The result callback hands the grant result to onPermissionResult.
     */
    private fun registerPermissionLauncher() {
        permissionHandler = registerForActivityResult<String, Boolean>(
            ActivityResultContracts.RequestPermission()
        ) { res -> onPermissionResult(this, res) }
    }
}
