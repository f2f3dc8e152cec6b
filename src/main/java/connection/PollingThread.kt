package connection

import android.content.Context
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.ConnectionConfiguration
import java.io.Closeable
import java.io.IOException

/**
 * Connects to the device and reads it every [period] ms on its own thread, reporting each result
 * to the listener, until closed; an interrupt polls at once. [pollRegulary] says what is read.
 */
abstract class PollingThread<T>(
    private val context: Context?,
    protected val device: Device,
    private val listener: ConnectionMonitor.ConnectionListener<T>,
    private val period: Int,
) : Thread("PollingThread"), Closeable {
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

    @Throws(IOException::class)
    abstract fun pollRegulary(communication: Communication): T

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
                try {
                    sleep(period.toLong())
                } catch (e: InterruptedException) {
                    // closed, or woken to poll at once (a network change)
                }
            }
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
