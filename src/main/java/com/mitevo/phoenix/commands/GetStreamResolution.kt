/*
 * Reads the stream resolution, using byte 4 of the reply as an ordinal of VZStreamResolution.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetStreamResolution(
    callback: Callback<VZStreamResolution>? = null
): Command<VZStreamResolution>(
    callback,
    "08 44 0A 00", // Get Stream Resolution
    "08 44 0A 01", // Get Stream Resolution Endpoint
) {
    override fun handleResponse(response: Communication.Response?): VZStreamResolution {
        // A byte of 2 returns the third declared constant; an out-of-range byte throws an index
        // exception.
        return VZStreamResolution.values()[response!!.data[4].toInt()]
    }
}
