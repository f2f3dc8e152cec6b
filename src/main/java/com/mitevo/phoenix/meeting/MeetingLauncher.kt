/*
 * Builds the Intent that opens a meeting screen: the device's firmware check picks
 * MeetingActivity2 or MeetingActivity, that activity's createArguments turns the configuration
 * into extras, and launch flags are then applied to whichever intent was chosen.
 */
package com.mitevo.phoenix.meeting

import android.content.Context
import android.content.Intent
import com.mitevo.phoenix.activities.MeetingActivity
import com.mitevo.phoenix.activities.MeetingActivity2
import com.mitevo.phoenix.utils.isFirmwareSupported

/**
 * Utility for starting {MeetingActivity}.
 * Creates appropriate Intent based on meeting configuration
 * and its device.
 */
abstract class MeetingLauncher {

    companion object {
        fun createIntent(context: Context, meetingConfiguration: MeetingConfiguration): Intent =
            if (meetingConfiguration.device.isFirmwareSupported()) {
                Intent(context, MeetingActivity2::class.java).apply {
                    putExtras(MeetingActivity2.createArguments(meetingConfiguration))
                }
            } else {
                Intent(context, MeetingActivity::class.java).apply {
                    putExtras(MeetingActivity.createArguments(meetingConfiguration))
                }
            }.apply {
                // Set in the trailing apply so both branches get the flags; NEW_TASK lets a
                // non-activity context start it, and REORDER_TO_FRONT brings an existing instance
                // of the activity forward.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
    }
}
