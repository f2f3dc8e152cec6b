/*
 * Requests the box name string through the shared string-command parsing, passing true as its
 * fourth argument.
 */
package com.mitevo.phoenix.commands

class GetBoxNameCommand @JvmOverloads constructor(
    callback: Callback<String?>? = null
) : GetStringCommand(callback, CMD, VALIDATION, true) {

    companion object {
        private const val CMD = "08 CB 03 00"
        private const val VALIDATION = "08 CB 03"
    }
}
