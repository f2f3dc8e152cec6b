package com.mitevo.phoenix.activities

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIdsGroupB
import app.resources.ResourceIdsGroupD
import app.resources.ResourceIdsGroupH
import app.resources.ResourceIdsGroupJ
import com.mitevo.phoenix.R
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.devicediscovery.DiscoveryBase
import com.mitevo.phoenix.fragments.AddDeviceFragment
import com.mitevo.phoenix.fragments.DeviceDiscoveryFragment
import com.mitevo.phoenix.fragments.kiosk.KioskStartFragment
import com.mitevo.phoenix.tv.fragments.AboutFragment2
import com.mitevo.phoenix.tv.fragments.HelpPagerFragment
import com.mitevo.phoenix.tv.fragments.SettingsPinFragment
import com.mitevo.phoenix.tv.fragments.TvLiveViewFragment
import com.mitevo.phoenix.tv.fragments.TvSettingsFragment
import com.mitevo.phoenix.tv.model.State
import com.mitevo.phoenix.tv.model.TvViewModel
import com.mitevo.phoenix.utils.AppPreferences
import com.mitevo.phoenix.utils.isValidIpv4
import com.mitevo.phoenix.viewmodels.KioskViewModel

/**
 * On a TV, hosts one fragment at a time in the fragment container, chosen by the TvViewModel
 * state. On a phone or tablet, hosts the device list (or the kiosk start when kiosk mode is on),
 * with the add-device pane beside it on a tablet and the action selection beside or over it.
 */
class StartActivity : AppCompatActivity() {

    private lateinit var viewModel: TvViewModel

    /**
     * Set once the user has dismissed the discovery requirements; they are not shown again.
     */
    var isSettingsUnlocked = false

