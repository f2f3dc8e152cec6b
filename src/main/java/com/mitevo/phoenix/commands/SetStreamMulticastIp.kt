package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

/**
 * Sets the multicast ip address in which the streams will be sent to
 *
 * @param ip the multicast address to stream the visualizer picture to
 */
class SetStreamMulticastIp(ip: String, callback: Callback<String>? = null) : Command<String>(
        callback, "09 44 17 04 %ba", "09 44 17 00", ip.toInetArray()) {

    public override fun handleResponse(res: Communication.Response?): String {
        // A null response throws here. Bytes 4 to 7 hold the address, so a byte 0xEF reads as 239,
        // not -17.
        val bytes: ByteArray = res!!.data
        // Bytes are read unsigned to get the dotted decimal form
        return (bytes[4].toInt() and 0xFF).toString() + "." + (bytes[5].toInt() and 0xFF) + "." +
                (bytes[6].toInt() and 0xFF) + "." + (bytes[7].toInt() and 0xFF)
    }
}
