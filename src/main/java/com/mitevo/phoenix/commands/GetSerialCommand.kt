/*
 * Requests the device serial number and returns it as a Long: parseResponse fills a private Serial
 * holder from the reply, and the holder's _01serial field supplies the result.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.responses.CommonBlockResponse
import com.mitevo.phoenix.utils.Communication

/**
 * Retrieves the serial number of the connected device.
 * ---
 */
class GetSerialCommand(
    callback: Callback<Long>? = null
): Command<Long>(
    callback,
    "08 CB 60 00",
    "08 CB 60",
) {
    override fun handleResponse(response: Communication.Response): Long {
        try {
            val serialResult = parseResponse(Serial::class.java, response)
            return (serialResult as Serial)._01serial
        } catch (e: Exception) {
            // Any parsing failure, checked or not, reaches the caller wrapped in an unchecked
            // RuntimeException.
            throw RuntimeException(e)
        }
    }

    private class Serial: CommonBlockResponse() {
        var _01serial: Long = 0
            private set
    }
}
