/*
 * OAuth token response plus local bookkeeping: an absolute bearer expiry, a cookie set with its
 * timestamp and lease, and an optional User. The display name comes from the stored User when
 * present, otherwise from the access token parsed as a JWT. hasValidBearer reads only
 * expires_when, so updateExpiresWhen must run after expires_in is set.
 */
package com.mitevo.phoenix.meeting.provider.model

import android.text.TextUtils
import com.mitevo.phoenix.utils.cookies.Cookie

data class OAuth(
        var access_token: String? = null,
        val token_type: String? = null,
        var expires_in: Long = 0L,
        var expires_when: Long = 0L,
        val scope: String? = null,
        var refresh_token: String? = null,
        val id_token: String? = null,
        var cookieTimeStamp: Long = 0L,
        var cookieLease: Long = 0L,
        var cookies: List<Cookie>? = null,
        var user: User? = null
) {

    /**
     * Recomputed on every access. A null token gives null from fromJson and becomes an empty
     * JwtToken, and any thrown error does the same.
     */
    val jwtToken: JwtToken
        get() {
            return try {
                // setLenient lets the bare token, which is not quoted JSON, be read as a string
                // literal and handed to JwtTokenDeserializer.
                JwtTokenDeserializer.gson().setLenient().create().fromJson(access_token, JwtToken::class.java)
                        ?: JwtToken()
            } catch (e: Exception) {
                JwtToken()
            }
        }

    val name: String?
        get() {
            val user = this.user
            if (user != null) {
                return user.name
            }
            return jwtToken.payload.name
        }

    fun hasName() =
            !TextUtils.isEmpty(name) || jwtToken.hasName()

    // Cookies stored without timestamp and lease are dropped together with the tokens
    fun legacyFix() {
        if (cookieTimeStamp == 0L && cookieLease == 0L && cookies != null) {
            cookies = null
            access_token = null
            refresh_token = null
        }
    }

    fun setCookies(cookieLease: Long, cookieTimeStamp: Long, cookies: List<Cookie>?) {
        this.cookieLease = cookieLease
        this.cookieTimeStamp = cookieTimeStamp
        this.cookies = cookies
    }

    fun hasCookieExpired() =
            cookieTimeStamp + cookieLease < System.currentTimeMillis()

    fun hasRefreshToken() =
            refresh_token != null

    fun hasValidBearer() =
            System.currentTimeMillis() < expires_when

    fun updateExpiresWhen() {
        // expires_in is in seconds, so 3600 puts the expiry one hour after this call.
        expires_when = System.currentTimeMillis() + expires_in * 1000
    }

    override fun toString(): String {
        return "TeamsAuth{access_token='$access_token', token_type='$token_type', expires_in=$expires_in" +
                ", expires_when=$expires_when, scope='$scope', refresh_token='$refresh_token', id_token='$id_token'}"
    }

    class Cookies(val cookies: List<Cookie>?)
}
