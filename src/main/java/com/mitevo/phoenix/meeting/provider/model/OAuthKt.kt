/*
 * Serializes a cookie list as pretty-printed JSON, wrapped in an object with a single cookies
 * field.
 */
@file:JvmName("OAuthKt")

package com.mitevo.phoenix.meeting.provider.model

import com.google.gson.GsonBuilder
import com.mitevo.phoenix.utils.cookies.Cookie

fun List<Cookie>.toCookieJson(): String {
    return GsonBuilder()
            .setPrettyPrinting()
            .create().toJson(OAuth.Cookies(this@toCookieJson))
}
