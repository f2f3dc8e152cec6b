package com.mitevo.phoenix.commands

/**
 * Sets the streaming framerate.
 *
 * @param framerate the desired framerate the stream should run in
 */
class SetStreamingFramerate(framerate: StreamingFrameRate) :
        Command<Void>(null, "09 CB 24 01 %b", "09 CB 24 00", framerate.ordinal)
