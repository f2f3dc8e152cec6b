/*
 * Runs the kiosk start screen for one selected device. It keeps a polling connection open while
 * resumed, logs in as admin whenever that connection initialises, and turns view-model events into
 * activities, child fragments and device commands. onCreate reads the device wrapper and optional
 * connection id from the arguments, shows a connecting dialog and registers the annotation
 * launcher; onResume and onPause create and close the ConnectionTimer. Each poll posts the enabled
 * peripheral controls to the shared view model, and a changed device result dismisses the
 * connecting dialog. Back presses pop a child fragment, ask for the kiosk password, or leave
 * through the parent manager.
 */
package com.mitevo.phoenix.fragments.kiosk

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.ControlActivity
import com.mitevo.phoenix.activities.StartActivity
import com.mitevo.phoenix.commands.GetAccessToken
import com.mitevo.phoenix.commands.LoginCommand
import com.mitevo.phoenix.commands.PeripheralControl
import com.mitevo.phoenix.commands.PeripheralControlCommand
import com.mitevo.phoenix.commands.SetPeripheralControlCommand
import com.mitevo.phoenix.commands.ToggleAnnotationVisibilityCommand
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.dialogs.TextCallback
import com.mitevo.phoenix.dialogs.TextInputCallback
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionId
import com.mitevo.phoenix.utils.FragmentUtils
import com.mitevo.phoenix.utils.handlePowerOffOrStandBy
import com.mitevo.phoenix.viewmodels.KioskViewModel
import com.mitevo.phoenix.views.DefaultWebview
import com.mitevo.phoenix.views.LoadingView
import connection.ConnectionMonitor
import connection.ConnectionTimer
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger

/**
 * Serves as the ConnectionListener for its own poller, so connection callbacks here drive the
 * loading view and the device-not-available dialog.
 */
class KioskStartFragment : Fragment(), ConnectionMonitor.ConnectionListener<Device> {

    private lateinit var deviceWrapper: DeviceWrapper
    private lateinit var selectedDevice: Device

    private lateinit var loadingView: LoadingView
    private lateinit var fragmentContainer: View
    private lateinit var closeView: View

    /**
     * Connecting dialog created in onCreate; dismissed by a changed device result or in onDestroy.
     */
    private var bottomSheet: DialogFragment? = null

    private var currentDevice: Device? = null
    /**
     * Hash of the last device's toJson2 text; null until the first result, so the first result
     * always counts as a change.
     */
    private var lastResultHash: Int? = null

    private var poller: ConnectionTimer? = null
    /**
     * Reset to true in onCreate and cleared by the first initCommunication, so the standby wake
     * attempt runs at most once per onCreate, not on every reconnect.
     */
    private var autoPoll = true

    private lateinit var kioskViewModel: KioskViewModel
    private var connectionId: ConnectionId? = null

    private lateinit var annotationLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(arguments: Bundle?) {
        autoPoll = true
        // Scoped to the activity, so sibling kiosk fragments share the same state; the factory
        // passes the application and the SavedStateHandle into KioskViewModel.
        kioskViewModel = activityViewModels<KioskViewModel> {
            object : AbstractSavedStateViewModelFactory(requireActivity(), null) {

                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle,
                ): T {
                    val application = requireActivity().application
                    return KioskViewModel(application, handle) as T
                }
            }
        }.value

        super.onCreate(arguments)

        val args = requireArguments()
        // This argument is required: a missing or differently typed value makes the cast throw.
        deviceWrapper = args.get("extraSelectedDevice") as DeviceWrapper
        // The connection id is optional and stays null when absent; it is handed unchanged to each
        // ConnectionTimer.
        if (args.containsKey("extraConnectionId")) {
            connectionId = args.get("extraConnectionId") as ConnectionId
        }
        selectedDevice = deviceWrapper.getDevice()
        // currentDevice starts as the selected device and is replaced only by poll results whose
        // data changed.
        currentDevice = selectedDevice

        bottomSheet = DialogFactory.showConnectingDialog(childFragmentManager,
            resources,
            { handleBackPressed() })

