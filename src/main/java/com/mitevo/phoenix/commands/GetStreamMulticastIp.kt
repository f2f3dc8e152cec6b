package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

/**
 * Retrieves the multicast IP address for streaming setup.
 * ---
 * @see [GetStreamMulticastPort]
 */
class GetStreamMulticastIp(
    callback: Callback<String>? = null,
): Command<String>(
    callback,
    "08 44 17 00", // Get Stream Multicast IP
    "08 44 17 04", // Get Stream Multicast IP Endpoint
) {
    override fun handleResponse(response: Communication.Response?): String {
        // Bytes 4 to 7 form the dotted quad; toUByte keeps octets above 127 positive, e.g.
        // 239.0.0.1.
        return "${response!!.data[4].toUByte()}.${response.data[5].toUByte()}.${response.data[6].toUByte()}.${response.data[7].toUByte()}"
    }
}
