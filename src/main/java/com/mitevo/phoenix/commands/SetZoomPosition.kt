package com.mitevo.phoenix.commands

/**
 * Used to set the zoom to a specific level
 *
 * @param position The level to set the zoom to
 */
class SetZoomPosition(position: Int, callback: Callback<Void>? = null) : Command<Void>(callback, "09 42 0F 02 %d", "09 42 0F 00", position)
