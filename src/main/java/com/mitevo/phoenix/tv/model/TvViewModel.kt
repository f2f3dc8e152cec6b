package com.mitevo.phoenix.tv.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mitevo.phoenix.services.vcast.StreamSettings
import com.mitevo.phoenix.tv.loadCynapIp
import com.mitevo.phoenix.tv.loadDirection
import com.mitevo.phoenix.tv.loadVzIp
import com.mitevo.phoenix.tv.preferredIp
import com.mitevo.phoenix.tv.tvPreferences
import com.mitevo.phoenix.utils.AppPreferences
import iplist.IpData

/**
 * State and settings of the TV screens. Settings are stored as they are set (the stream settings
 * where the screen-cast settings read them); the camera and box addresses in use are stored by the
 * live view once they worked. Some values are read under a second name (fps = liveViewFps ...).
 */
class TvViewModel(context: Context) : ViewModel() {
    private val prefs = tvPreferences(context)
    private val appPrefs = AppPreferences.getInstance(context)

    private fun <T> stored(value: T, save: (T) -> Unit) = object : MutableLiveData<T>(value) {
        override fun setValue(value: T) {
            super.setValue(value)
            save(value)
        }
    }

    private fun storedIps(key: String) = stored(
        prefs.getString(key, null)?.split(',')?.filter { it.isNotEmpty() }?.map { IpData(it) } ?: emptyList()
    ) { list -> prefs.edit().putString(key, list.joinToString(",") { it.ip }).apply() }

    val state = MutableLiveData(if (preferredIp(context) != null) State.LIVE_VIEW else State.SETTINGS)
    val pin = stored(prefs.getString("pin", null)) { prefs.edit().putString("pin", it).apply() }
    val pinRevealed = MutableLiveData(false)

    val vzIp = MutableLiveData(loadVzIp(context))
    val ipAddress: LiveData<String?> get() = vzIp
    val vzIps = storedIps("vzIps")
    val visualizers: LiveData<List<IpData>> get() = vzIps
    val cynapIp = MutableLiveData(loadCynapIp(context))
    val cynapIps = storedIps("cynapIps")
    val cynaps: LiveData<List<IpData>> get() = cynapIps

    val statsEnabled: LiveData<Boolean> = MutableLiveData(true)
    val controlDirection = stored(loadDirection(context)) { prefs.edit().putInt("direction", it.ordinal).apply() }
    val liveViewFps = stored(LiveViewFps.values()[prefs.getInt("liveViewFps", LiveViewFps.MEDIUM.ordinal)]) {
        prefs.edit().putInt("liveViewFps", it.ordinal).apply()
    }
    val fps: LiveData<LiveViewFps> get() = liveViewFps
    val liveViewBitrate = stored(LiveViewBitrate.values()[prefs.getInt("liveViewBitrate", 0)]) {
        prefs.edit().putInt("liveViewBitrate", it.ordinal).apply()
    }
    val bitrate: LiveData<LiveViewBitrate> get() = liveViewBitrate

    val streamFps = stored(StreamSettings.Fps.values()[appPrefs.framerateIndex]) { appPrefs.framerateIndex = it.ordinal }
    val streamQuality = stored(StreamSettings.Quality.values()[appPrefs.qualityIndex]) { appPrefs.qualityIndex = it.ordinal }
    val streamResolution = stored(StreamSettings.Resolution.values()[appPrefs.resolutionIndex]) {
        appPrefs.resolutionIndex = it.ordinal
    }
}
