package com.mitevo.phoenix.viewmodels

/**
 * What a meeting launch asks for; [LaunchViewModel.launch] carries the payload beside it.
 */
enum class LaunchType {
    LEGACY_ZOOM_LOCAL, LEGACY_ZOOM_MY_MEETING, LEGACY_ZOOM_MEETING, LEGACY_ZOOM_JOIN, LEGACY_TEAMS_MEETING,
    ZOOM_LOCAL, ZOOM_MY_MEETING, ZOOM_MEETING, TEAMS_LOCAL, TEAMS_MY_MEETING, TEAMS_MEETING,
    WEB_RTC, JOIN_AUTO, RECONNECT
}
