/*
 * Runs a consumer thread that takes each filled buffer from the queue, passes it to
 * bufferOperation and hands it back for reuse, until the queue signals completion with
 * BufferFinishedException. Any other exception goes to exceptionHandler, and finallyHandler runs
 * on every exit.
 */
package com.mitevo.phoenix.utils

import logging.Logger

class BufferSink(
    private val bufferQueue: BufferQueue,
    private val bufferOperation: (BufferQueue.Buffer) -> Unit,
    private val exceptionHandler: (Exception) -> Unit,
    private val finallyHandler: () -> Unit,
    name: String
) : Thread(name) {
    override fun run() {
        Logger.debug("BufferSink[$name] started…")

        try {
            while (true) {
                val frameBuffer = bufferQueue.takeFilledBuffer()
                bufferOperation(frameBuffer)
                bufferQueue.returnBuffer(frameBuffer)
            }
        } catch (e: BufferQueue.BufferFinishedException) {
            Logger.debug("BufferSink[$name] stopped gracefully…")
        } catch (exception: Exception) {
            Logger.debug("BufferSink[$name] exception…")
            exceptionHandler(exception)
        } finally {
            finallyHandler()
        }

        Logger.debug("BufferSink[$name] stopped…")
    }
}
