/*
 * Turns a chosen launch type, or a pasted meeting link, into a MeetingConfiguration and starts the
 * meeting activity from the hosting fragment. launch shapes the payload each launch type expects:
 * ZoomCredentials for most legacy Zoom types, a Meeting or URL string for the newer ones, or null
 * for local and reconnect starts. launchFromUrl sorts links by two regular expressions and lets
 * the device's conference info pick between legacy and newer types. When a provider is disabled or
 * the link is unknown, it falls back to WebRTC or shows an error dialog.
 */
package app.meeting.ui

import androidx.fragment.app.Fragment

import app.resources.resources.StringIds

import com.mitevo.phoenix.activities.ZoomConfigListener
import com.mitevo.phoenix.commands.ConferenceInfo142e
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.dialogs.DialogFactory
import com.mitevo.phoenix.fragments.ZoomConfigFragment
import com.mitevo.phoenix.meeting.MeetingConfiguration
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.WebRtcData
import com.mitevo.phoenix.meeting.provider.model.Meeting
import com.mitevo.phoenix.meeting.provider.model.MeetingImpl
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.meeting.provider.model.impl.ZoomMeeting
import com.mitevo.phoenix.meeting.provider.model.impl.ZoomUser
import com.mitevo.phoenix.meeting.zoom.ZoomCredentials
import com.mitevo.phoenix.utils.MeetingUrlUtils
import com.mitevo.phoenix.viewmodels.LaunchType

import logging.Logger

import java.io.Serializable

class MeetingLauncher(private val fragment: Fragment) {

    fun launch(launchType: LaunchType, data: Any?, device: Device, pin: String?) {
        Logger.info("Starting: %s %s %s", launchType, data, pin)
        when (launchType) {
            LaunchType.LEGACY_ZOOM_LOCAL -> startMeeting(device, launchType, null)
            LaunchType.LEGACY_ZOOM_MY_MEETING -> {
                // apply runs even with no signed-in user; the ZoomUser check then skips the start,
                // so nothing happens without a Zoom sign-in. The personal meeting URL is
                // normalized and paired with the given pin and the user's name.
                OAuthCredentials.get(fragment.requireContext(), Provider.ZOOM.oAuthFlavor)?.auth?.user.apply {
                    if (this is ZoomUser) {
                        startMeeting(
                            device,
                            launchType,
                            ZoomCredentials(
                                MeetingUrlUtils.normalize(personal_meeting_url),
                                pin,
                                name
                            )
                        )
                    }
                }
            }
            // Needs both a signed-in ZoomUser and data that is a ZoomMeeting; if either is
            // missing, the launch silently does nothing.
            LaunchType.LEGACY_ZOOM_MEETING -> {
                (OAuthCredentials.get(fragment.requireContext(), Provider.ZOOM.oAuthFlavor)?.auth?.user
                        as? ZoomUser)?.let { currentUser ->

                    (data as? ZoomMeeting)?.let { zoomMeeting ->
                        ZoomCredentials(
                            MeetingUrlUtils.normalize(zoomMeeting.meetingUrl),
                            pin,
                            currentUser.name
                        ).apply {
                            // The signed-in user is the meeting's host
                            if (zoomMeeting.host_id == currentUser.id) {
                                isHost = true
                            }
                        }.let { zoomCredentials ->
                            startMeeting(
                                device,
                                launchType,
                                zoomCredentials
                            )
                        }
                    }
                }
            }

            LaunchType.LEGACY_ZOOM_JOIN -> {
                // The meeting starts only once the config dialog reports credentials, whatever the
                // validated flag says.
                ZoomConfigFragment.showZoomConfig(
                    fragment.childFragmentManager,
                    true,
                    object : ZoomConfigListener {
                        override fun onZoomCredentialsSet(credentials: ZoomCredentials, validated: Boolean) {
                            startMeeting(device, launchType, credentials)
                        }
                    })
            }

            // Zoom ------------
            LaunchType.ZOOM_LOCAL -> startMeeting(device, launchType, null)
            // Unlike the legacy branch, the personal meeting URL is passed as is, without
            // normalizing and without pin or name.
            LaunchType.ZOOM_MY_MEETING -> {
                (OAuthCredentials.get(fragment.requireContext(), Provider.ZOOM.oAuthFlavor)?.auth?.user
                        as? ZoomUser)?.let { user ->
                            startMeeting(device, launchType, user.personal_meeting_url)
                        }
            }
            // data must be a Meeting here; the cast throws ClassCastException for anything else.
            LaunchType.ZOOM_MEETING -> startMeeting(device, launchType, data as Meeting)

            // Teams -----------
            LaunchType.TEAMS_LOCAL -> startMeeting(device, launchType, null)
            LaunchType.TEAMS_MY_MEETING -> {
                // No link comes with this type, so a fixed address string is sent as the meeting
                // data.
                startMeeting(device, launchType, "https://teams.microsoft.com")
            }
            LaunchType.TEAMS_MEETING -> startMeeting(device, launchType, data as Meeting)
            // data must be WebRtcData; only its service URL reaches the configuration.
            LaunchType.WEB_RTC -> startMeeting(
                device,
                launchType,
                (data as WebRtcData).serviceUrl
            )

            LaunchType.JOIN_AUTO -> launchFromUrl(device, data as String)

            LaunchType.LEGACY_TEAMS_MEETING -> startMeeting(device, launchType, data as Meeting)

            LaunchType.RECONNECT -> startMeeting(device, launchType, null)

            else -> {}
        }
    }

