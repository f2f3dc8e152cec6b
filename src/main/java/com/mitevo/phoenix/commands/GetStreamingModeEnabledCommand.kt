package com.mitevo.phoenix.commands

/**
 * Checks if the streaming mode is enabled.
 *
 */
class GetStreamingModeEnabledCommand(
    callback: Callback<Boolean>? = null,
) : GetBooleanCommand(
    callback,
    "08 CB 20 00", // Get Streaming Mode Enabled
    "08 CB 20 01" // Get Streaming Mode Enabled Endpoint
)
