package com.mitevo.phoenix.dialogs

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.resources.R

abstract class TextDialogUi : BaseDialogUi() {
    override fun inflateContent(viewGroup: ViewGroup, inflater: LayoutInflater) {
        // Inflating with a non-null root attaches the content, so it is read back by index. This
        // assumes the view group is empty beforehand.
        inflater.inflate(R.layout.view_dialog_content_text, viewGroup)

        // The inflated content is the first child and is a TextView
        val contentTextView = viewGroup.getChildAt(0) as TextView

        // Define the content text using an abstract method
        val contentText = getContentText(viewGroup.context)

        // Set the text if not empty, otherwise hide the view
        if (TextUtils.isEmpty(contentText)) {
            // TextUtils.isEmpty treats null as empty, so both null and an empty result hide the
            // content view.
            contentTextView.visibility = View.GONE
        } else {
            contentTextView.text = contentText
        }
    }

    /**
     * Abstract method to provide the content text.
     * Subclasses should implement this method to supply their specific content string,
     * which can be null or empty to indicate that the content view should be hidden.
     */
    abstract fun getContentText(context: Context): CharSequence?
}
