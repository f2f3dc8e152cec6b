package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

/**
 * Retrieves a list of all the windows configured for show on a given output
 * ---
 * @param [output] the output whose windows are retrieved
 */
class GetWindowsPerOutput(
    output: Int,
    callback: Callback<List<ComposerWindowInternal>>? = null
): Command<List<ComposerWindowInternal>>(
    callback,
    "0C CD 5D 00 03 %d 00",
    "0c cd 5d 00",
    output
) {
    /**
     * The output number fills the %d slot of the request; any parse or cast failure is rethrown as
     * an unchecked RuntimeException.
     */
    override fun handleResponse(response: Communication.Response?): List<ComposerWindowInternal> {
        try {
            return (parseResponse(WindowContainer::class.java,
                response) as WindowContainer)._01windows.toList()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
