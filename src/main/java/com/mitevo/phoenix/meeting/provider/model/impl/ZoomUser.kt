/*
 * Models a user record whose display name joins first and last names.
 */
package com.mitevo.phoenix.meeting.provider.model.impl

import com.mitevo.phoenix.meeting.provider.model.User

data class ZoomUser(
    val id: String,
    val first_name: String,
    val last_name: String,
    val email: String,
    val personal_meeting_url: String
) : User {
    /**
     * Trimming drops the joining space when a part is empty, so "Ann" and "" give "Ann".
     */
    override val name
        get() = "$first_name $last_name".trim()

    var password: String? = null
}
