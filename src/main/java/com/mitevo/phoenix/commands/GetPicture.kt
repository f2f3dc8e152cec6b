/*
 * Fetches one picture and decodes it with BitmapFactory, using the bytes from 2 past the offset to
 * the end of the reply and options from the shared buffer.
 */
package com.mitevo.phoenix.commands

import android.graphics.BitmapFactory
import com.mitevo.phoenix.commands.window.BitmapOptionsBuffer
import com.mitevo.phoenix.utils.Communication

class GetPicture(
        callback: Callback<BitmapContainer>? = null,
        private val bitmapOptionsBuffer: BitmapOptionsBuffer
) : Command<BitmapContainer>(callback, "08 41 17 01 01", null) {

    override fun handleResponse(offset: Int, response: Communication.Response): BitmapContainer {
        val start = 2 + offset
        val picture = BitmapFactory.decodeByteArray(
                response.data,
                start,
                response.length - start,
                bitmapOptionsBuffer.getOptionsAndToggleBuffer()
        )
        // The count leaves out the skipped header: offset 4 and length 1006 give start 6 and 1000
        // bytes.
        return BitmapContainer(picture, response.length - start)
    }
}
