/*
 * Decides if mirroring is usable: meeting mode always allows it, otherwise mirroring must be
 * enabled.
 */
package com.mitevo.phoenix.commands

fun validateMirroringCapabilities(
    presentationModeCommand: GetPresentationModeCommand.PresentationMode,
    mirroringStatus: GetMirroringStatusCommand.MirroringStatus
): Boolean {
    // Outside meeting mode, enabled with timeleft 0 still yields false.
    return if (presentationModeCommand._01mode === GetPresentationModeCommand.PresentationMode.Mode.MEETING) {
        true
    } else mirroringStatus._01enabled && mirroringStatus._02timeleft > 0
}
