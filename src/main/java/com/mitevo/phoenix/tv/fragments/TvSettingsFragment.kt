/*
 * Shows and edits the TV connection settings: a PIN, a list of VZ addresses, a list of Cynap
 * addresses and six spinner choices, all read from and written to the TvViewModel shared by the
 * activity. onCreate must run first because onViewCreated reads the view model, and several of its
 * values are dereferenced with !!, so they must already be set. Spinner changes are written back
 * to the view model as soon as they are selected. The PIN and addresses are saved only by
 * validate, which checks the PIN length and address format, probes each address over the network,
 * and on success stores everything and switches the state to LIVE_VIEW.
 */
package com.mitevo.phoenix.tv.fragments

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.mitevo.phoenix.R
import com.mitevo.phoenix.commands.GetAutoFocusActive
import com.mitevo.phoenix.commands.GetLoginLevel
import com.mitevo.phoenix.services.vcast.StreamSettings
import com.mitevo.phoenix.tv.Direction
import com.mitevo.phoenix.tv.IpView
import com.mitevo.phoenix.tv.Keyboard
import com.mitevo.phoenix.tv.model.LiveViewBitrate
import com.mitevo.phoenix.tv.model.LiveViewFps
import com.mitevo.phoenix.tv.model.State
import com.mitevo.phoenix.tv.model.TvViewModel
import com.mitevo.phoenix.tv.preferredIp
import iplist.IpData
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import com.mitevo.phoenix.utils.setRevealPasswordOnTouchListener
import com.mitevo.phoenix.utils.showKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.mitevo.phoenix.devicediscovery.DeviceCloser.closeQuietly

class TvSettingsFragment : Fragment() {

    private lateinit var settingsPIN: EditText
    private lateinit var vzIP: IpView
    private lateinit var cynapIP: IpView
    private lateinit var keyboard: Keyboard
    /**
     * Taken from the activity, so the values and the state set here are shared with anything else
     * that asks the same activity for a TvViewModel.
     */
    private lateinit var viewModel: TvViewModel
    private lateinit var cancel: View
    private lateinit var connect: View
    private lateinit var progress: View

    private lateinit var controlDirectionSpinner: Spinner
    private lateinit var liveViewFpsSpinner: Spinner
    private lateinit var liveViewBitrateSpinner: Spinner
    private lateinit var streamFpsSpinner: Spinner
    private lateinit var streamResolutionSpinner: Spinner
    private lateinit var streamQualitySpinner: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(TvViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_tv_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progress = view.findViewById(R.id.fragment_tv_settings_progress)

        settingsPIN = view.findViewById(R.id.fragment_tv_settings_pin)
        view.findViewById<View>(R.id.fragment_tv_settings_pin_reveal).setRevealPasswordOnTouchListener(settingsPIN)

        keyboard = view.findViewById(R.id.fragment_tv_settings_keyboard)
        keyboard.setActivity(requireActivity())

        vzIP = view.findViewById(R.id.fragment_tv_settings_vz_ips)
        cynapIP = view.findViewById(R.id.fragment_tv_settings_cynap_ips)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cynapIP.visibility = View.GONE
        }

        view.findViewById<View>(R.id.fragment_tv_settings_vz_ips_label).visibility = vzIP.visibility
        view.findViewById<View>(R.id.fragment_tv_settings_cynap_ips_label).visibility = cynapIP.visibility
        cancel = view.findViewById<View>(R.id.fragment_tv_settings_cancel).apply {
            setOnClickListener(::onCancelClicked)
            // Cancel is shown only when preferredIp returns a value for this context.
            visibility = if (preferredIp(requireContext()) != null) View.VISIBLE else View.GONE
        }
        connect = view.findViewById<View>(R.id.fragment_tv_settings_connect).apply {
            setOnClickListener(::onConnectClicked)
        }

        // One listener is shared by the PIN field and both IP views, so moving focus between any
        // of them shows or hides the on-screen keyboard.
        val focusListener = View.OnFocusChangeListener(::onPinFocusChanged)

        settingsPIN.setText(viewModel.pin.value)
        settingsPIN.setSelection(settingsPIN.text.length)

        vzIP.setFocusListener(focusListener)
        // Each stored address is copied into the view; the !! throws if vzIps has never been set.
        val vzIps = viewModel.vzIps.value!!.map { it.ip }
        applyIps(vzIps, viewModel.vzIp.value, vzIP)

        cynapIP.setFocusListener(focusListener)
        val cynapIps = viewModel.cynapIps.value!!.map { it.ip }
        applyIps(cynapIps, viewModel.cynapIp.value, cynapIP)

        settingsPIN.onFocusChangeListener = focusListener
        view.findViewById<CheckBox>(R.id.fragment_tv_settings_show_pin).apply {
                isChecked = viewModel.pinRevealed.value!!
                setOnCheckedChangeListener(::onPinRevealToggled)
        }

