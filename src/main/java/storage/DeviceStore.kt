package storage

import com.mitevo.phoenix.devicediscovery.Device

/**
 * The devices added by hand (by address or connection code) while the app runs, by address;
 * the device discovery looks them up and lists them.
 */
object DeviceStore {
    private val devices = LinkedHashMap<String, Device>()

    @JvmStatic
    @Synchronized
    fun addDevice(device: Device) {
        devices[device.ipAddressAsString] = device
    }

    @JvmStatic
    @Synchronized
    fun removeDevice(device: Device) {
        devices.remove(device.ipAddressAsString)
    }

    @JvmStatic
    @Synchronized
    fun getDevices(): List<Device> = devices.values.toList()
}
