/*
 * Shows the signed-in account and upcoming meetings of one meeting provider for the selected
 * device, plus a provider-specific authorization view. onViewCreated observes the device LiveData
 * combined with the type view model's selecting flag and selected type. Each emission binds the
 * fragment to a provider, reads its OAuth credentials, fills the logout and meeting views, and
 * swaps the matching DeviceAuthCallback view into the container. Meeting clicks go to
 * LaunchViewModel with a launch type chosen by provider and conference info class. The meeting
 * view's refresh runs only between onResume and onPause, and the meeting cache view model is
 * shared at activity scope.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIdsGroupF
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import com.mitevo.phoenix.commands.ConferenceInfo142e
import com.mitevo.phoenix.commands.ConferenceInfo152a
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.utils.ViewUtils
import com.mitevo.phoenix.utils.combineWith
import com.mitevo.phoenix.utils.viewModelForFragment
import com.mitevo.phoenix.viewmodels.LaunchType
import com.mitevo.phoenix.viewmodels.LaunchViewModel
import com.mitevo.phoenix.viewmodels.MeetingCacheViewModel
import com.mitevo.phoenix.viewmodels.TypeViewModel
import com.mitevo.phoenix.views.actionselection.ProviderLogoutView
import com.mitevo.phoenix.views.actionselection.ProviderMeetingView
import meeting.DeviceAuthCallback
import meeting.LegacyZoomMeetingView
import meeting.TeamsMeetingView
import meeting.ZoomMeetingView

@SuppressLint("ViewConstructor")
class ProviderDetailFragment : PartFragment() {

    private lateinit var typeViewModel: TypeViewModel
    private lateinit var providerViewModel: MeetingCacheViewModel
    private lateinit var launchConferenceViewModel: LaunchViewModel

    /**
     * Set from the first selected type that has a provider and never changed afterwards; the
     * meeting listener and destroyCredentials both read it.
     */
    private var provider: Provider? = null
    /**
     * The view last put into the container, kept so that later emissions can reuse it instead of
     * building a new one.
     */
    private var currentView: DeviceAuthCallback? = null

    private lateinit var container: ViewGroup

    private lateinit var logoutView: ProviderLogoutView
    private lateinit var meetingsView: ProviderMeetingView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            ResourceIdsGroupJ.providerDetail,
            container,
            false
        )
    }

    override fun onPause() {
        // Stops periodic refreshing while the fragment is not visible; onResume starts it again
        // with an immediate refresh.
        meetingsView.cancelRefresh()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        meetingsView.refreshNow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity through the factory below, so the meeting cache outlives this
        // fragment; expired entries are pruned each time the fragment is created.
        providerViewModel = activityViewModels<MeetingCacheViewModel> { ViewModelFactory(requireActivity()) }.value
            .apply { clearExpired() }

        launchConferenceViewModel = ViewModelProvider(requireActivity()).get(LaunchViewModel::class.java)
    }

    private fun showProviderView(
        device: Device,
        credentials: OAuthCredentials,
        useTopDown: Boolean,
        viewClass: Class<*>,
        viewFactory: () -> DeviceAuthCallback
    ) {
        var providerView = currentView

        // A new view is built when none exists, when its class differs from the one wanted, or
        // when it is no longer a child of the current container, such as after the fragment view
        // is recreated; the parent is compared by identity.
        if (providerView == null || providerView.javaClass != viewClass || (providerView as View).parent !== container) {
            container.removeAllViews()
            providerView = viewFactory()
            container.addView(providerView as View)
        }
        currentView = providerView

        // Credentials and the top-down flag are pushed on every call, including when the existing
        // view is reused.
        providerView.onDeviceCredentials(device, credentials)
        providerView.setUseTopDown(useTopDown)
    }

    private fun updateButtonViews(
        device: Device,
        useTopDown: Boolean,
        provider: Provider,
        credentials: OAuthCredentials
    ) {
        // Zoom uses the legacy view for ConferenceInfo142e and the new view for
        // ConferenceInfo152a; Teams has a view only for ConferenceInfo152a. Every other
        // combination leaves the container empty.
        when (provider) {
            Provider.ZOOM -> {
                when (device.conferenceInfo) {
                    is ConferenceInfo142e -> showProviderView(
                        device,
                        credentials,
                        useTopDown,
                        LegacyZoomMeetingView::class.java
                    ) { LegacyZoomMeetingView(requireContext()) }

                    is ConferenceInfo152a -> showProviderView(
                        device,
                        credentials,
                        useTopDown,
                        ZoomMeetingView::class.java
                    ) { ZoomMeetingView(requireContext()) }

                    else -> container.removeAllViews()
                }
            }
            Provider.TEAMS -> {
                if (device.conferenceInfo is ConferenceInfo152a) {
                    showProviderView(
                        device,
                        credentials,
                        useTopDown,
                        TeamsMeetingView::class.java
                    ) { TeamsMeetingView(requireContext()) }
                } else {
                    container.removeAllViews()
                }
            }
            else -> container.removeAllViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewUtils.setRoundedCornersForDirection(
            view,
            ViewUtils.Direction.RIGHT,
            resources.getDimensionPixelSize(ResourceIdsGroupF.cornerRadius)
        )

        // The container is looked up again for each new fragment view, which is why
        // showProviderView checks the current view's parent.
        container = view.findViewById(ResourceIdsGroupH.providerDetailContainer)

        logoutView = view.findViewById(ResourceIdsGroupH.providerDetailLogout)

        meetingsView = view.findViewById(ResourceIdsGroupH.providerDetailMeetings)

        typeViewModel = viewModelForFragment(this, TypeViewModel::class.java)

        val launcherLiveData = deviceWrapper

        // Each value destructures into the device wrapper value, the selecting flag (used as
        // useTopDown) and the selected type, in argument order.
        launcherLiveData.combineWith(
            typeViewModel.selecting,
            typeViewModel.selectedType
        ).observe(viewLifecycleOwner) { (launcher, useTopDown, instance) ->

            device = launcher.device

            // Emissions with no selected type, or a type without a provider, leave the views
            // unchanged.
            val provider = instance?.provider ?: return@observe

            // Stay with the provider this fragment was first bound to
            if (this.provider != null && this.provider != provider) return@observe

            this.provider = provider

            // Missing credentials, or credentials whose auth is null, stop here, so the views keep
            // whatever they showed before.
            val credentials =
                OAuthCredentials.get(requireContext(), provider.oAuthFlavor)?.takeIf { it.auth != null } ?: return@observe

            // The takeIf above ensures auth is non-null at this point.
            logoutView.setName(credentials.auth!!.name)
            // Logging out only posts the current type to pending; whatever observes pending
            // handles the rest.
            logoutView.logoutListener = Runnable { typeViewModel.pending.postValue(instance) }

            meetingsView.loadMeetings(credentials, provider)

            updateButtonViews(launcher.device, useTopDown, provider, credentials)
        }

        // With device ConferenceInfo142e, Zoom launches LEGACY_ZOOM_MEETING and Teams launches
        // LEGACY_TEAMS_MEETING; with ConferenceInfo152a they launch ZOOM_MEETING and
        // TEAMS_MEETING. A null device, another conference info or no provider launches nothing.
        meetingsView.meetingListener = { meeting ->
            when (provider) {
                Provider.ZOOM -> {
                    when (device?.conferenceInfo) {
                        is ConferenceInfo142e -> launchConferenceViewModel.launch(LaunchType.LEGACY_ZOOM_MEETING, meeting)
                        is ConferenceInfo152a -> launchConferenceViewModel.launch(LaunchType.ZOOM_MEETING, meeting)
                    }
                }
                Provider.TEAMS -> {
                    when (device?.conferenceInfo) {
                        is ConferenceInfo142e -> launchConferenceViewModel.launch(LaunchType.LEGACY_TEAMS_MEETING, meeting)
                        is ConferenceInfo152a -> launchConferenceViewModel.launch(LaunchType.TEAMS_MEETING, meeting)
                    }
                }
                else -> {}
            }
        }

        // Only the tokens are cleared, and the rest of auth (cookies, user) is kept. The block
        // returns false when there is no auth to change.
        meetingsView.destroyCredentials = {
            provider?.let { p ->
                val updated = OAuthCredentials.update(meetingsView.context, p.oAuthFlavor) { credentials ->
                    credentials.auth?.let { auth ->
                        credentials.auth = auth.copy(access_token = null, refresh_token = null)
                        true
                    } ?: false
                }

                // The result of the update is passed on for the currently selected type; nothing
                // happens when no type is selected.
                typeViewModel.selectedType.value?.let {
                    typeViewModel.updateData(
                        it,
                        updated
                    )
                }
            }
        }
    }

    /**
     * Passes null default arguments, so the SavedStateHandle starts out empty.
     */
    private class ViewModelFactory(activity: FragmentActivity) : AbstractSavedStateViewModelFactory(
        activity,
        null
    ) {
        /**
         * Ignores the key, class and handle and returns a new MeetingCacheViewModel every time, so
         * the cast holds only when it is asked for that class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            MeetingCacheViewModel() as T
    }
}
