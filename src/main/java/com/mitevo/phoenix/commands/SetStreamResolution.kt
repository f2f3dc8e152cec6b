package com.mitevo.phoenix.commands

/**
 * Sets the resolution in which the video stream should be sent
 *
 * @param format - The desired resolution of the stream (1080p, 480p etc)
 */
class SetStreamResolution(format: VZStreamResolution, callback: Callback<Void>? = null) :
    Command<Void>(callback, "09 44 0A 01 %b", "09 44 0A 00", format.ordinal)
