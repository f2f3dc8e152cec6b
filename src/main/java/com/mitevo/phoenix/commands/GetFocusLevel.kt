/*
 * Joins reply bytes 4 and 5 big-endian: 0x01 and 0x2C give 300; byte 4 is signed, so 0x80 or more
 * gives a negative result.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetFocusLevel @JvmOverloads constructor(callback: Callback<Int>? = null) : Command<Int>(callback, "08 42 10 00", "08 42 10 02") {
    override fun handleResponse(response: Communication.Response): Int = (
        response.data[4].toInt() shl 8 or
        (response.data[5].toInt() and 0xff)
    )
}
