/*
 * Builds window control commands whose action argument is the enum's ordinal. Composer windows are
 * addressed by their app id, passed through toEightBytes, with the application command; other
 * windows are addressed by index with the plain command. Use create to pick between them, since
 * the byte-array constructor is private.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.utils.toEightBytes

internal class WindowControl : Command<Void> {

    /**
     * Order matters because the ordinal is sent, e.g. TOGGLE_FULLSCREEN is 5; the UNUSED entries
     * keep later positions.
     */
    enum class ACTION {
        CLOSE, FULLSCREEN, NORMAL, UNUSED_1, UNUSED_2, TOGGLE_FULLSCREEN,
        AUX_COPY_ON, AUX_COPY_OFF, AUX_COPY_TOGGLE,
        SCREENSHARE_ON, SCREENSHARE_OFF, SCREEN_SHARING_TOGGLE
    }

    constructor(callback: Callback<Void>?, windowId: Int, action: ACTION) :
            super(callback, CMD, VALIDATION, windowId, action.ordinal)

    private constructor(callback: Callback<Void>?, windowAppId: ByteArray, action: ACTION) :
            super(callback, CMD_APPLICATION, VALIDATION_APPLICATION, windowAppId, action.ordinal)

    companion object {
        const val CMD = "09 CB 28 02 %b %b"
        const val CMD_APPLICATION = "09 CD 61 09 %ba %b"
        const val VALIDATION = "09 CB 28 00"
        const val VALIDATION_APPLICATION = "09 CD 61 00"

        fun create(callback: Callback<Void>?, window: Window, action: ACTION) = when (window) {
            is ComposerWindow -> WindowControl(callback, window.appId.toEightBytes(), action)
            else -> WindowControl(callback, window.index, action)
        }
    }
}
