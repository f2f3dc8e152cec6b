package com.mitevo.phoenix.meeting.provider

import com.mitevo.phoenix.R

/**
 * The web-conference services the app logs in to.
 */
enum class Provider(val providerUI: ProviderUI) {
    ZOOM(ProviderUI(R.string.provider_zoom_remove)),
    TEAMS(ProviderUI(R.string.provider_teams_remove)),
    WEBRTC(ProviderUI(R.string.provider_webrtc_remove));

    /** The provider's texts. */
    class ProviderUI(val reallyDeleteSettings: Int)
}
