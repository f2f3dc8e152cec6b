package com.mitevo.phoenix.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Covers the content while something loads: a spinner with a text, or a text alone. A cancelable
 * one goes away when tapped.
 */
class LoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val progress = ProgressBar(context)
    private val message = TextView(context).apply { gravity = Gravity.CENTER }
    private var cancelable = true

    init {
        addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(progress)
            addView(message)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener { if (cancelable) hide() }
    }

    fun show(text: Int) {
        progress.visibility = VISIBLE
        message.setText(text)
        visibility = VISIBLE
    }

    fun showMessage(text: Int) {
        show(text)
        progress.visibility = GONE
    }

    fun hide() {
        visibility = GONE
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }
}
