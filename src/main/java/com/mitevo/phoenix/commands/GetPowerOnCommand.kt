package com.mitevo.phoenix.commands

/**
 * Reads the power state; a reply other than true or false is handled by GetBooleanCommand.
 */
class GetPowerOnCommand @JvmOverloads constructor(
    callback: Callback<Boolean>? = null
) : GetBooleanCommand(callback,"08 CB 0C 00","08 CB 0C 01")
