/*
 * Adapts a websocket client to a stream-based connection. Binary frames from the client are
 * written into a pipe whose read end is returned by getInputStream, while byte arrays written to
 * getOutputStream are sent as binary messages. connect starts the client, then waits on
 * connectLock until onOpen marks it connected, close runs, or the timeout passes; on failure it
 * closes and throws. close runs its teardown once under closeLock, shuts the client and both pipe
 * ends, and wakes any waiting connect.
 */
package app.socket

import com.mitevo.phoenix.utils.Communication
import com.mitevo.phoenix.utils.notifyAllSync
import com.mitevo.phoenix.utils.waitSync
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import logging.Logger
import websocket.SocketClient
import java.io.InputStream
import java.io.OutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.net.ConnectException
import java.net.URI
import java.nio.channels.Channels
import java.nio.channels.Pipe

/**
 * A [Communication.Connection] over websockets.
 */
internal class WebSocketConnection(
    ipAddress: String,
    private val port: Int,
    private val timeoutMillis: Int,
) : Communication.Connection {
    /**
     * Monitor that connect waits on; onOpen and close notify it.
     */
    private val connectLock = Any()
    /**
     * Guards the check-and-set of closed so teardown runs only once.
     */
    private val closeLock = Any()

    val pipeSink: OutputStream
    private val pipeSource: InputStream
    /**
     * Set by onError; connect rethrows it if the connection never opened, clearing it first.
     */
    private var connectError: Exception? = null
    /**
     * Volatile because client callbacks set these flags on other threads while connect and callers
     * read them.
     */
    @Volatile private var connected = false
    @Volatile private var closed = false

    private val outputStream: OutputStream = object: OutputStream() {
        override fun write(b: Int) {
            TODO("Will not be implemented")
        }

        override fun write(b: ByteArray) {
            feedBytes(b)
        }

        // Sends only the slice: off = 2, len = 3 sends bytes 2 through 4 as one message.
        override fun write(b: ByteArray, off: Int, len: Int) {
            write(b.copyOfRange(off, off + len))
        }
    }

    private val client = object : SocketClient(URI.create(ipAddress)) {
        override fun onBytes(bytes: ByteArray) {
            // Flushing makes the bytes readable from pipeSource right away.
            pipeSink.write(bytes)
            pipeSink.flush()
        }

        override fun onText(message: String) {}

        override fun onPing(data: ByteArray) {}

        override fun onPong(data: ByteArray) {}

        // Closing here also wakes a waiting connect, which then throws the stored error.
        override fun onError(e: Exception) {
            connectError = e
            Logger.error(e, "Got exception...")
            this@WebSocketConnection.close()
        }

        override fun onOpen() {
            // Set before notifying so the woken connect sees connected as true.
            connected = true
            connectLock.notifyAllSync()
        }

        override fun onClose() {
            this@WebSocketConnection.close()
        }
    }

    init {
        // Either branch yields a pair in which bytes written to pipeSink are read back from
        // pipeSource.
        if (USE_PIPES) {
            val pipe = Pipe.open()
            pipeSink = Channels.newOutputStream(pipe.sink())
            pipeSource = Channels.newInputStream(pipe.source())
        } else {
            val stream = PipedOutputStream()
            pipeSink = stream
            // Buffer of 256 * 1024 = 262,144 bytes for received data not yet read.
            pipeSource = PipedInputStream(stream, 256 * 1024)
        }
    }

    /**
     * Serializes sends so concurrent writers do not interleave calls into the client.
     */
    @Synchronized private fun feedBytes(bytes: ByteArray) {
        client.send(
            bytes
        )
    }


    override fun close() {
        synchronized(closeLock) {
            // Makes repeat calls, such as onClose firing after client.close, do nothing.
            if (!closed) {
                Logger.debug("[%s] Closing", hashCode())

                closed = true
                connected = false

                client.close()

                DeviceCloser.closeQuietly(outputStream)
                DeviceCloser.closeQuietly(pipeSource)
                DeviceCloser.closeQuietly(pipeSink)
                Logger.debug("[%s] Closed", hashCode())
                // Wakes a connect still waiting so it stops before its timeout.
                connectLock.notifyAllSync()
            }
        }
    }

    override fun isClosed(): Boolean = closed

    override fun isConnected(): Boolean = connected

    @Synchronized
    fun connect() {
        // Does nothing on a connection that is already connected or has been closed; a closed
        // instance is not reopened.
        if (!closed && !connected) {
            Logger.debug("[%s] Connecting", hashCode())

            client.port = port
            client.timeout = timeoutMillis
            client.setSocketFactory(Communication.createSocketFactory())
            client.connectBlocking()

            // Wait until onOpen or close wakes this thread up.
            synchronized(connectLock) {
                // Flags are rechecked inside the lock, so a connection that opened or closed
                // already skips the wait.
                if (!connected && !closed) connectLock.waitSync(timeoutMillis.toLong())
            }

            // A stored client error takes precedence; with none, such as after a timeout, a
            // ConnectException is thrown.
            if (!connected) {
                connectError?.let {
                    connectError = null
                    close()
                    throw it
                } ?: run {
                    close()
                    throw ConnectException("Failed to connect...")
                }
            }

            Logger.debug("[%s] Connected", hashCode())
        }
    }

    override fun getInputStream(): InputStream = pipeSource

    override fun getOutputStream(): OutputStream = outputStream

    companion object {
        // Selects NIO pipes instead of piped streams for the received bytes.
        private var USE_PIPES = true
    }
}
