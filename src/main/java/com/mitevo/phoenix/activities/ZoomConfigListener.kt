package com.mitevo.phoenix.activities

import com.mitevo.phoenix.meeting.zoom.ZoomCredentials

/** Receives the Zoom meeting the user entered; [validated] when the meeting id was checked. */
fun interface ZoomConfigListener {
    fun onZoomCredentialsSet(credentials: ZoomCredentials, validated: Boolean)
}
