package com.mitevo.phoenix.commands

import android.graphics.Bitmap

/**
 * A decoded picture (null when the bytes were no image) and the byte count it came from.
 */
data class BitmapContainer(val bitmap: Bitmap?, val sourceLength: Int)
