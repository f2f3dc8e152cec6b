package com.mitevo.phoenix.commands

/**
 * Sets the powerdown mode to on, off or automatic
 *
 * @param mode [PowerDownMode]
 */
class SetPowerDownModeCommand(callback: Callback<Void>? = null, mode: PowerDownMode) : Command<Void>(callback, "09 CC C7 01 %b", "09 CC C7 00", mode.ordinal)
