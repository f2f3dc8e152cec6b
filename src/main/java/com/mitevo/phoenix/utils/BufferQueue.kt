/*
 * Recycles a fixed pool of byte buffers between a producer, which takes free buffers and submits
 * filled ones, and a consumer, which takes filled buffers and returns them. Takes block until a
 * buffer arrives; close() queues a finished marker on each side to wake a waiting taker, and each
 * later take, submit or return throws BufferFinishedException.
 */
package com.mitevo.phoenix.utils

import java.io.Closeable
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue

class BufferQueue(private val capacity: Int, size: Int) : Closeable {
	class BufferFinishedException : Exception()

	/**
	 * One slot above the pool size leaves room for the finished marker even when every buffer sits
	 * in one queue.
	 */
	val freeQueue = LinkedBlockingDeque<Buffer>(size + 1)
	val filledQueue = LinkedBlockingQueue<Buffer>(size + 1)

	init {
		for (i in 0 until size) {
			freeQueue.add(Buffer())
		}
	}

	private var closed = false

	private fun assertNotClosed() {
		if (closed) throw BufferFinishedException()
	}

	@Synchronized
	override fun close() {
		if (!closed) {
			closed = true
			filledQueue.offer(Buffer(finished = true))
			freeQueue.offer(Buffer(finished = true))
		}
	}

	fun returnBuffer(buffer: Buffer) {
		assertNotClosed()

		buffer.sequence++
		freeQueue.offer(buffer)
	}

	fun submitBuffer(buffer: Buffer) {
		assertNotClosed()

		buffer.sequence++
		filledQueue.offer(buffer)
	}

	fun takeFreeBuffer(): Buffer {
		assertNotClosed()

		val buffer = freeQueue.take()
		buffer.readIndex++
		if (buffer.finished) {
			throw Exception("Buffer finished")
		}
		return buffer
	}

	fun takeFilledBuffer(): Buffer {
		assertNotClosed()

		val buffer = filledQueue.take()
		buffer.readIndex++
		if (buffer.finished) {
			throw BufferFinishedException()
		}
		return buffer
	}

	inner class Buffer(size: Int = capacity, val finished: Boolean = false) {
		val data = ByteArray(size)

		var writeIndex = 0
		var readIndex = 0

		var sequence = 0
	}
}
