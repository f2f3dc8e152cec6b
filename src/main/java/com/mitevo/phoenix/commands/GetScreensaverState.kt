/*
 * Maps reply byte 4 to the ScreensaverMode with that ordinal; an out-of-range or negative byte
 * throws directly, without the RuntimeException wrapping that GetEnumCommand adds.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.utils.Communication

class GetScreensaverState @JvmOverloads constructor(
        callback: Callback<ScreensaverMode>? = null
) : Command<ScreensaverMode>(callback, "08 CC 76 00", "08 CC 76 01") {

    override fun handleResponse(response: Communication.Response): ScreensaverMode =
            ScreensaverMode.values()[response.data[4].toInt()]
}
