package com.mitevo.phoenix.commands

import android.content.Context
import java.io.Serializable

/**
 * What the box reports about conferences; the firmware decides which variant is built.
 */
abstract class ConferenceInfo : Serializable {
    abstract val canDecideIfMeetingIsRunning: Boolean
    abstract val shouldStartVMeeting: Boolean

    abstract fun isConferenceRunning(context: Context): Boolean
    abstract fun isMyConference(context: Context): Boolean
    abstract fun isTeamsEnabled(): Boolean
    abstract fun isTeamsLocalRoomEnabled(): Boolean
    abstract fun isWebRTCEnabled(): Boolean
    abstract fun isZoomEnabled(): Boolean
    abstract fun isZoomLocalRoomEnabled(): Boolean

    fun isMyMeetingRunning(context: Context): Boolean = isConferenceRunning(context) && isMyConference(context)
}
