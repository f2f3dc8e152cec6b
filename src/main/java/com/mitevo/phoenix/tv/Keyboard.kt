package com.mitevo.phoenix.tv

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * On-screen keys for PINs and addresses (digits, dot, delete), shown while one of the screen's
 * fields has the focus and typing into it. The keys take no focus, so the field keeps it; the
 * system keyboard stays hidden meanwhile.
 */
class Keyboard(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var activity: Activity? = null
    private var target: EditText? = null

    init {
        visibility = GONE
        for (key in "1234567890.\u232b") {
            addView(Button(context).apply {
                text = key.toString()
                isFocusable = false
                setOnClickListener { type(key) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun type(key: Char) {
        val edit = target ?: return
        val start = maxOf(minOf(edit.selectionStart, edit.selectionEnd), 0)
        val end = maxOf(edit.selectionStart, edit.selectionEnd, start)
        when {
            key != '\u232b' -> edit.text.replace(start, end, key.toString())
            start != end -> edit.text.delete(start, end)
            start > 0 -> edit.text.delete(start - 1, start)
        }
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun show(editText: EditText) {
        target = editText
        editText.showSoftInputOnFocus = false
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        visibility = VISIBLE
    }

    fun hide(editText: EditText) {
        if (target === editText) {
            target = null
            visibility = GONE
        }
    }
}
