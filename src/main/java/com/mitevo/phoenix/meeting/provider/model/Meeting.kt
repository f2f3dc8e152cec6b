package com.mitevo.phoenix.meeting.provider.model

import com.mitevo.phoenix.meeting.provider.Provider
import java.io.Serializable
import java.util.Date

/** A meeting of a provider, as listed and launched. */
interface Meeting : Serializable {
    val provider: Provider
    val meetingUrl: String
    val subject: String?
    val start: Date?
    val end: Date?
    val isAllday: Boolean
}
