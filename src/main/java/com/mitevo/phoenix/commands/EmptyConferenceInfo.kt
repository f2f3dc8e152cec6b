/*
 * A fallback conference info that answers false to every query, including whether the running
 * state can be decided. Callers therefore see no platform enabled and no meeting running.
 */
package com.mitevo.phoenix.commands

import android.content.Context

class EmptyConferenceInfo : ConferenceInfo() {
    override val canDecideIfMeetingIsRunning: Boolean
        get() = false

    override val shouldStartVMeeting: Boolean
        get() = false

    override fun isConferenceRunning(context: Context): Boolean =
            false

    override fun isTeamsEnabled(): Boolean =
            false

    override fun isTeamsLocalRoomEnabled(): Boolean =
            false

    override fun isWebRTCEnabled(): Boolean =
            false

    override fun isZoomEnabled(): Boolean =
            false

    override fun isZoomLocalRoomEnabled(): Boolean =
            false

    override fun isMyConference(context: Context): Boolean =
            false
}
