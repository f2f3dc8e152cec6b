/*
 * The base for commands that read one flag byte from a reply, at index 4 by default, where 1 means
 * true. Failures other than power-off become false, so a failed request looks the same as a
 * negative answer.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

open class GetBooleanCommand @JvmOverloads constructor(
    callback: Callback<Boolean>?,
    cmd: String,
    validation: String,
    private val index: Int = 4
) : Command<Boolean>(callback, cmd, validation) {
    override fun handleResponse(response: Communication.Response): Boolean? {
        return try {
            val b = response.data[index].toInt()
            b == 1
        } catch (e: Exception) {
            // Any failure, such as an index past the end of the data, is rethrown unchecked.
            throw RuntimeException(e)
        }
    }

    override fun runCommand(communication: Communication): Boolean {
        return try {
            super.runCommand(communication)!!
        } catch (e: WolfprotException) {
            // Only a power-off error propagates; every other protocol error returns false.
            if (e.errorType == WolfprotException.ERROR.PowerOff) {
                throw e
            } else {
                false
            }
        }
    }
}
