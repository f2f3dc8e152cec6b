package com.mitevo.phoenix.kiosk

import android.content.Context
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.utils.ObjectStorage
import java.io.Serializable

/**
 * Data class for holding the kiosk mode configuration.
 *
 * @property kioskPassword Kiosk mode password.
 * @property devicePassword Device password.
 * @property device Device object.
 */
data class KioskModel(
    val kioskPassword: String,
    val devicePassword: String,
    val device: Device
): Serializable {
    /**
     * Function to save the kiosk model under the "KIOSK_MODEL" key.
     *
     * @param context Context.
     */
    fun save(context: Context) {
        // save and load must use the same "KIOSK_MODEL" key. Renaming it in only one place leaves
        // the stored configuration unreachable.
        ObjectStorage.save(context, this, "KIOSK_MODEL")
    }

    companion object {
        /**
         * Function to load the kiosk model stored under the "KIOSK_MODEL" key.
         *
         * @param context Context.
         */
        fun load(context: Context): KioskModel? = ObjectStorage.load(context, KioskModel::class.java, "KIOSK_MODEL")
    }
}
