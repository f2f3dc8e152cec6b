/*
 * Asks whether the stream is active; the reply byte at offset 4 gives true only when it equals 1.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetStreamActive(
    callback: Callback<Boolean>? = null
): Command<Boolean>(
    callback,
    "08 44 08 00", // Get Stream Active
    "08 44 08 01", // Get Stream Active Endpoint
) {
    override fun handleResponse(response: Communication.Response?): Boolean {
        return response!!.data[4].toInt() == 1
    }
}
