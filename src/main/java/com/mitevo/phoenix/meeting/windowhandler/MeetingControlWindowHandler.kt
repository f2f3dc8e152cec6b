/*
 * Drives a text-input panel for a meeting window. setup inflates the input layout and binds the
 * field and toggle. attach hides the title and ties the field's keyboard to a keyboard-visibility
 * value shared through the activity's view model. updateInfo shows the panel only while the
 * window's browser block is busy. Pressing back in the field sets the shared value to false, and
 * the observer then hides the keyboard.
 */
package com.mitevo.phoenix.meeting.windowhandler

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.command.CommandExecutor
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import com.mitevo.phoenix.commands.window.BrowserSpecificBlock
import com.mitevo.phoenix.commands.window.Window
import com.mitevo.phoenix.utils.hideSoftKeyboardEditText
import com.mitevo.phoenix.utils.showKeyboard
import com.mitevo.phoenix.viewmodels.ConferenceViewModel
import com.mitevo.phoenix.views.OnBackPressedEditText
import com.mitevo.phoenix.views.meeting.GestureImageView

class MeetingControlWindowHandler : TextInputWindowHandler() {

    private var toggleIcon: View? = null
    private var inputField2: EditText? = null
    /**
     * Set from the activity-scoped view model in attach, so onBackPressed does nothing before
     * attach runs.
     */
    private var keyboardVisible: MutableLiveData<Boolean>? = null

    override fun attach(
        dialogFragment: Fragment,
        window: Window,
        commandExecutor: CommandExecutor,
        previewView: GestureImageView,
        loading: View,
        title: TextView,
        showsFullscreen: Boolean
    ) {
        super.attach(
            dialogFragment,
            window,
            commandExecutor,
            previewView,
            loading,
            title,
            showsFullscreen
        )

        title.visibility = View.GONE

        // observe shared view model
        keyboardVisible = ConferenceViewModel.of(dialogFragment.requireActivity()).keyboardVisible

        // Bound to the fragment's view lifecycle, so updates stop once the view is destroyed; they
        // are ignored while inputField2 is still null.
        keyboardVisible?.observe(dialogFragment.viewLifecycleOwner) {
            when (it) {
                true -> inputField2?.showKeyboard()
                false -> inputField2?.hideSoftKeyboardEditText()
            }
        }
    }

    override fun updateInfo(window: Window?, bitmap: Bitmap?) {
        val blockSpecific = window?.specificBlock
        if (blockSpecific is BrowserSpecificBlock) {
            // Windows without a browser block leave both panel visibility and toggle state
            // unchanged.
            rootView.visibility = if (blockSpecific.isBusy) View.VISIBLE else View.GONE
            // The toggle's activated state mirrors the block's boolean inputType.
            toggleIcon?.isActivated = blockSpecific.inputType
        }
    }

    private fun onBackPressed() {
        keyboardVisible?.value = false
    }

    private fun focusInputField() {
        inputField2?.showKeyboard()
    }

    override fun setup(container: ViewGroup) {
        LayoutInflater.from(container.context).inflate(ResourceIdsGroupJ.meeting_input_text, container, true)

        // customize input field
        inputField2 = container.findViewById(ResourceIdsGroupH.wv_meeting_input)
        inputField2?.let {
            if (it is OnBackPressedEditText) {
                // Only OnBackPressedEditText exposes this callback, so a plain EditText gets no
                // back handling here.
                it.onBackPressedCallback = Runnable { onBackPressed() }
            }
        }

        // customize toggle icon
        toggleIcon = bindClick(container, ResourceIdsGroupH.wv_meeting_input_toggle) {
            focusInputField()
        }.apply {
            // The toggle starts hidden, and updateInfo changes only its activated state, not its
            // visibility.
            visibility = View.GONE
        }

        setupTextInput()
    }

    /**
     * Throws if called before setup has bound the field.
     */
    override fun findInputField(): EditText = inputField2!!

    override fun getGestureType() = GestureImageView.GESTURE_TYPE.MOVE
    override fun getDisplayTitle(window: Window): String? = null
}
