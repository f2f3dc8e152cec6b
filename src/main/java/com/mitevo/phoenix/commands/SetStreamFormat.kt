package com.mitevo.phoenix.commands

/**
 * Streams the current screen via http in the format specified in [VZStreamFormat]
 *
 * @param format The desired [VZStreamFormat] format
 */
class SetStreamFormat(format: VZStreamFormat, callback: Callback<Void>? = null) : Command<Void>(
        callback, "09 44 09 01 %b", "09 44 09 00", format.ordinal)
