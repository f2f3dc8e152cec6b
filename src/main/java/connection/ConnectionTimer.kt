package connection

import android.content.Context
import com.mitevo.phoenix.commands.GetAnnotationPinStatus
import com.mitevo.phoenix.commands.GetConferenceInfoCommand
import com.mitevo.phoenix.commands.GetFreeWindowByodCommand
import com.mitevo.phoenix.commands.GetFreeWindowCommand
import com.mitevo.phoenix.commands.GetNeedsPasswordCommand
import com.mitevo.phoenix.commands.GetRtpStreamingEnabledCommand
import com.mitevo.phoenix.commands.GetRtspStreamingEnabledCommand
import com.mitevo.phoenix.commands.GetStreamingModeEnabledCommand
import com.mitevo.phoenix.commands.GetUSBMode
import com.mitevo.phoenix.commands.GetVCastEnabledCommand
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.sources.DeviceFetcher
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionId
import com.mitevo.phoenix.utils.runCommandSafely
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

    /**
     * Reads the device's description, its USB mode and, on a box, its login, window, cast,
     * conference, annotation and streaming state.
     */
    @Throws(IOException::class)
    open fun discover(communication: Communication): Device = Device(device.ipAddress).apply {
        DeviceFetcher.populateDeviceInfo(this, communication)
        if (isCynap) {
            needsLogin = GetNeedsPasswordCommand().runCommand(communication)
            hasFreeWindow = GetFreeWindowCommand().runCommand(communication)
            hasFreeByodWindow = GetFreeWindowByodCommand().runCommand(communication)
            isVCastEnabled = GetVCastEnabledCommand().runCommand(communication)
            conferenceInfo = GetConferenceInfoCommand(this).runCommand(communication)
            showAnnotationPin = communication.runCommandSafely(GetAnnotationPinStatus())?.showPin() == true
            isStreamingEnabled = GetStreamingModeEnabledCommand().runCommand(communication)
            isRtspStreamingEnabled = GetRtspStreamingEnabledCommand().runCommand(communication)
            isRtpStreamingEnabled = GetRtpStreamingEnabledCommand().runCommand(communication)
        }
        isUSBMode = GetUSBMode().runCommand(communication)
    }
}
