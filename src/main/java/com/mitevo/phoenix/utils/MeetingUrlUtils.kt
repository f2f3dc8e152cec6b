package com.mitevo.phoenix.utils

/**
 * Zoom meeting ids (9 to 11 digits) and the join links that carry them ("…/j/<id>?pwd=…").
 */
object MeetingUrlUtils {
    private val idInLink = "/j/(\\d{9,11})".toRegex()
    private val meetingId = "\\d{9,11}".toRegex()

    /** The meeting id in a join link, or null. */
    @JvmStatic
    fun extractMeetingId(url: String?): String? = url?.let { idInLink.find(it)?.groupValues?.get(1) }

    /** The meeting id of a join link, or the typed id without spaces. */
    @JvmStatic
    fun normalize(url: String): String = extractMeetingId(url) ?: url.removeSpaces()

    @JvmStatic
    fun isValidMeetingId(id: String): Boolean = meetingId.matches(id.removeSpaces())

    /** Groups the digits for reading: 123 456 789, 123 456 7890, 123 4567 8901. */
    @JvmStatic
    fun formatMeetingId(id: String): String {
        val digits = id.removeSpaces()
        val second = if (digits.length > 10) 7 else 6
        return if (digits.length < second) digits
        else "${digits.substring(0, 3)} ${digits.substring(3, second)} ${digits.substring(second)}"
    }
}
