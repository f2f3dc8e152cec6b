/*
 * Reports freeze as active only when reply byte 4 equals 1; zero or any other value gives false.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetFreezeActive @JvmOverloads constructor(
        callback: Callback<Boolean>? = null
) : Command<Boolean>(callback, "08 41 05 00", "08 41 05 01") {
    override fun handleResponse(response: Communication.Response) =
            response.data[4].toInt() == 1
}
