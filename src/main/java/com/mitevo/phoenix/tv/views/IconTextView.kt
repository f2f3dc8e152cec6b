/*
 * A FrameLayout that inflates its own layout and shows one of two children, an ImageView or a
 * TextView. Each setter makes its own child VISIBLE and the other GONE before setting content, so
 * whichever setter ran last decides what is shown.
 */
package com.mitevo.phoenix.tv.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import resources.R

/**
 * Shows either an icon or a text. Call setIcon or setText to switch between them.
 */
class IconTextView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val iconView: ImageView
    private val textView: TextView

    init {
        // Inflating with attachToRoot true adds the layout's views as children of this frame,
        // which the findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_icon_text, this, true)

        iconView = findViewById(R.id.view_icon_text_icon)
        textView = findViewById(R.id.view_icon_text_text)
    }

    fun setIcon(@DrawableRes drawableRes: Int) {
        iconView.visibility = View.VISIBLE
        // GONE rather than INVISIBLE, so the hidden child takes no space in the frame.
        textView.visibility = View.GONE

        iconView.setImageResource(drawableRes)
    }

    fun setText(text: String) {
        iconView.visibility = View.GONE
        textView.visibility = View.VISIBLE

        textView.text = text
    }
}
