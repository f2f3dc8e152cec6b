/*
 * Hosts six part fragments, each in its own group view inside one ConstraintLayout, and for each
 * device it is given decides which groups show and where they sit. The constructor adds every
 * fragment in a single transaction and hides all groups. bindDevice stores its arguments so
 * refreshDevice can replay them, then derives visibility flags from the device's conference info
 * and applicable providers. It picks one of five layout methods from the phone/tablet and layout
 * resource flags plus the current orientation, then sets each group's visibility. Every layout
 * method clones the container's constraints, clears those of the six groups, reconnects them and
 * applies the set back to the container.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import app.resources.ResourceIdsGroupD
import app.resources.ResourceIdsGroupF
import app.resources.ResourceIdsGroupH
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.fragments.types.TypeFragment
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.utils.FragmentUtils
import com.mitevo.phoenix.utils.clearConstraints
import com.mitevo.phoenix.utils.isLandscape

/**
 * parentView must contain every group id and the container read below; fragmentManager is used
 * only once, from init.
 */
class ActionSelectionLayout(private val parentView : View,
                            fragmentManager: FragmentManager) {

    private val deviceInfoGroup = parentView.findViewById<ViewGroup>(ResourceIdsGroupH.actionSelectionPartDeviceInfo)
    private val controlGroup = parentView.findViewById<ViewGroup>(ResourceIdsGroupH.actionSelectionPartControl)
    private val joinMeetingGroup = parentView.findViewById<ViewGroup>(ResourceIdsGroupH.actionSelectionJoinMeeting)
    private val typeGroup = parentView.findViewById<ViewGroup>(ResourceIdsGroupH.actionSelectionType)
    private val controlStandaloneGroup = parentView.findViewById<ViewGroup>(ResourceIdsGroupH.actionSelectionPartControlStandalone)
    private val meetingRunningGroup = parentView.findViewById<ViewGroup>(ResourceIdsGroupH.actionSelectionPartMeetingIsRunning)
    private val container = parentView.findViewById<ConstraintLayout>(ResourceIdsGroupH.actionSelectionContainer)
    /**
     * Read once per instance, so an instance created with isTablet false only ever runs
     * applyPhoneLayout. Tablet instances choose among the other four layouts from
     * isLandscapeLayout and the orientation at each bindDevice call.
     */
    private val isTablet = parentView.resources.getBoolean(ResourceIdsGroupD.isTablet)
    private val isLandscapeLayout = parentView.resources.getBoolean(ResourceIdsGroupD.isLandscapeLayout)

    /**
     * Gap between parts placed one after another or side by side in every layout.
     */
    private val partMargin = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.partMargin)

    /**
     * Each layout method clears the constraints of every group in this list, and all of them start
     * hidden. The container and the type anchor view are not in it, so their constraints are kept.
     */
    private val partViews = listOf(
        deviceInfoGroup, controlGroup, joinMeetingGroup, typeGroup, controlStandaloneGroup, meetingRunningGroup
    )

    /**
     * Last arguments passed to bindDevice. Both stay null until it is first called, so
     * refreshDevice does nothing before then.
     */
    private var device: Device? = null
    private var webRtcBlocked: Boolean? = null

    init {
        // Fragments are added first and the groups hidden afterwards, so nothing shows until
        // bindDevice decides the visibility.
        showPartFragments(fragmentManager)
        partViews.forEach { it.visibility = View.GONE }
    }

    /**
     * Adds the part fragments to their group containers
     */
    private fun showPartFragments(fragmentManager: FragmentManager) {
        // All six adds go into one transaction committed at the end. ControlPartFragment is
        // created twice, with newInstance(false) for controlGroup and newInstance(true) for
        // controlStandaloneGroup; bindDevice makes exactly one of those two groups visible.
        var transaction = fragmentManager.beginTransaction()
        transaction = FragmentUtils.addFragment(transaction, fragmentManager, deviceInfoGroup.id, DevicePartFragment(), false)
        transaction = FragmentUtils.addFragment(transaction, fragmentManager, controlGroup.id, ControlPartFragment.newInstance(false), false)
        transaction = FragmentUtils.addFragment(transaction, fragmentManager, joinMeetingGroup.id, JoinMeetingPartFragment(), false)
        transaction = FragmentUtils.addFragment(transaction, fragmentManager, typeGroup.id, TypeFragment.newInstance(false), false)
        transaction = FragmentUtils.addFragment(transaction, fragmentManager, controlStandaloneGroup.id, ControlPartFragment.newInstance(true), false)
        transaction = FragmentUtils.addFragment(transaction, fragmentManager, meetingRunningGroup.id, InfoScreenFragment(), false)
        transaction.commit()
    }

    /**
     * Re-runs bindDevice with the stored device and webRtcBlocked, which also picks the layout
     * again for the current orientation. It needs both values to have been set.
     */
    fun refreshDevice() {
        device?.let { d ->
            webRtcBlocked?.let { blocked ->
                bindDevice(d, blocked)
            }
        }
    }

    /**
     * Show/Hide which [PartFragment]s based on provided [device] and [webRtcBlocked]
     */
    fun bindDevice(device: Device, webRtcBlocked: Boolean) {
        // Stored first, so a later refreshDevice repeats this exact call.
        this.device = device
        this.webRtcBlocked = webRtcBlocked

        // A device without conferenceInfo counts as having no running conference, not the user's
        // own conference, and no VMeeting.
        val isConferenceRunning = device.conferenceInfo?.isConferenceRunning(parentView.context) ?: false
        val isMyConference = device.conferenceInfo?.isMyConference(parentView.context) ?: false
        val isVMeeting = device.conferenceInfo?.shouldStartVMeeting ?: false

        // Providers that apply to this device decide which groups are shown
        val providers = Provider.values().filter { provider ->
            provider.applies.isApplicable(parentView.context, device)
        }

        val providersPresent = providers.isNotEmpty()
        // True only when WEBRTC is the single applicable provider and is not blocked. [WEBRTC]
        // with webRtcBlocked false gives true, the same list with true gives false, and WEBRTC
        // plus any other provider gives false. Only applyTabletLandscapeLayout uses it.
        val webRtcAppliesOnly = providers.size == 1 && providers[0] == Provider.WEBRTC && !webRtcBlocked

        // Drives both the type group and the join meeting group. One provider, no conference
        // running and no VMeeting give true; any running conference gives false.
        val actionTypesVisible = providersPresent && !isConferenceRunning && !isVMeeting

        // True only for the two tablet layouts taken in landscape orientation, where the control
        // group shares a row with another group. The control choice at the end uses it to keep the
        // control group beside the meeting running group.
        val setupUsingConstraints: Boolean
        // Phone: applyPhoneLayout. Tablet with isLandscapeLayout: applyStackedLayout in portrait
        // orientation, applyTabletLandscapeLayout in landscape. Tablet without it:
        // applyNarrowLayout in portrait, applyTabletPortraitLayout in landscape. The layout runs
        // before visibility is set and receives the flags it needs as parameters.
        if (!isTablet) {
            applyPhoneLayout()
            setupUsingConstraints = false
        } else if (isLandscapeLayout) {
            if (!parentView.context.isLandscape()) {
                applyStackedLayout()
                setupUsingConstraints = false
            } else {
                applyTabletLandscapeLayout(actionTypesVisible, webRtcAppliesOnly)
                setupUsingConstraints = true
            }
        } else {
            if (!parentView.context.isLandscape()) {
                applyNarrowLayout()
                setupUsingConstraints = false
            } else {
                applyTabletPortraitLayout(actionTypesVisible)
                setupUsingConstraints = true
            }
        }

        // The device info group is shown on every bind, whatever the providers.
        deviceInfoGroup.visibility = View.VISIBLE
        typeGroup.visibility = if (actionTypesVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        joinMeetingGroup.visibility = if (actionTypesVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Set before the control choice below, which reads this visibility back.
        meetingRunningGroup.visibility = if (isConferenceRunning && providersPresent) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // && binds tighter than ||. The control group shows when providers are present, action
        // types are visible or the layout is side by side, there is no running conference or it is
        // the user's own, and there is no VMeeting; it also shows when the meeting running group
        // shows in a side-by-side layout. Otherwise the standalone control shows. Example: the
        // user's own running conference with one provider on a landscape tablet gives
        // actionTypesVisible false but setupUsingConstraints true, so controlGroup shows; on a
        // phone the same device gives the standalone group.
        if (providersPresent && (actionTypesVisible || setupUsingConstraints) &&
            (!isConferenceRunning || isMyConference) && !isVMeeting ||
            meetingRunningGroup.visibility == View.VISIBLE && setupUsingConstraints) {
            // With setupUsingConstraints false (phone, narrow, stacked), the condition reduces to
            // actionTypesVisible. Control, join meeting and type therefore appear together or not
            // at all.
            controlStandaloneGroup.visibility = View.GONE
            controlGroup.visibility = View.VISIBLE
        } else {
            controlStandaloneGroup.visibility = View.VISIBLE
            controlGroup.visibility = View.GONE
        }
    }

    /**
     * Phone size Layout
     *
     * ┌────────────────────────┐
     * │     DeviceInfoGroup    │
     * └────────────────────────┘
     *
     * ┌────────────────────────┐
     * │       ControlGroup     │
     * └────────────────────────┘
     *
     * ┌────────────────────────┐
     * │      JoinMeetingGroup  │
     * └────────────────────────┘
     *
     * ┌────────────────────────┐
     * │         TypeGroup      │
     * └────────────────────────┘
     *
     * Or
     *
     * ┌────────────────────────┐
     * │     DeviceInfoGroup    │
     * └────────────────────────┘
     *
     * ┌────────────────────────┐
     * │   ControlStandaloneGroup │
     * └────────────────────────┘
     *
     * ┌────────────────────────┐
     * │     MeetingRunningGroup │
     * └────────────────────────┘
     */
    private fun applyPhoneLayout() {
        // phoneControlMarginTop is the gap under device info and deviceInfoMarginTop the gap above
        // it.
        val spacingTop = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.phoneControlMarginTop)
        val spacingLarge = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.deviceInfoMarginTop)
        val cs = ConstraintSet()
        // Cloning keeps the constraints of the container's other children; only the six groups are
        // rebuilt below.
        cs.clone(container)

        //clear
        partViews.forEach { cs.clearConstraints(it) }

        // The type group sizes to its content here, because this layout gives it only a top
        // constraint.
        typeGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT

        //horizontal
        partViews.forEach {
            cs.connect(it.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            cs.connect(it.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        }

        //vertical
        cs.connect(deviceInfoGroup.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, spacingLarge)

        // Two stacks start at the same offset under device info: control, join meeting and type;
        // then standalone control and meeting running. bindDevice never shows groups from both
        // stacks together, and GONE views still act as anchors, so the hidden stack takes no
        // space.
        cs.connect(controlGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, spacingTop)
        cs.connect(joinMeetingGroup.id, ConstraintSet.TOP, controlGroup.id, ConstraintSet.BOTTOM, partMargin)
        cs.connect(typeGroup.id, ConstraintSet.TOP, joinMeetingGroup.id, ConstraintSet.BOTTOM, partMargin)

        cs.connect(controlStandaloneGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, spacingTop)
        cs.connect(meetingRunningGroup.id, ConstraintSet.TOP, controlStandaloneGroup.id, ConstraintSet.BOTTOM, partMargin)

        cs.applyTo(container)
    }

    /**
     * Tablet layout with the control group and the join meeting group side by side below the
     * device info and the type group below them. The meeting running group is placed to the
     * right of the control group.
     */
    private fun applyTabletPortraitLayout(isActionSelectionVisible: Boolean) {
        // marginLarge (controlMarginTop) is the gap under device info; marginSmall
        // (controlMinWidth) serves only as the control group's minimum width.
        val marginLarge = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.controlMarginTop)
        val marginSmall = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.controlMinWidth)
        // Width 0 lets the control group stretch within its horizontal chain, bounded by
        // controlMinWidth and controlMaxWidth below. Join meeting and meeting running use 0 in
        // both directions, so they fill the space their constraints give them.
        controlGroup.layoutParams.width = 0
        controlStandaloneGroup.layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        meetingRunningGroup.layoutParams.height = 0
        meetingRunningGroup.layoutParams.width = 0
        joinMeetingGroup.layoutParams.height = 0
        joinMeetingGroup.layoutParams.width = 0
        typeGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT

        val cs = ConstraintSet()
        cs.clone(container)

        //clear
        partViews.forEach { cs.clearConstraints(it) }

        //anchor
        cs.connect(deviceInfoGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(deviceInfoGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(deviceInfoGroup.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

        //horizontal
        cs.connect(controlGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(controlGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginLarge)
        cs.constrainMinWidth(controlGroup.id, marginSmall)
        cs.constrainMaxWidth(controlGroup.id, parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.controlMaxWidth))

        // With action types visible, the control group chains with the join meeting group;
        // otherwise it chains with the meeting running group. In both cases the partner links its
        // start back to the control group's end, forming a two-view chain across the parent.
        if (isActionSelectionVisible) {
            cs.connect(controlGroup.id, ConstraintSet.END, joinMeetingGroup.id, ConstraintSet.START, partMargin)
        } else {
            cs.connect(controlGroup.id, ConstraintSet.END, meetingRunningGroup.id, ConstraintSet.START)
        }

        cs.connect(joinMeetingGroup.id, ConstraintSet.START, controlGroup.id, ConstraintSet.END)
        cs.connect(joinMeetingGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        // Top and bottom are tied to the control group and the height is 0, so join meeting takes
        // exactly the control group's height.
        cs.connect(joinMeetingGroup.id, ConstraintSet.TOP, controlGroup.id, ConstraintSet.TOP)
        cs.connect(joinMeetingGroup.id, ConstraintSet.BOTTOM, controlGroup.id, ConstraintSet.BOTTOM)

        cs.connect(typeGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(typeGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        // The type group hangs below actionSelectionTypeAnchor, a view outside partViews whose
        // constraints are not cleared here, and is capped at typeMaxHeight.
        cs.connect(typeGroup.id, ConstraintSet.TOP, ResourceIdsGroupH.actionSelectionTypeAnchor, ConstraintSet.BOTTOM, partMargin)
        cs.constrainMaxHeight(typeGroup.id,container.context.resources.getDimensionPixelSize(
            ResourceIdsGroupF.typeMaxHeight))

        cs.connect(controlStandaloneGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(controlStandaloneGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(controlStandaloneGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginLarge)

        // The meeting running group spans from below device info to the control group's bottom, so
        // with height 0 it matches the control group's row.
        cs.connect(meetingRunningGroup.id, ConstraintSet.START, controlGroup.id, ConstraintSet.END, partMargin)
        cs.connect(meetingRunningGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginLarge)
        cs.connect(meetingRunningGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(meetingRunningGroup.id, ConstraintSet.BOTTOM, controlGroup.id, ConstraintSet.BOTTOM)

        cs.applyTo(container)
    }

    /**
     * Tablet layout with all groups stacked vertically
     *
     * ┌──────────────────┐
     * │  DeviceInfo      │
     * │  Group           │
     * └──────────────────┘
     *
     * ┌──────────────────┐
     * │   ControlGroup   │
     * └──────────────────┘
     *
     * ┌──────────────────┐
     * │   JoinMeeting   │
     * │      Group       │
     * └──────────────────┘
     *
     * ┌──────────────────┐
     * │  Type Group      │
     * └──────────────────┘
     *
     * Or
     *
     * ┌────────────────────────┐
     * │     DeviceInfoGroup    │
     * └────────────────────────┘
     *
     * ┌────────────────────────┐
     * │   ControlStandaloneGroup │
     * └────────────────────────┘
     *
     * ┌────────────────────────┐
     * │     MeetingRunningGroup │
     * └────────────────────────┘
     */
    private fun applyNarrowLayout() {
        // controlMarginTop gives the gap under device info and deviceInfoMarginTop the gap above
        // it.
        val marginDefault = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.controlMarginTop)
        val marginSmall = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.deviceInfoMarginTop)
        // Layout params persist between calls, and the other tablet layouts set these heights to
        // 0; here they go back to wrap content. Width 0 with start and end on the parent makes
        // both control groups fill the width.
        controlGroup.layoutParams.width = 0
        controlStandaloneGroup.layoutParams.width = 0
        meetingRunningGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        joinMeetingGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        typeGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT

        val cs = ConstraintSet()
        cs.clone(container)

        //clear
        partViews.forEach { cs.clearConstraints(it) }

        //anchor
        cs.connect(deviceInfoGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(deviceInfoGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(deviceInfoGroup.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, marginSmall)

        cs.connect(controlGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(controlGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(controlGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginDefault)
        // Replaces the controlMaxWidth value the side-by-side layouts put on the control group
        // with 0 in this set.
        cs.constrainMaxWidth(controlGroup.id,0)

        // Same two stacks as the phone layout: control, join meeting and type; then standalone
        // control and meeting running, both starting marginDefault below device info.
        cs.connect(joinMeetingGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(joinMeetingGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(joinMeetingGroup.id, ConstraintSet.TOP, controlGroup.id, ConstraintSet.BOTTOM, partMargin)

        cs.connect(typeGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(typeGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(typeGroup.id, ConstraintSet.TOP, joinMeetingGroup.id, ConstraintSet.BOTTOM, partMargin)

        cs.connect(controlStandaloneGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(controlStandaloneGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(controlStandaloneGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginDefault)

        cs.connect(meetingRunningGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(meetingRunningGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(meetingRunningGroup.id, ConstraintSet.TOP, controlStandaloneGroup.id, ConstraintSet.BOTTOM, partMargin)

        cs.applyTo(container)
    }

    /**
     * Tablet layout with the control group below the device info and the type group to its right.
     * The join meeting group sits beside the control group if only WebRTC applies, else below it.
     */
    private fun applyTabletLandscapeLayout(
        isControlGroupVisible: Boolean,
        webRtcAppliesOnly: Boolean
    ) {
        val marginLarge = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.controlMarginTop)
        val marginSmall = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.controlMinWidth)

        // When WebRTC alone applies, join meeting sits beside the control group and takes its
        // height (0, with top and bottom tied to it). Otherwise it wraps its content at the bottom
        // of the left column.
        if (webRtcAppliesOnly) {
            joinMeetingGroup.layoutParams.height = 0
        } else {
            joinMeetingGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }
        controlStandaloneGroup.layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT

        // Height 0, with top below device info and bottom on the control group's bottom, so the
        // meeting running group matches the control group's row.
        meetingRunningGroup.layoutParams.height = 0

        // isControlGroupVisible receives actionTypesVisible. With it, height 0 lets the control
        // group stretch from below device info down to join meeting when join meeting sits
        // underneath. Without it, the control group wraps its content next to the meeting running
        // group.
        if(isControlGroupVisible) {
            controlGroup.layoutParams.height = 0
        } else {
            controlGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        }

        // Height 0, with top below device info and bottom on the parent, so the type group fills
        // the right column's full height.
        typeGroup.layoutParams.height = 0

        val cs = ConstraintSet()
        cs.clone(container)

        //clear
        partViews.forEach { cs.clearConstraints(it) }

        //anchor
        cs.connect(deviceInfoGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(deviceInfoGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(deviceInfoGroup.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

        cs.connect(controlGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginLarge)
        cs.connect(controlGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        // The bottom is tied to join meeting only when join meeting sits underneath. In the
        // WebRTC-only case the control group is instead capped at controlMaxWidth, leaving room
        // for join meeting beside it.
        if(isControlGroupVisible) {
            if (!webRtcAppliesOnly) {
                cs.connect(controlGroup.id, ConstraintSet.BOTTOM, joinMeetingGroup.id, ConstraintSet.TOP, partMargin)
            } else {
                cs.constrainMaxWidth(controlGroup.id,parentView.resources.getDimensionPixelSize(
                    ResourceIdsGroupF.controlMaxWidth))
            }
        }
        // The controlMinWidth minimum applies in every case.
        cs.constrainMinWidth(controlGroup.id,marginSmall)
        // The chain partner is the type group when action types show, otherwise the meeting
        // running group. Each links its start back to the control group's end with partMargin.
        if(isControlGroupVisible) {
            cs.connect(controlGroup.id, ConstraintSet.END, typeGroup.id, ConstraintSet.START)
        } else {
            cs.connect(controlGroup.id, ConstraintSet.END, meetingRunningGroup.id, ConstraintSet.START)
        }

        // Without action types the join meeting group gets no constraints here; bindDevice hides
        // it in that case.
        if(isControlGroupVisible) {
            if (webRtcAppliesOnly) {
                cs.connect(joinMeetingGroup.id, ConstraintSet.TOP, controlGroup.id, ConstraintSet.TOP)
                cs.connect(joinMeetingGroup.id, ConstraintSet.START, controlGroup.id, ConstraintSet.END, partMargin)
                cs.connect(joinMeetingGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                cs.connect(joinMeetingGroup.id, ConstraintSet.BOTTOM, controlGroup.id, ConstraintSet.BOTTOM)
            } else {
                // Left column under the control group: from the parent start to partMargin before
                // the type group, pinned to the parent bottom.
                cs.connect(joinMeetingGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                cs.connect(joinMeetingGroup.id, ConstraintSet.END, typeGroup.id, ConstraintSet.START, partMargin)
                cs.connect(joinMeetingGroup.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }
        }

        cs.connect(typeGroup.id, ConstraintSet.START, controlGroup.id, ConstraintSet.END, partMargin)
        cs.connect(typeGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginLarge)
        cs.connect(typeGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(typeGroup.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        cs.connect(controlStandaloneGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(controlStandaloneGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(controlStandaloneGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginLarge)

        cs.connect(meetingRunningGroup.id, ConstraintSet.START, controlGroup.id, ConstraintSet.END, partMargin)
        cs.connect(meetingRunningGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, marginLarge)
        cs.connect(meetingRunningGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(meetingRunningGroup.id, ConstraintSet.BOTTOM, controlGroup.id, ConstraintSet.BOTTOM)

        cs.applyTo(container)
    }

    /**
     * Tablet layout with the control group and the join meeting group side by side below the
     * device info and the type group filling the space below them. The standalone control group
     * and the meeting running group are stacked below the device info.
     */
    private fun applyStackedLayout() {
        // controlMarginTop is the single gap used under device info.
        val margin = parentView.resources.getDimensionPixelSize(ResourceIdsGroupF.controlMarginTop)
        // The control group wraps its height. Join meeting (height 0) stretches to the control
        // group's top and bottom, and the type group (height 0) fills from partMargin under the
        // control group down to the parent bottom.
        controlStandaloneGroup.layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        controlGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        joinMeetingGroup.layoutParams.height = 0
        meetingRunningGroup.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        typeGroup.layoutParams.height = 0

        val cs = ConstraintSet()
        cs.clone(container)

        //clear
        partViews.forEach { cs.clearConstraints(it) }

        //anchor
        cs.connect(deviceInfoGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(deviceInfoGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(deviceInfoGroup.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)

        cs.connect(controlGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(controlGroup.id, ConstraintSet.END, joinMeetingGroup.id, ConstraintSet.START)
        cs.connect(controlGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, margin)
        cs.constrainMaxWidth(
            controlGroup.id, parentView.resources.getDimensionPixelSize(
                ResourceIdsGroupF.controlMaxWidth
            )
        )
        // Replaces the controlMinWidth value the side-by-side layouts set with 0, leaving
        // controlMaxWidth as the only width limit on the control group here.
        cs.constrainMinWidth(controlGroup.id, 0)

        // Join meeting and control form a horizontal chain across the parent, with partMargin
        // between them.
        cs.connect(joinMeetingGroup.id, ConstraintSet.START, controlGroup.id, ConstraintSet.END, partMargin)
        cs.connect(joinMeetingGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(joinMeetingGroup.id, ConstraintSet.TOP, controlGroup.id, ConstraintSet.TOP)
        cs.connect(joinMeetingGroup.id, ConstraintSet.BOTTOM, controlGroup.id, ConstraintSet.BOTTOM)

        cs.connect(typeGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(typeGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(typeGroup.id, ConstraintSet.TOP, controlGroup.id, ConstraintSet.BOTTOM, partMargin)
        cs.connect(typeGroup.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

        // Standalone control and meeting running stack under device info, as in the phone layout.
        cs.connect(controlStandaloneGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(controlStandaloneGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(controlStandaloneGroup.id, ConstraintSet.TOP, deviceInfoGroup.id, ConstraintSet.BOTTOM, margin)

        cs.connect(meetingRunningGroup.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        cs.connect(meetingRunningGroup.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        cs.connect(meetingRunningGroup.id, ConstraintSet.TOP, controlStandaloneGroup.id, ConstraintSet.BOTTOM, partMargin)

        cs.applyTo(container)
    }
}
