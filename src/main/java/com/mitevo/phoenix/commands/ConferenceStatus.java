/*
 * Read-only view of a window's conference number, access and running state.
 */
package com.mitevo.phoenix.commands;

public interface ConferenceStatus {
    int getWindowNumber();

    boolean hasAccess();

    boolean isConferenceRunning();
}
