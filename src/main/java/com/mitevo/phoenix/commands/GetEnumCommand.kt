/*
 * Maps the reply byte at index (4 by default) to the enum constant with that ordinal; a byte of
 * 0x80 or more reads as negative, and any bad index is rethrown as RuntimeException.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

open class GetEnumCommand<E: Enum<E>>(callback: Callback<E>?, cmd: String, validation: String, private val cls: Class<E>, private val index: Int = 4) : Command<E>(callback, cmd, validation) {

    override fun handleResponse(response: Communication.Response): E {
        try {
            return cls.enumConstants[response.data[index].toInt()]
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
