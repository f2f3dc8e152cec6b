package com.mitevo.phoenix.meeting.provider.model.impl

/** The invitation text of a Zoom meeting. */
data class ZoomInvitation(val invitation: String)
