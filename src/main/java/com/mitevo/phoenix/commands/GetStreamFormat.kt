/*
 * Reads the stream format, using byte 4 of the reply as an ordinal of VZStreamFormat.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetStreamFormat(
    callback: Callback<VZStreamFormat>? = null
): Command<VZStreamFormat>(
    callback,
    "08 44 09 00", // Get Stream Format
    "08 44 09 01", // Get Stream Format Endpoint
) {
    override fun handleResponse(response: Communication.Response?): VZStreamFormat {
        // A byte past the last ordinal, or above 0x7F (which toInt makes negative), throws an
        // index exception.
        return VZStreamFormat.values()[response!!.data[4].toInt()]
    }
}
