package polling

import android.content.Context
import com.mitevo.phoenix.commands.ConferenceInfo
import com.mitevo.phoenix.commands.GetConferenceInfoCommand
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.utils.Communication
import connection.ConnectionMonitor
import connection.PollingThread

/**
 * Polls the conference state of a device (see [PollingThread]).
 */
open class Poller(context: Context?, device: Device, listener: ConnectionMonitor.ConnectionListener<ConferenceInfo>, period: Int) :
    PollingThread<ConferenceInfo>(context, device, listener, period) {
    override fun pollRegulary(communication: Communication): ConferenceInfo = GetConferenceInfoCommand(device).runCommand(communication)
}
