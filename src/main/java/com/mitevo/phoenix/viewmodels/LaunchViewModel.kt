package com.mitevo.phoenix.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LaunchViewModel : ViewModel() {
    /**
     * The casts below rely on this being created as MutableLiveData.
     */
    val launchEvent: LiveData<Pair<LaunchType, Any?>> = MutableLiveData()
    val launchStatus = MutableLiveData<String?>()

    fun launch(
        launchType: LaunchType,
        data: Any? = null,
    ) {
        (launchEvent as MutableLiveData<Pair<LaunchType, Any?>>).postValue(launchType to data)
    }

    /**
     * Passes null in place of a pair, so consumers must allow null.
     */
    fun clearLaunch() {
        (launchEvent as MutableLiveData<Pair<LaunchType, Any?>>).postValue(null)
    }
}
