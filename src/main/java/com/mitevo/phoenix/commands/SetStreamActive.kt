package com.mitevo.phoenix.commands

/**
 * Turns the http streaming on or off
 *
 * @param start Pass true if the streaming should start and false if it should stop
 */
class SetStreamActive(start: Boolean, callback: Callback<Void>? = null) :
    Command<Void>(callback, "09 44 08 01 %bo", "09 44 08 00", start)
