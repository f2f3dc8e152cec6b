/*
 * Shows a message and one button whose role follows the current device's conferenceInfo: a login
 * prompt when it cannot tell whether a meeting runs, or a reconnect option when a conference is
 * running. onViewCreated binds the views and observes the base class's deviceWrapper with
 * viewLifecycleOwner. Each value rewrites the text, label, icon, click handler and visibility. A
 * login click posts a lambda to model.pendingAction; a reconnect click asks the activity-scoped
 * LaunchViewModel to launch with RECONNECT.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.mitevo.phoenix.R
import com.mitevo.phoenix.viewmodels.LaunchType
import com.mitevo.phoenix.viewmodels.LaunchViewModel

class InfoScreenFragment : PartFragment() {
    private lateinit var textView : TextView
    private lateinit var button : Button

    /**
     * Taken from the activity's ViewModelProvider, so this is the same instance that other
     * fragments of that activity get.
     */
    private lateinit var launchConferenceViewModel: LaunchViewModel
    private fun onLoginClick(view: View) {
        // Hands disableButtonTemporarily to model.pendingAction, which runs it after the login.
        model.pendingAction.postValue { disableButtonTemporarily() }
    }

    private fun disableButtonTemporarily() {
        button.isEnabled = false
        // The button stays disabled for 5000 ms, then enableButton runs from the button's message
        // queue.
        button.postDelayed({ enableButton() }, 5000)
    }

    private fun enableButton() {
        button.isEnabled = true
    }
    private fun onReconnectClick(view: View) {
        launchConferenceViewModel.launch(LaunchType.RECONNECT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchConferenceViewModel = ViewModelProvider(requireActivity())[LaunchViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.info_part,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textView = view.findViewById(R.id.fragment_info_screen_text)
        button = view.findViewById(R.id.fragment_info_screen_button)
        this.deviceWrapper.observe(viewLifecycleOwner) { deviceWrapper ->
            val conferenceInfo = deviceWrapper.device?.conferenceInfo
            // A null device or conferenceInfo leaves the views as the previous value set them, and
            // so does a decidable state with no conference running.
            conferenceInfo?.apply {
                if (!canDecideIfMeetingIsRunning) {
                    textView.setText(R.string.text_restricted_access)
                    button.setText(R.string.button_text_log_in)
                    // Clears the restart icon that the running branch may have set; visibility is
                    // reset below for the same reason.
                    button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    button.setOnClickListener(::onLoginClick)
                    button.visibility = View.VISIBLE
                } else if (isConferenceRunning(requireContext())) {
                    // Re-enables a button that the login path may have disabled.
                    button.isEnabled = true
                    textView.setText(R.string.text_conference_already_running)
                    if (isMyMeetingRunning(requireContext())){
                        button.setText(R.string.button_text_reconnect)
                        button.visibility = View.VISIBLE
                    } else {
                        button.visibility = View.GONE
                    }
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.restart,0,0,0)
                    button.setOnClickListener(::onReconnectClick)
                }
            }
        }
    }
}
