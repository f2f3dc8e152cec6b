package com.mitevo.phoenix.fragments.meeting

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.resources.Drawables
import app.resources.Layouts
import app.resources.ViewIds
import com.mitevo.phoenix.utils.combineWith
import com.mitevo.phoenix.utils.setIfChanged
import com.mitevo.phoenix.viewmodels.ConferenceViewModel

/**
 *   root/ control layout containing call, content, leave and close buttons for the top level of the active conference view
 */

class ConferenceTopControlsFragment : Fragment() {
  private lateinit var buttonContainer: View
  private lateinit var control: View
  private lateinit var browser: View
  private lateinit var close: View
  private lateinit var leave: View
  private lateinit var invite: Button
  private lateinit var keyboardButton: View
  private lateinit var castAndShareButton: Button

  lateinit var conferenceViewModel: ConferenceViewModel

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(
    Layouts.conference_top_controls,
    container,
    false
  )

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Scoped to the activity, so this is the same ConferenceViewModel instance the other fragments
    // of this activity get, and actions written here reach their observers.
    val viewModel: ConferenceViewModel =
      ConferenceViewModel.of(requireActivity())

    // Combines the meeting state with the selected control.
    val routerStateAwareness = viewModel.stateTransition.combineWith(viewModel.controlSelection)
    conferenceViewModel = viewModel

    buttonContainer = view.findViewById(ViewIds.conference_top_controls_button_container)
    control = view.findViewById(ViewIds.conference_top_controls_control)
    browser = view.findViewById(ViewIds.conference_top_controls_content)
    close = view.findViewById(ViewIds.conference_top_controls_close)
    leave = view.findViewById(ViewIds.conference_top_controls_leave)
    invite = view.findViewById(ViewIds.conference_top_controls_invite)
    keyboardButton = view.findViewById(ViewIds.conference_top_controls_keyboard)
    castAndShareButton = view.findViewById(ViewIds.conference_top_controls_vcast)

    invite.setOnClickListener {
      showInvitePopup()
    }

    keyboardButton.setOnClickListener {
      // A null value counts as false, so the first tap sets keyboardVisible to true.
      val isVisible = conferenceViewModel.keyboardVisible.value
      if(isVisible == true) {
        conferenceViewModel.keyboardVisible.value = false
      } else {
        conferenceViewModel.keyboardVisible.value = true
      }
    }

    close.setOnClickListener {
      conferenceViewModel.requestedAction.value = ConferenceViewModel.Action.CLOSE
    }

    leave.setOnClickListener {
      conferenceViewModel.requestedAction.value = ConferenceViewModel.Action.LEAVE
    }

    control.setOnClickListener {
      conferenceViewModel.controlSelection.setIfChanged(ConferenceViewModel.ControlSelection.CALL)
    }

    browser.setOnClickListener {
      conferenceViewModel.controlSelection.setIfChanged(ConferenceViewModel.ControlSelection.CONTENT)
    }

    castAndShareButton.setOnClickListener {
      conferenceViewModel.sharingStatus.setIfChanged(true)
    }

    routerStateAwareness.observe(viewLifecycleOwner) { pair ->
      val router = pair.first
      val controlSelection = pair.second

      val sourceState = router.state

      // false for the connected, connecting and disconnected states, true otherwise
      val connected = when(sourceState) {
        ConferenceViewModel.State.CONNECTED,
        ConferenceViewModel.State.CONNECTING,
        ConferenceViewModel.State.DISCONNECTED -> false
        else -> true
      }
      // reacting to button selection state when changed
      when (controlSelection) {
        // Activating the call controls of the UI, deactivating content controls.
        ConferenceViewModel.ControlSelection.CALL -> {
          control.isActivated = true
          browser.isActivated = false
          close.visibility = View.GONE
          leave.visibility = View.GONE
          // Invite shows only once inviteAvailable holds a value. The inviteAvailable observer below
          // covers a value that arrives later, but it only ever shows the button.
          invite.visibility =
            if (conferenceViewModel.inviteAvailable.value != null) View.VISIBLE else View.GONE
        }

        // Activating the content controls of the UI, deactivating the inactive call controls.
        ConferenceViewModel.ControlSelection.CONTENT -> {
          control.isActivated = false
          browser.isActivated = true
          // Close and leave are mutually exclusive: exactly one of them is visible in CONTENT
          // mode.
          close.visibility = if (connected) View.GONE else View.VISIBLE
          leave.visibility = if (connected) View.VISIBLE else View.GONE
          invite.visibility = View.GONE
        }

        else -> {}
      }

      // Updating the visibility of the control buttons.
      buttonContainer.visibility = if (connected) View.VISIBLE else View.INVISIBLE
    }

    // Runs on every inviteAvailable emission, including null. It only reveals invite when CALL is
    // selected; hiding it again is left to the combined observer.
    conferenceViewModel.inviteAvailable.observe(viewLifecycleOwner) {
      if(conferenceViewModel.controlSelection.value == ConferenceViewModel.ControlSelection.CALL) {
        invite.visibility = View.VISIBLE
      }
    }

    // Null hides the keyboard button; true or false show it, with isActivated reflecting the
    // value.
    conferenceViewModel.textInputActive.observe(viewLifecycleOwner){ status ->
      if (status == null) {
        keyboardButton.visibility = View.GONE
      } else {
        if (status == true) {
          keyboardButton.visibility = View.VISIBLE
          keyboardButton.isActivated = true
        } else if (status == false) {
          keyboardButton.visibility = View.VISIBLE
          keyboardButton.isActivated = false
        }
      }
    }
  }

  private fun showInvitePopup() {
    // Blocks a second popup from being opened on top of the one shown here until it is dismissed.
    invite.isClickable = false
    invite.setCompoundDrawablesRelativeWithIntrinsicBounds(
      Drawables.invite_icon,
      0,
      Drawables.popup_open_indicator,
      0
    )
    val context = invite.context
    val popupWindow = PopupWindow(context).apply {
      // A background drawable lets outside touches dismiss the popup. It is transparent so only
      // the inflated layout is drawn.
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      isOutsideTouchable = true
    }

    val contentView = LayoutInflater.from(this.context)
      .inflate(Layouts.invite_popup, null)

    // Set click listeners for popup items
    contentView.findViewById<View>(ViewIds.invite_popup_copy).setOnClickListener {
      conferenceViewModel.requestedAction.value =
        ConferenceViewModel.Action.COPY_MEETING
      popupWindow.dismiss()
    }

    contentView.findViewById<View>(ViewIds.invite_popup_share).setOnClickListener {
      conferenceViewModel.requestedAction.value =
        ConferenceViewModel.Action.SHARE_MEETING
      popupWindow.dismiss()
    }

    popupWindow.contentView = contentView
    popupWindow.setOnDismissListener {
      invite.setCompoundDrawablesRelativeWithIntrinsicBounds(
        Drawables.invite_icon,
        0,
        Drawables.popup_closed_indicator,
        0
      )
      // Re-enabled on a later message-loop turn, so the outside touch on invite that dismissed the
      // popup is not also taken as a click that reopens it.
      invite.post {
        invite.isClickable = true
      }
    }

    popupWindow.showAsDropDown(invite)
  }
}
