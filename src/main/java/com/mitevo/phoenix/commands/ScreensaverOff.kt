package com.mitevo.phoenix.commands

/**
 * Used to deactivate the screensaver.
 *
 */
class ScreensaverOff(callback: Callback<Void>? = null) : Command<Void>(callback, "09 CD 00 01 %bo", "09 CD 00 00", true)
