package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication
import java.math.BigInteger

/**
 * Retrieves the multicast port number for streaming setup.
 * ---
 * @see [GetStreamMulticastIp]
 */
class GetStreamMulticastPort(
    callback: Callback<Long>? = null,
): Command<Long>(
    callback,
    "08 44 18 00", // Get Stream Multicast Port
    "08 44 18 04", // Get Stream Multicast Port Endpoint
) {
    /**
     * Bytes 4 to 7 are read as a big-endian unsigned 32-bit value, e.g. 00 00 13 88 gives 5000.
     */
    override fun handleResponse(response: Communication.Response?): Long {
        // Leading zero byte keeps the value positive
        return BigInteger(
            byteArrayOf(
                0,
                response!!.data[4],
                response.data[5],
                response.data[6],
                response.data[7]
            )
        ).toLong()
    }
}
