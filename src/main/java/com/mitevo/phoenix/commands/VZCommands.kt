/*
 * Zoom and focus direction byte codes, plus a dotted-quad to four-byte converter.
 */
package com.mitevo.phoenix.commands

const val ZOOM_OUT = 1.toByte()

const val ZOOM_IN = 2.toByte()

const val FOCUS_FAR = 1.toByte()

const val FOCUS_NEAR = 2.toByte()

internal fun String.toInetArray(): ByteArray {
    val ip = ByteArray(4)
    val split = split(".")
    // Octets above 127 wrap, e.g. 192 becomes -64, same bits.
    ip[0] = (split[0]).toInt().toByte()
    ip[1] = (split[1]).toInt().toByte()
    ip[2] = (split[2]).toInt().toByte()
    ip[3] = (split[3]).toInt().toByte()
    return ip
}
