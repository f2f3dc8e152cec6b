/*
 * Collects conference-related settings into one ConferenceInfo whose shape depends on firmware:
 * each sub-command runs directly on the same connection through runCommandSafely, and the results
 * go straight into the constructor of the matching ConferenceInfo class.
 */
package com.mitevo.phoenix.commands

import android.text.TextUtils
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.runCommandSafely

class GetConferenceInfoCommand(val device: Device) : Command<ConferenceInfo>() {
    override fun runCommand(communication: Communication): ConferenceInfo {
        // The 1.52a test comes first, so the first firmware test that passes picks the branch;
        // firmware below both gets EmptyConferenceInfo and no query is sent.
        return if (device.isFirmwareLaterOrEqual(1, 52, "a")) {
            // In the last argument, && short-circuits, so the start-session query is sent only
            // when the enabled query returns exactly true; the flag is true only when that session
            // string is then null or empty.
            ConferenceInfo152a(
                device,
                communication.runCommandSafely(GetZoomSettingsCommand()),
                communication.runCommandSafely(TeamsEnabledStatusCommand(null)),
                communication.runCommandSafely(WebconferenceEnabledCommand(null)),
                communication.runCommandSafely(GetZoomLocalAccountStatusCommand()),
                communication.runCommandSafely(GetConferenceStatus.create(device)),
                communication.runCommandSafely(GetTeamsLocalAccountStatusCommand()),
                communication.runCommandSafely(GetVMeetingEnabledCommand()) == true &&
                        TextUtils.isEmpty(communication.runCommandSafely(GetVMeetingStartSessionCommand()))
            )
        } else if (device.isFirmwareLaterOrEqual(1, 42, "e")) {
            ConferenceInfo142e(
                device,
                communication.runCommandSafely(ZoomStatusCommand(null)),
                communication.runCommandSafely(TeamsEnabledStatusCommand(null)),
                communication.runCommandSafely(WebconferenceEnabledCommand(null)),
                communication.runCommandSafely(GetWindowCommand(null)),
                communication.runCommandSafely(GetVMeetingEnabledCommand()) == true &&
                        TextUtils.isEmpty(communication.runCommandSafely(GetVMeetingStartSessionCommand()))
            )
        } else {
            EmptyConferenceInfo()
        }
    }
}
