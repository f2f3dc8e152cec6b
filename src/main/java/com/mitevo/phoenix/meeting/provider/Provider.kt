package com.mitevo.phoenix.meeting.provider

import android.content.Context
import com.mitevo.phoenix.R
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.meeting.provider.model.impl.TeamsUser
import com.mitevo.phoenix.meeting.provider.model.impl.ZoomUser

/**
 * The web-conference services the app logs in to; each applies to a device whose conference
 * info enables it.
 */
enum class Provider(val providerUI: ProviderUI, val oAuthFlavor: OAuthFlavor, val requests: Requests, val applies: Applies) {
    ZOOM(
        ProviderUI(R.string.provider_zoom, R.drawable.provider_zoom, R.string.provider_zoom_remove),
        OAuthFlavor("ZoomOAuth", "/zoom", "/v2/users/me", ZoomUser::class.java, listOf("session")),
        Requests.ZoomRequest(),
        Applies { _, device -> device.conferenceInfo?.isZoomEnabled() == true }),
    TEAMS(
        ProviderUI(R.string.provider_teams, R.drawable.provider_teams, R.string.provider_teams_remove),
        OAuthFlavor("TeamsOAuth", "/teams", "/v1.0/me", TeamsUser::class.java, listOf("session")),
        Requests.TeamsRequest(),
        Applies { _, device -> device.conferenceInfo?.isTeamsEnabled() == true }),
    WEBRTC(
        ProviderUI(R.string.provider_webrtc, R.drawable.provider_webrtc, R.string.provider_webrtc_remove),
        OAuthFlavor("WebRtcOAuth"),
        object : Requests() {},
        Applies { _, device -> device.conferenceInfo?.isWebRTCEnabled() == true });

    fun interface Applies {
        fun isApplicable(context: Context, device: Device): Boolean
    }

    /** The provider's texts and icon; the login texts name the provider through [title]. */
    class ProviderUI(val title: Int, val iconRes32: Int, val reallyDeleteSettings: Int) {
        val loginTo = R.string.provider_login_to
        val subtitleLoginTo = R.string.provider_login_to_subtitle
        val loginToButton = R.string.provider_login_to_button
        val loginToSettings = R.string.provider_login_to_settings
        val subtitleLoginToSettings = R.string.provider_login_to_settings_subtitle
        val loginToButtonSettings = R.string.provider_login_to_button
        val setupTitle = title
        val progressLogin = R.string.provider_progress_login
        val progressLoadingMeetings = R.string.provider_progress_meetings
        val errorLoginFailed = R.string.provider_error_login
    }
}
