/*
 * Caches meeting lists per provider as LiveData and expires them. updateMeetings stamps the
 * provider's time and posts its list, and clearExpired posts null for providers whose stamp is
 * more than three minutes old.
 */
package com.mitevo.phoenix.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.model.Meeting

class MeetingCacheViewModel  : ViewModel() {

    /**
     * Stamps start at construction, so nothing expires during the first three minutes.
     */
    private val lastUpdated = HashMap<Provider, Long>().apply {
        Provider.values().forEach {
            this[it] = System.currentTimeMillis()
        }
    }

    val meetings = HashMap<Provider, LiveData<List<Meeting>>>().apply {
        Provider.values().forEach {
            this[it] = MutableLiveData()
        }
    }

    fun updateMeetings(provider: Provider, value: List<Meeting>?) {
        lastUpdated[provider] = System.currentTimeMillis()
        (meetings[provider] as MutableLiveData<List<Meeting>>).postValue(value)
    }

    fun clearExpired() {
        val currentTime = System.currentTimeMillis()

        lastUpdated.forEach {
            // 3 * 60 * 1000 ms is three minutes. The stamp is not reset here, so each later call
            // posts null again until updateMeetings runs.
            if (currentTime - it.value > 3 * 60 * 1000) {
                (meetings[it.key] as MutableLiveData<List<Meeting>>).postValue(null)
            }
        }
    }

    companion object
}
