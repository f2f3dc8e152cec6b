package com.mitevo.phoenix.commands

/**
 * Executes the rtpstreaming to LAN command which streams the current screen to the specified ip address
 * via rtp
 *
 * @param ip The ip where the stream should be sent to
 */
class SetRTPStreamingAddress(ip: ByteArray) : Command<Void>(null, "09 CB 21 04 %ba", "09 CB 21 00", ip)
