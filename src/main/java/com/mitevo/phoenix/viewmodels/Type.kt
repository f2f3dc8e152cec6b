package com.mitevo.phoenix.viewmodels

import android.content.Context

/**
 * Each entry holds a factory lambda that builds its TypeInstance from the given context.
 */
enum class Type(val typeInstanceFun: (Context) -> TypeInstance) {

    IMPRINT({ context -> TypeInstance.imprint(context) }),
    MANUAL({ context -> TypeInstance.manual(context) }),
    ABOUT({ context -> TypeInstance.about(context) }),

    KIOSK_SETTINGS({ context -> TypeInstance.kioskSettings(context) }),
    ZOOM_SETTINGS({ context -> TypeInstance.zoomSettings(context) }),
    TEAMS_SETTINGS({ context -> TypeInstance.teamsSettings(context) }),

    ZOOM({ context -> TypeInstance.zoom(context) }),
    TEAMS({ context -> TypeInstance.teams(context) }),
    WEBRTC({ context -> TypeInstance.webrtc(context) }),
    WEBRTC_EXPAND({ context -> TypeInstance.webrtcExpand(context) }),
    VCAST_SETTINGS({ context -> TypeInstance.vcastSettings(context) });

    /**
     * Invokes the entry's factory on every call.
     */
    fun createType(context: Context) = typeInstanceFun.invoke(context)
}
