package polling

import android.content.Context
import com.mitevo.phoenix.commands.ConferenceInfo
import com.mitevo.phoenix.commands.GetConferenceInfoCommand
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.utils.Communication
import connection.ConnectionMonitor
import connection.PollingThread
import java.io.IOException

/**
 * Polls the conference state of a device (see [PollingThread]).
 */
open class Poller(context: Context?, device: Device, listener: ConnectionMonitor.ConnectionListener<ConferenceInfo>, period: Int) :
    PollingThread<ConferenceInfo>(context, device, listener, period) {
    override fun pollRegulary(communication: Communication): ConferenceInfo = GetConferenceInfoCommand(device).runCommand(communication).also {
        // its reads fail quietly: a connection that broke is reported, not taken for a closed meeting
        if (!communication.isConnected) throw IOException("connection lost")
    }
}
