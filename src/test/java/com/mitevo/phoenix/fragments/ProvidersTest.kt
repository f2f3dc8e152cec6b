package com.mitevo.phoenix.fragments

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.mitevo.phoenix.AppDriver
import com.mitevo.phoenix.R
import com.mitevo.phoenix.idleUntil
import com.mitevo.phoenix.meeting.MeetingConfiguration
import com.mitevo.phoenix.meeting.provider.OAuthFlavor
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.WebRtcDataList
import com.mitevo.phoenix.meeting.provider.model.Meeting
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.meeting.zoom.ZoomCredentials
import com.mitevo.phoenix.viewmodels.LaunchType
import com.mitevo.phoenix.viewmodels.MeetingCacheViewModel
import com.mitevo.phoenix.viewmodels.Type
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.DeviceStandIn
import standin.ProviderStandIn
import views.TypeItemView
import java.net.HttpURLConnection
import java.net.URL

/** The meeting providers, the WebRTC services and the older join form, from a box's action page. */
@RunWith(RobolectricTestRunner::class)
class ProvidersTest {
    private val app = AppDriver()
    private val providers = ProviderStandIn().account("ann@example.com", "secret", "Ann", "Lee")
        .meeting("zoom", "Weekly", System.currentTimeMillis() + 3_600_000, 30)
        .meeting("teams", "Review", System.currentTimeMillis() + 7_200_000, 60)
    private lateinit var device: DeviceStandIn

    @Before
    fun setUp() {
        providers.start()
        System.setProperty("provider.base", providers.base())
        // the user allowed the meeting notification before
        shadowOf(app.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        app.close()
        device.close()
        providers.close()
        System.clearProperty("provider.base")
    }

    private val activity get() = app.activity as FragmentActivity

    /** Adds a box (of [firmware], set up by [state]) by its address and opens its action page, as a user does. */
    private fun openActionPage(firmware: String = "1.52a", state: (DeviceStandIn) -> Unit = {}) {
        device = DeviceStandIn("127.0.0.1", DeviceStandIn.DEFAULT_PORT, "CB1").name("Room 1").firmware(firmware).also(state).start()
        app.launch()
        assertTrue(app.runUntil(5000) { app.activity.findViewById<View>(R.id.deviceDiscoveryEmptyView)?.isShown == true })
        app.activity.findViewById<View>(R.id.deviceDiscoveryEmptyView).performClick()
        app.run(300)
        dialog().findViewById<EditText>(R.id.device_input_edit_text).setText("127.0.0.1")
        dialog().findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(15000) { app.activity.findViewById<View>(R.id.deviceConnect)?.isShown == true })
        app.activity.findViewById<View>(R.id.deviceConnect).performClick()
        assertTrue(app.screen(), app.runUntil(8000) { typeView(Type.ABOUT) != null })
    }

    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()

    private fun shownViews() = views(app.activity.window.decorView).filter { it.isShown }

    private fun typeView(type: Type, title: String? = null) = shownViews().filterIsInstance<TypeItemView>()
        .firstOrNull { it.typeData.type == type && (title == null || it.typeData.typeInstance.title == title) }

    private fun tap(type: Type, title: String? = null) {
        assertTrue(app.runUntil(8000) { typeView(type, title) != null })
        // a tap on the selected entry closes it
        if (!typeView(type, title)!!.typeData.isSelected) typeView(type, title)!!.performClick()
        app.run(300)
    }

    private fun shownText(text: String) = shownViews().filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

