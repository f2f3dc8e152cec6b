/*
 * Describes each entry of the action selection list as a value: a group, an optional provider, a
 * title and an icon, plus lambdas that load the entry's state, pick the fragment to open, say
 * whether the entry is unlocked and expand it into child entries. The companion's factories build
 * one instance per entry from a Context. Each factory pairs a dataLoader with lambdas that cast
 * the loaded value back to that same type: OAuthCredentials for Teams and Zoom, WebRtcDataList for
 * WebRTC, and Unit for the static pages. The Type lists fix which entries exist and in what order.
 */
package com.mitevo.phoenix.viewmodels

import android.content.Context
import androidx.fragment.app.Fragment
import resources.DrawableRes
import app.resources.StringRes
import com.mitevo.phoenix.fragments.KioskSettingsFragment
import com.mitevo.phoenix.fragments.actionselection.ProviderDetailFragment
import com.mitevo.phoenix.fragments.actionselection.ProviderLoginFragment
import com.mitevo.phoenix.fragments.actionselection.ProviderSettingsFragment
import com.mitevo.phoenix.fragments.actionselection.WebRtcDetailFragment
import com.mitevo.phoenix.fragments.actionselection.WebRtcJoinFragment
import com.mitevo.phoenix.fragments.more.AboutFragment
import com.mitevo.phoenix.fragments.more.ImprintFragment
import com.mitevo.phoenix.fragments.more.ManualFragment
import com.mitevo.phoenix.fragments.settings.ScreenSharingFragment
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.WebRtcDataList
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.utils.ViewUtils
import java.util.Locale

/**
 * Actual concrete instances of the [Type]
 */
