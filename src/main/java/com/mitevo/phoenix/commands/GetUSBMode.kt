package com.mitevo.phoenix.commands

/**
 * Gets the USB mode of the device.
 *
 */
class GetUSBMode(
    callback: Callback<Boolean>? = null,
) : GetBooleanCommand(
    callback,
    "08 BA 22 00", // Get USB Mode
    "08 BA 22 01" // Get USB Mode Endpoint
)
