/*
 * Webview that runs optional callbacks when the back key is released or a touch goes down, and
 * always hands each event on to the parent class afterwards.
 */
package com.mitevo.phoenix.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent

class OnBackPressedDefaultWebview(context: Context, attrs: AttributeSet?): DefaultWebview(context, attrs) {

    public var onBackPressedCallback: Runnable? = null
    public var onTapDownCallback: Runnable? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> onBackPressedCallback?.apply {
                // Only the key release runs the callback, so one back press fires it once.
                if (event.action == KeyEvent.ACTION_UP) run()
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN counts, so a drag or a lift does not fire the callback again.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            onTapDownCallback?.apply {
                run()
            }
        }
        return super.onTouchEvent(event)
    }
}
