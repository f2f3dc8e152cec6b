package com.mitevo.phoenix.fragments.actionselection

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.DeviceWrapper
import com.mitevo.phoenix.utils.viewModelForFragment
import com.mitevo.phoenix.viewmodels.NotificationPermissionViewModel

/**
 * Base for the action-selection parts: shares NotificationPermissionViewModel's currentDevice and
 * caches the latest device from it.
 */
abstract class PartFragment : Fragment() {
    lateinit var model : NotificationPermissionViewModel
    lateinit var deviceWrapper: LiveData<DeviceWrapper>
    /**
     * Null until currentDevice first delivers a value; replaced on every later one.
     */
    var device : Device? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = viewModelForFragment(this, NotificationPermissionViewModel::class.java)
        deviceWrapper = model.currentDevice
        deviceWrapper.observe(this) {
            this.device = it.device
        }
    }

}