    private fun click(id: Int) {
        assertTrue(app.runUntil(8000) { shownViews().any { it.id == id } })
        shownViews().first { it.id == id }.performClick()
        app.run(300)
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun dialogTexts() = views(dialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }.toList()

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private inline fun <reified T : Fragment> fragment() = fragments(activity.supportFragmentManager).filterIsInstance<T>().lastOrNull()

    private fun stored(provider: Provider) = OAuthCredentials.get(app.app, provider.oAuthFlavor)?.auth

    /** Turns the main looper until [done], leaving a started activity queued for [launched]. */
    /** The meeting configuration of the next meeting screen the app starts. */
    private fun launched(): MeetingConfiguration? =
        shadowOf(app.app).peekNextStartedActivity()?.getSerializableExtra("extraMeetingConfiguration") as MeetingConfiguration?

    private fun web() = fragment<OAuthLoginFragment>()!!.requireView().findViewById<WebView>(R.id.web_view)

    /**
     * Plays the login web view: loads [url] from the provider stand-in (posting [form]), keeping
     * cookies in the CookieManager and following redirects, and reports each page to the
     * fragment's WebViewClient. Returns the page.
     */
    private fun browse(url: String, form: String? = null): String {
        val client = shadowOf(web()).webViewClient
        var address = url
        var body = form
        while (true) {
            client.onPageStarted(web(), address, null)
            val c = URL(address).openConnection() as HttpURLConnection
            c.instanceFollowRedirects = false
            CookieManager.getInstance().getCookie(address)?.let { c.setRequestProperty("Cookie", it) }
            body?.let { b -> c.doOutput = true; c.outputStream.use { it.write(b.toByteArray()) } }
            c.headerFields.filterKeys { it.equals("Set-Cookie", true) }.values.flatten().forEach { CookieManager.getInstance().setCookie(address, it) }
            val location = c.getHeaderField("Location")
            if (location == null) {
                val page = c.inputStream.bufferedReader().readText()
                client.onPageFinished(web(), address)
                return page
            }
            address = URL(URL(address), location).toString()
            body = null
        }
    }

    /** Taps the login of the shown provider entry and signs in on the provider's page. */
    private fun signIn(flavor: OAuthFlavor, password: String = "secret"): String {
        click(if (shownViews().any { it.id == R.id.loginToButton }) R.id.loginToButton else R.id.providerLoginGroupButtonClickArea)
        assertTrue(app.runUntil(5000) { fragment<OAuthLoginFragment>()?.view != null && shadowOf(web()).lastLoadedUrl == flavor.loginURL })
        assertTrue(browse(flavor.loginURL).contains("<form"))
        val page = browse(flavor.loginURL, "email=ann%40example.com&password=$password")
        if (password == "secret") {
            assertTrue(app.runUntil(5000) { shadowOf(web()).lastLoadedUrl.startsWith(flavor.oAuthUrl.substringBefore('?')) })
            browse(shadowOf(web()).lastLoadedUrl)
        }
        return page
    }

    @Test
    fun signingInToEachProviderStoresItsLoginAndAFailedLoginShowsItsError() {
        openActionPage()
        tap(Type.ZOOM)
        assertTrue(signIn(Provider.ZOOM.oAuthFlavor, "wrong").contains("Wrong e-mail or password"))
        fragment<OAuthLoginFragment>()!!.requireView().findViewById<View>(R.id.retry).performClick()
        assertTrue(app.runUntil(5000) { "Login failed" in dialogTexts() })
        assertNull(stored(Provider.ZOOM))
        dialog().dismiss()

        // more calendar events than one page holds
        repeat(11) { providers.meeting("teams", "Sync $it", System.currentTimeMillis() + (it + 3) * 3_600_000L, 30) }
        for ((type, provider) in listOf(Type.ZOOM to Provider.ZOOM, Type.TEAMS to Provider.TEAMS)) {
            tap(type)
            signIn(provider.oAuthFlavor)
            assertTrue(app.runUntil(8000) { stored(provider)?.hasRefreshToken() == true })
            assertEquals("Ann Lee", stored(provider)!!.name)
            // the name the access token (a JWT) carries
            assertEquals("Ann Lee", stored(provider)!!.copy(user = null).name)
            assertTrue(app.runUntil(8000) { shownText("Ann Lee") != null })
        }
        val cache = ViewModelProvider(activity)[MeetingCacheViewModel::class.java]
        assertTrue(app.runUntil(8000) { cache.meetings[Provider.TEAMS]?.value?.map { it.subject }?.toSet()?.size == 12 })
    }

    @Test
    fun upcomingMeetingsAreRefreshedWhileShownAndStartAndA401DropsTheLogin() {
        openActionPage()
        tap(Type.ZOOM)
        signIn(Provider.ZOOM.oAuthFlavor)
        assertTrue(app.runUntil(8000) { shownText("Weekly") != null })
        providers.meeting("zoom", "Planning", System.currentTimeMillis() + 1_800_000, 45)
        assertTrue(app.runUntil(8000) { shownText("Planning") != null })

        (shownText("Weekly")!!.parent as View).performClick()
        assertTrue(idleUntil(8000) { launched() != null })
        assertEquals(LaunchType.ZOOM_MEETING, launched()!!.launchType)
        assertEquals(providers.base() + "/j/5550000001", (launched()!!.data as Meeting).meetingUrl)

        providers.revokeTokens()
        assertTrue(idleUntil(8000) { stored(Provider.ZOOM)?.hasRefreshToken() == false })
        assertTrue(idleUntil(3000) { shownViews().any { it.id == R.id.loginToButton || it.id == R.id.providerLoginGroupButtonClickArea } })
    }

    @Test
    fun theProviderSettingsShowTheAccountAndSignOut() {
        openActionPage()
        tap(Type.ZOOM_SETTINGS)
        signIn(Provider.ZOOM.oAuthFlavor)
        assertTrue(app.runUntil(8000) { shownText("ann@example.com") != null })
        assertTrue(shownText("555 123 401") != null)
        assertTrue(shownText("Ann Lee") != null)

        click(R.id.provider_settings_logout)
        assertTrue(app.runUntil(3000) { "Remove your Zoom account from this app?" in dialogTexts() })
        dialog().findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(3000) { stored(Provider.ZOOM) == null })
        assertTrue(app.runUntil(3000) { shownViews().any { it.id == R.id.loginToButton || it.id == R.id.providerLoginGroupButtonClickArea } })
    }

    private fun stored() = WebRtcDataList.load(app.app).list.map { it.serviceName }

