package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.window.Window
import java.io.Serializable
import java.math.BigInteger

/**
 * One record of a GetWindowsPerOutput reply: block length N(2), then appId(8) and type(1).
 */
class ComposerWindowInternal : WolfprotResponse(), Serializable {
    var _00blockLength = 0
    var _01appId: BigInteger = BigInteger.ZERO
    var _02type: Window.TYPE? = null

    // The next record starts after the length field and the N bytes it counts.
    override fun finalize(bytesRead: Int, startIndex: Int): Int = startIndex + _00blockLength + 2

    fun toWindow(): Window = ComposerWindow(_01appId, -1).also { it.windowType = _02type }
}
