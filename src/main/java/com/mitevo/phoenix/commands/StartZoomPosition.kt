/*
 * Sends a zoom-to-position command carrying the target level byte and position.
 */
package com.mitevo.phoenix.commands

internal class StartZoomPosition(targetLevel: Byte, targetPos: Int, callback: Callback<Void>? = null) : Command<Void>(callback, "09 42 0F 03 %b %d", "09 42 0F 00", targetLevel, targetPos)
