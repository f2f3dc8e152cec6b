/*
 * Pairs a validity flag with an EditText that may be null.
 */
package com.mitevo.phoenix.tv

import android.widget.EditText

data class Validation(val isValid: Boolean, val editText: EditText?) {
}
