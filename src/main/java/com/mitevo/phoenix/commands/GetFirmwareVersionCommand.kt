/*
 * Reads the firmware version as a string, with GetStringCommand's flag false.
 */
package com.mitevo.phoenix.commands

class GetFirmwareVersionCommand @JvmOverloads constructor(callback: Callback<String?>? = null) : GetStringCommand(callback, "08 CB 50 00", "0C CB 50", false)
