package com.mitevo.phoenix.meeting.provider

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import com.mitevo.phoenix.meeting.provider.model.User
import com.mitevo.phoenix.utils.cookies.Cookie
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * How the app signs in to a provider: its login page ([loginURL]) in a web view until the
 * [expectedCookies] arrive, then the OAuth 2 authorize address ([oAuthUrl]), whose redirect to
 * [oAuthSuccessUrl] carries the code for the token endpoint; then the user-info endpoint.
 * Credentials are stored under [storageKey]. Every address lies under [baseUrl] and [path].
 */
class OAuthFlavor(
    val storageKey: String,
    private val path: String = "",
    private val userInfoPath: String = "",
    private val userClass: Class<out User>? = null,
    val expectedCookies: List<String> = emptyList(),
    val desktopAgent: String? = null,
) {
    val loginURL get() = "$baseUrl$path/login"

    /** The redirect address; it is no prefix of the login page's address. */
    val oAuthSuccessUrl get() = "$baseUrl$path/success"

    val oAuthUrl: String
        get() = Uri.parse("$baseUrl$path/authorize").buildUpon().appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", oAuthSuccessUrl).build().toString()

    /** Shows the login page to the user, who fills it in (the user and password arguments are not used). */
    val jsCode = "javascript:(function(){if(document.forms.length)JSCallback.buttonSeen();})()"

    /** Reports an error message on the login page as wrong credentials. */
    val jsErrorCode = "javascript:(function(){if(document.querySelector('[role=alert]'))JSCallback.wrongCredentials(false,true);})()"

    /** The body of a successful answer; any other status throws [ProviderApiException]. */
    fun executeRequest(context: Context, request: Request, client: OkHttpClient): String =
        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: ""
            if (!response.isSuccessful) throw ProviderApiException(body, response.code)
            body
        }

    fun tokenRequest(context: Context, client: OkHttpClient, grantType: String?, codeParam: String?, codeValue: String): String =
        executeRequest(context, Request.Builder().url("$baseUrl$path/token").post(
            FormBody.Builder().add("grant_type", grantType!!).add(codeParam!!, codeValue)
                .add("redirect_uri", oAuthSuccessUrl).build()).build(), client)

    /** [request] already carries the bearer. */
    fun userInfoRequest(context: Context, request: Request.Builder, client: OkHttpClient): User? =
        Gson().fromJson(executeRequest(context, request.url("$baseUrl$userInfoPath").build(), client), userClass)

    /** The cookies the device's browser needs to open [url]: all of them. */
    fun cookieModifier(url: String, cookies: List<Cookie>): List<Cookie> = cookies

    companion object {
        /**
         * The providers' base address (scheme, host and port), from the system property
         * "provider.base"; every provider address and request lies under it.
         */
        @JvmStatic
        val baseUrl: String get() = System.getProperty("provider.base", "")
    }
}
