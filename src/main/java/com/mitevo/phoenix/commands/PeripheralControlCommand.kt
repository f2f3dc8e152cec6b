/*
 * Requests the peripheral control at the given position, which fills the %b slot of the request,
 * and returns the reply parsed into a PeripheralControl.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

/**
 * Gets the peripheral control at the given position.
 */
class PeripheralControlCommand(
    callback: Callback<PeripheralControl>? = null,
    position: Int
): Command<PeripheralControl>(
    callback,
    "08 CC 06 01 %b", // Get Peripheral Control
    "0C CC 06",
    position
) {
    override fun handleResponse(response: Communication.Response?): PeripheralControl {
        try {
            return parseResponse(
                PeripheralControl::class.java, response
            ) as PeripheralControl

        } catch (e: Exception) {
            // A parse failure is rethrown wrapped in a RuntimeException.
            throw RuntimeException(e)
        }
    }
}
