package com.mitevo.phoenix.commands

import android.graphics.Bitmap
import com.mitevo.phoenix.commands.window.BitmapCommand
import com.mitevo.phoenix.commands.window.BitmapOptionsBuffer

/**
 * Retrieves a preview image of either the main screen or the meeting.
 */
class PreviewCommand private constructor(
    callback: Callback<Bitmap>? = null, previewType: Int, buffer: BitmapOptionsBuffer) :
    BitmapCommand(callback, CMD, VALIDATION, buffer, 16, buffer.width, buffer.height, previewType) {

    /**
     * The 16 given to BitmapCommand matches the header size used below. Bytes 12 to 15 give the
     * payload length, and only bytes read past the first 16 count as payload. E.g. a length of
     * 1000 with 40 bytes read leaves 1000 - 24 = 976.
     */
    @Throws(WolfprotException::class)
    override fun validateAndGetLeftToReadBytes(command: ByteArray, response: ByteArray, bytesRead: Int): Long {
        // Called for its validation and exception only. Its return value is replaced by the count
        // computed below.
        super.validateAndGetLeftToReadBytes(command, response, bytesRead)
        // -16 as some of them are already read and would count twice
        return fromByte(response, 12, 4) - (bytesRead - 16)
    }

    /**
     * Preview type codes: 0 is the main screen, 5 the meeting and 6 the second meeting. Each has
     * one overload taking a ready buffer and one taking a width and height.
     */
    companion object {

        /**
         * Placeholders are filled in constructor order: buffer width, buffer height, then the
         * preview type.
         */
        private const val CMD = "08 CB 02 06 %d %d 00 %b"
        private const val VALIDATION = "0A 01 CB 02"

        /**
         * Retrieves an image of the main screen, i.e. the device menu
         *
         * @param callback                  The callback called when the Bitmap has been retrieved or an error happened
         * @param bitmapOptions             Contains information about the size of the final bitmap
         */
        fun getMainPreview(callback: Callback<Bitmap>?, bitmapOptions: BitmapOptionsBuffer) =
            PreviewCommand(callback, 0, bitmapOptions)

        /**
         * Retrieves an image of the current meeting
         *
         * @param callback                  The callback called when the Bitmap has been retrieved or an error happened
         * @param bitmapOptions             Contains information about the size of the final bitmap
         */
        fun getMeetingPreview(callback: Callback<Bitmap>?, bitmapOptions: BitmapOptionsBuffer) =
            PreviewCommand(callback, 5, bitmapOptions)

        /**
         * Retrieves the second meeting preview image
         *
         * @param callback                  The callback called when the Bitmap has been retrieved or an error happened
         * @param bitmapOptions             Contains information about the size of the final bitmap
         */
        fun getConferencePreview(callback: Callback<Bitmap>?, bitmapOptions: BitmapOptionsBuffer) =
            PreviewCommand(callback, 6, bitmapOptions)



        /**
         * Retrieves an image of the main screen, i.e. the device menu
         *
         * @param callback                  The callback called when the Bitmap has been retrieved or an error happened
         * @param bitmapWidth               The desired width of the final bitmap
         * @param bitmapHeight              The desired height of the final bitmap
         */
        fun getMainPreview(callback: Callback<Bitmap>?, bitmapWidth: Int, bitmapHeight: Int) =
            PreviewCommand(callback, 0, BitmapOptionsBuffer(bitmapWidth, bitmapHeight))

        /**
         * Retrieves an image of the current meeting
         *
         * @param callback                  The callback called when the Bitmap has been retrieved or an error happened
         * @param bitmapWidth               The desired width of the final bitmap
         * @param bitmapHeight              The desired height of the final bitmap
         */
        fun getMeetingPreview(callback: Callback<Bitmap>?, bitmapWidth: Int, bitmapHeight: Int) =
            PreviewCommand(callback, 5, BitmapOptionsBuffer(bitmapWidth, bitmapHeight))

        /**
         * Retrieves the second meeting preview image
         *
         * @param callback                  The callback called when the Bitmap has been retrieved or an error happened
         * @param bitmapWidth               The desired width of the final bitmap
         * @param bitmapHeight              The desired height of the final bitmap
         */
        fun getConferencePreview(callback: Callback<Bitmap>?, bitmapWidth: Int, bitmapHeight: Int) =
            PreviewCommand(callback, 6, BitmapOptionsBuffer(bitmapWidth, bitmapHeight))
    }

}
