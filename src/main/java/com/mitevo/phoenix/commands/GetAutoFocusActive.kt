/*
 * Reads whether auto focus is active: a reply byte of 1 at index 4 means true, and any other value
 * means false.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetAutoFocusActive @JvmOverloads constructor(callback: Callback<Boolean?>? = null):
    Command<Boolean>(callback, CMD, VALIDATION) {
    override fun handleResponse(response: Communication.Response?): Boolean {
        // A null response throws here because of the non-null assertion.
        return response!!.data[4].toInt() == 1
    }

    companion object {
        private const val CMD = "08 42 0C 00"
        private const val VALIDATION = "08 42 0C 01"
    }
}
