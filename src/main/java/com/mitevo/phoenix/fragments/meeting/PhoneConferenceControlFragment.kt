/*
 * Shows phone-layout conference controls where the leave, copy-link and share-link buttons each
 * write an Action into the view model's requestedAction. The view model is fetched in onCreate,
 * before onViewCreated wires the views, so the lateinit field is already set when the listeners
 * and observers use it.
 */
package com.mitevo.phoenix.fragments.meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.resources.Layouts
import app.resources.ViewIds
import com.mitevo.phoenix.viewmodels.ConferenceViewModel

class PhoneConferenceControlFragment : Fragment() {
  private lateinit var conferenceViewModel: ConferenceViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The lookup is passed the activity rather than this fragment.
    conferenceViewModel = ConferenceViewModel.of(requireActivity())
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(Layouts.phone_conference_control, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val copyMeetingLink: View = view.findViewById(ViewIds.phone_conference_copy_meeting_link)
    val shareMeetingLink: View = view.findViewById(ViewIds.phone_conference_share_meeting_link)

    // Any inviteAvailable emission, null included, reveals both link buttons, and nothing here
    // hides them again.
    conferenceViewModel.inviteAvailable.observe(viewLifecycleOwner) { _ ->
      copyMeetingLink.visibility = View.VISIBLE
      shareMeetingLink.visibility = View.VISIBLE
    }

    view.findViewById<View>(ViewIds.phone_conference_leave)
      .setOnClickListener {
        conferenceViewModel.requestedAction.value = ConferenceViewModel.Action.LEAVE
      }

    copyMeetingLink.setOnClickListener {
      conferenceViewModel.requestedAction.value =ConferenceViewModel.Action.COPY_MEETING
    }

    shareMeetingLink.setOnClickListener {
      conferenceViewModel.requestedAction.value = ConferenceViewModel.Action.SHARE_MEETING
    }
  }
}
