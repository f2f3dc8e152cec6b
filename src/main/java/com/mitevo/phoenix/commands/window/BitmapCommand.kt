/*
 * Turns a command response into a Bitmap by decoding the bytes after a fixed header offset into
 * bitmaps that are reused in turn.
 */
package com.mitevo.phoenix.commands.window

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.mitevo.phoenix.commands.Command
import com.mitevo.phoenix.utils.Communication

abstract class BitmapCommand(
    callback: Command.Callback<Bitmap>? = null,
    cmd: String,
    validation: String,
    private val bitmapOptionsBuffer: BitmapOptionsBuffer,
    private val bitmapOffset: Int,
    vararg params: Any?
) : Command<Bitmap>(callback, cmd, validation, *params) {

    /**
     * With offset 4 and length 1004, 1000 bytes are decoded; the result is a reused buffer bitmap,
     * so it is overwritten two decodes later.
     */
    override fun handleResponse(response: Communication.Response): Bitmap = BitmapFactory.decodeByteArray(
        response.data,
        bitmapOffset,
        response.length - bitmapOffset,
        bitmapOptionsBuffer.getOptionsAndToggleBuffer()
    )

}
