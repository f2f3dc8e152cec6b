/*
 * Asks whether the device requires a password, as a boolean reply.
 */
package com.mitevo.phoenix.commands

class GetNeedsPasswordCommand @JvmOverloads constructor(
    callback: Callback<Boolean>? = null
): GetBooleanCommand(
    callback,
    "08 CB 41 00",
    "08 CB 41 01"
)
