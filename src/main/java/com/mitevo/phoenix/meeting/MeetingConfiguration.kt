package com.mitevo.phoenix.meeting

import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.viewmodels.LaunchType
import java.io.Serializable

/**
 * Data class representing the configuration for a meeting session.
 *
 * @property device The device to join
 * @property launchType Launch type
 * @property data Additional launch data
 * @property createdAt Configuration creation timestamp
 */
data class MeetingConfiguration(
    val device: Device,
    val launchType: LaunchType,
    val data: Any?,
    val createdAt: Long = System.currentTimeMillis()
) : Serializable
