/*
 * Turns spinner selection callbacks into a lambda that receives the selected position. Losing the
 * selection is ignored.
 */
package com.mitevo.phoenix.tv.fragments

import android.view.View
import android.widget.AdapterView

class SpinnerSelectionListener(private val onItemSelectedListener: (Int) -> Unit) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, position: Int, id: Long) {
        onItemSelectedListener.invoke(position)
    }
    // don't care callback
    override fun onNothingSelected(arg0: AdapterView<*>?) {}
}
