/*
 * Runs provider API requests and the OAuth login on an IO coroutine, then reports each result to a
 * callback on the main thread. executeRequest and login show the shared OAuthLoginFragment through
 * ensureFragment when needed. They call authorize so the credentials carry a bearer token, which
 * it keeps, refreshes or gets through a browser login. They then run the request and dismiss the
 * fragment in finally. The fragment, the loginStarted flag and the main-thread handler are shared
 * state: ensureFragment posts the fragment's creation, authorize polls until it exists, and
 * dismissFragment clears both.
 */
package com.mitevo.phoenix.meeting.provider

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.mitevo.phoenix.fragments.OAuthLoginFragment
import com.mitevo.phoenix.meeting.provider.model.Meeting
import com.mitevo.phoenix.meeting.provider.model.OAuth
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.OkHttpClient

/**
 * With interactive false, authorize fails with HTTP 401 instead of opening a login, and
 * executeRequest never retries a rejected bearer.
 */
class ProviderClient(
    private val context: Context,
    private val provider: Provider,
    private val interactive: Boolean = true
) {

    private val httpClient: OkHttpClient = OkHttpClient.Builder().build()
    /**
     * Assigned only inside blocks posted to the main looper, but read from IO threads by
     * authorize's polling loop and by dismissFragment.
     */
    private var fragment: OAuthLoginFragment? = null
    /**
     * Set under the instance lock in ensureFragment and reset in dismissFragment, so only one
     * fragment creation is posted at a time.
     */
    private var loginStarted = false

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * IOExceptions reach onFailure unchanged and any other exception is wrapped in an IOException;
     * success and failure are both posted to the main thread.
     */
    fun executeRequest(tc: OAuthCredentials, showLoading: Boolean, callback: Callback<Any?>, request: Request) {
        val start = System.currentTimeMillis()
        if (showLoading) {
            ensureFragment()
        }
        val handler = Handler(Looper.getMainLooper())
        GlobalScope.launch(Dispatchers.IO) {
            try {
                try {
                    val result = authorizeAndRun(tc, showLoading, request)
                    handler.post {
                        callback.onSuccess(result)
                    }
                } catch (e: ProviderApiException) {
                    // repeat on bearer invalidated
                    if (tc.auth?.hasValidBearer() != false &&
                        (e.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || e.statusCode == HttpURLConnection.HTTP_FORBIDDEN) &&
                        interactive
                    ) {
                        // The retry happens once, only for a 401 or 403 in interactive mode while
                        // hasValidBearer is true or auth is null, since "!= false" also admits
                        // null.
                        Logger.log("Bearer valid but not working...")
                        // Zeroing the expiry timestamp before the second authorizeAndRun marks the
                        // rejected bearer as expired in the credentials.
                        tc.auth?.expires_when = 0
                        val result = authorizeAndRun(tc, showLoading, request)
                        handler.post {
                            callback.onSuccess(result)
                        }
                    } else {
                        // Any other status, and a failure of the retry itself, reaches the outer
                        // catches and ends in onFailure.
                        throw e
                    }
                }
            } catch (e: IOException) {
                handler.post {
                    callback.onFailure(e)
                }
            } catch (e: Exception) {
                handler.post {
                    callback.onFailure(IOException(e))
                }
            } finally {
                // Runs after success and failure alike, so the loading fragment is closed once the
                // callback has been posted.
                dismissFragment()
                Logger.log("Retrieving events took: %dms", System.currentTimeMillis() - start)
            }
        }
    }

    /**
     * Authorization comes first, so the login progress text is shown before it switches to the
     * meeting-loading text.
     */
    private fun authorizeAndRun(credentials: OAuthCredentials, showLoading: Boolean, request: Request): Any? {
        authorize(credentials, false)
        if (showLoading) {
            fragment?.showLoading(provider.providerUI.progressLoadingMeetings)
        }
        return request()
    }

    @Suppress("UNCHECKED_CAST")
    fun fetchMeetings(tc: OAuthCredentials, showLoading: Boolean, callback: MeetingsCallback<List<Meeting>>, count: Int) {
        // The unchecked cast lets a MeetingsCallback<List<Meeting>> be used as Callback<Any?>; the
        // Request returns the list from getMeetings, so onSuccess receives that type.
        executeRequest(tc, showLoading, callback as Callback<Any?>, object : Request {
            override fun invoke(): Any {
                return provider.requests.getMeetings(context, httpClient, tc, count)!!
            }
        })
    }

    fun fetchInvitation(tc: OAuthCredentials, showLoading: Boolean, meetingId: String, callback: Callback<Any?>) {
        executeRequest(tc, showLoading, callback, object : Request {
            override fun invoke(): Any {
                return provider.requests.getInvitation(context, httpClient, tc, meetingId)!!
            }
        })
    }

    /**
     * Shows the fragment up front and runs only the authorization step; success is reported with
     * null.
     */
    fun login(tc: OAuthCredentials, callback: LoginCallback<Void?>) {
        val start = System.currentTimeMillis()
        ensureFragment()
        val handler = Handler(Looper.getMainLooper())
        GlobalScope.launch(Dispatchers.IO) {
            try {
                authorize(tc, false)
                handler.post {
                    callback.onSuccess(null)
                }
            } catch (e: IOException) {
                handler.post {
                    callback.onFailure(e)
                }
            } catch (e: Exception) {
                handler.post {
                    callback.onFailure(IOException(e))
                }
            } finally {
                dismissFragment()
                Logger.log("Auth took: %dms", System.currentTimeMillis() - start)
            }
        }
    }

    /**
     * Three outcomes: return with a valid bearer, refresh with the refresh token, or run a full
     * browser login; forceLogin skips straight to the last.
     */
    private fun authorize(credentials: OAuthCredentials, forceLogin: Boolean) {
        val auth = credentials.auth
        if (auth != null && auth.hasRefreshToken() && !auth.hasCookieExpired() && !forceLogin) {
            try {
                if (auth.hasValidBearer()) {
                    return
                }
                fragment?.showLoading(provider.providerUI.progressLogin)
                fetchTokens(credentials, provider, "refresh_token", "refresh_token", auth.refresh_token!!)
            } catch (e: ProviderApiException) {
                Logger.logException(e, "Failed to get auth token with refresh token…")
                // A refresh rejected by the server recurses once with forceLogin true, which
                // always takes the login branch.
                authorize(credentials, true) // login without refresh_token
            }
        } else {
            if (!interactive) {
                throw ProviderApiException(context.getString(provider.providerUI.errorLoginFailed), HttpURLConnection.HTTP_UNAUTHORIZED)
            }
            //wait for fragment
            if (fragment == null) {
                ensureFragment()
                // ensureFragment creates the fragment asynchronously on the main thread, so this
                // IO thread polls every 5 ms until it exists, is added and has its views (which
                // configure below uses).
                while (fragment == null || !fragment!!.isAdded || fragment!!.view == null) {
                    Thread.sleep(5)
                }
            }
            fragment!!.showLoading(provider.providerUI.progressLogin)

            // The IO thread blocks on this latch until the fragment's result callback, run on the
            // UI thread, stores the result in the one-slot array and counts down.
            val latch = CountDownLatch(1)
            val oAuthResult = arrayOfNulls<OAuthLoginFragment.OAuthResult>(1)
            (context as FragmentActivity).runOnUiThread {
                fragment!!.setResultCallback { result: OAuthLoginFragment.OAuthResult ->
                    oAuthResult[0] = result
                    latch.countDown()
                }
                fragment!!.configure(
                    provider.oAuthFlavor.oAuthUrl, // url
                    credentials.user,
                    credentials.pass,
                    provider.oAuthFlavor,
                    auth
                )
            }
            try { latch.await() } catch (ignore: Exception) { }
            val result = oAuthResult[0]!!
            val newAuth = OAuth()

            newAuth.setCookies(
                if (result.isCookieLease) 7_689_600_000L else 3_300_000L, // 89d or 55m
                System.currentTimeMillis(),
                result.cookies
            )
            // The new OAuth holds only cookies here; fetchTokens copies them from credentials.auth
            // into the token response, so they must be stored first.
            credentials.auth = newAuth
            val code = extractCode(result.successUrl)
            if (code != null) {
                fetchTokens(credentials, provider, "authorization_code", "code", code)
            } else {
                Logger.log("Auth failed: [Redirected URL=%s], clearing credentials!", result.successUrl)
                // No code in the redirect URL (a failed or abandoned login) removes the stored
                // credentials and fails with the provider's login error.
                OAuthCredentials.delete(context, provider.oAuthFlavor)
                throw ProviderApiException(context.getString(provider.providerUI.errorLoginFailed), HttpURLConnection.HTTP_UNAUTHORIZED)
            }
        }
    }

    /**
     * Resetting loginStarted lets the next ensureFragment create a new fragment.
     */
    private fun dismissFragment() {
        try {
            fragment!!.dismiss()
            fragment = null
            synchronized(this) { loginStarted = false }
        } catch (ignore: Exception) {
            // Not created yet: its creation is posted, so the dismissal is posted behind it.
            handler.post {
                fragment?.dismiss()
                fragment = null
                synchronized(this) { loginStarted = false }
            }
        }
    }

    /**
     * grantType names the OAuth grant and codeParam the field that carries codeValue:
     * authorization_code with code, or refresh_token with refresh_token.
     */
    private fun fetchTokens(credentials: OAuthCredentials, provider: Provider, grantType: String?, codeParam: String?, codeValue: String) {
        val json = provider.oAuthFlavor.tokenRequest(context, httpClient, grantType, codeParam, codeValue)
        val auth = Gson().fromJson(json, OAuth::class.java)
        auth.updateExpiresWhen()
        val oAuthFlavor = provider.oAuthFlavor
        val userinfoRequest = okhttp3.Request.Builder()
                .withBearerAuth(auth.access_token!!)
        auth.user = oAuthFlavor.userInfoRequest(context, userinfoRequest, httpClient)
        // Copies the cookie lease, timestamp and cookies from the previous auth, so a refresh
        // keeps those set by the last browser login.
        credentials.auth?.let { it ->
            auth.setCookies(it.cookieLease, it.cookieTimeStamp, it.cookies)
        }
        credentials.auth = auth
        // Stores the credentials under the provider's OAuth flavor, the same key that
        // OAuthCredentials.delete uses after a failed login.
        credentials.set(context, provider.oAuthFlavor)
    }

    /**
     * Returns null for a null URL or for one without a code query parameter; authorize treats that
     * as a failed login.
     */
    private fun extractCode(url: String?): String? {
        return url?.run { Uri.parse(this).getQueryParameter("code") }
    }

    @Synchronized
    private fun ensureFragment() {
        // Concurrent callers post at most one fragment creation until dismissFragment clears the
        // flag.
        if (loginStarted) return
        loginStarted = true
        handler.post {
            fragment = OAuthLoginFragment.newInstance()
            fragment!!.show((context as FragmentActivity).supportFragmentManager, "teamsOAuth")
        }
    }

    /**
     * Work run on the IO thread after authorization; its return value is passed to
     * Callback.onSuccess.
     */
    interface Request {
        operator fun invoke(): Any
    }

    interface Callback<T> {
        fun onSuccess(result: T)
        fun onFailure(error: IOException)
    }

    interface MeetingsCallback<T> : Callback<T>

    interface LoginCallback<T> : Callback<T>

    companion object

}
