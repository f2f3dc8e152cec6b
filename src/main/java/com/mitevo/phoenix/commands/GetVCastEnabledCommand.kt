package com.mitevo.phoenix.commands

/**
 * Checks if vCast is enabled.
 * ---
 * @see [GetVCastPinEnabled]
 */
class GetVCastEnabledCommand(
    callback: Callback<Boolean>? = null
): GetBooleanCommand(
    callback,
    "08 CB 86 00", // Get vCast Enabled
    "08 CB 86 01", // Get vCast Enabled Endpoint
)
