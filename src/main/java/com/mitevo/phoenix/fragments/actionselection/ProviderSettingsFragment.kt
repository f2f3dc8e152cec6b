/*
 * Shows the account settings for the provider of the currently selected meeting type. It observes
 * the TypeViewModel: when the selected type has a provider with stored OAuth auth, it sets the
 * title, wires the logout view and shows the user's name. It then shows or hides the email and
 * personal meeting room rows depending on the user's subclass. A second observer hides the title
 * while a selection is in progress. All views are looked up before the observers are registered,
 * so callbacks can use them.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import resources.Dimens
import resources.Ids
import resources.Layouts
import com.mitevo.phoenix.meeting.provider.model.User
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.meeting.provider.model.impl.TeamsUser
import com.mitevo.phoenix.meeting.provider.model.impl.ZoomUser
import com.mitevo.phoenix.utils.MeetingUrlUtils
import com.mitevo.phoenix.utils.ViewUtils
import com.mitevo.phoenix.utils.viewModelForFragment
import com.mitevo.phoenix.viewmodels.TypeViewModel
import com.mitevo.phoenix.views.actionselection.ProviderLogoutView

@SuppressLint("ViewConstructor")
class ProviderSettingsFragment : Fragment() {

    // Layout
    private lateinit var titleView: TextView
    private lateinit var logoutView: ProviderLogoutView
    private lateinit var emailViewTitle: View
    private lateinit var emailView: TextView
    private lateinit var personalMeetingRoomIdTitle: View
    private lateinit var personalMeetingRoomId: TextView

    // ViewModel
    private lateinit var typeViewModel: TypeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(Layouts.provider_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ViewUtils.setRoundedCornersForDirection(
            view,
            ViewUtils.Direction.RIGHT,
            resources.getDimensionPixelSize(Dimens.corner_radius)
        )
        titleView = view.findViewById(Ids.provider_settings_title)
        logoutView = view.findViewById(Ids.provider_settings_logout)

        emailViewTitle = view.findViewById(Ids.provider_settings_email_title)
        emailView = view.findViewById(Ids.provider_settings_email)
        personalMeetingRoomIdTitle = view.findViewById(Ids.personal_meeting_room_id_title)
        personalMeetingRoomId = view.findViewById(Ids.personal_meeting_room_id)

        typeViewModel = viewModelForFragment(this, TypeViewModel::class.java)

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed; a
        // null type or provider returns early and leaves the views as they were.
        typeViewModel.selectedType.observe(viewLifecycleOwner) { type ->
            type ?: return@observe

            val provider = type.provider ?: return@observe

            // With no stored credentials or no auth for this flavor, nothing is updated, so any
            // earlier title and fields stay on screen.
            OAuthCredentials.get(requireContext(), provider.oAuthFlavor)?.auth?.let { auth ->
                titleView.setText(provider.providerUI.setupTitle)
                // Logout is not performed here; the type is posted to the pending LiveData, and
                // postValue allows this from any thread.
                logoutView.logoutListener = Runnable {
                    typeViewModel.pending.postValue(type)
                }
                auth.user?.let { user ->
                    logoutView.setName(user.name)
                    // A null user leaves the name and rows untouched; Zoom users get the detail
                    // rows and every other user type has them hidden.
                    when (user) {
                        is ZoomUser -> showZoomFields(user)
                        is TeamsUser -> hideTeamsFields(user)
                        else -> hideUserFields(user)
                    }
                }
            }
        }
        // The title is GONE while selecting is true and VISIBLE otherwise.
        typeViewModel.selecting.observe(viewLifecycleOwner) { selecting ->
            titleView.visibility = if (selecting) View.GONE else View.VISIBLE
        }
    }

    private fun showZoomFields(user: ZoomUser) {
        emailView.text = user.email

        val meetingUrl = user.personal_meeting_url
        // If no meeting ID can be extracted, the raw personal meeting URL is shown instead of a
        // formatted ID.
        val roomId = MeetingUrlUtils.extractMeetingId(meetingUrl)
        if (roomId != null) {
            personalMeetingRoomId.text = MeetingUrlUtils.formatMeetingId(roomId)
        } else {
            personalMeetingRoomId.text = user.personal_meeting_url
        }
        // The rows are made visible after their text is set, which undoes a hide from an earlier
        // Teams or plain user.
        listOf(
            emailView,
            emailViewTitle,
            personalMeetingRoomId,
            personalMeetingRoomIdTitle
        ).forEach {
            it.visibility = View.VISIBLE
        }
    }

    private fun hideTeamsFields(user: TeamsUser) {
        // we don't show anything for Teams
        listOf(
            emailView,
            emailViewTitle,
            personalMeetingRoomId,
            personalMeetingRoomIdTitle
        ).forEach {
            // All four rows are set to GONE so details from a previously shown Zoom user do not
            // remain.
            it.visibility = View.GONE
        }
    }

    private fun hideUserFields(user: User) {
        // we don't show anything for a plain User
        listOf(
            emailView,
            emailViewTitle,
            personalMeetingRoomId,
            personalMeetingRoomIdTitle
        ).forEach {
            // As for Teams, all four rows are hidden so nothing from an earlier user stays
            // visible.
            it.visibility = View.GONE
        }
    }

}
