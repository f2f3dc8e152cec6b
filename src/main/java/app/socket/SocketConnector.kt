/*
 * Opens a websocket connection and returns it only once connected; connection failures propagate
 * as exceptions.
 */
package app.socket

import com.mitevo.phoenix.utils.Communication

abstract class SocketConnector {
    companion object{
        /**
         * Serializes concurrent connect calls across threads.
         */
        @Synchronized
        fun connect(ipAddress: String, port: Int, timeoutMillis: Int): Communication.Connection {
            val connection = WebSocketConnection(ipAddress, port, timeoutMillis)
            connection.connect()
            return connection
        }
    }
}
