/*
 * Derives meeting and platform flags for a device from optional Zoom, Teams, WebRTC and window
 * reports, and a null report makes its checks return false rather than fail. Whether a meeting is
 * running can be judged only when a window list is present. A meeting counts as running if any one
 * source says so: the Zoom state, the Teams meeting type or a web-conference window.
 */
package com.mitevo.phoenix.commands

import android.content.Context
import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.devicediscovery.Device

data class ConferenceInfo142e(
    @Transient val device: Device,
    val zoomStatus: ZoomStatus?,
    val teamsEnabledStatus: TeamsEnabledStatus?,
    val webRtcStatus: Boolean?,
    val windows: List<Window>?,
    val _shouldStartVMeeting: Boolean
) : ConferenceInfo() {

    override val canDecideIfMeetingIsRunning: Boolean
        get() = windows != null

    override val shouldStartVMeeting: Boolean
        get() = _shouldStartVMeeting

    /**
     * Always claims the conference as this device's own and ignores the context.
     */
    override fun isMyConference(context: Context) = true

    override fun isConferenceRunning(context: Context): Boolean
            = (zoomStatus?.status in listOf(
                    ZoomStatus.STATUS.AUDIO_CONNECTING,
                    ZoomStatus.STATUS.JOINED,
                    ZoomStatus.STATUS.JOINING,
                    ZoomStatus.STATUS.WAITING_ROOM
                )
                    || teamsEnabledStatus?.meetingType in listOf(
                TeamsEnabledStatus.MEETING_TYPE.MEETING_ACCESS,
                TeamsEnabledStatus.MEETING_TYPE.MEETING_NO_ACCESS
            )
                    || windows?.any { it.windowType == Window.TYPE.WEBCONFERENCE } ?: false)

    override fun isTeamsEnabled() =
        this.teamsEnabledStatus?.isTeamsEnabled ?: false

    override fun isTeamsLocalRoomEnabled() = false

    override fun isWebRTCEnabled() = webRtcStatus ?: false

    /**
     * Zoom counts as enabled only when both the enabled flag and the app flag are set. A null
     * status fails the `== true` check, and the smart cast then allows reading `isVAppEnabled`
     * without a safe call.
     */
    override fun isZoomEnabled() =
        this.zoomStatus?.isEnabled == true && zoomStatus.isVAppEnabled

    /**
     * The local room is on for mode BOTH or LOCAL_ONLY; any other mode, or a null status, gives
     * false.
     */
    override fun isZoomLocalRoomEnabled() =
        this.zoomStatus?.let { it.mode == ZoomStatus.MODE.BOTH || it.mode == ZoomStatus.MODE.LOCAL_ONLY } ?: false

}
