/*
 * Copies the trimmed text into the search view's textFilter after each edit.
 */
package com.mitevo.phoenix.views

import android.text.Editable
import com.google.android.material.internal.TextWatcherAdapter

class SearchTextWatcher(private val searchView: SearchView) : TextWatcherAdapter() {

    override fun afterTextChanged(text: Editable) {
        // Text of only spaces gives an empty filter.
        searchView.textFilter = text.toString().trim()
    }

}
