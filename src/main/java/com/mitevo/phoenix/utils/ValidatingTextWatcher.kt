package com.mitevo.phoenix.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * Tells after each edit whether the text passes the filter.
 */
open class ValidatingTextWatcher(
    private val filter: (String) -> Boolean,
    private val onAccepted: () -> Unit,
    private val onRejected: () -> Unit,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        if (filter(editable.toString())) onAccepted() else onRejected()
    }
}

/** A [ValidatingTextWatcher] whose filter is that the whole text matches the pattern. */
class TextWatcherAdapter(pattern: Regex, onAccepted: () -> Unit, onRejected: () -> Unit) :
    ValidatingTextWatcher({ pattern.matches(it) }, onAccepted, onRejected)