        // Result launchers must be registered before the fragment is started, so this happens in
        // onCreate rather than when the annotation event arrives.
        annotationLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onActivityResultHandled(result) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_kiosk_start, container, false)

    override fun onDestroy() {
        bottomSheet?.dismiss()

        super.onDestroy()
    }

    override fun onPause() {
        stopPolling()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        startPolling()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        loadingView = view.findViewById(R.id.fragment_kiosk_start_loading)

        fragmentContainer = view.findViewById(R.id.fragment_kiosk_start_container)
        // Returning true consumes every touch on the container; performClick is called so click
        // handling and accessibility still see a click.
        fragmentContainer.setOnTouchListener { v, _ ->
            v.performClick()
            return@setOnTouchListener true
        }

        closeView = view.findViewById(R.id.view_close)
        closeView.setOnClickListener { handleBackPressed() }

        // The overview is the base content; room and placeholder screens are later added on top of
        // it in the same container.
        FragmentUtils.replaceFragment(childFragmentManager,
            fragmentContainer.id,
            KioskOverviewFragment(),
            tag = null)

        // Bound to viewLifecycleOwner, so the callback goes away with the view; while it exists it
        // intercepts every system back press.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPressed()
                }
            })

        // roomState is used as a one-shot event: after handling, null is posted so the action is
        // not replayed to a new observer, and the null delivery itself is ignored by the guard.
        kioskViewModel.roomState.observe(viewLifecycleOwner) { action ->
            if (action == null) return@observe
            when (action) {
                KioskViewModel.Action.CONTROL -> {
                    val intent = Intent(requireContext(), ControlActivity::class.java)
                    intent.putExtras(ControlActivity.createArguments(DefaultWebview.Role.CONTROL, selectedDevice))
                    startActivity(intent)
                }

                KioskViewModel.Action.ANNOTATION -> {
                    val intent = Intent(requireContext(), ControlActivity::class.java)
                    intent.putExtras(ControlActivity.createArguments(DefaultWebview.Role.COLLABORATION,
                        selectedDevice))
                    annotationLauncher.launch(intent)
                    // Annotations are shown on the device as the collaboration screen opens;
                    // onActivityResultHandled hides them after it returns.
                    applyAnnotationVisibility(true)
                }

                KioskViewModel.Action.ROOM -> {
                    FragmentUtils.addFragment(childFragmentManager,
                        fragmentContainer.id,
                        KioskRoomFragment(),
                        animate = false)
                }

                KioskViewModel.Action.HOW_TO_CONNECT -> {
                    FragmentUtils.addFragment(childFragmentManager,
                        fragmentContainer.id,
                        KioskPlaceholderFragment(),
                        animate = false)
                }

                else -> Unit
            }
            // Reset after handling event
            kioskViewModel.roomState.postValue(null)
        }

        // Same one-shot pattern as roomState: each non-null control is sent once, then cleared.
        kioskViewModel.annotationState.observe(viewLifecycleOwner) { peripheralControl ->
            if (peripheralControl == null) return@observe

            sendPeripheralEvent(peripheralControl)

            kioskViewModel.annotationState.postValue(null)
        }
    }

    /**
     * The result content is ignored; annotations are hidden one second after the collaboration
     * activity returns, and lifecycleScope cancels this if the fragment is destroyed first.
     */
    private fun onActivityResultHandled(result: ActivityResult) {
        lifecycleScope.launch {
            delay(1_000)

            applyAnnotationVisibility(false)
        }
    }

    /**
     * Does nothing without a poller; otherwise sends the control's index over the poller's
     * connection on the IO dispatcher, and failures are only logged.
     */
    private fun sendPeripheralEvent(peripheralControl: PeripheralControl) {
        poller?.let { poller ->
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    SetPeripheralControlCommand(null, peripheralControl.index)
                        .runCommand(poller.connection)
                } catch (e: Exception) {
                    Logger.error(e, "Peripheral Command sending failed…")
                }
            }
        }
    }

    /**
     * Same path as sendPeripheralEvent, but failures are dropped without logging.
     */
    private fun applyAnnotationVisibility(enabled: Boolean) {
        poller?.let { poller ->
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    ToggleAnnotationVisibilityCommand(null, enabled)
                        .runCommand(poller.connection)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    private fun startPolling() {
        Logger.debug("Starting device polling…")

        if (currentDevice == null) {
            scheduleHideLoading()
        }

        // Any previous poller is closed first, so retry callbacks from the dialogs can call
        // startPolling again without leaving two connections polling.
        poller?.let { DeviceCloser.close(it) }

        poller =
            object : ConnectionTimer(context, selectedDevice, this, 4000, connectionId) {
                override fun pollRegulary(communication: Communication): Device {
                    val peripheralControls = ArrayList<PeripheralControl>()
                    // Reads control slots 0 through 19 in order; the first failure stops the loop,
                    // so with a failure at slot 5 only the enabled controls among 0–4 are posted.
                    // The list, possibly empty, is posted on every poll.
                    for (controlNumber in 0..19) {
                        try {
                            val peripheralControl =
                                PeripheralControlCommand(null, controlNumber).runCommand(
                                    communication)
                            if (peripheralControl.isEnabled) {
                                peripheralControls.add(peripheralControl)
                            }
                        } catch (e: Exception) {
                            Logger.error(e, "Retrieval of Peripheral Controls failed…")
                            break
                        }
                    }
                    kioskViewModel.howToConnectState.postValue(peripheralControls)

                    // The base poll result is returned unchanged; collecting the controls is only
                    // a side effect.
                    return super.pollRegulary(communication)
                }

                override fun initCommunication(communication: Communication) {
                    super.initCommunication(communication)

                    // Each new communication logs in and fetches an access token before anything
                    // else; the `!!` throws if kioskModel has not been loaded yet, and such
                    // exceptions propagate to the ConnectionTimer.
                    LoginCommand(null,
                        LoginCommand.LEVEL.ADMIN,
                        kioskViewModel.kioskModel
                            .value!!
                            .devicePassword,
                        "").runCommand(communication)
                    GetAccessToken(null).runCommand(communication)

                    if (autoPoll) {
                        autoPoll = false

                        try {
                            // Wake the device once if it is in standby
                            if (currentDevice?.isInSleep == true) {
                                handlePowerOffOrStandBy(requireActivity(),
                                    deviceWrapper)
                            }
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }.apply { start() }
    }

    /**
     * Called from onPause; onResume builds a fresh poller through startPolling.
     */
    private fun stopPolling() {
        Logger.debug("Stopping device polling…")

        poller?.let { DeviceCloser.close(it) }
    }

    private fun handleBackPressed() {
        if (kioskViewModel.kioskEnabled.value == true) {
            // In kiosk mode, back first pops child screens; only at the overview does it require
            // the kiosk password.
            if (childFragmentManager.backStackEntryCount > 0) {
                // A fragment is shown and handles back properly.
                childFragmentManager.popBackStack()
            } else {
                DialogFactory.showKioskPasswordDialog(childFragmentManager,
                    requireContext(),
                    object : TextInputCallback {
                        override fun onInput(
                            password: String,
                            dismissCallback: Runnable,
                            dialogSetError: TextCallback,
                        ) {
                            val kioskModel = kioskViewModel.kioskModel.value
                            // The configured kiosk password, or "0000" when none is set, leaves kiosk mode
                            val kioskPassword = kioskModel?.kioskPassword?.takeIf { it.isNotEmpty() } ?: "0000"
                            // A wrong password leaves the dialog open with an error; a correct one
                            // turns kiosk mode off through the view model.
                            if (password != kioskPassword) {
                                dialogSetError.onText(resources.getString(R.string.cynap_invalid_password))
                            } else {
                                kioskViewModel.kioskEnabled.postValue(false)
                            }
                        }
                    },
                    {
                        // The second callback restarts polling, which closes and replaces the
                        // current poller.
                        startPolling()
                    })
            }
        } else {
            // Outside kiosk mode, back is handled by the parent manager: pop its stack, or remove
            // this fragment when the stack is empty.
            if (parentFragmentManager.backStackEntryCount > 0) {
                // A fragment is shown and handles back properly.
                parentFragmentManager.popBackStack()
            } else {
                // Nothing left on the back stack: remove this fragment.
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        }
    }

    private fun scheduleConnectDialog() {
        // Posting to loadingView runs the dialog on the UI thread, whichever thread delivered the
        // listener callback.
        loadingView.post { showConnectDialog() }
    }

    /**
     * Tells the host it lost the connection when it is a StartActivity; the dialog's retry
     * restarts polling and its other action goes through the normal back handling.
     */
    private fun showConnectDialog() {
        (activity as? StartActivity)?.onConnectionLost()

        DialogFactory.showDeviceNotAvailable(childFragmentManager,
            resources,
            { startPolling() },
            { handleBackPressed() })
    }

    private fun scheduleShowLoading() {
        loadingView.post { showLoadingView() }
    }

    /**
     * Hides the loading indicator and reveals the content container; this happens for every device
     * result, changed or not.
     */
    private fun showLoadingView() {
        loadingView.hide()
        fragmentContainer.visibility = View.VISIBLE
    }

    private fun scheduleHideLoading() {
        loadingView.post { hideLoadingView() }
    }

    /**
     * Shows the loading indicator with the kiosk text and hides the content; INVISIBLE keeps the
     * container's layout space.
     */
    private fun hideLoadingView() {
        loadingView.show(R.string.kiosk_loading)
        fragmentContainer.visibility = View.INVISIBLE
    }

    override fun onConnected() {
        Logger.debug("Device connected...")
    }

    override fun onConnectionFailed() {
        Logger.debug("Device connection failed...")

        scheduleConnectDialog()
    }

    override fun onDisconnected(e: IOException?) {
        Logger.debug("Device disconnected...")

        scheduleConnectDialog()
    }

    override fun onDeviceChanged(result: Device) {
        onDeviceResult(result)
    }

    /**
     * Synchronized so results cannot interleave the compare and the hash update. Content is
     * revealed for every result, but only a result whose toJson2 hash differs updates
     * currentDevice and dismisses the dialog; of two identical results in a row, the second
     * returns early.
     */
    @Synchronized
    fun onDeviceResult(device: Device) {
        scheduleShowLoading()
        if (lastResultHash == device.toJson2().hashCode()) {
            Logger.debug("No changes in data...")
            return
        }

        currentDevice = device
        lastResultHash = device.toJson2().hashCode()

        bottomSheet?.dismiss()
    }

    companion object {}

}
