package com.mitevo.phoenix.commands

/**
 * Used to ask the Visualizer to display the vcast pin on its screen
 *
 */
class ShowVCastPin(callback: Callback<Void>? = null) : Command<Void>(callback, "09 CC 9A 01 02", "09 CC 9A 00")
