package com.mitevo.phoenix.commands

/**
 * Starts or continues the focus of a visualizer
 *
 * @param direction Tells if the focus should go near or far
 */
class StartFocusLevel(direction: Byte, speed: Int, callback: Callback<Void>? = null ) :
        Command<Void>(callback, "09 42 10 03 %b %d", "09 42 10 00", direction, speed)
