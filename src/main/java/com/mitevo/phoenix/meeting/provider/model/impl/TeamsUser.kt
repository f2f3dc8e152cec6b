package com.mitevo.phoenix.meeting.provider.model.impl

import com.mitevo.phoenix.meeting.provider.model.User

/** The Microsoft Graph user ("me"). */
data class TeamsUser(val displayName: String?, val mail: String?) : User {
    override val name get() = displayName
}
