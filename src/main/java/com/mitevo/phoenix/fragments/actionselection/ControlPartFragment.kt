/*
 * Shows the actions available for the current device as a Flexbox-laid RecyclerView list and
 * launches the chosen action. Each entry is an ActionSelectionMode whose action opens
 * ControlActivity with a role, StreamViewActivity or VCastSettingsActivity, or stops casting.
 * updateModes copies allModes, strips the entries the device flags and the VCast service state
 * rule out, and hands the rest to the adapter. It runs when deviceWrapper changes, once on resume
 * and then every second until pause, so state with no observer still reaches the list.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.mitevo.phoenix.activities.ControlActivity
import com.mitevo.phoenix.activities.StreamViewActivity
import com.mitevo.phoenix.activities.VCastSettingsActivity
import com.mitevo.phoenix.adapters.ActionSelectionAdapter
import com.mitevo.phoenix.adapters.ActionSelectionMode
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.services.vcast.CaptureEventReceiver
import com.mitevo.phoenix.services.vcast.VCastStreamingService
import com.mitevo.phoenix.utils.isLandscape
import com.mitevo.phoenix.views.DefaultWebview
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import resources.R

class ControlPartFragment : PartFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ActionSelectionAdapter

    /**
     * Set once in onCreate from the arguments written by newInstance. It picks the layout and, on
     * landscape tablets, the width passed to the adapter.
     */
    private var isStandalone = false
    /**
     * Wall-clock time in millis until which the stop-cast entry stays hidden, even if the service
     * still reports active. 0 means no block.
     */
    private var captureBlocked = 0L

    private var pollJob: Job? = null

    companion object {

        /**
         * The key written here must match the one read in onCreate; a fragment built without this
         * bundle fails there in requireArguments.
         */
        fun newInstance(isStandalone: Boolean) = ControlPartFragment().apply {
            arguments = Bundle().apply {
                putBoolean("extraIsStandalone", isStandalone)
            }
        }

    }

    /**
     * Unlike viewer and collaboration, the start is posted to model.pendingAction instead of being
     * run at once. updateModes never removes this entry, so it shows even with no device.
     */
    private val controlMode = ActionSelectionMode(
        drawableId = R.drawable.ic_control,
        stringId = R.string.phoenix_title_mode_control,
        action = {
            device?.let { device ->
                model.pendingAction.postValue {
                    startControlActivity(device, DefaultWebview.Role.CONTROL)
                }
            }
        }
    )

    private val viewerMode = ActionSelectionMode(
        drawableId = R.drawable.ic_eye,
        stringId = R.string.phoenix_title_mode_viewer,
        action = {
            device?.let {
                startControlActivity(it, DefaultWebview.Role.VIEWER)
            }
        }
    )

    private val collaborationMode = ActionSelectionMode(
        drawableId = R.drawable.ic_pencil,
        stringId = R.string.phoenix_title_mode_collaboration,
        action = {
            device?.let {
                startControlActivity(it, DefaultWebview.Role.COLLABORATION)
            }
        }
    )

    private val captureMode = ActionSelectionMode(
        drawableId = R.drawable.ic_mode_capture,
        stringId = R.string.phoenix_title_mode_capture,
        action = {
            device?.let { device ->
                model.launch(R.string.phoenix_dialog_msg_mode_capture) {
                    startStreamView(device)
                }
            }
        }
    )

    /**
     * Same action as captureMode with a different label. updateModes keeps at most one of the two,
     * chosen by isControlScreenEnabled.
     */
    private val captureModeControl = ActionSelectionMode(
        drawableId = R.drawable.ic_mode_capture,
        stringId = R.string.phoenix_title_mode_capture_audio,
        action = {
            device?.let { device ->
                model.launch(R.string.phoenix_dialog_msg_mode_capture) {
                    startStreamView(device)
                }
            }
        }
    )

    private val castMode = ActionSelectionMode(
        drawableId = R.drawable.ic_mode_cast,
        stringId = R.string.phoenix_title_mode_cast,
        action = {
            device?.let { device ->
                model.launch(R.string.phoenix_dialog_msg_screen_capture) {
                    startVCastSettings(device)
                }
            }
        }
    )

    /**
     * Shown instead of castMode when the device has no free BYOD window. The start is posted to
     * model.pendingAction from inside model.launch.
     */
    private val castModeNeedsAuthorization = ActionSelectionMode(
        drawableId = R.drawable.ic_mode_cast,
        stringId = R.string.phoenix_title_mode_cast,
        action = {
            device?.let { device ->
                model.launch(R.string.phoenix_dialog_msg_screen_capture) {
                    model.pendingAction.postValue {
                        startVCastSettings(device)
                    }
                }
            }
        }
    )

    private val stopCastMode = ActionSelectionMode(
        drawableId = R.drawable.ic_mode_cast,
        stringId = R.string.phoenix_title_mode_cast_stop,
        action = {
            device?.let {
                stopScreenCapture()
            }
        }
    )

    /**
     * The order here is the display order, because updateModes only removes entries from a copy of
     * this list.
     */
    private val allModes = listOf(
        controlMode,
        viewerMode,
        collaborationMode,
        castMode,
        castModeNeedsAuthorization,
        stopCastMode,
        captureMode,
        captureModeControl,
    )

    /**
     * Returns a LayoutParams constant, not a count. WRAP_CONTENT applies only for a standalone
     * fragment on a landscape tablet; every other case gets MATCH_PARENT.
     */
    private fun getSpanCount() = if (resources.getBoolean(R.bool.fromLandscapeTablet) && isStandalone) {
        ViewGroup.LayoutParams.WRAP_CONTENT
    } else {
        ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here rather than in onCreateView because getSpanCount below and the layout choice
        // both depend on it.
        isStandalone = requireArguments().getBoolean("extraIsStandalone")
        adapter = ActionSelectionAdapter(getSpanCount())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        when (isStandalone) {
            true -> R.layout.fragment_standalone_actionselection_contolpart
            false -> R.layout.fragment_actionselection_contolpart
        },
        container,
        false,
    )

    override fun onResume() {
        super.onResume()
        // updateModes every second
        pollJob?.cancel()
        // Any earlier job is cancelled first so repeated resumes never leave two loops running.
        pollJob = lifecycleScope.launch {
            // The modes are polled each second so that changes with no observer, such as the VCast
            // service state or captureBlocked running out, still reach the list. The loop runs in
            // lifecycleScope and ends when the fragment pauses.
            while (true) {
                delay(1000L)
                // Uses plain let, so updateModes also runs with a null device. It then keeps only
                // the entries with no device condition.
                device.let {
                    updateModes(it)
                }
            }
        }
        // Fills the list at once instead of waiting out the first one-second delay.
        device?.let {
            updateModes(it)
        }
    }

    override fun onPause() {
        // Stops the poll loop so updateModes is not called while the fragment is paused.
        pollJob?.cancel()
        pollJob = null
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.rv_action_items)

        setupRecyclerView()

        // Rebuilds the list whenever the wrapped device changes, tied to the view lifecycle so it
        // stops with the view.
        deviceWrapper.observe(viewLifecycleOwner) { deviceWrapper ->
            updateModes(deviceWrapper.device)
        }

        // Must follow setupRecyclerView, because updateSpanCount casts the layout manager that is
        // installed there.
        updateSpanCount()
    }

    private fun setupRecyclerView() {
        val divider = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.divider_default
        )

        with(recyclerView) {

            // Starts as a column; updateSpanCount overwrites the direction right after, based on
            // orientation.
            layoutManager = FlexboxLayoutManager(requireContext(), FlexDirection.COLUMN).also {
                it.justifyContent = JustifyContent.CENTER
            }

            addItemDecoration(
                FlexboxItemDecoration(this@ControlPartFragment.context).also {
                    it.setDrawable(divider)
                    it.setOrientation(FlexboxItemDecoration.BOTH)
                }
            )

            adapter = this@ControlPartFragment.adapter
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateSpanCount()

        // Rebinds all items after a short delay once the new direction is applied, so the items
        // are laid out again for the new configuration.
        lifecycleScope.launch {
            delay(50)
            adapter.notifyDataSetChanged()
        }

    }

    private fun updateSpanCount() {
        (recyclerView.layoutManager as FlexboxLayoutManager).flexDirection = (
            if (requireContext().isLandscape()) {
                0
            } else {
                2
            }
        )
    }

    private fun startStreamView(device: Device) {
        startActivity(
            Intent(
                context,
                StreamViewActivity::class.java
            ).apply {
                // The RTSP and RTP flags are taken from the same device object that is passed in.
                putExtras(
                    StreamViewActivity.createArguments(
                        device = device,
                        isRtspStreamingEnabled = device.isRtspStreamingEnabled,
                        isRtpStreamingEnabled = device.isRtpStreamingEnabled,
                    )
                )
            }
        )
    }

    private fun startControlActivity(
        device: Device,
        role: DefaultWebview.Role,
    ) {
        startActivity(
            Intent(
                context,
                ControlActivity::class.java
            ).apply {
                putExtras(
                    ControlActivity.createArguments(
                        role,
                        device
                    )
                )
            }
        )
    }

    private fun startVCastSettings(device: Device) {
        startActivity(
            Intent(
                context,
                VCastSettingsActivity::class.java
            ).apply {
                putExtras(VCastSettingsActivity.toBundle(device))
            }
        )
    }

    private fun stopScreenCapture() {
        // Hides the stop entry for five seconds, for example until 6000 when the button is tapped
        // at 1000. This covers the time before the service stops reporting active.
        captureBlocked = System.currentTimeMillis() + 5_000
        context?.sendBroadcast(Intent(CaptureEventReceiver.ACTION_STOP))
        // Runs at once so the stop entry disappears on tap instead of at the next poll.
        updateModes(device)
    }

    private fun updateModes(device: Device?) {

        // Cast needs API 23 or later, no cast already running, and a device with VCast enabled.
        var showCast = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !VCastStreamingService.isActive && device?.isVCastEnabled == true
        var showCaptureMode = false
        var showViewerMode = false
        // The stop entry belongs only to the device currently being cast to, matched by serial
        // number.
        val showStopCastMode = if (VCastStreamingService.isActive) {
            VCastStreamingService.lastDevice?.serialNumber == device?.serialNumber
        } else false

        //if BYOD does not have a free window show needs authorization, otherwise show regular Cast
        val byodHasFreeWindow = device?.hasFreeByodWindow != false

        // Capture and viewer modes are offered only on Cynap devices. Viewer also needs
        // isFirmwareLaterOrEqual(1, 30) and viewer mode enabled.
        if (device?.isCynap == true) {
            showCaptureMode = device.isStreamingEnabled && (device.isRtpStreamingEnabled || device.isRtspStreamingEnabled)
            showViewerMode = device.isFirmwareLaterOrEqual(1, 30) && device.isViewerModeEnabled
        }

        // USB mode overrides the checks above and disables capture, viewer and cast.
        if (device?.isUSBMode == true) {
            showCaptureMode = false
            showViewerMode = false
            showCast = false
        }

        val modes = allModes.toMutableList()
        // Removed when the cast does not belong to this device or while still inside the block
        // window set by stopScreenCapture.
        if (!showStopCastMode || captureBlocked > System.currentTimeMillis()) {
            modes.remove(stopCastMode)
        }

        if (!showCast) {
            modes.remove(castMode)
            modes.remove(castModeNeedsAuthorization)
        } else {
            // At most one cast variant survives: for example, a device with a free window keeps
            // castMode and drops castModeNeedsAuthorization.
            if (!byodHasFreeWindow) {
                modes.remove(castMode)
            } else {
                modes.remove(castModeNeedsAuthorization)
            }
        }

        // Collaboration appears only when showAnnotationPin is exactly true; both null and false
        // hide it.
        if (device?.showAnnotationPin != true) {
            modes.remove(collaborationMode)
        }

        if (!showCaptureMode) {
            modes.remove(captureMode)
            modes.remove(captureModeControl)
        } else {
            if (device?.isControlScreenEnabled == true) {
                modes.remove(captureMode)
            } else {
                modes.remove(captureModeControl)
            }
        }

        if (!showViewerMode) {
            modes.remove(viewerMode)
        }

        // Replaces the adapter's whole list on each call, including every poll.
        adapter.setActions(modes)
    }
}