data class TypeInstance(
    val typeGroup: TypeGroup,
    val provider: Provider? = null,
    val title: String,
    val iconRes: Int,
    /* action / param : return fragment!! */
    val fragmentCreator: (Any?) -> Fragment,
    /* load actual data / return state!! */
    val dataLoader: () -> Any?,
    val settings: Boolean = false,
    val expandFun: (Any?) -> List<Pair<Any, TypeInstance>>?,
    val isUnlockedFun: (Any?) -> Boolean = { true },
) {
    // Stateless factories and type lists, so each call builds new instances and new lists.
    companion object {

        /**
         * Every type the action selection lists: the expand types, the settings types and the
         * kiosk settings, which goes beside the other MISC type, since the type list needs each
         * group's entries together.
         */
        fun all(): List<Type> = getExpandTypes() + getSettingsTypes().flatMap {
            // Worked order: after ZOOM, TEAMS and WEBRTC_EXPAND come ZOOM_SETTINGS,
            // TEAMS_SETTINGS, WEBRTC, VCAST_SETTINGS, KIOSK_SETTINGS, IMPRINT, ABOUT and MANUAL.
            if (it == Type.VCAST_SETTINGS) listOf(it, Type.KIOSK_SETTINGS) else listOf(it)
        }

        /**
         * Entries that expand into children, in display order; all() puts them first.
         */
        fun getExpandTypes(): List<Type> {
            return listOf(Type.ZOOM, Type.TEAMS, Type.WEBRTC_EXPAND)
        }

        /**
         * KIOSK_SETTINGS is missing from this list on purpose, because all() inserts it right
         * after VCAST_SETTINGS.
         */
        fun getSettingsTypes(): List<Type> {
            return listOf(
                Type.ZOOM_SETTINGS,
                Type.TEAMS_SETTINGS,
                Type.WEBRTC,
                Type.VCAST_SETTINGS,
                Type.IMPRINT,
                Type.ABOUT,
                Type.MANUAL,
            )
        }

        /**
         * Teams entry. Credentials holding a refresh token open the provider detail screen, and
         * anything else opens the login screen. The same test decides whether the entry counts as
         * unlocked.
         */
        fun createTeamsType(context: Context) = TypeInstance(
            TypeGroup.WEBCONFERENCE,
            Provider.TEAMS,
            context.getString(Provider.TEAMS.providerUI.title),
            DrawableRes.teamsIcon,
            { state ->
                if (oAuthUnlockedFun(state)) ProviderDetailFragment() else ProviderLoginFragment()
            },
            { OAuthCredentials.get(context, Provider.TEAMS.oAuthFlavor) },
            expandFun = { null },
            isUnlockedFun = ::oAuthUnlockedFun,
        )

        /**
         * Uses the same loader and unlock test as the Teams entry, but an unlocked state opens the
         * provider settings screen instead of the detail screen.
         */
        fun createTeamsSettings(context: Context) = TypeInstance(
            TypeGroup.WEBCONFERENCE,
            Provider.TEAMS,
            context.getString(Provider.TEAMS.providerUI.title),
            DrawableRes.teamsIcon,
            { state ->
                if (oAuthUnlockedFun(state)) ProviderSettingsFragment() else ProviderLoginFragment()
            },
            { OAuthCredentials.get(context, Provider.TEAMS.oAuthFlavor) },
            settings = false,
            expandFun = { null },
            isUnlockedFun = ::oAuthUnlockedFun,
        )

        /**
         * Zoom counterpart of the Teams entry, reading the Zoom flavour of the stored credentials.
         */
        fun createZoomType(context: Context) = TypeInstance(
            TypeGroup.WEBCONFERENCE,
            Provider.ZOOM,
            context.getString(Provider.ZOOM.providerUI.title),
            DrawableRes.zoomIcon,
            { state ->
                if (oAuthUnlockedFun(state)) ProviderDetailFragment() else ProviderLoginFragment()
            },
            { OAuthCredentials.get(context, Provider.ZOOM.oAuthFlavor) },
            expandFun = { null },
            isUnlockedFun = ::oAuthUnlockedFun,
        )

        /**
         * Zoom counterpart of the Teams settings entry, with the same login fallback when no
         * refresh token is present.
         */
        fun createZoomSettings(context: Context) = TypeInstance(
            TypeGroup.WEBCONFERENCE,
            Provider.ZOOM,
            context.getString(Provider.ZOOM.providerUI.title),
            DrawableRes.zoomIcon,
            { state ->
                if (oAuthUnlockedFun(state)) ProviderSettingsFragment() else ProviderLoginFragment()
            },
            { OAuthCredentials.get(context, Provider.ZOOM.oAuthFlavor) },
            settings = false,
            expandFun = { null },
            isUnlockedFun = ::oAuthUnlockedFun,
        )

        /**
         * WebRTC entry. The login screen opens when the loaded list is null or empty, and the
         * detail screen opens once the list holds at least one service. The cast in
         * fragmentCreator expects a WebRtcDataList or null.
         */
        fun createWebRTCType(context: Context) = TypeInstance(
            TypeGroup.WEBCONFERENCE,
            Provider.WEBRTC,
            context.getString(StringRes.webrtcHeaderLabel),
            DrawableRes.webrtcIcon,
            { state ->
                val lst: WebRtcDataList? = state as WebRtcDataList?
                if (lst?.list.isNullOrEmpty()) ProviderLoginFragment() else WebRtcDetailFragment()
            },
            { WebRtcDataList.load(context) },
            expandFun = { null },
            // any non-null state that is not a WebRtcDataList counts as unlocked
            isUnlockedFun = { (it as? WebRtcDataList)?.list?.isNotEmpty() ?: (it != null) },
        )

        /**
         * Group header with no provider; what it offers comes from the child entries its expandFun
         * builds from the loaded service list.
         */
        fun createWebRTCExpandType(context: Context) = TypeInstance(
            TypeGroup.WEBCONFERENCE,
            null,
            context.getString(StringRes.webrtcHeaderLabel),
            DrawableRes.webrtcIcon,
            {
                // This entry has no screen of its own; the entries to open are the children built
                // by expandFun.
                throw RuntimeException("Should not use this")
            },
            { WebRtcDataList.load(context) },
            expandFun = { dataList ->
                val result = mutableListOf<Pair<Any, TypeInstance>>()
                (dataList as WebRtcDataList).list.toMutableList().apply {
                    // Sorting works on a copy, so the loaded list keeps its order.
                    if (size > 1) {
                        // Sorting ignores case, for example "alpha", "Beta", "gamma". Locale.ROOT
                        // keeps the lowercasing the same whatever the device locale is.
                        sortBy { it.serviceName.lowercase(Locale.ROOT) }
                    }
                }.forEach {
                    // Each child pairs the raw service item with an entry whose loader returns
                    // that same item and whose fragment is always the join screen. Since it keeps
                    // the default isUnlockedFun, every child counts as unlocked.
                    result.add(
                        Pair(
                            it,
                            TypeInstance(
                                TypeGroup.WEBCONFERENCE,
                                Provider.WEBRTC,
                                it.serviceName,
                                DrawableRes.webrtcIcon,
                                { WebRtcJoinFragment() },
                                { it },
                                expandFun = { null },
                            )
                        )
                    )
                }
                result
            },
        )

        /**
         * Screen sharing entry in the MISC group. Its loader returns Unit because the screen needs
         * no loaded state, and the fragment enters from the right.
         */
        fun createVCastType(context: Context) = TypeInstance(
            TypeGroup.MISC,
            null,
            context.getString(StringRes.screenSharingTitle),
            DrawableRes.vcastIcon,
            { ScreenSharingFragment.newInstance(ViewUtils.Direction.RIGHT) },
            { },
            expandFun = { null })

        /**
         * Static information page. The loader returns Unit, settings is true and the fragment
         * enters from the right.
         */
        fun createImprintType(context: Context) = TypeInstance(
            TypeGroup.INFORMATION,
            null,
            context.getString(StringRes.imprintTitle),
            DrawableRes.imprintIcon,
            { ImprintFragment.newInstance(ViewUtils.Direction.RIGHT) },
            { },
            settings = true,
            expandFun = { null },
        )

        /**
         * About page, built the same way as the imprint entry.
         */
        fun createAboutType(context: Context) = TypeInstance(
            TypeGroup.INFORMATION,
            null,
            context.getString(StringRes.aboutTitle),
            DrawableRes.aboutIcon,
            { AboutFragment.newInstance(ViewUtils.Direction.RIGHT) },
            { },
            settings = true,
            expandFun = { null },
        )

        /**
         * Manual page, titled with the help string and otherwise built like the imprint entry.
         */
        fun createManualType(context: Context) = TypeInstance(
            TypeGroup.INFORMATION,
            null,
            context.getString(StringRes.helpTitle),
            DrawableRes.manualIcon,
            { ManualFragment.newInstance(ViewUtils.Direction.RIGHT) },
            { },
            settings = true,
            expandFun = { null },
        )

        /**
         * Kiosk settings entry in the MISC group, like screen sharing. Its fragment is created
         * directly, with no slide direction passed.
         */
        fun createKioskType(context: Context) = TypeInstance(
            TypeGroup.MISC,
            null,
            context.getString(StringRes.kioskTitle),
            DrawableRes.kioskIcon,
            { KioskSettingsFragment() },
            { },
            settings = true,
            expandFun = { null },
        )

        /**
         * Unlocked only when the state is non-null credentials whose auth reports a refresh token.
         * A null state, or credentials whose auth is null, gives false through the elvis.
         */
        private fun oAuthUnlockedFun(state: Any?) = state?.let {
            with(it as OAuthCredentials) { auth?.hasRefreshToken() }
        } ?: false
    }
}
