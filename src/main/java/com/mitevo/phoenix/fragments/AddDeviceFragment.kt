/*
 * Lets the user type a device code, formats and checks it as it is typed, then looks the device up
 * off the UI thread. Pressing Add or the keyboard's Done key calls resolveConnectionId, then
 * showLoading and startDeviceLookup. The lookup thread resolves the IP, asks DeviceFetcher for the
 * device, saves any result in DeviceStore and calls back, and postDeviceResult hands that result
 * to handleDeviceResult on the UI thread. The three view fields are assigned in onViewCreated, and
 * every other member that reads them depends on that having run first.
 */
package com.mitevo.phoenix.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.StartActivity
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.devicediscovery.DiscoveryTimeouts
import com.mitevo.phoenix.devicediscovery.sources.DeviceFetcher
import com.mitevo.phoenix.fragments.actionselection.ActionSelectionFragment
import com.mitevo.phoenix.utils.ConnectionId
import com.mitevo.phoenix.utils.ValidatingTextWatcher
import com.mitevo.phoenix.utils.hideSoftKeyboardEditText
import com.mitevo.phoenix.utils.isConnectionId
import com.mitevo.phoenix.utils.isValidIpv4
import com.mitevo.phoenix.utils.parseConnectionId
import com.mitevo.phoenix.utils.removeSpaces
import com.mitevo.phoenix.utils.replaceFragment
import com.mitevo.phoenix.utils.setTextAndMoveCursorToEnd
import com.mitevo.phoenix.utils.showKeyboard
import logging.Logger
import storage.DeviceStore
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale

class AddDeviceFragment : Fragment() {
    private lateinit var inputEditText: EditText
    private lateinit var addView: View
    private lateinit var loadingView: View

    companion object {
        /**
         * Matches any character other than A–Z or a space, so after UpperCaseFilter uppercases the
         * input, digits, dots and other symbols are removed.
         */
        private val invalidCharRegex = "[^A-Z ]".toRegex()

        /**
         * Runs on the UI thread through postDeviceResult. It counts as success only when both the
         * wrapper and its device are non-null; a null wrapper or a null device both take the error
         * branch. Both branches re-enable the button and hide the spinner.
         */
        private fun handleDeviceResult(wrapper: DeviceWrapper?, fragment: AddDeviceFragment, connectionId: ConnectionId) {
            if (wrapper?.device != null) {
                (fragment.requireActivity() as StartActivity).onDeviceAdded()
                fragment.inputEditText.setText("")
                fragment.resetInputState()
                // Adds the ActionSelectionFragment to the back stack, so pressing Back returns to
                // this screen with the input already cleared.
                fragment.parentFragmentManager.replaceFragment(
                    id = R.id.fragmentRight,
                    fragment = ActionSelectionFragment.newInstance(wrapper, connectionId),
                    addToBackstack = true
                )
            } else {
                fragment.inputEditText.error = fragment.requireContext().getString(R.string.add_device_error)
                fragment.inputEditText.showKeyboard()
            }
            fragment.addView.isEnabled = true
            fragment.loadingView.visibility = View.INVISIBLE
        }
        private fun enableAddButton(fragment: AddDeviceFragment) {
            fragment.addView.isEnabled = true
        }

        private fun disableAddButton(fragment: AddDeviceFragment) {
            fragment.addView.isEnabled = false
        }

        /**
         * Spaces are removed before checking, so "ABC DEFG" is tested as "ABCDEFG". An IPv4
         * address becomes ConnectionId(text, 0), and any other valid code is parsed. The result is
         * null when the button is disabled or the text matches neither form, so pressing Done on
         * invalid text does nothing.
         */
        fun resolveConnectionId(validatedButton: View, inputEditText: EditText): ConnectionId? {
            val text = inputEditText.text.toString().removeSpaces()
            val connectionId = if (text.isValidIpv4()) ConnectionId(text, 0) else if (text.isConnectionId()) text.parseConnectionId() else null
            return if (!validatedButton.isEnabled || connectionId == null) null else connectionId
        }

        /**
         * The callback runs on the new worker thread, not the UI thread, so callers must post any
         * view work themselves.
         */
        fun startDeviceLookup(connectionId: ConnectionId, handleNewDeviceCallback: (DeviceWrapper?) -> Unit) = AddingDeviceThread(connectionId, handleNewDeviceCallback).start()

        private class AddingDeviceThread(private val connectionId: ConnectionId, private val handleNewDeviceCallback: (DeviceWrapper?) -> Unit) : Thread("AddingDeviceThread") {
            // Stays null if host resolution throws or discovery returns null. The callback then
            // receives null and the error branch runs.
            private var wrapper: DeviceWrapper? = null

            override fun run() {
                val startTime = System.currentTimeMillis()
                val timeouts = DiscoveryTimeouts.Holder().instance
                try {
                    val ip = InetAddress.getByName(connectionId.ip)
                    wrapper = DeviceFetcher.discoverDevice(ip, timeouts.pollInterval, timeouts.retryInterval)
                    wrapper?.let { DeviceStore.addDevice(it.device) }
                } catch (e: UnknownHostException) {
                    Logger.e(e, "Ip address resolving failed…")
                }

                // Keeps the loading indicator visible for at least one second
                val elapsed = System.currentTimeMillis() - startTime
                // Example: if discovery took 300 ms, the thread sleeps for 700 ms; at 1200 ms it
                // does not sleep. If the sleep is interrupted, the exception is ignored and the
                // callback still runs.
                if (elapsed < 1000) {
                    try {
                        sleep(1000 - elapsed)
                    } catch (e: InterruptedException) { }
                }
                handleNewDeviceCallback(wrapper)
            }
        }
    }