        controlDirectionSpinner =
            view.findViewById(R.id.fragment_tv_settings_controls_direction)

        liveViewFpsSpinner =
            view.findViewById(R.id.fragment_tv_settings_liveview_framerate)

        liveViewBitrateSpinner =
            view.findViewById(R.id.fragment_tv_settings_liveview_bitrate)

        streamFpsSpinner =
            view.findViewById(R.id.fragment_tv_settings_stream_framerate)

        streamQualitySpinner =
            view.findViewById(R.id.fragment_tv_settings_stream_quality)

        streamResolutionSpinner =
            view.findViewById(R.id.fragment_tv_settings_stream_resolution)


        // Each spinner position equals the enum constant's ordinal, so the spinner entries must be
        // in the same order as the enum. The listeners below map back with values()[position]; for
        // example, position 2 becomes values()[2].
        controlDirectionSpinner.setSelection(viewModel.controlDirection.value!!.ordinal)
        liveViewFpsSpinner.setSelection(viewModel.liveViewFps.value!!.ordinal)
        liveViewBitrateSpinner.setSelection(viewModel.liveViewBitrate.value!!.ordinal)

        streamFpsSpinner.setSelection(viewModel.streamFps.value!!.ordinal)
        streamQualitySpinner.setSelection(viewModel.streamQuality.value!!.ordinal)
        streamResolutionSpinner.setSelection(viewModel.streamResolution.value!!.ordinal)

        // Each selection is written to the view model at once, not held until Connect; a position
        // beyond the enum's size would throw.
        controlDirectionSpinner.onItemSelectedListener = SpinnerSelectionListener {
            viewModel.controlDirection.value = Direction.values()[it]
        }
        liveViewFpsSpinner.onItemSelectedListener = SpinnerSelectionListener {
            viewModel.liveViewFps.value = LiveViewFps.values()[it]
        }
        liveViewBitrateSpinner.onItemSelectedListener = SpinnerSelectionListener {
            viewModel.liveViewBitrate.value = LiveViewBitrate.values()[it]
        }

        streamFpsSpinner.onItemSelectedListener = SpinnerSelectionListener {
            viewModel.streamFps.value = StreamSettings.Fps.values()[it]
        }
        streamQualitySpinner.onItemSelectedListener = SpinnerSelectionListener {
            viewModel.streamQuality.value = StreamSettings.Quality.values()[it]
        }
        streamResolutionSpinner.onItemSelectedListener = SpinnerSelectionListener {
            viewModel.streamResolution.value = StreamSettings.Resolution.values()[it]
        }

        // An empty PIN takes the first focus, and the shared focus listener then shows the
        // keyboard for it.
        if (settingsPIN.text.isEmpty()) {
            settingsPIN.requestFocus()
        }

        // Only the first VZ field starts validation from the keyboard's action key.
        vzIP.getEditText(0).setOnEditorActionListener(::onPinEditorAction)

