package connection

import java.io.IOException

/**
 * What a device watcher ([ConnectionTimer]) reports.
 */
object ConnectionMonitor {
    interface ConnectionListener<T> {
        /** The connection is up; polling follows. */
        fun onConnected()

        /** The device as read by the latest poll. */
        fun onDeviceChanged(device: T)

        /** The connection broke after it was up. */
        fun onDisconnected(e: IOException?)

        /** The device could not be reached. */
        fun onConnectionFailed()
    }
}
