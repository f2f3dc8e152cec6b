/*
 * Answers the same meeting and platform questions from a different set of device reports. Running
 * state and access come from a ConferenceStatus, and Zoom state from settings plus a local account
 * status. Each check falls back to false when its source is null, and this class always claims it
 * can decide whether a meeting is running.
 */
package com.mitevo.phoenix.commands

import android.content.Context
import com.mitevo.phoenix.devicediscovery.Device

open class ConferenceInfo152a(
        @Transient val device: Device,
        val zoomSettings: ZoomSettings?,
        val teamsEnabledStatus: TeamsEnabledStatus?,
        val webRtcStatus: Boolean?,
        val zoomLocalAccountStatus: LocalAccountStatus?,
        val conferenceStatus: ConferenceStatus?,
        val isLocalTeamsEnabled: Boolean?,
        val _shouldStartVMeeting: Boolean
) : ConferenceInfo() {

    override val canDecideIfMeetingIsRunning: Boolean
        get() = true

    override fun isConferenceRunning(context: Context): Boolean =
            conferenceStatus?.isConferenceRunning ?: false

    override fun isTeamsEnabled() =
            teamsEnabledStatus?.isTeamsEnabled ?: false

    override fun isTeamsLocalRoomEnabled() =
            isLocalTeamsEnabled ?: false

    override fun isWebRTCEnabled() = webRtcStatus ?: false

    override fun isZoomEnabled() = zoomSettings?.isMasterSwitchEnabled == true && zoomSettings.isVAppEnabled

    /**
     * A local Zoom room needs settings, a non-null account status, the local-account flag set and
     * the status CONNECTED. For example, settings present with a null account status returns false
     * from inside `let`.
     */
    override fun isZoomLocalRoomEnabled() =
            zoomSettings?.let {
                zoomLocalAccountStatus ?: return@let false

                it.isLocalAccountEnabled && zoomLocalAccountStatus == LocalAccountStatus.CONNECTED
            } ?: false

    /**
     * Access is delegated to the conference status; with no status, the conference is not treated
     * as this device's.
     */
    override fun isMyConference(context: Context): Boolean =
            conferenceStatus?.hasAccess() ?: false

    override val shouldStartVMeeting: Boolean
        get() = _shouldStartVMeeting
}
