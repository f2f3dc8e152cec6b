/*
 * Asks whether RTP streaming is enabled, as a boolean reply.
 */
package com.mitevo.phoenix.commands

class GetRtpStreamingEnabledCommand @JvmOverloads constructor(
    callback: Callback<Boolean>? = null
) : GetBooleanCommand(callback, "08 CB D4 00", "08 CB D4 01")
