package com.mitevo.phoenix.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.mitevo.phoenix.meeting.Streamer

class SharingWindowViewModel() : ViewModel() {

    data class SharingContainer(val showSharing: Boolean, val closeOnly: Boolean?)

    data class ActionContainer(
        val action: Action,
        val windowIndex: Int? = 0,
        val vCastCastAndShare: Boolean? = false
    )

    enum class Action {
        STOP_SHARING,
        START_SHARING,
        CANCEL,
        CLOSE_WINDOW
    }

    // showing the sharing is suppressed until this time
    private var suppressUntil: Long = 0

    private val visibilityObserver = Observer<Boolean> {
        onVisibilityChanged(it)
    }

    // this live data determines if the sharing is active or not
    val sharingContainer: LiveData<SharingContainer> = MutableLiveData()

    // this live data notifies about the sharing window display status
    val windowVisible = MutableLiveData<Boolean>().also {
        // Observed from construction onward; the observer is removed in onCleared.
        it.observeForever(visibilityObserver)
    }

    // the settings screen's live-view streamer, which the window selection listens to
    val closeEvent = MutableLiveData<Streamer>()

    val actionEvent = MutableLiveData<ActionContainer>()

    private fun onVisibilityChanged(visibility: Boolean?) {
        visibility ?: return
        if (!visibility) {
            // Hiding the window blocks showing again for 3 seconds.
            suppressUntil = System.currentTimeMillis() + 3_000L
        }
    }


    override fun onCleared() {
        windowVisible.removeObserver(visibilityObserver)
        super.onCleared()
    }

    fun updateSharing(sharingContainer: SharingContainer, useAnyWay: Boolean = false) {
        val (showSharing, closeOnly) = sharingContainer

        // useAnyWay skips only the duplicate and closeOnly checks; suppression and visibility
        // still apply.
        if (!useAnyWay) {

            // prevent update if value of showSharing is current value
            if (this.sharingContainer.value?.showSharing == showSharing) {
                return
            }

            // prevent update if value of closeOnly is not the current value
            val currentCloseOnly = this.sharingContainer.value?.closeOnly
            // Once a non-null closeOnly is stored, only updates with that same closeOnly pass; a
            // stored null accepts any.
            if (currentCloseOnly != null && currentCloseOnly != closeOnly) {
                return
            }
        }

        // no showing while the suppression time is running
        if (showSharing && System.currentTimeMillis() < suppressUntil) {
            return
        }

        // No update of any kind gets through while the window is shown.
        if (windowVisible.value == true) {
            return
        }

        if (!showSharing) {
            // suppress showing again for a second
            suppressUntil = System.currentTimeMillis() + 1_000L
        }
        (this.sharingContainer as MutableLiveData<SharingContainer>).postValue(sharingContainer)
    }

    companion object

}
