/*
 * Sends the screenshare command with the inverted start flag as its argument.
 */
package com.mitevo.phoenix.commands

class WebconferenceScreenshareStartCommand(start: Boolean, callback: Callback<Void>? = null) : Command<Void>(callback, "09 CD 44 01 %bo", "09 CD 44 00", !start)
