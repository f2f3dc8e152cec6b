/*
 * Holds two preallocated ARGB_8888 bitmaps of one size and a single Options object whose inBitmap
 * alternates between them, so consecutive decodes land in different bitmaps.
 */
package com.mitevo.phoenix.commands.window

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class BitmapOptionsBuffer(val width: Int, val height: Int) {

    private val bitmapFirst: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    private val bitmapSecond: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    /**
     * BitmapFactory decodes into inBitmap only when inMutable is set.
     */
    private val bitmapOptions = BitmapFactory.Options().apply {
        inMutable = true
        inPreferredConfig = Bitmap.Config.ARGB_8888
    }

    // Alternates the reused decode target between the two preallocated bitmaps
    fun getOptionsAndToggleBuffer(): BitmapFactory.Options {
        // On the first call inBitmap is still null, so bitmapSecond is chosen.
        if (bitmapOptions.inBitmap == bitmapFirst) bitmapOptions.inBitmap = bitmapSecond
        else bitmapOptions.inBitmap = bitmapFirst
        return bitmapOptions
    }

}