    private fun launchFromUrl(device: Device, link: String) {

        // Without conference info on the device, the link is dropped with no feedback. The Teams
        // pattern is tested first, so a link matching both patterns goes the Teams way.
        device.conferenceInfo?.let { conferenceInfo ->
            when {
                teamsMeetingPattern.matches(link) -> {
                    if (conferenceInfo.isTeamsEnabled()) {
                        // A ConferenceInfo142e selects the legacy launch type; any other
                        // conference info uses the newer one, with the link wrapped in a
                        // MeetingImpl.
                        if (conferenceInfo is ConferenceInfo142e) {
                            startMeeting(
                                device,
                                LaunchType.LEGACY_TEAMS_MEETING,
                                MeetingImpl(Provider.TEAMS, link)
                            )
                        } else {
                            startMeeting(
                                device,
                                LaunchType.TEAMS_MEETING,
                                MeetingImpl(Provider.TEAMS, link)
                            )
                        }
                    } else {
                        launchOrShowDialog(device, link, StringIds.error_teams_disabled)
                    }
                }

                zoomMeetingPattern.matches(link) -> {
                    if (conferenceInfo.isZoomEnabled()) {
                        if (conferenceInfo is ConferenceInfo142e) {

                            // Unlike LEGACY_ZOOM_MEETING in launch, a signed-in user is optional
                            // here. Without one, the credentials carry a null name; no pin is
                            // passed and no host flag is set.
                            val currentUser = OAuthCredentials.get(fragment.requireContext(), Provider.ZOOM.oAuthFlavor)?.auth?.user as? ZoomUser
                            val zoomCredentials =
                                ZoomCredentials(MeetingUrlUtils.normalize(link), null, currentUser?.name)

                            startMeeting(device, LaunchType.LEGACY_ZOOM_MEETING, zoomCredentials)
                        }else {
                            startMeeting(
                                device,
                                LaunchType.ZOOM_MEETING,
                                MeetingImpl(Provider.ZOOM, link)
                            )
                        }
                    } else {
                        launchOrShowDialog(device, link, StringIds.error_zoom_disabled)
                    }
                }

                else -> {
                    // Example: a link containing zoom and a later dot but only eight digits in a
                    // row fails the Zoom pattern and lands here as an invalid link.
                    launchOrShowDialog(device, link, StringIds.error_invalid_link)
                }
            }
        }
    }

    /**
     * Wraps device, launch type and payload in a MeetingConfiguration for the intent built by the
     * same-named launcher in the meeting package; the payload must be Serializable.
     */
    private fun startMeeting(
        device: Device,
        launchType: LaunchType,
        data: Serializable?
    ) {
        fragment.startActivity(
            com.mitevo.phoenix.meeting.MeetingLauncher.createIntent(
                fragment.requireContext(), MeetingConfiguration(
                    device,
                    launchType,
                    data
                )
            )
        )
    }

    private fun launchOrShowDialog(device: Device, link: String, messageId: Int) {
        // WebRTC takes precedence over the error: if it is enabled, the raw, unnormalized link
        // starts as a WEB_RTC meeting and messageId is never shown.
        if (device.conferenceInfo?.isWebRTCEnabled() == true) {
            startMeeting(device, LaunchType.WEB_RTC, link)
        } else {
            DialogFactory.showMessageDialog(
                fragment.childFragmentManager,
                fragment.resources, messageId
            )
        }
    }

    companion object {
        /**
         * matches needs the whole string to match, so the leading and trailing .* turn both
         * patterns into contains-checks. Zoom needs zoom, then a dot after it, then at least nine
         * consecutive digits; a 12-digit run also matches, because the .* before the digits
         * absorbs the extra one. Teams needs teams followed later by a dot.
         */
        private val zoomMeetingPattern = ".*zoom.*\\..*[0-9]{9,11}.*".toRegex()
        private val teamsMeetingPattern = ".*teams.*\\..*".toRegex()
    }
}
