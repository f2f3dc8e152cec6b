package com.mitevo.phoenix.commands

/**
 * Checks if vCast PIN protection is enabled.
 * ---
 * @see [GetVCastEnabledCommand]
 */
class GetVCastPinEnabled(
    callback: Callback<Boolean>? = null
): GetBooleanCommand(
    callback,
    "08 CC 98 00", // Get vCast PIN Enabled
    "08 CC 98 01", // Get vCast PIN Enabled Endpoint
)
