/*
 * Four states, listed in the order paused, failed, running and wait.
 */
package com.mitevo.phoenix.services.vcast;

public enum State {
	PAUSED,
	FAILED,
	RUNNING,
	WAIT,
}
