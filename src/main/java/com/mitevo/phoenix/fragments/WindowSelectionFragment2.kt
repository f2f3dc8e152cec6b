/*
 * Dialog for picking a window to share or close; every choice becomes an ActionContainer posted to
 * SharingWindowViewModel.actionEvent. Both view models are taken from the activity, so other
 * activity components see the same events and state. The "closeWindow" argument, set by show,
 * switches between close mode and share mode. Each Streamer emitted by closeEvent gets this dialog
 * as its listener, and its stream data is forwarded to WindowsView together with
 * castAndShareEnabled; the listener is removed in onDestroyView. The dialog closes on cancel or
 * when sharingContainer reports showSharing as false.
 */
package com.mitevo.phoenix.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import app.resources.StringRes
import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.meeting.StreamData
import com.mitevo.phoenix.meeting.Streamer
import com.mitevo.phoenix.utils.combineWith
import com.mitevo.phoenix.viewmodels.ConferenceViewModel
import com.mitevo.phoenix.viewmodels.SharingWindowViewModel
import com.mitevo.phoenix.viewmodels.SharingWindowViewModel.Action
import com.mitevo.phoenix.viewmodels.SharingWindowViewModel.ActionContainer
import com.mitevo.phoenix.views.meeting.WindowsView

class WindowSelectionFragment2 : BaseDialogFragment(), WindowsView.WindowSelectionListener, Streamer.MainStreamListener {

    private lateinit var cancelView: View
    private lateinit var stopSharingView: View
    private lateinit var titleView: TextView
    private lateinit var windowsView: WindowsView
    private var closeWindowOnly = false

    /**
     * Handed to the windows view on every stream update in onStreamData.
     */
    private var castAndShareEnabled = false

    private lateinit var conferenceViewModel: ConferenceViewModel
    private lateinit var sharingWindowViewModel: SharingWindowViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().apply {
            // Activity-scoped view models outlive this dialog and are shared with the activity.
            conferenceViewModel = ConferenceViewModel.of(this)
            sharingWindowViewModel = ViewModelProvider(this)[SharingWindowViewModel::class.java]
        }
        closeWindowOnly = requireArguments().getBoolean("closeWindow")
        // Back presses and outside taps cannot close it, so leaving goes through the cancel
        // button, which posts CANCEL first.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(ResourceIdsGroupJ.fragmentWindowSelection, container, false)
    }

    /**
     * The safe cast does nothing when closeEvent holds no Streamer, so teardown works even if no
     * streamer was ever delivered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (sharingWindowViewModel.closeEvent.value as? Streamer)?.removeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cancelView = view.findViewById(ResourceIdsGroupH.windowSelectionCancel)
        titleView = view.findViewById(ResourceIdsGroupH.windowSelectionTitle)
        stopSharingView = view.findViewById<View>(ResourceIdsGroupH.windowSelectionStopSharing).also { it.isVisible = false }
        
        windowsView = view.findViewById<WindowsView>(ResourceIdsGroupH.windowSelectionWindows).apply {
            setHighlightSharedWindow(false)
            setCloseWindowsOnly(closeWindowOnly)
            setOnWindowSelectionListener(this@WindowSelectionFragment2)
        }

        // Close mode keeps the stop-sharing button hidden and switches the title.
        if (closeWindowOnly) {
            stopSharingView.isVisible = false
            titleView.setText(StringRes.windowSelectionCloseTitle)
        }

        stopSharingView.setOnClickListener(::onStopSharingClick)
        cancelView.setOnClickListener(::onCancelClick)

        // Each Streamer that arrives registers this dialog, which then gets frames through
        // onStreamData.
        sharingWindowViewModel.closeEvent.observe(this) { it.addListener(this@WindowSelectionFragment2) }
        sharingWindowViewModel.sharingContainer.observe(this) { if (!it.showSharing) dismiss() }

        // Combines three LiveData values into one triple; the derived flag needs power on, CALL
        // control selection, and a service state that is neither RUNNING nor RUNNING_ELSE_WHERE.
        conferenceViewModel.meetingStatus.combineWith(
            conferenceViewModel.callStatus,
            conferenceViewModel.controlSelection
        ).observe(viewLifecycleOwner) { (isPoweredOn, callStatus, callState) ->
            castAndShareEnabled = isPoweredOn &&
                    callState == ConferenceViewModel.ControlSelection.CALL &&
                    callStatus != ConferenceViewModel.VCastServiceState.RUNNING_ELSE_WHERE &&
                    callStatus != ConferenceViewModel.VCastServiceState.RUNNING
            castAndShareEnabled = false
        }
    }

    override fun onWindowSelected(window: Window?) {
        // Close mode posts CLOSE_WINDOW with the index, or null for no window. Share mode posts
        // START_SHARING, for example index 3 gives (START_SHARING, 3), and only index -100 also
        // passes true.
        if (closeWindowOnly) {
            sharingWindowViewModel.actionEvent.postValue(ActionContainer(Action.CLOSE_WINDOW, window?.index))
        } else {
            if (window != null && window.index == -100) {
                sharingWindowViewModel.actionEvent.postValue(ActionContainer(Action.START_SHARING, window.index, true))
            } else {
                sharingWindowViewModel.actionEvent.postValue(ActionContainer(Action.START_SHARING, window?.index))
            }
        }
    }

    private fun onStopSharingClick(view: View) {
        // The dialog stays open; it closes only when sharingContainer turns showSharing off.
        sharingWindowViewModel.actionEvent.postValue(ActionContainer(Action.STOP_SHARING))
    }

    private fun onCancelClick(view: View) {
        // postValue delivers later on the main thread, so dismissing right away does not drop the
        // event.
        sharingWindowViewModel.actionEvent.postValue(ActionContainer(Action.CANCEL))
        dismiss()
    }

    override fun onStreamData(info: StreamData) {
        // Preview streams are ignored, so the windows view only follows the main stream.
        if (info.isMeetingPreviewStream) return

        windowsView.setCastAndShareEnabled(castAndShareEnabled)
        windowsView.onStreamData(info)
    }

    override fun getWidthRatio(): Float {
        // Not full screen gives full width; full screen gives 0.4 in landscape and 0.8 in
        // portrait.
        return when {
            isFullScreen.not() -> 1f
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> 0.4f
            else -> 0.8f
        }
    }

    /**
     * WRAP_CONTENT is passed as a float height ratio. Full screen centres the dialog; otherwise it
     * sits at the bottom, centred horizontally.
     */
    override fun getHeightRatio() = ViewGroup.LayoutParams.WRAP_CONTENT.toFloat()
    override fun getGravity() = when {
        isFullScreen -> Gravity.CENTER
        else -> Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
    }

    companion object {
        /**
         * The argument is stored under "closeWindow", the key onCreate reads, and the dialog is
         * shown with the tag "windowSelection".
         */
        fun show(fm: FragmentManager, closeWindowOnly: Boolean) {
            WindowSelectionFragment2().apply {
                arguments = Bundle().also { it.putBoolean("closeWindow", closeWindowOnly) }
            }.show(fm, "windowSelection")
        }
    }
}
