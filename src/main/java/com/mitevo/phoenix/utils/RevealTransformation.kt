package com.mitevo.phoenix.utils

import android.graphics.Rect
import android.text.method.TransformationMethod
import android.view.View

/**
 * class used to trick Android into drawing password characters, rather than hiding them
 */
class RevealTransformation : TransformationMethod {
    /**
     * Returning the text unchanged shows the characters plainly instead of masking them.
     */
    override fun getTransformation(charSequence: CharSequence, view: View): CharSequence {
        return charSequence
    }

    /**
     * Focus changes need no handling because nothing is transformed.
     */
    override fun onFocusChanged(
        view: View, sourceText: CharSequence, focused: Boolean,
        direction: Int, previouslyFocusedRect: Rect?
    ) {
        /* stub */
    }
}
