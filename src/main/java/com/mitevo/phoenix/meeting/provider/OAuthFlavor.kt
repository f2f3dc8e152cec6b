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
 * How the app signs in to a provider: its login page in a web view (filled in by [jsCode]), then
 * the OAuth 2 token and user-info endpoints. Credentials are stored under [storageKey].
 */
class OAuthFlavor(
    val storageKey: String,
    private val authorizeUrl: String = "",
    private val tokenUrl: String = "",
    private val userInfoUrl: String = "",
    private val userClass: Class<out User>? = null,
    private val scope: String = "",
    val oAuthSuccessUrl: String = "",
    val expectedCookies: List<String> = emptyList(),
    val desktopAgent: String? = null,
    private val clientId: String = "",
) {
    val oAuthUrl: String
        get() = Uri.parse(authorizeUrl).buildUpon().appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", clientId).appendQueryParameter("redirect_uri", oAuthSuccessUrl)
            .appendQueryParameter("scope", scope).build().toString()

    /** Fills the page's login form with the user (first %s) and password (second %s). */
    val jsCode = "javascript:(function(){var g=function(a){for(var i=0;i<a.length;i++){var e=document.getElementById(a[i]);" +
        "if(e)return e;}return null;};var u=g(['i0116','email']),p=g(['i0118','password']),b=g(['idSIButton9','js_btn_login']);" +
        "if(!JSCallback.autoLogin()){if(b)JSCallback.buttonSeen();return;}" +
        "if(u&&!u.value){u.value='%s';JSCallback.userSet();}if(p&&!p.value){p.value='%s';JSCallback.pwdSet();}if(b)b.click();})()"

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
        executeRequest(context, Request.Builder().url(tokenUrl).post(
            FormBody.Builder().add("grant_type", grantType!!).add(codeParam!!, codeValue).add("client_id", clientId)
                .add("redirect_uri", oAuthSuccessUrl).build()).build(), client)

    /** [request] already carries the bearer. */
    fun userInfoRequest(context: Context, request: Request.Builder, client: OkHttpClient): User? =
        Gson().fromJson(executeRequest(context, request.url(userInfoUrl).build(), client), userClass)

    /** The cookies the device's browser needs to open [url]: all of them. */
    fun cookieModifier(url: String, cookies: List<Cookie>): List<Cookie> = cookies
}
