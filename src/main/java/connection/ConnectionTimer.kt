package connection

import android.content.Context
import com.mitevo.phoenix.commands.GetFreeWindowByodCommand
import com.mitevo.phoenix.commands.GetFreeWindowCommand
import com.mitevo.phoenix.commands.GetVCastEnabledCommand
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import com.mitevo.phoenix.devicediscovery.sources.DeviceFetcher
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import com.mitevo.phoenix.utils.ConnectionId
import java.io.Closeable
import java.io.IOException

/**
 * Connects to the device and reads its state every [period] ms on its own thread, reporting to
 * the listener, until closed. Subclasses add reads through the open hooks; [connectionId] is the
 * connection code the device was just added with, if any.
 */
open class ConnectionTimer @JvmOverloads constructor(
    private val context: Context?,
    private val device: Device,
    private val listener: ConnectionMonitor.ConnectionListener<Device>,
    private val period: Int,
    val connectionId: ConnectionId? = null,
) : Thread("ConnectionTimer"), Closeable {
    @Volatile
    private var closed = false

    /** The polling connection, once connected. */
    var connection: Communication? = null
        private set

    /** Opens another connection to the device, or gives null when that fails. */
    fun createCommunication(): Communication? = try {
        Communication(ConnectionConfiguration().context(context).device(device)).apply { connect() }
    } catch (e: Exception) {
        null
    }

    /** Runs once after connecting. */
    @Throws(IOException::class)
    open fun initCommunication(communication: Communication) {
    }

    /** Each poll; reads the device by default. */
    @Throws(IOException::class)
    open fun pollRegulary(communication: Communication): Device = discover(communication)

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

    override fun run() {
        val communication = createCommunication()
        if (communication == null) {
            if (!closed) listener.onConnectionFailed()
            return
        }
        connection = communication
        try {
            initCommunication(communication)
            listener.onConnected()
            while (!closed) {
                val polled = pollRegulary(communication)
                if (!closed) listener.onDeviceChanged(polled)
                sleep(period.toLong())
            }
        } catch (e: InterruptedException) {
            // closed
        } catch (e: Exception) {
            if (!closed) listener.onDisconnected(e as? IOException ?: IOException(e))
        } finally {
            DeviceCloser.closeQuietly(communication)
        }
    }

    override fun close() {
        closed = true
        interrupt()
    }
}
