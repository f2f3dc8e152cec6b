package com.mitevo.phoenix.commands

/**
 * Checks if vMeeting is enabled.
 */
class GetVMeetingEnabledCommand(
    callback: Callback<Boolean>? = null
): GetBooleanCommand(
    callback,
    "08 CC D7 00", // Get VMeeting Enabled
    "08 CC D7 01", // Get VMeeting Enabled Endpoint
)
