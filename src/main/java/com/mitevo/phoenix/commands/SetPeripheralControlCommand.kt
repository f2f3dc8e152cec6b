package com.mitevo.phoenix.commands

/**
 * Activates or deactivates the peripheral control interface
 *
 */
class SetPeripheralControlCommand(callback: Callback<Void>? = null, pjLink: Byte) : Command<Void>(callback, "09 CC 07 01 %b", "09 CC 07 00", pjLink)
