/*
 * Asks whether the control screen is enabled, as a boolean reply.
 */
package com.mitevo.phoenix.commands

class GetControlScreenEnabled @JvmOverloads constructor(
    callback: Callback<Boolean>? = null
): GetBooleanCommand(callback, "08 CD 5F 00", "08 CD 5F 01")
