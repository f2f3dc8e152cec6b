/*
 * Edit text that runs an optional callback when the back key is released, seen before the input
 * method handles it; the event still reaches the parent class.
 */
package com.mitevo.phoenix.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * Throws if context is null.
 */
class OnBackPressedEditText(context: Context?, attrs: AttributeSet?): AppCompatEditText(context!!, attrs) {

    public var onBackPressedCallback: Runnable? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> onBackPressedCallback?.apply {
                if (event.action == KeyEvent.ACTION_UP) run()
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

}
