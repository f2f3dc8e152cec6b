package connection

import android.content.Context
import com.mitevo.phoenix.commands.GetFreeWindowByodCommand
import com.mitevo.phoenix.commands.GetFreeWindowCommand
import com.mitevo.phoenix.commands.GetVCastEnabledCommand
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.sources.DeviceFetcher
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionId
import java.io.IOException

/**
 * Polls the device's own state (see [PollingThread]); subclasses add reads through the open
 * hooks. [connectionId] is the connection code the device was just added with, if any.
 */
open class ConnectionTimer @JvmOverloads constructor(
    context: Context?,
    device: Device,
    listener: ConnectionMonitor.ConnectionListener<Device>,
    period: Int,
    val connectionId: ConnectionId? = null,
) : PollingThread<Device>(context, device, listener, period) {
    /** Each poll; reads the device by default. */
    @Throws(IOException::class)
    override fun pollRegulary(communication: Communication): Device = discover(communication)

    /** Reads the device's description and, on a box, its window and cast state. */
    @Throws(IOException::class)
    open fun discover(communication: Communication): Device = Device(device.ipAddress).apply {
        DeviceFetcher.populateDeviceInfo(this, communication)
        if (isCynap) {
            hasFreeWindow = GetFreeWindowCommand().runCommand(communication)
            hasFreeByodWindow = GetFreeWindowByodCommand().runCommand(communication)
            isVCastEnabled = GetVCastEnabledCommand().runCommand(communication)
        }
    }
}
