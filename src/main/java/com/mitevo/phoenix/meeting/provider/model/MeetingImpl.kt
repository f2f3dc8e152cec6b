/*
 * A Meeting built only from a provider and a URL: subject is empty, start and end are null, and it
 * is never all-day.
 */
package com.mitevo.phoenix.meeting.provider.model

import com.mitevo.phoenix.meeting.provider.Provider
import java.io.Serializable
import java.util.Date

data class MeetingImpl(
        override val provider: Provider,
        private val url: String,
) : Meeting, Serializable {

    override val meetingUrl
        get() = url

    override val subject: String?
        get() = ""

    override val start: Date?
        get() = null

    override val end: Date?
        get() = null

    override val isAllday: Boolean
        get() = false
}