        // An integer resource of 0 hides the optional row, so layouts can differ by configuration.
        if (resources.getInteger(R.integer.tv_settings_optional) == 0) {
            view.findViewById<View>(R.id.fragment_tv_settings_optional_row).visibility = View.GONE
        }
    }

    /**
     * Only EditText views toggle the keyboard; other focus changes passed to this listener are
     * ignored.
     */
    private fun onPinFocusChanged(view: View, hasFocus: Boolean) {
        if (view is EditText) {
            if (hasFocus) {
                keyboard.show(view)
            } else {
                keyboard.hide(view)
            }
        }
    }

    /**
     * DONE, GO and SEND start validation and return false, which leaves the default action
     * handling in place; every other action returns true and is consumed.
     */
    private fun onPinEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE
            || actionId == EditorInfo.IME_ACTION_GO
            || actionId == EditorInfo.IME_ACTION_SEND
        ) {
            validate()
            return false
        }
        return true
    }

    /**
     * Switches back to live view without copying the edited PIN or addresses into the view model.
     */
    private fun onCancelClicked(view: View) {
        viewModel.state.value = State.LIVE_VIEW
    }

    private fun onConnectClicked(view: View) {
        validate()
    }

    /**
     * Stores the checkbox state in the view model only; the PIN field itself is not changed here.
     */
    private fun onPinRevealToggled(button: CompoundButton, checked: Boolean) {
        viewModel.pinRevealed.value = checked
    }


    /**
     * With an empty list, the single default is passed to setIp and may be null; otherwise every
     * entry is passed in order and the default is ignored. For example, [a, b] calls setIp(a),
     * then setIp(b).
     */
    private fun applyIps(list: List<String>, default: String?, ipView: IpView) {
        if (list.isEmpty()) {
            ipView.setIp(default)
        } else {
            for(item in list) {
                ipView.setIp(item)
            }
        }
    }

    /**
     * Blocking probe that counts an address as a VZ only if connecting and running
     * GetAutoFocusActive both succeed. Any exception gives false, and finally closes the
     * connection on every path. Callers run it on Dispatchers.IO.
     */
    private fun isVzReachable(ip: String): Boolean {
        val communication = Communication(ConnectionConfiguration()
                .host(ip)
                .port(0)
                .secure(false)
                .timeout(1000))

        return try {
            communication.connect()

            GetAutoFocusActive().runCommand(communication)
            true
        } catch (ex: Exception) {
            false
        } finally {
            closeQuietly(communication)
        }
    }

    /**
     * Same probe as isVzReachable, but success depends on GetLoginLevel(null) running without an
     * exception.
     */
    private fun isCynapReachable(ip: String): Boolean {
        val communication = Communication(ConnectionConfiguration()
                .host(ip)
                .port(0)
                .secure(false)
                .timeout(1000))

        return try {
            communication.connect()

            GetLoginLevel(null).runCommand(communication)
            true
        } catch (ex: Exception) {
            false
        } finally {
            closeQuietly(communication)
        }
    }

    /**
     * Runs in lifecycleScope, so the work stops with the fragment's lifecycle; views change on the
     * main thread and only the probes switch to IO.
     */
    private fun validate() {
        lifecycleScope.launch {
            progress.visibility = View.VISIBLE

            connect.isEnabled = false
            settingsPIN.isEnabled = false

            vzIP.isEnabled = false
            vzIP.clear()

            cynapIP.isEnabled = false
            cynapIP.clear()

            // Suspends 300 ms with the controls disabled and progress showing, yielding the main
            // thread before the checks start.
            delay(300)

            // First field with a problem; gets the keyboard afterwards
            var focus: EditText? = null
            try {
                var valid = true

                // PINs shorter than 4 characters fail; "123" is rejected and "1234" passes.
                if (settingsPIN.text.length < 4) {
                    settingsPIN.error = getString(R.string.tv_error_pin_length)
                    focus = settingsPIN
                    valid = false
                }

                // Addresses are probed only if the whole list passes the format check. The probes
                // run one after another, so three unreachable addresses can take up to three
                // timeouts.
                val vzValidation = vzIP.validateIps(false)
                if (!vzValidation.isValid) {
                    if (focus == null) {
                        focus = vzValidation.editText
                    }
                    valid = false
                } else {
                    for (editIp in vzIP.ips) {
                        val isVZ = withContext(Dispatchers.IO) { isVzReachable(editIp.ip) }
                        if (!isVZ) {
                            vzIP.showError(editIp.index, getString(R.string.tv_error_not_reachable_vz))
                            if (focus == null) {
                                focus = vzIP.getEditText(editIp.index)
                            }
                            valid = false
                        }
                    }
                }

                // Cynap checks run even after VZ failures, so all errors are shown in one pass.
                // focus changes only while null, so it keeps the first failing field.
                val cynapValidation = cynapIP.validateIps(true)
                if (!cynapValidation.isValid) {
                    if (focus == null) {
                        focus = cynapValidation.editText
                    }
                    valid = false
                } else {
                    for (editIp in cynapIP.ips) {
                        val isCynap = withContext(Dispatchers.IO) { isCynapReachable(editIp.ip) }
                        if (!isCynap) {
                            cynapIP.showError(editIp.index, getString(R.string.tv_error_not_reachable_cynap))
                            if (focus == null) {
                                focus = cynapIP.getEditText(editIp.index)
                            }
                            valid = false
                        }
                    }
                }

                // Reached with valid still true only if the PIN, both format checks and every
                // probe passed.
                if (valid) {

                    val newVzIps = vzIP.ips
                    val newCynapIps = cynapIP.ips
                    viewModel.apply {
                        // The first VZ address becomes the main one; the Cynap side uses
                        // firstOrNull, so an empty Cynap list stores null. postValue delivers on a
                        // later main-thread pass, while pin and state are set at once through
                        // value.
                        vzIp.postValue(newVzIps.first().ip)
                        vzIps.postValue(newVzIps.map { IpData(it.ip) })

                        cynapIp.postValue(newCynapIps.firstOrNull()?.ip)
                        cynapIps.postValue(newCynapIps.map { IpData(it.ip) })

                        pin.value = settingsPIN.text.toString()
                        state.value = State.LIVE_VIEW
                    }
                }
            } finally {
                // Runs on every outcome, including exceptions and cancellation, so the controls
                // are never left disabled.
                connect.isEnabled = true
                settingsPIN.isEnabled = true

                vzIP.isEnabled = true
                cynapIP.isEnabled = true

                progress.visibility = View.INVISIBLE

                // Focus is null only when no field failed; otherwise the keyboard opens on the
                // first failing field.
                focus?.let { it.showKeyboard() }
            }
        }
    }

}
