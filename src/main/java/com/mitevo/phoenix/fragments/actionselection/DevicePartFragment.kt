/*
 * Shows the current device's image, description, IP address and favorite star, and lets the user
 * toggle the favorite. onViewCreated binds the views and the star's click handler. onCreate runs
 * super.onCreate first, which assigns deviceWrapper, then observes it and refills the views on
 * every value. LiveData delivers only once the fragment is started, which comes after
 * onViewCreated, so the lateinit views are set by then. A star click asks the hosting
 * StartActivity's deviceDiscoveryManager to store the opposite of what the star currently shows.
 */
package com.mitevo.phoenix.fragments.actionselection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mitevo.phoenix.R
import com.mitevo.phoenix.activities.StartActivity
import logging.Logger

class DevicePartFragment : PartFragment() {
    private lateinit var deviceImage : ImageView

    private lateinit var deviceName : TextView
    private lateinit var deviceIp : TextView
    private lateinit var favoriteImage : ImageView

    private fun onFavoriteClick(view: View) {
        // device stays null until currentDevice first delivers a value, so earlier clicks do
        // nothing.
        device?.let {
            val activity = this.activity
            if(activity is StartActivity) {
                // The star's shown state, not the stored favorite, picks the new value: a selected
                // star is set to false.
                if(favoriteImage.isSelected)
                    activity.deviceDiscoveryManager?.setFavorite(it, false)
                else
                    activity.deviceDiscoveryManager?.setFavorite(it, true)
                // Flips the star locally; the next currentDevice value overwrites it with
                // isFavorite.
                favoriteImage.isSelected = !favoriteImage.isSelected
                Logger.log("Is selected %s",favoriteImage.isSelected)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceWrapper.observe(this) {

            deviceImage.setImageResource(it.device.drawableRes)
            deviceName.setText(it.device.description)
            deviceIp.setText(it.device.ipAddressAsString)
            favoriteImage.isSelected = it.isFavorite
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.device_part,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceImage = view.findViewById(R.id.fragment_action_selection_device_image)
        deviceName = view.findViewById(R.id.fragment_action_selection_device_name)
        deviceIp = view.findViewById(R.id.fragment_action_selection_device_ip)
        favoriteImage = view.findViewById(R.id.fragment_action_selection_device_favorite)
        favoriteImage.setOnClickListener(::onFavoriteClick)
    }
}
