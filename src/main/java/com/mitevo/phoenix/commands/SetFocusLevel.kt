package com.mitevo.phoenix.commands

/**
 * Used to set the focus to a specific level
 *
 * @param level The level which the focus should be set to
 */
class SetFocusLevel(level: Int, callback: Callback<Void>? = null) : Command<Void>(callback, "09 42 10 02 %d", "09 42 10 00", level)
