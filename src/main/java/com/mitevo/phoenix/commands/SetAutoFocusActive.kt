package com.mitevo.phoenix.commands

/**
 * Used to turn autofocus on or off
 *
 * @param active Pass true if autofocus should be turned on and false if it should be turned off
 */
class SetAutoFocusActive(active: Boolean, callback: Callback<Void>? = null) : Command<Void>(callback, "09 42 0C 01 %bo", "09 42 0C 00", active)
