package com.mitevo.phoenix.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class NotificationPermissionViewModel(application: Application, private val savedStateHandle: SavedStateHandle) : ViewModel() {
    val grantedState = MutableLiveData<Int>()
    val deniedState = MutableLiveData<Int>()
    /**
     * Read-only to callers. requestPermission casts back to the MutableLiveData created in init.
     */
    val permissionRequest: LiveData<NotificationPermissionRequest>

    init {
        permissionRequest = MutableLiveData<NotificationPermissionRequest>()
    }

    /**
     * Bundles the request code with the action to run.
     */
    fun requestPermission(code: Int, action: Runnable) {
        (permissionRequest as MutableLiveData<NotificationPermissionRequest>).l(NotificationPermissionRequest(code, action))
    }
}
