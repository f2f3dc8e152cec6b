/*
 * Maps each screen type to the TypeInstance factory that builds it. Callers pick an entry and call
 * createType with a Context. Each constant forwards to one TypeInstance create method, so adding a
 * type means adding both a constant and its factory.
 */
package com.mitevo.phoenix.viewmodels

import android.content.Context

enum class Type(val typeInstanceFun: (Context) -> TypeInstance) {

    IMPRINT({ context -> TypeInstance.createImprintType(context) }),
    MANUAL({ context -> TypeInstance.createManualType(context) }),
    ABOUT({ context -> TypeInstance.createAboutType(context) }),

    KIOSK_SETTINGS({ context -> TypeInstance.createKioskType(context) }),
    ZOOM_SETTINGS({ context -> TypeInstance.createZoomSettings(context) }),
    TEAMS_SETTINGS({ context -> TypeInstance.createTeamsSettings(context) }),

    ZOOM({ context -> TypeInstance.createZoomType(context) }),
    TEAMS({ context -> TypeInstance.createTeamsType(context) }),
    WEBRTC({ context -> TypeInstance.createWebRTCType(context) }),
    WEBRTC_EXPAND({ context -> TypeInstance.createWebRTCExpandType(context) }),
    VCAST_SETTINGS({ context -> TypeInstance.createVCastType(context) });

    /**
     * Runs this entry's stored factory, invoking it again on every call.
     */
    fun createType(context: Context) = typeInstanceFun.invoke(context)
}
