package com.mitevo.phoenix.commands

/**
 * Sends a WOL (Wake on Lan) packet.
 *
 * @param macAddr The MAC address of the device to wake up
 */
class SendWOLCommand(callback: Callback<Void>? = null, listenPort: Int, macAddr: ByteArray) : Command<Void>(callback, "09 CCF4 07 %b %ba", "09 CCF4 00", listenPort, macAddr)
