package com.mitevo.phoenix.tv

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import com.mitevo.phoenix.R
import com.mitevo.phoenix.utils.isValidIpv4

/**
 * A column of address fields, one per row; typing into the last row adds an empty row below it, so
 * one more address can always be entered. Empty rows are no addresses.
 */
class IpView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var focusListener: OnFocusChangeListener? = null

    init {
        orientation = VERTICAL
    }

    val ips: List<EditIp>
        get() = (0 until childCount).map { EditIp(getEditText(it).text.trim().toString(), it) }.filter { it.ip.isNotEmpty() }

    fun getEditText(index: Int) = getChildAt(index) as EditText

    fun setFocusListener(listener: OnFocusChangeListener) {
        focusListener = listener
        for (i in 0 until childCount) getEditText(i).onFocusChangeListener = listener
    }

    /** Fills the empty last row, else adds a row. */
    fun setIp(ip: String?) {
        val last = if (childCount > 0) getEditText(childCount - 1) else null
        (if (last != null && last.text.isEmpty()) last else addRow()).setText(ip)
    }

    private fun addRow(): EditText = EditText(context).also { edit ->
        edit.inputType = InputType.TYPE_CLASS_TEXT
        edit.isSingleLine = true
        edit.imeOptions = EditorInfo.IME_ACTION_DONE
        edit.setHint(R.string.tv_ip_hint)
        edit.onFocusChangeListener = focusListener
        edit.isEnabled = isEnabled
        edit.doAfterTextChanged { if (!it.isNullOrEmpty() && indexOfChild(edit) == childCount - 1) addRow() }
        addView(edit, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Marks each address that is no IPv4 address, or the first row when one is needed and none is given. */
    fun validateIps(allowEmpty: Boolean): Validation {
        val ips = ips
        if (ips.isEmpty() && !allowEmpty) {
            showError(0, context.getString(R.string.tv_error_ip_missing))
            return Validation(false, getEditText(0))
        }
        val wrong = ips.filterNot { it.ip.isValidIpv4() }
        wrong.forEach { showError(it.index, context.getString(R.string.tv_error_ip_invalid)) }
        return Validation(wrong.isEmpty(), wrong.firstOrNull()?.let { getEditText(it.index) })
    }

    fun showError(index: Int, message: String) {
        getEditText(index).error = message
    }

    fun clear() {
        for (i in 0 until childCount) getEditText(i).error = null
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (i in 0 until childCount) getChildAt(i).isEnabled = enabled
    }
}
