/*
 * Ways the device can power down: suspend, shutdown or power saving.
 */
package com.mitevo.phoenix.commands;

public enum PowerDownMode {
    SUSPEND, SHUTDOWN, POWER_SAVING
}
