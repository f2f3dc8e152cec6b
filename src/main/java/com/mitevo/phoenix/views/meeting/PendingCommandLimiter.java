/*
 * Counts commands in flight and refuses new ones past four. Serving as the command callback, it
 * frees one slot on each result or error.
 */
package com.mitevo.phoenix.views.meeting;

import com.mitevo.phoenix.commands.Command;

/** Limits the number of pending commands */
public class PendingCommandLimiter implements Command.Callback {

    private final int maxPending = 4; // the maximum number of commands send in parallel

    private int pendingCount = 0;

    public boolean tryAcquire() {
        // Example: after four successful calls, a fifth returns false until a result or error
        // arrives.
        if (pendingCount < maxPending) {
            pendingCount++;
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        this.pendingCount = 0;
    }

    public void clearPending() {
        this.pendingCount = 0;
    }

    @Override
    public void onError(Exception e) {
        // The count never drops below zero, even for callbacks that arrive after a reset.
        if (pendingCount > 0) {
            pendingCount--;
        }
    }

    @Override
    public void onResult(Object data) {
        if (pendingCount > 0) {
            pendingCount--;
        }
    }
}
