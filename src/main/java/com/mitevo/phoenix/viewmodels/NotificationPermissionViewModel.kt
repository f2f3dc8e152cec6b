package com.mitevo.phoenix.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.mitevo.phoenix.devicediscovery.DeviceWrapper

class NotificationPermissionViewModel(application: Application, private val savedStateHandle: SavedStateHandle) : ViewModel() {
    /** The device of the action selection, as last polled. */
    val currentDevice = MutableLiveData<DeviceWrapper>()
    /** An action to run once the device has let this app in (after a login when it asks for one). */
    val pendingAction = MutableLiveData<Runnable>()
    /**
     * Read-only to callers. launch casts back to the MutableLiveData created in init.
     */
    val notificationPermissionRequest: LiveData<NotificationPermissionRequest>

    init {
        notificationPermissionRequest = MutableLiveData<NotificationPermissionRequest>()
    }

    /**
     * Bundles the reason (a string shown when the notification permission is asked for) with the
     * action to run.
     */
    fun launch(reason: Int, action: Runnable) {
        (notificationPermissionRequest as MutableLiveData<NotificationPermissionRequest>).postValue(NotificationPermissionRequest(reason, action))
    }
}
