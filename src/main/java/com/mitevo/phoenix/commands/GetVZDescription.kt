package com.mitevo.phoenix.commands

/**
 * Gets the device description.
 */
class GetVZDescription(
    callback: Callback<String>? = null
): GetStringCommand(
    callback,
    "08 40 06 00", // Get VZ Description
    "08 40 06",
    true
)
