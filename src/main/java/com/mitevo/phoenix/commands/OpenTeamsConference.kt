package com.mitevo.phoenix.commands

/**
 * Opens a Microsoft Teams conference on the device
 *
 * @param joinUrl URL for joining the call
 * @param cookies cookies sent along with the join URL
 */
class OpenTeamsConference(
    callback: Callback<Void>? = null,
    pin: Boolean,
    percent: Boolean,
    joinUrl: String,
    cookies: String,
    ): Command<Void>(
        callback,
        "0D CD 60 %pc2 %d %ba 00 %bo 1B %bo %s2 %s2",
        "09 CD 60 00",
        1, ByteArray(8), pin, percent, joinUrl, cookies
    )
