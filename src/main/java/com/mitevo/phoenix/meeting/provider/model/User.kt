package com.mitevo.phoenix.meeting.provider.model

/** The signed-in user of a provider. */
interface User {
    val name: String?
}
