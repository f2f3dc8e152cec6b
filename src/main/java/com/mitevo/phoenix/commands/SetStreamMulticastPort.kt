package com.mitevo.phoenix.commands

/**
 * Sets the port to which the multicast stream is sent to
 *
 * @param port - The port the multicast data will be sent to
 */
class SetStreamMulticastPort(port: Int, callback: Callback<Void>? = null) :
    Command<Void>(callback, "09 44 18 04 %l", "09 44 18 00", port)
