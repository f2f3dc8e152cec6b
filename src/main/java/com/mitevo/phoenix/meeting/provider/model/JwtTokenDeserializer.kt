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
    private val gson = Gson()
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): JwtToken {
        // Null input or any parse failure gives an empty JwtToken instead of throwing.
        return json?.let {
            try {
                // A JWT has three dot-separated parts: header, payload and signature.
                val jsonTokenPart = it.toString().split(".")

                JwtToken().apply {
                    // Flag 0 is Base64.DEFAULT; decode errors and missing parts end in the catch
                    // below.
                    header = gson.fromJson(String(Base64.decode(jsonTokenPart[0], 0)), JwtToken.Header::class.java)
                    payload = gson.fromJson(String(Base64.decode(jsonTokenPart[1], 0)), JwtToken.Payload::class.java)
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
         * Returns the builder, so callers can add options before create().
         */
        fun gson() = GsonBuilder().also {
            it.registerTypeAdapter(JwtToken::class.java, JwtTokenDeserializer())
        }
    }
}
