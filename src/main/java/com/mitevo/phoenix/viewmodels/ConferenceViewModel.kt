/*
 * Holds the conference screen's state as LiveData fields that views observe and write. Connection
 * changes go through updateState. It ignores a repeat of the current state. Otherwise it posts
 * both the matching control selection and a StateTransition pairing the old and new state. The
 * enums name the values those fields carry. Instances come from of(), which scopes one model to an
 * activity through a custom saved-state factory.
 */
package com.mitevo.phoenix.viewmodels

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.resources.ResourceIdsGroupD

class ConferenceViewModel(private val savedStateHandle: SavedStateHandle,
                          application: Application) : AndroidViewModel(application) {

    val stateTransition = MutableLiveData<StateTransition>()

    enum class Action {
        COPY_MEETING,
        SHARE_MEETING,
        LEAVE,
        CLOSE
    }

    enum class ControlSelection {
        NONE,
        CALL,
        CONTENT
    }

    enum class VCastServiceState {
        NOT_RUNNING,
        RUNNING_ELSE_WHERE,
        RUNNING
    }

    enum class State {
        CONNECTING,
        CONNECTED,
        CONNECTED_MINE,
        DISCONNECTING,
        DISCONNECTED
    }

    val requestedAction = MutableLiveData<Action?>()

    /**
     * The initial value comes from a boolean resource, and lazy defers reading that resource until
     * the field is first used.
     */
    val fullControlEnabled by lazy {
        MutableLiveData(
            application.resources.getBoolean(ResourceIdsGroupD.fullControlEnabled)
        )
    }

    val controlSelection = MutableLiveData(ControlSelection.NONE)

    val vCastServiceState = MutableLiveData<VCastServiceState>()

    val inviteAvailable = MutableLiveData<Action>()

    val shareEvent = MutableLiveData<Unit>()

    val textInputActive = MutableLiveData<Boolean?>(null)

    val keyboardVisible = MutableLiveData<Boolean>()

    val meetingStatus = MutableLiveData<Boolean>()

    val callStatus = MutableLiveData<VCastServiceState>()

    val sharingStatus = MutableLiveData<Boolean>()


    /**
     * Example: moving from CONNECTING to CONNECTED_MINE posts CALL and the transition (CONNECTING,
     * CONNECTED_MINE). Once that post has been delivered, another call with CONNECTED_MINE returns
     * early.
     */
    fun updateState(state: State) {
        val unchanged = stateTransition.value?.state == state
        if (unchanged) return

        // select the control that fits the new state
        controlSelection.postValue(when (state) {
            State.CONNECTED, State.DISCONNECTED -> ControlSelection.CONTENT
            State.CONNECTED_MINE -> ControlSelection.CALL
            else -> ControlSelection.NONE
        })
        // previousState is null on the first call, because no transition has been set yet.
        stateTransition.postValue(StateTransition(stateTransition.value?.state, state))
    }

    data class StateTransition(val previousState: State?, val state: State)

    companion object {
        /**
         * The activity's instance, made by the one factory: the default factory looks for an
         * (Application, SavedStateHandle) constructor, which this class does not have.
         */
        @JvmStatic
        fun of(activity: FragmentActivity): ConferenceViewModel =
            ViewModelProvider(activity, object : AbstractSavedStateViewModelFactory(activity, null) {
                // The cast holds because this factory is only ever asked for ConferenceViewModel.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
                    ConferenceViewModel(handle, activity.application) as T
            })[ConferenceViewModel::class.java]
    }
}
