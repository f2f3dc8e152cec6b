/*
 * Creates the conference-status query in one of two forms: create picks the command, the expected
 * reply and the response class from whether the device has its control screen enabled.
 */
package com.mitevo.phoenix.commands

import com.mitevo.phoenix.devicediscovery.Device

class GetConferenceStatus private constructor(
    command: String,
    response: String
) : Command<ConferenceStatus>(null, command, response) {

    /**
     * This public constructor sends the local command pair and sets no response class itself.
     */
    constructor() : this(LOCAL_CMD, LOCAL_RESPONSE)

    companion object {
        fun create(device: Device): GetConferenceStatus {
            return if (device.isControlScreenEnabled) {
                GetConferenceStatus(COMPOSER_CMD, COMPOSER_RESPONSE).apply {
                    setResponseClass(ControlConferenceStatusImpl::class.java)
                }
            } else {
                GetConferenceStatus(LOCAL_CMD, LOCAL_RESPONSE).apply {
                    setResponseClass(ConferenceStatusImpl::class.java)
                }
            }
        }

        private const val LOCAL_CMD = "08 CD 4B 00"
        private const val LOCAL_RESPONSE = "08 CD 4B 02"
        private const val COMPOSER_CMD = "08 CD 80 00"
        private const val COMPOSER_RESPONSE = "0C CD 80"
    }
}
