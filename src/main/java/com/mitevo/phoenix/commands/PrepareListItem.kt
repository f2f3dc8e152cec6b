package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.window.Window
import java.io.Serializable
import java.math.BigInteger

class PrepareListItem : WolfprotResponse(), Serializable {

    /**
     * The ID of this prepare item
     */
    var _01appId: BigInteger = BigInteger.ZERO

    /**
     * The type of the original window
     */
    var _02type: Window.TYPE? = null

    var _03previewAvailable = false

    var _04iconType = 0.toByte()

    var _00commonBlockLength = 0

    var _05title: String = ""

    /**
     * Adds the common block and its two leading bytes to the instruction length
     *
     * @param offset Not used
     * @param instructionLength The length of the instruction
     */
    override fun finalize(
        offset: Int,
        instructionLength: Int
    ): Int {
        // The common block length is preceded by two bytes, so both are added. E.g. an instruction
        // length of 10 with a 20 byte block gives 32.
        return instructionLength + _00commonBlockLength + 2
    }

    /**
     * @return A simple, single-line string containing appId, type, previewAvailable, iconType, title
     */
    override fun toString(): String {
        return ("PrepareListItem("
                + "_01appId=" + _01appId
                + ", _02type=" + _02type
                + ", _03previewAvailable=" + _03previewAvailable
                + ", _04iconType=" + _04iconType
                + ", _05title='" + _05title + '\'' + ')')
    }

    /**
     * Only appId and type carry over. The preview flag, icon type and title are not set on the
     * window.
     */
    fun toWindow(): Window {
        val window: Window = ComposerWindow(_01appId, -1)
        window.windowType = this._02type
        return window
    }
}
