/*
 * Reports the light as on only when reply byte 4 is exactly 1; any other value means false.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetLightCommand @JvmOverloads constructor(
        callback: Callback<Boolean>? = null
) : Command<Boolean>(callback, "08 41 04 00", "08 41 04 01") {
    override fun handleResponse(response: Communication.Response) =
            response.data[4].toInt() == 1
}
