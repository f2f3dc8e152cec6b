/*
 * Asks whether the stream transport is multicast; byte 4 of the reply gives true only when it
 * equals 1.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetStreamTransportMulticast(
    callback: Callback<Boolean>? = null
): Command<Boolean>(
    callback,
    "08 44 16 00",
    "08 44 16 01",
) {
    override fun handleResponse(response: Communication.Response?): Boolean {
        return response!!.data[4].toInt() == 1
    }
}
