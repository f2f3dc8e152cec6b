package com.mitevo.phoenix.commands

/**
 * Used to enable or disable the visualizer freeze
 *
 */
class SetFreezeActive(active: Boolean, callback: Callback<Void>? = null) : Command<Void>(callback, "09 41 05 01 %bo", "09 41 05 00", active)