    class UpperCaseFilter : InputFilter {
        /**
         * Ignores start, end and dest and filters the whole source. For example, typing "ab1 c"
         * yields "AB C". Locale.ROOT keeps the uppercase mapping the same on every device locale.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            val word = source.toString().uppercase(Locale.ROOT)
            return invalidCharRegex.replace(word, "")
        }
    }

    /**
     * Clears any error, focus and the soft keyboard. It runs on every resume and after a device is
     * added successfully.
     */
    private fun resetInputState() {
        inputEditText.isEnabled = false
        inputEditText.isEnabled = true
        inputEditText.error = null
        inputEditText.clearFocus()
        inputEditText.hideSoftKeyboardEditText()
    }

    private fun postDeviceResult(connectionId: ConnectionId, wrapper: DeviceWrapper?) {
        // Queues the result onto the EditText's UI-thread message queue, so handleDeviceResult
        // never touches views from the lookup thread.
        inputEditText.post { handleDeviceResult(wrapper, this, connectionId) }
    }

    private fun showLoading() {
        inputEditText.hideSoftKeyboardEditText()
        addView.isEnabled = false
        loadingView.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.f_add_device, container, false)

    override fun onResume() {
        super.onResume(); resetInputState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inputEditText = view.findViewById(R.id.fragment_add_device_ip)
        addView = view.findViewById(R.id.fragment_add_device_add_button)
        loadingView = view.findViewById(R.id.fragment_add_device_loading)

        inputEditText.addTextChangedListener(
            object : ValidatingTextWatcher(
                filter = { it.removeSpaces().length in 7..9 && it.removeSpaces().isConnectionId()  },
                onAccepted = { enableAddButton(this) },
                onRejected = { disableAddButton(this) }
            ) {
                override fun afterTextChanged(editable: Editable?) {
                    val input = editable.toString()
                    val noSpaces = input.removeSpaces()
                    // Inserts a space after every third character; a 7-character input is split 3 + 4
                    val formatted = buildString {
                        noSpaces.forEachIndexed { index, char ->
                            if(index == 0 || index % 3 != 0 || index == 6 && noSpaces.length == 7) append(char) else append(" ").append(char)
                        }
                    }
                    // Calling setText runs this watcher again. On that second pass the text is
                    // already formatted, so it reaches the else branch and validation runs only on
                    // the formatted text.
                    if (formatted != input) {
                        val cursorPos = inputEditText.selectionEnd
                        // If the cursor was at the end or would fall past the new text, it is
                        // moved to the end. Otherwise the old index is kept, and an inserted space
                        // can shift the cursor by one character.
                        if (cursorPos == input.length || cursorPos >= formatted.length) {
                            inputEditText.setTextAndMoveCursorToEnd(formatted)
                        } else {
                            inputEditText.setText(formatted)
                            inputEditText.setSelection(cursorPos)
                        }
                    } else {
                        super.afterTextChanged(editable)
                    }
                }
            }
        )

        // The length limit of 11 fits 9 characters plus the two inserted spaces. The uppercase
        // filter runs first, so characters it strips do not count toward the limit.
        inputEditText.filters = arrayOf(UpperCaseFilter(), InputFilter.LengthFilter(11))
        // The button stays disabled until the watcher accepts the text.
        addView.isEnabled = false

        val add = {
            resolveConnectionId(addView, inputEditText)?.let { connectionId ->
                showLoading()
                startDeviceLookup(connectionId) { wrapper -> postDeviceResult(connectionId, wrapper) }
            }
        }

        inputEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) add(); true
        }

        addView.setOnClickListener { add() }

        updateLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    private fun updateLayout() {}
}
