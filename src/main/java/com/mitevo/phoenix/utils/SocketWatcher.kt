/*
 * Watches a socket for idleness on an IO coroutine that wakes every timeout milliseconds and
 * closes the socket once the last touch is older than timeout.
 */
package com.mitevo.phoenix.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import java.net.Socket

/**
 * Closes the socket once no activity has been reported through [touch] for longer than `timeout`
 * milliseconds.
 */
class SocketWatcher(private val socket: Socket, private val timeout: Long) {
    @Volatile
    private var lastActivity = System.currentTimeMillis()

    init {
        GlobalScope.launch(Dispatchers.IO) {
            while (socket.isConnected) {
                // Checks run once per period, so closing can lag: with timeout 5000 and a touch at
                // 4999 ms, the check at 5000 sees 1 ms and the one at 10000 sees 5001, then
                // closes.
                delay(timeout)
                if (System.currentTimeMillis() - lastActivity > timeout) {
                    Logger.debug("Closing socket...")
                    DeviceCloser.close(socket)
                    break
                }
            }
        }
    }

    fun touch() {
        lastActivity = System.currentTimeMillis()
    }
}
