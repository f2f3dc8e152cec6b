package meeting

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import com.mitevo.phoenix.R
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.utils.getActivityViewModel
import com.mitevo.phoenix.viewmodels.LaunchType
import com.mitevo.phoenix.viewmodels.LaunchViewModel

/**
 * A provider's start buttons for a device: a meeting of the device's own account, the signed-in
 * user's personal meeting (shown once credentials exist) and, where the provider has one, joining
 * a meeting by its id. They launch through the activity's [LaunchViewModel].
 */
open class MeetingButtonsView(context: Context, local: LaunchType, mine: LaunchType, join: LaunchType?) :
    LinearLayout(context), DeviceAuthCallback {
    private val myMeetingButton = button(mine, R.string.meeting_start_mine)

    init {
        button(local, R.string.meeting_start_local)
        join?.let { button(it, R.string.meeting_join) }
    }

    private fun button(type: LaunchType, text: Int) = Button(context).also {
        it.setText(text)
        it.setOnClickListener { getActivityViewModel(LaunchViewModel::class.java).launch(type) }
        addView(it)
    }

    override fun onDeviceCredentials(device: Device, credentials: OAuthCredentials?) {
        myMeetingButton.visibility = if (credentials?.auth != null) VISIBLE else GONE
    }

    override fun setUseTopDown(status: Boolean) {
        orientation = if (status) VERTICAL else HORIZONTAL
    }
}

class ZoomMeetingView(context: Context) : MeetingButtonsView(context, LaunchType.ZOOM_LOCAL, LaunchType.ZOOM_MY_MEETING, null)

class LegacyZoomMeetingView(context: Context) :
    MeetingButtonsView(context, LaunchType.LEGACY_ZOOM_LOCAL, LaunchType.LEGACY_ZOOM_MY_MEETING, LaunchType.LEGACY_ZOOM_JOIN)

class TeamsMeetingView(context: Context) : MeetingButtonsView(context, LaunchType.TEAMS_LOCAL, LaunchType.TEAMS_MY_MEETING, null)
