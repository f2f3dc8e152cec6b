package com.mitevo.phoenix.commands

/**
 * Sets the streaming framerate.
 *
 * @param framerate the desired framerate the stream should run in
 */
class SetStreamingFramerate(framerate: StreamingFrameRate) :
        Command<Void>(callback = null, command = "09 CB 24 01 %b", expectedResponse = "09 CB 24 00", value = *arrayOf(framerate.ordinal))
