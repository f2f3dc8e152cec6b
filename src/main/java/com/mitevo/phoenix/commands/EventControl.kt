/*
 * Builds key, pointer and touch event commands for a window and picks one of two wire formats by
 * window kind. Composer windows get the application format, addressed by an eight-byte application
 * id and slot 0x10; any other window gets the touch format, addressed by its touch window index.
 * Each ACTION is sent as its ordinal, so reordering the enum changes the codes on the wire. The
 * helper pairs return press-and-release commands without a callback.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.utils.toEightBytes

class EventControl : Command<Void> {
    enum class ACTION {
        KEY_HIT, KEY_TIP, KEY_RELEASE, POINTER_RELATIVE, POINTER_ABSOLUTE, TOUCH_DOWN, TOUCH_MOTION, TOUCH_UP, TOUCH_CANCEL
    }

    /**
     * The two-value form carries coordinates: x and y fill the fourth and fifth numeric slots, and
     * the last slot is 0.
     */
    private constructor(callback: Callback<Void>?, appBytes: ByteArray, windowSlot: Int, action: ACTION, i1: Int, i2: Int) : super(
            callback,
            CMD_APPLICATION,
            VALIDATION_APPLICATION,
            appBytes, windowSlot, action.ordinal, 0, i1, i2, 0
    ) {
    }

    /**
     * The single-value form carries a key code: the value goes in the last slot, and both
     * coordinate slots are 0.
     */
    private constructor(callback: Callback<Void>?, appBytes: ByteArray, windowSlot: Int, action: ACTION, i1: Int) : super(
            callback,
            CMD_APPLICATION,
            VALIDATION_APPLICATION,
            appBytes, windowSlot, action.ordinal, 0, 0, 0, i1
    ) {
    }

    //  MOUSE AND TOUCH COMMANDS HAVE BEEN MERGED TOGETHER.
    private constructor(callback: Callback<Void>?, windowSlot: Int, action: ACTION, i1: Int, i2: Int) : super(
            callback,
            CMD_TOUCH,
            VALIDATION_TOUCH,
            windowSlot, action.ordinal, 0, i1, i2, 0
    ) {
    }


    /**
     * The touch-format counterpart of the single-value constructor; it has no application id.
     */
    private constructor(
            callback: Callback<Void>?,
            windowSlot: Int,
            action: ACTION,
            i1: Int
    ) : super(
            callback,
            CMD_TOUCH,
            VALIDATION_TOUCH,
            windowSlot, action.ordinal, 0, 0, 0, i1
    ) {
    }

    companion object {
        // 0D CC A5 00 0B %pc1 %b %b %d %d %d %d
        private const val CMD = "0D CC A5 00 0B %pc1 %b %b %d %d %d %d"
        private const val VALIDATION = "09 CC A5 00"

        /**
         * The placeholders of this template must match the order of the arguments passed by the
         * application constructors.
         */
        private const val CMD_APPLICATION = "0D CD 6B %pc2 13 %ba %d %b %d %d %d %d"
        private const val VALIDATION_APPLICATION = "09 CD 6B 00"

        private const val CMD_TOUCH = CMD
        private const val VALIDATION_TOUCH = VALIDATION

        fun create(callback: Callback<Void>?, window: Window, action: ACTION, i: Int): EventControl {
            if (window is ComposerWindow) {
                return EventControl(callback, window.appId.toEightBytes(), 0x10, action, i)
            }
            return EventControl(callback, window.touchWindowIndex, action, i)
        }

        /**
         * The array keeps the hit before the release, both for the same key code.
         */
        fun keyHitAndRelease(windowIndex: Window, keyCodeGoBack: Int): Array<EventControl> =
                arrayOf(
                    create(null, windowIndex, ACTION.KEY_HIT, keyCodeGoBack),
                    create(null, windowIndex, ACTION.KEY_RELEASE, keyCodeGoBack)
                )

        /**
         * Down and then up at the same point, which forms a single tap.
         */
        fun mouseTouchDownAndUp(windowIndex: Window, xSouth: Int, ySouth: Int): Array<EventControl> =
            arrayOf(
                create(null, windowIndex, ACTION.TOUCH_DOWN, xSouth, ySouth),
                create(null, windowIndex, ACTION.TOUCH_UP, xSouth, ySouth)
            )

        fun create(callback: Callback<Void>?, window: Window, action: ACTION, x: Int, y: Int): EventControl {
            if (window is ComposerWindow)
                return EventControl(callback, window.appId.toEightBytes(), 0x10, action, x, y)
            return EventControl(callback, window.touchWindowIndex, action, x, y)
        }
    }

}
