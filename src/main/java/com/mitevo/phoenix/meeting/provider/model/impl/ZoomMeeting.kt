package com.mitevo.phoenix.meeting.provider.model.impl

import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.model.Meeting
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** One entry of the Zoom meeting list; start_time is ISO-8601, duration in minutes. */
data class ZoomMeeting(
    val id: Long,
    val host_id: String,
    val topic: String?,
    val start_time: String?,
    val duration: Int,
    val join_url: String,
) : Meeting {
    override val provider get() = Provider.ZOOM
    override val meetingUrl get() = join_url
    override val subject get() = topic
    override val start get() = start_time?.let {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
    }
    override val end get() = start?.let { Date(it.time + duration * 60_000L) }
    override val isAllday get() = false
}
