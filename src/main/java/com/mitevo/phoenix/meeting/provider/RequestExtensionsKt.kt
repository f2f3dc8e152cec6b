/*
 * Chainable OkHttp builder helpers that add a bearer Authorization header and a JSON Content-Type
 * header.
 */
package com.mitevo.phoenix.meeting.provider

import okhttp3.Request

fun Request.Builder.withBearerAuth(accessToken: String) =
        addHeader("Authorization", "Bearer $accessToken")

fun Request.Builder.withJsonContentType() =
        addHeader("Content-Type", "application/json")
