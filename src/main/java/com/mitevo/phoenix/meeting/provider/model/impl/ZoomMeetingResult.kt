/*
 * Holds one page of a meeting list plus its paging fields.
 */
package com.mitevo.phoenix.meeting.provider.model.impl

data class ZoomMeetingResult(
    val page_size: Int,
    val total_records: Int,
    val next_page_token: String,
    val meetings: List<ZoomMeeting>
)
