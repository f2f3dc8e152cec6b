package com.mitevo.phoenix.commands

/**
 * Sets if the stream mode should be unicast or multicast
 *
 * @param multicast If true, multicast is used. Else unicast is used
 */
class SetStreamTransportMulticast(multicast: Boolean, callback: Callback<Void>? = null) : Command<Void>(
        callback, "09 44 16 01 %bo", "09 44 16 00", multicast)
