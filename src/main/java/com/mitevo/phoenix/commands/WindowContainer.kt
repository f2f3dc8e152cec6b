/*
 * Serializable response holding a content-type byte and composer windows.
 */
package com.mitevo.phoenix.commands

import java.io.Serializable

internal class WindowContainer : WolfprotResponse(), Serializable {
    var _00contentType = 0.toByte()
    lateinit var _01windows: Array<ComposerWindowInternal>

    override fun getStartIndex(): Int = 5

    /**
     * Throws if _01windows was never assigned, since it is lateinit.
     */
    override fun toString(): String = "WindowContainer{windows=${_01windows.contentToString()}}"
}
