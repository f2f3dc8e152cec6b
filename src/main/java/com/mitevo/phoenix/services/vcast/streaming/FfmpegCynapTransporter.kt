/*
 * Copies FFmpeg's output from a pipe to a TCP socket on the device, using two threads joined by a
 * BufferQueue. The reader fills free buffers from the pipe and submits them. The writer takes
 * filled buffers, writes them to the socket and returns them to the free queue. close may run
 * before either thread has opened its pipe or socket, so each thread stores its resource under the
 * object lock and closes it at once if closed is already set. Failures on either thread go to
 * logErrorAndClose.
 */
package com.mitevo.phoenix.services.vcast.streaming

import android.text.TextUtils
import com.mitevo.phoenix.devicediscovery.Device
import com.mitevo.phoenix.services.vcast.Profiler
import com.mitevo.phoenix.utils.BufferQueue
import com.mitevo.phoenix.utils.SocketWatcher
import logging.Logger
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import java.io.Closeable
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.Socket

class FfmpegCynapTransporter(
    private val statistics: Profiler,
    private val device: Device,
    private val ffMpegPipes: Streamer.FFmpegPipes,
    private val bufferCapacityListener: (Int, Int) -> Unit,
    private val logErrorAndClose: (Exception, String) -> Unit
) : Closeable {

    private var pipeInput: FileInputStream? = null
    private var socket: Socket? = null

    private val bufferQueue = BufferQueue(131072, 30)
    /**
     * Set once by close under the lock, and checked by both threads when they store their
     * resource.
     */
    private var closed = false

    private fun resolveIpAddress(device: Device): String {
        return if (TextUtils.isEmpty("")) device.ipAddressAsString
        else ""
    }

    private fun startReader() {
        val cynapForwarder = Thread({ readPipe() }, "VCastFFmpegForwarderRead")
        cynapForwarder.start()
    }

    private fun readPipe() {
        try {
            val stats = statistics.addMeasure("FFMpeg->Cynap", 15)
            val localSocket = ffMpegPipes.tcpPipe
            // Opening the pipe blocks until FFmpeg opens it, so it happens outside the lock.
            val input = FileInputStream(localSocket!!)
            synchronized(this) {
                pipeInput = input
                if (closed) DeviceCloser.closeQuietly(input)
            }
            var buffer = bufferQueue.takeFreeBuffer()
            // read returns -1 at end of stream, which ends the loop without submitting that
            // buffer; otherwise writeIndex holds the byte count the writer sends.
            buffer.writeIndex = pipeInput!!.read(buffer.data)
            while (buffer.writeIndex != -1) {
                reportBufferState()
                bufferQueue.submitBuffer(buffer)
                stats.record(buffer.writeIndex)
                buffer = bufferQueue.takeFreeBuffer()
                buffer.writeIndex = pipeInput!!.read(buffer.data)
            }
        } catch (e: Exception) {
            logErrorAndClose(e, "[VCast|FFmpegCynapTransporter] Reading from pipe failed…")
        } finally {
            Logger.log("[VCast|FFmpegCynapTransporter] Reading pipe stopped…")
        }
    }

    private fun startWriter() {
        val cynapWriter = Thread({ writeToSocket() }, "VCastFFmpegForwarderWrite")
        cynapWriter.start()
    }

    private fun writeToSocket() {
        try {
            synchronized(this) {
                socket = Socket()
                // close() may already have run; the new socket is then closed at once.
                if (closed) DeviceCloser.closeQuietly(socket!!)
            }
            // Uses a 3000 ms read timeout and a 3000 ms connect timeout; tcpNoDelay sends each
            // buffer without Nagle batching.
            socket!!.soTimeout = 3000
            socket!!.tcpNoDelay = true
            socket!!.connect(
                InetSocketAddress(resolveIpAddress(device), 50921),
                3000
            )
            val watcher = SocketWatcher(
                socket!!,
                3000L
            )
            val cynap = socket!!.getOutputStream()
            // The loop only ends by an exception, for example when close shuts the socket during a
            // write.
            while (true) {
                reportBufferState()
                val buffer = bufferQueue.takeFilledBuffer()
                cynap.write(buffer.data, 0, buffer.writeIndex)
                watcher.touch()
                cynap.flush()
                // Returning the buffer hands it back to the free queue that the reader takes from.
                bufferQueue.returnBuffer(buffer)
            }
        } catch (e: Exception) {
            logErrorAndClose(
                e,
                "[VCast|FFmpegCynapTransporter] Writing to cynap failed…"
            )
        } finally {
            Logger.log("[VCast|FFmpegCynapTransporter] Writing to cynap stopped…")
        }
    }

    @Synchronized
    override fun close() {
        if (closed) return
        closed = true
        Logger.log("[VCast|FFmpegCynapTransporter] Closing…")
        // Either resource may still be null if its thread has not reached that point; that thread
        // then closes it itself when it sees closed.
        if (pipeInput != null) DeviceCloser.closeQuietly(pipeInput!!)
        if (socket != null) DeviceCloser.closeQuietly(socket!!)
        bufferQueue.close()
    }

    fun start() {
        startReader()
        startWriter()
    }

    fun reportBufferState() {
        // Reports the free queue size, then the filled queue size; both threads call this on every
        // loop pass.
        bufferCapacityListener(bufferQueue.freeQueue.size, bufferQueue.filledQueue.size)
    }
}
