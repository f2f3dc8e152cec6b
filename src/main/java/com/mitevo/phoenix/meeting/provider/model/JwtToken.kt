/*
 * Holds a decoded JWT as header, payload and raw signature text; only the payload name is read,
 * and hasName treats null or empty as absent.
 */
package com.mitevo.phoenix.meeting.provider.model

import android.text.TextUtils

class JwtToken {

    var header: Header = Header()

    class Header

    var payload: Payload = Payload()

    class Payload {
        var name: String? = null

        override fun toString(): String {
            return "Payload(name=$name)"
        }
    }

    var signature: String? = null

    fun hasName() =
            !TextUtils.isEmpty(payload.name)

    override fun toString(): String {
        return "JwtToken(header=$header, payload=$payload, signature=$signature)"
    }
}
