/*
 * Part fragment with a URL field and a Go button that asks the activity-scoped LaunchViewModel to
 * launch JOIN_AUTO with the entered text. Each text change trims the field in place and enables Go
 * only when the trimmed text matches Patterns.WEB_URL. The keyboard's Go action validates the same
 * way and shows an error on failure. Nothing launches while the inherited device is null.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import app.resources.StringRes
import com.mitevo.phoenix.utils.hideSoftKeyboardEditText
import com.mitevo.phoenix.viewmodels.LaunchType
import com.mitevo.phoenix.viewmodels.LaunchViewModel

class JoinMeetingPartFragment : PartFragment() {

    private lateinit var goButton: Button
    private lateinit var inputEditText: EditText

    private lateinit var launchConferenceViewModel : LaunchViewModel

    private val onGoButtonClick: View.OnClickListener = View.OnClickListener {
        submitInput()
    }

    /**
     * Called from the Go button without revalidating, since the button is enabled only after
     * trimAndValidateInput returned true; the keyboard path validates before calling it.
     */
    private fun submitInput() {
        inputEditText.clearFocus()
        inputEditText.hideSoftKeyboardEditText()

        if (device != null) {
            val url = inputEditText.getText().toString().trim()

            launchConferenceViewModel.launch(LaunchType.JOIN_AUTO, url)
        }
    }

    private fun showInputError() {
        inputEditText.error = resources.getString(StringRes.invalidUrl)
        inputEditText.requestFocus()
    }

    /**
     * A leading scan skips characters with code ≤ 32 (spaces and control characters) from the
     * front, then a trailing scan drops them from the end, so "  a.com \n" gives "a.com".
     * All-whitespace text ends with start past end and yields "", as does empty text, where end
     * starts at -1. find() accepts text that contains a URL anywhere.
     */
    private fun trimAndValidateInput(): Boolean {
        val url = inputEditText.text.toString()
        var start = 0
        var end = url.length - 1
        var foundNonWhitespace = false

        // Strips all characters up to ' ' from both ends
        while (start <= end) {
            val nextChar = if (foundNonWhitespace) url[end] else url[start]
            val isWhitespace = nextChar.code <= ' '.code
            if (!foundNonWhitespace) {
                if (!isWhitespace) {
                    foundNonWhitespace = true
                } else {
                    start++
                }
            } else {
                if (!isWhitespace) {
                    break
                }
                end--
            }
        }

        val trimmedUrl = url.subSequence(start, end + 1).toString()

        if (trimmedUrl != inputEditText.text.toString()) {
            // setText fires the TextWatcher again. That nested pass finds the text already
            // trimmed, so no further setText follows; the cursor is then moved to the end.
            inputEditText.setText(trimmedUrl)
            inputEditText.setSelection(inputEditText.text.length)
        }

        return !TextUtils.isEmpty(trimmedUrl) && Patterns.WEB_URL.matcher(trimmedUrl).find()
    }

    /**
     * Under the Go action, invalid input shows the error and consumes the event (true). Valid
     * input is submitted and false is returned, as it is for every other action.
     */
    private val onEditorAction: TextView.OnEditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_GO) {
            if (!trimAndValidateInput()) {
                showInputError()
                return@OnEditorActionListener true
            } else {
                submitInput()
            }
        }

        return@OnEditorActionListener false
    }

    private fun onInputChanged() {
        updateGoButton()
    }

    private fun updateGoButton() {
        goButton.isEnabled = trimAndValidateInput()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity, so other fragments of that activity get the same
        // LaunchViewModel.
        launchConferenceViewModel =
            ViewModelProvider(requireActivity()).get(LaunchViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(ResourceIdsGroupJ.joinMeetingPart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // goButton is assigned before the TextWatcher is added, because every text change calls
        // updateGoButton.
        goButton = view.findViewById(ResourceIdsGroupH.actionSelectionJoinGo)
        goButton.setOnClickListener(onGoButtonClick)

        inputEditText = view.findViewById(ResourceIdsGroupH.actionSelectionJoinInput)
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onInputChanged()
            }
        })
        inputEditText.setOnEditorActionListener(onEditorAction)

        // Sets the initial state; an empty field leaves Go disabled.
        updateGoButton()
    }
}
