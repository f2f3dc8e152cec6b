package com.mitevo.phoenix.commands

/**
 * Used to activate or deactivate the point focus
 */
class SetPointFocus(value: Byte, callback: Callback<Void>? = null) : Command<Void>(callback, "09 42 0D 01 %b", "09 42 0D 00", value)
