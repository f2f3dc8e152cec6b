/*
 * Serializable service name and URL pair whose data class equality is what WebRtcDataList uses to
 * spot duplicates.
 */
package com.mitevo.phoenix.meeting.provider

import java.io.Serializable

data class WebRtcData(
        val serviceName: String,
        val serviceUrl: String
) : Serializable
