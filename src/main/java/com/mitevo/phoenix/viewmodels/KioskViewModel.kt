/*
 * Keeps the kiosk mode switch in sync with stored preferences and exposes the loaded kiosk model.
 * kioskEnabled starts from the stored flag. Each value it takes is written back to preferences.
 * Turning it on loads the KioskModel on an IO coroutine, and turning it off clears the model. The
 * observer is attached in init and removed in onCleared.
 */
package com.mitevo.phoenix.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.mitevo.phoenix.commands.PeripheralControl
import com.mitevo.phoenix.kiosk.KioskModel
import com.mitevo.phoenix.utils.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class KioskViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    AndroidViewModel(application) {

    /**
     * This also fires once during init with the stored value, since observeForever delivers the
     * current value right away.
     */
    private val kioskObserver = Observer<Boolean> { isEnabled ->
        AppPreferences.getInstance(application).setKioskModeEnabled(isEnabled)
        if (isEnabled) {
            viewModelScope.launch(Dispatchers.IO) {
                // postValue is used because this runs off the main thread.
                kioskModel.postValue(KioskModel.load(application))
            }
        } else {
            kioskModel.postValue(null)
        }
    }

    val kioskEnabled =
        MutableLiveData(AppPreferences.getInstance(application).isKioskModeEnabled())

    val kioskModel = MutableLiveData<KioskModel?>()

    val roomState = MutableLiveData<Action?>()
    val howToConnectState = MutableLiveData<List<PeripheralControl>>()
    val annotationState = MutableLiveData<PeripheralControl?>()

    /**
     * This must stay below kioskModel's declaration, because the immediate callback posts to
     * kioskModel, which would not be initialized yet.
     */
    init {
        kioskEnabled.observeForever(kioskObserver)
    }

    enum class Action {
        CONTROL,
        ANNOTATION,
        ROOM,
        HOW_TO_CONNECT
    }

    override fun onCleared() {
        kioskEnabled.removeObserver(kioskObserver)
        super.onCleared()
    }
}