    /**
     * The device discovery of the phone screens; null on a TV.
     */
    var deviceDiscoveryManager: DiscoveryBase? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        if (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK != Configuration.UI_MODE_TYPE_TELEVISION) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_start_phone)
            deviceDiscoveryManager = DiscoveryBase(this)
            if (savedInstanceState == null && resources.getBoolean(ResourceIdsGroupD.isTablet)) {
                supportFragmentManager.beginTransaction().replace(R.id.fragmentRight, AddDeviceFragment()).commit()
            }
            ViewModelProvider(this)[KioskViewModel::class.java].kioskModel.observe(this) { kiosk ->
                val shown = supportFragmentManager.findFragmentById(R.id.fragmentLeft)
                if (shown == null || (shown is KioskStartFragment) != (kiosk != null)) {
                    supportFragmentManager.beginTransaction().replace(R.id.fragmentLeft, kiosk?.let {
                        KioskStartFragment().apply { arguments = bundleOf("extraSelectedDevice" to DeviceWrapper(it.device)) }
                    } ?: DeviceDiscoveryFragment()).commit()
                }
            }
            return
        }
        setContentView(ResourceIdsGroupJ.activity_start)
        super.onCreate(savedInstanceState)

        // Tracking
        initTracking()

        // The factory ignores key and handle and always builds TvViewModel with the application
        // context; the unchecked cast holds only because this provider asks for TvViewModel.
        viewModel = ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this@StartActivity, null) {
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T = TvViewModel(
                applicationContext
            ) as T
        })[TvViewModel::class.java]

        // Observe current state
        viewModel.state.observe(this) { state ->
            when (state) {
                // Show live view
                State.LIVE_VIEW -> {
                    // Every state change replaces the current fragment; the same slide animations
                    // are used for forward and pop transitions.
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            ResourceIdsGroupB.slide_in_right,
                            ResourceIdsGroupB.slide_out_left,
                            ResourceIdsGroupB.slide_in_right,
                            ResourceIdsGroupB.slide_out_left,
                        )
                        .replace(ResourceIdsGroupH.fragment_container, TvLiveViewFragment())
                        .commit()
                }

                // Show settings fragment
                State.SETTINGS -> {
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            ResourceIdsGroupB.slide_in_right,
                            ResourceIdsGroupB.slide_out_left,
                            ResourceIdsGroupB.slide_in_right,
                            ResourceIdsGroupB.slide_out_left,
                        )
                        .replace(ResourceIdsGroupH.fragment_container, TvSettingsFragment())
                        .commit()
                }

                // Check if a pin is required to unlock the settings
                State.SETTINGS_UNLOCK -> {
                    // A null pin means no PIN is set; switching the state to SETTINGS re-enters
                    // this observer, which then shows TvSettingsFragment.
                    if (viewModel.pin.value == null) {
                        // When there is no pin required, show settings fragment directly
                        viewModel.state.value = State.SETTINGS
                    } else {
                        // Else request pin from user
                        supportFragmentManager.beginTransaction()
                            .setCustomAnimations(
                                ResourceIdsGroupB.slide_in_right,
                                ResourceIdsGroupB.slide_out_left,
                                ResourceIdsGroupB.slide_in_right,
                                ResourceIdsGroupB.slide_out_left,
                            )
                            .replace(ResourceIdsGroupH.fragment_container, SettingsPinFragment())
                            .commit()
                    }
                }

                State.HELP -> {
                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            ResourceIdsGroupB.slide_in_right,
                            ResourceIdsGroupB.slide_out_left,
                            ResourceIdsGroupB.slide_in_right,
                            ResourceIdsGroupB.slide_out_left,
                        )
                        .replace(ResourceIdsGroupH.fragment_container, HelpPagerFragment())
                        .commit()
                }

                // Both states show the same fragment; they differ only in back handling, where
                // HELP_ABOUT returns to HELP.
                State.ABOUT, State.HELP_ABOUT -> {

                    supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            ResourceIdsGroupB.slide_in_right,
                            ResourceIdsGroupB.slide_out_left,
                            ResourceIdsGroupB.slide_in_right,
                            ResourceIdsGroupB.slide_out_left,
                        )
                        .replace(ResourceIdsGroupH.fragment_container, AboutFragment2())
                        .commit()
                }

                else -> {}
            }
        }

        // Back is fully handled here: LIVE_VIEW exits, HELP_ABOUT goes back to HELP, and every
        // other state returns to live view only with a valid IPv4 address.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (viewModel.state.value === State.LIVE_VIEW) {
                    // When the app is in Live View, exit the app
                    finish()
                } else if (viewModel.state.value === State.HELP_ABOUT) {
                    viewModel.state.value = State.HELP
                } else {
                    // When in settings, check if a valid ip was set in order to show live
                    // view fragment
                    val ipAddress = viewModel.ipAddress.value
                    // Without a stored valid IPv4 address live view cannot be shown, so back from
                    // any other state closes the app.
                    if (ipAddress != null && ipAddress.isValidIpv4()) {
                        viewModel.state.value = State.LIVE_VIEW
                    } else {
                        // When no valid ip was set, exit the app
                        finish()
                    }
                }
            }
        })
    }

    /** A device was added by hand: the list looks it up. */
    fun onDeviceAdded() {
        deviceDiscoveryManager?.restart()
    }

    /** A device was found through the add-device dialog: the list looks it up. */
    fun onDeviceSelected() = onDeviceAdded()

    /** The action selection closes: the list shows the devices' current state. */
    fun onActionSelectionClosing() = onDeviceAdded()

    /** The kiosk device is lost: the discovery looks for it again. */
    fun onConnectionLost() = onDeviceAdded()

    /**
     * Initialize tracking class and save its ID
     */
    private fun initTracking() {
        // Runs on every start, so tracking is switched off each time regardless of an earlier
        // stored setting; the ID is still saved.
        val preferences = AppPreferences.getInstance(this)
        preferences.setTrackingEnabled(false)
        preferences.setTrackingId("vSolutionTV")
    }
}
