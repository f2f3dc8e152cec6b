/*
 * Keeps a serializable list of WebRTC services and stores the whole object under one fixed
 * ObjectStorage key. load gives an empty list when nothing is stored, and changes persist only
 * when save is called.
 */
package com.mitevo.phoenix.meeting.provider

import android.content.Context
import com.mitevo.phoenix.utils.ObjectStorage
import java.io.Serializable
import java.util.ArrayList

class WebRtcDataList : Serializable {
    var list: ArrayList<WebRtcData> = arrayListOf()

    fun addIfNotExists(webRtcData: WebRtcData) {
        // contains uses data class equality, so an entry is skipped only when both name and URL
        // match.
        if (!this.list.contains(webRtcData)) {
            this.list.add(webRtcData)
        }
    }

    fun save(context: Context) {
        ObjectStorage.save(context, this, KEY_WEB_RTC)
    }

    companion object {
        private const val KEY_WEB_RTC = "WebRTCServices"

        fun load(context: Context): WebRtcDataList {
            return ObjectStorage.load(context, WebRtcDataList::class.java, KEY_WEB_RTC)
                    ?: WebRtcDataList()
        }
    }
}
