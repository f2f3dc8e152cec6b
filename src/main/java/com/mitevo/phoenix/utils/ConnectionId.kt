/*
 * Identifies a connection by address and code; timeStamp, set on construction, is left out of
 * equals and hashCode.
 */
package com.mitevo.phoenix.utils

import java.io.Serializable

data class ConnectionId(
	val ip: String,
	val code: Int
): Serializable {
	val timeStamp: Long = System.currentTimeMillis()

	fun isValid(): Boolean {
		if (code == 0) {
			return false
		}

		val curr = System.currentTimeMillis()
		// valid for 5 seconds after creation
		return curr - timeStamp < 5000L
	}
}
