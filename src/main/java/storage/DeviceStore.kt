package storage

import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.sources.Source
import com.mitevo.phoenix.utils.AppPreferences

/**
 * The devices added by hand (by address or connection code), kept in the app's preferences as
 * [Source.PREFERENCES_MANUAL], where the device discovery reads them. [preferences] is set by the
 * discovery of the start screen.
 */
object DeviceStore {
    lateinit var preferences: AppPreferences

    @JvmStatic
    fun addDevice(device: Device) = preferences.addDevice(device, Source.PREFERENCES_MANUAL)
}
