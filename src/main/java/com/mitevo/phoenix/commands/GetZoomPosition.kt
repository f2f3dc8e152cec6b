/*
 * Reads the zoom position as a 16-bit big-endian value from reply bytes 4 and 5.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

/**
 * Reads the current zoom position
 */
class GetZoomPosition(
    callback: Callback<Int>? = null,
): Command<Int>(
    callback,
    "08 42 0F 00",
    "08 42 0F 02"
) {
    override fun handleResponse(response: Communication.Response?): Int {
        // Byte 4 keeps its sign and byte 5 is masked to unsigned, so 0x01 0x2C gives 300 and 0xFF
        // 0x00 gives -256.
        return response!!.data[4].toInt() shl 8 or (response.data[5].toInt() and 0xFF)
    }
}
