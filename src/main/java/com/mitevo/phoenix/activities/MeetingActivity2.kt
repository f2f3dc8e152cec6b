package com.mitevo.phoenix.activities

import android.os.Bundle
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.meeting.MeetingConfiguration

/**
 * The meeting screen for devices whose firmware runs the meeting itself; the screen itself is
 * ConferenceControlsPresenter's.
 */
class MeetingActivity2 : BaseActivity() {
    companion object {
        fun createArguments(meetingConfiguration: MeetingConfiguration) = Bundle().apply {
            putSerializable("extraMeetingConfiguration", meetingConfiguration)
        }

        /** The page the device's browser opens for a web conference: the service's own URL. */
        fun buildWebConferenceUrl(url: String, device: Device) = url
    }
}
