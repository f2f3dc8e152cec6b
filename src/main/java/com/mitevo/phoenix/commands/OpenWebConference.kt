package com.mitevo.phoenix.commands

/**
 * Opens a web conference with the provided URL on the device.
 */
class OpenWebConference(
    callback: Callback<Void>? = null,
    callInfo: Boolean,
    joinUrl: String,
    terminal: Boolean) : Command<Void> (
    callback,
    "0D CD 60 %pc2 %d %ba 00 %bo 0F %s2 %bo",
    "09 CD 60 00",
    1, ByteArray(8), callInfo, joinUrl, terminal
)