    /** Fills the WebRTC service dialog; returns whether its OK button is enabled. */
    private fun fillService(name: String, url: String): Boolean {
        dialog().findViewById<EditText>(R.id.service_name_edit_text).setText(name)
        dialog().findViewById<EditText>(R.id.service_url_edit_text).setText(url)
        return dialog().findViewById<View>(R.id.view_dialog_ok).isEnabled
    }

    private fun rowOf(name: String) = shownText(name)!!.parent as View

    @Test
    fun webRtcServicesAreAddedEditedDeletedKeptSortedAndJoined() {
        openActionPage()
        tap(Type.WEBRTC)
        click(R.id.loginToButton)
        assertFalse(fillService("", "https://beta.example.org/room"))
        val url = dialog().findViewById<EditText>(R.id.service_url_edit_text)
        url.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Enter a name", dialog().findViewById<EditText>(R.id.service_name_edit_text).error?.toString())
        assertTrue(fillService("Beta", "https://beta.example.org/room"))
        dialog().findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(3000) { shownText("Beta") != null })

        click(R.id.web_rtc_add_button)
        assertTrue(fillService("alpha", "https://alpha.example.org"))
        dialog().findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(3000) { shownText("alpha") != null })
        assertEquals(listOf("alpha", "Beta"), shownViews().filter { it.id == R.id.web_rtc_item_name }.map { (it as TextView).text.toString() }.toList())
        assertEquals(listOf("Beta", "alpha"), stored())

        rowOf("Beta").findViewById<View>(R.id.web_rtc_item_edit).performClick()
        app.run(300)
        assertEquals("https://beta.example.org/room", dialog().findViewById<EditText>(R.id.service_url_edit_text).text.toString())
        assertTrue(fillService("Gamma", "https://gamma.example.org/room"))
        dialog().findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(3000) { shownText("Gamma") != null && shownText("Beta") == null })
        assertEquals(listOf("Gamma", "alpha"), stored())

        rowOf("alpha").findViewById<View>(R.id.web_rtc_item_delete).performClick()
        app.run(300)
        dialog().findViewById<View>(R.id.view_dialog_ok).performClick()
        assertTrue(app.runUntil(3000) { shownText("alpha") == null })
        assertEquals(listOf("Gamma"), stored())

        // the action page opened again lists the service to join
        click(R.id.view_close)
        click(R.id.deviceConnect)
        tap(Type.WEBRTC_EXPAND, "Gamma")
        assertTrue(app.runUntil(3000) { shownViews().any { it.id == R.id.web_rtc_join_button } })
        shownViews().first { it.id == R.id.web_rtc_join_button }.performClick()
        assertTrue(idleUntil(8000) { launched() != null })
        assertEquals(LaunchType.WEB_RTC, launched()!!.launchType)
        assertEquals("https://gamma.example.org/room", launched()!!.data)
    }

    private fun joinForm() = fragment<ZoomConfigFragment>()!!.requireView()

    @Test
    fun theOlderJoinFormChecksAndFormatsTheIdAndOffersTheLastFiveAgain() {
        // the stand-in's defaults: Teams enabled, no meeting in the room, so the join field shows
        openActionPage("1.50a")
        assertTrue(app.runUntil(3000) { shownViews().any { it.id == R.id.actionSelectionJoinInput } })
        tap(Type.ZOOM)
        assertTrue(app.runUntil(5000) { shownText("Join a meeting") != null })
        shownText("Join a meeting")!!.performClick()
        assertTrue(idleUntil(5000) { fragment<ZoomConfigFragment>()?.view != null })
        val id = joinForm().findViewById<EditText>(R.id.meetingIdInput)
        id.setText("12345")
        joinForm().findViewById<View>(R.id.saveButton).performClick()
        assertEquals("Enter the 9 to 11 digits of the meeting ID", id.error?.toString())
        assertNull(launched())

        for (n in 1..6) {
            id.setText("12345678$n")
            joinForm().findViewById<EditText>(R.id.passwordInput).setText("pw$n")
            joinForm().findViewById<EditText>(R.id.nameInput).setText("Ann")
            assertEquals("123 456 78$n", id.text.toString())
            joinForm().findViewById<View>(R.id.saveButton).performClick()
            assertTrue(idleUntil(5000) { launched() != null })
            assertEquals(LaunchType.LEGACY_ZOOM_JOIN, launched()!!.launchType)
            assertEquals("12345678$n", (launched()!!.data as ZoomCredentials).meetingId)
            shadowOf(app.app).nextStartedActivity
        }

        joinForm().findViewById<View>(R.id.cancelButton).performClick()
        idleUntil(500) { false }
        shownText("Join a meeting")!!.performClick()
        assertTrue(idleUntil(5000) { fragment<ZoomConfigFragment>()?.view != null })
        val saved = joinForm().findViewById<Spinner>(R.id.savedMeetingsSpinner).adapter
        assertEquals(listOf("123456786", "123456785", "123456784", "123456783", "123456782"), (0 until saved.count).map { saved.getItem(it) })
        assertEquals("123 456 786", joinForm().findViewById<EditText>(R.id.meetingIdInput).text.toString())
    }
}
