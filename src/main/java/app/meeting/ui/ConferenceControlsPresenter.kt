/*
 * Decides which control fragments fill the two containers of a conference screen. It is fed by
 * (Boolean, Boolean, ControlSelection) triples through onChanged and by stream data through
 * onStreamData. The second flag chooses between the phone layout, which empties the top container,
 * and the full layout, which puts ConferenceTopControlsFragment on top; the selection then decides
 * what the lower container holds. A meeting window must have come in through onStreamData before a
 * CALL selection, or the lower controls are removed instead of showing the zoom window.
 */
package app.meeting.ui

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import app.resources.ResourceIdsGroupB

import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.fragments.BrowserControlFragment
import com.mitevo.phoenix.fragments.ZoomWindowFragment
import com.mitevo.phoenix.fragments.meeting.ConferenceTopControlsFragment
import com.mitevo.phoenix.fragments.meeting.PhoneConferenceControlFragment
import com.mitevo.phoenix.meeting.StreamData
import com.mitevo.phoenix.utils.replaceFragment
import com.mitevo.phoenix.viewmodels.ConferenceViewModel.ControlSelection
import com.mitevo.phoenix.views.meeting.StreamDataListener

class ConferenceControlsPresenter(
    private val device: Device,
    private val fragmentManager: FragmentManager,
    private val topControlsContainerId: Int,
    private val controlsContainerId: Int
) : Observer<Triple<Boolean, Boolean, ControlSelection>>, StreamDataListener {

    /**
     * Both fields are written only by onStreamData and read only for a CALL selection; each new
     * stream data replaces the previous one.
     */
    private var streamData: StreamData? = null
    private var meetingWindow: Window? = null

    private fun removeFragment(containerId: Int) {
        // An empty container is left alone; otherwise its fragment is removed with slide-in-right
        // and slide-out-left as both the normal and the back-stack pop animations.
        fragmentManager.findFragmentById(containerId)?.let { fragment ->
            val enter = ResourceIdsGroupB.slide_in_right
            val exit = ResourceIdsGroupB.slide_out_left
            fragmentManager
                .beginTransaction()
                .setCustomAnimations(enter, exit, enter, exit)
                .remove(fragment)
                .commit()
        }
    }

    override fun onStreamData(streamData: StreamData) {
        this.streamData = streamData
        this.meetingWindow = streamData.meetingWindow
    }

    fun handleControlState(value: Triple<Boolean, Boolean, ControlSelection>) {
        // Second flag false: the top container is always emptied, and the lower one is cleared for
        // NONE or given the phone control fragment for every other selection, CALL and CONTENT
        // included.
        if (!value.second) {
            removeFragment(topControlsContainerId)
            when (value.third) {
                ControlSelection.NONE -> removeFragment(controlsContainerId)
                else -> fragmentManager.replaceFragment(
                    controlsContainerId,
                    PhoneConferenceControlFragment(),
                    false
                )
            }
        } else {
            fragmentManager.replaceFragment(
                topControlsContainerId,
                ConferenceTopControlsFragment(),
                false
            )

            // Any selection other than NONE, CALL and CONTENT leaves the lower container as it
            // was.
            when (value.third) {
                ControlSelection.NONE -> removeFragment(controlsContainerId)
                ControlSelection.CALL -> {
                    // Without a meeting window there is no call to control; the controls go as with NONE.
                    val window = meetingWindow ?: return removeFragment(controlsContainerId)
                    fragmentManager.replaceFragment(
                        controlsContainerId,
                        ZoomWindowFragment.newInstance(streamData!!, window),
                        false
                    )
                }

                ControlSelection.CONTENT -> {
                    fragmentManager.replaceFragment(
                        controlsContainerId,
                        BrowserControlFragment.newEmbeddedInstance(device, false),
                        false
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Lets the presenter observe a LiveData of these triples, so each emitted value goes straight
     * through handleControlState.
     */
    override fun onChanged(value: Triple<Boolean, Boolean, ControlSelection>) {
        handleControlState(value)
    }

}
