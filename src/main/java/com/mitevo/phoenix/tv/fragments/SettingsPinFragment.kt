/*
 * PIN gate in front of the TV settings screen. The user types into a PIN field that has a reveal
 * control and an on-screen Keyboard, shown or hidden as the field gains or loses focus.
 * Submitting, through the IME action or the OK button, compares the text with the shared view
 * model's pin. A match switches the state to SETTINGS, otherwise the field shows an error. Cancel
 * returns to LIVE_VIEW.
 */
package com.mitevo.phoenix.tv.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.mitevo.phoenix.R
import com.mitevo.phoenix.tv.Keyboard
import com.mitevo.phoenix.tv.model.State
import com.mitevo.phoenix.tv.model.TvViewModel
import com.mitevo.phoenix.utils.setRevealPasswordOnTouchListener

class SettingsPinFragment : Fragment() {

    private lateinit var viewModel: TvViewModel
    private lateinit var settingsPin: EditText

    private lateinit var keyboard: Keyboard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(TvViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_settings_unlock, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        settingsPin = view.findViewById(R.id.fragment_tv_settings_pin)
        view.findViewById<View>(R.id.fragment_tv_settings_pin_reveal).apply {
            setRevealPasswordOnTouchListener(settingsPin)
        }
        keyboard = view.findViewById(R.id.fragment_tv_settings_unlock_keyboard)
        // The keyboard gets the activity before the field requests focus below.
        keyboard.setActivity(requireActivity())

        settingsPin.setOnEditorActionListener { textView, actionId, event ->
            onPinEditorAction(textView, actionId, event)
        }

        view.findViewById<View>(R.id.fragment_tv_settings_unlock_cancel).setOnClickListener { onBackClick(it) }
        view.findViewById<View>(R.id.fragment_tv_settings_unlock_ok).setOnClickListener { onUnlockClick(it) }

        val onFocusChangeBinder = View.OnFocusChangeListener { v, hasFocus ->
            onPinFocusChanged(v, hasFocus)
        }
        // The focus listener is installed before requestFocus, so the initial focus already shows
        // the Keyboard.
        settingsPin.onFocusChangeListener = onFocusChangeBinder

        settingsPin.requestFocus()
    }

    private fun onPinEditorAction(
        textView: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // The return value tells the framework whether the action was consumed.
        when (actionId) {
            EditorInfo.IME_ACTION_GO,
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEND -> {
                checkPin()
                // Returning false after GO, DONE or SEND lets the default handling for that action
                // go on after checkPin.
                return false
            }
        }
        // Any other action is consumed and otherwise ignored.
        return true
    }

    private fun onBackClick(view: View) {
        viewModel.state.value = State.LIVE_VIEW
    }

    private fun onUnlockClick(view: View) {
        checkPin()
    }

    /**
     * The safe cast skips any view that is not an EditText.
     */
    private fun onPinFocusChanged(view: View, hasFocus: Boolean) {
        (view as? EditText)?.apply {
            if (hasFocus) {
                keyboard.show(this)
            } else {
                keyboard.hide(this)
            }
        }
    }

    private fun checkPin() {
        val targetPin = viewModel.pin.value
        // Uses an exact string match with no trimming, so a stray space fails. If pin holds null
        // it never matches, since the typed text is a non-null string.
        if (targetPin == settingsPin.text.toString()) {
            viewModel.state.value = State.SETTINGS
        } else {
            settingsPin.error = getString(R.string.settings_pin_wrong)
        }
    }
}
