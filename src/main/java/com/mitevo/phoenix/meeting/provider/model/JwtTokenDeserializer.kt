/*
 * Gson adapter that turns a compact JWT string into a JwtToken. It splits the string on dots,
 * Base64-decodes the first two parts as JSON and keeps the third as text. Null input and any parse
 * failure both produce an empty JwtToken, so callers always get an object.
 */
package com.mitevo.phoenix.meeting.provider.model

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import logging.Logger
import java.lang.reflect.Type

class JwtTokenDeserializer : JsonDeserializer<JwtToken> {
    /**
     * A plain Gson is used for the decoded parts, so this adapter is not applied to them.
     */
    private val gson = Gson()
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): JwtToken {
        return json?.let {
            try {
                // A token "a.b.c" gives three parts: a is the header, b is the payload and c is
                // the signature.
                val jsonTokenPart = it.asString.split(".")

                JwtToken().apply {
                    // The parts are URL-safe Base64 without padding; decode errors and missing
                    // parts end in the catch below.
                    header = gson.fromJson(String(Base64.decode(jsonTokenPart[0], JWT_BASE64)), JwtToken.Header::class.java)
                    payload = gson.fromJson(String(Base64.decode(jsonTokenPart[1], JWT_BASE64)), JwtToken.Payload::class.java)
                    signature = jsonTokenPart[2]
                }
            } catch (e: Exception) {
                Logger.e("Failed to parse jwtToken")
                JwtToken()
            }
        } ?: JwtToken()
    }

    companion object {
        /**
         * These flags match the JWT Base64url form: the URL alphabet with - and _, no trailing =
         * padding, and no line wrapping.
         */
        private const val JWT_BASE64 = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

        /**
         * Returns an unbuilt builder with the adapter registered, so callers can add options such
         * as leniency before create().
         */
        fun gson() = GsonBuilder().also {
            it.registerTypeAdapter(JwtToken::class.java, JwtTokenDeserializer())
        }
    }
}
