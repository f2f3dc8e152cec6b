/*
 * Asks whether RTSP streaming is enabled, as a boolean reply.
 */
package com.mitevo.phoenix.commands

class GetRtspStreamingEnabledCommand @JvmOverloads constructor(
    callback: Callback<Boolean>? = null
) : GetBooleanCommand(callback, "08 CB D5 00", "08 CB D5 01")
