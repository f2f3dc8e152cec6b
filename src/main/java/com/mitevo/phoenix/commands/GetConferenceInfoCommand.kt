package com.mitevo.phoenix.commands

import android.text.TextUtils
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.runCommandSafely

class GetConferenceInfoCommand(val device: Device) : Command<ConferenceInfo>() {
    override fun runCommand(communication: Communication): ConferenceInfo {
        // The newest firmware is checked first. A 1.52a device also passes the 1.42e test, so
        // swapping the branches would build the older info.
        return if (device.isFirmwareLaterOrEqual(1, 52, "a")) {
            // Each query may come back absent. The VMeeting flag is true only when enabled is
            // exactly true and the start session string is empty.
            ConferenceInfo152a(
                device,
                runCommandSafely(communication, GetZoomSettingsCommand()),
                runCommandSafely(communication, TeamsEnabledStatusCommand(null)),
                runCommandSafely(communication, WebconferenceEnabledCommand(null)),
                runCommandSafely(communication, GetZoomLocalAccountStatusCommand()),
                runCommandSafely(communication, GetConferenceStatus.create(device)),
                runCommandSafely(communication, GetTeamsLocalAccountStatusCommand()),
                runCommandSafely(communication, GetVMeetingEnabledCommand()) == true &&
                        TextUtils.isEmpty(runCommandSafely(communication, GetVMeetingStartSessionCommand()))
            )
        } else if (device.isFirmwareLaterOrEqual(1, 42, "e")) {
            ConferenceInfo142e(
                device,
                runCommandSafely(communication, ZoomStatusCommand(null)),
                runCommandSafely(communication, TeamsEnabledStatusCommand(null)),
                runCommandSafely(communication, WebconferenceEnabledCommand(null)),
                runCommandSafely(communication, GetWindowCommand(null)),
                runCommandSafely(communication, GetVMeetingEnabledCommand()) == true &&
                        TextUtils.isEmpty(runCommandSafely(communication, GetVMeetingStartSessionCommand()))
            )
        } else {
            // Firmware older than 1.42e sends no queries at all.
            EmptyConferenceInfo()
        }
    }
}
