package com.mitevo.phoenix.commands

/**
 * Gets the vMeeting start session string.
 * ---
 * @see [GetVMeetingEnabledCommand]
 */
class GetVMeetingStartSessionCommand(
    callback: Callback<String>? = null
): GetStringCommand(
    callback,
    "08 CC CB 00", // Get VMeeting Start Session
    "08 CC CB",
    true
)
