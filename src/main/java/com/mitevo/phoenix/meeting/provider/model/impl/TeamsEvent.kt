package com.mitevo.phoenix.meeting.provider.model.impl

import com.google.gson.annotations.SerializedName
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.model.Meeting
import java.io.Serializable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** One calendar event of Microsoft Graph's calendarView. */
data class TeamsEvent(
    override val subject: String?,
    @SerializedName("start") val startTime: DateTimeTimeZone?,
    @SerializedName("end") val endTime: DateTimeTimeZone?,
    @SerializedName("isAllDay") override val isAllday: Boolean,
    val onlineMeeting: OnlineMeeting?,
) : Meeting {
    override val provider get() = Provider.TEAMS
    override val meetingUrl get() = onlineMeeting?.joinUrl ?: ""
    override val start get() = startTime?.date
    override val end get() = endTime?.date

    data class OnlineMeeting(val joinUrl: String?) : Serializable

    data class DateTimeTimeZone(val dateTime: String?, val timeZone: String?) : Serializable {
        val date get() = dateTime?.let { getDateFormatter(timeZone?.let(TimeZone::getTimeZone)).parse(it) }

        companion object {
            /** Graph's date-time form; without a zone, UTC. */
            @JvmStatic
            fun getDateFormatter(timeZone: TimeZone?): DateFormat =
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { this.timeZone = timeZone ?: TimeZone.getTimeZone("UTC") }
        }
    }
}

/** A page of [TeamsEvent]s. */
data class TeamsEventResult(@SerializedName("value") val teamsEvents: List<TeamsEvent>)
