package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

/**
 * Gets the login level of the current user.
 */
class GetVZLoginLevel(
    callback: Callback<Int>? = null
): Command<Int>(
    callback,
    "08 40 0B 00", // Get Login Level
    "08 40 0B 01",
) {
    override fun handleResponse(response: Communication.Response?): Int {
        // Byte 4 is read signed, so levels above 127 come back negative.
        return response!!.data[4].toInt()
    }
}
