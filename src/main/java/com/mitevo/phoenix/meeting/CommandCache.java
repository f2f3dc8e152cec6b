/*
 * Runs commands over one shared connection and can keep each command's last result with the time
 * it was fetched, so a repeat call within the allowed age returns the stored value without running
 * again. An age of zero bypasses the store, and invalidate drops an entry so that the next cached
 * call runs the command again.
 */
package com.mitevo.phoenix.meeting;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitevo.phoenix.commands.Command;
import com.mitevo.phoenix.utils.Communication;

import java.util.HashMap;
import java.util.Map;

public class CommandCache {
    private static class CacheEntry {
        Object value;
        long timestamp;
    }

    /**
     * Keyed by the command object, so whether a lookup hits depends on Command's equals and
     * hashCode.
     */
    private final Map commandResults = new HashMap();
    private final Communication connection;
    private long runCount = 0;
    private long cacheHits = 0;

    public CommandCache(@NonNull Communication connection) {
        this.connection = connection;
    }

    @Nullable
    public Object execute(Command command, long cacheMs) {
        if (cacheMs == 0) {
            runCount++;
            return command.runCommand(connection);
        } else {
            long currentTime = System.currentTimeMillis();
            CacheEntry cacheEntry = (CacheEntry) commandResults.get(command);
            if (cacheEntry != null) {
                // An entry is fresh only while strictly younger than cacheMs: stamped at 5000 with
                // cacheMs 1000, it is served through 5999 and rerun at 6000.
                if (currentTime - cacheEntry.timestamp < cacheMs) {
                    cacheHits++;
                    return cacheEntry.value;
                }
            } else {
                cacheEntry = new CacheEntry();
                commandResults.put(command, cacheEntry);
            }

            runCount++;
            Object value = command.runCommand(connection);
            cacheEntry.value = value;
            cacheEntry.timestamp = currentTime;
            return value;
        }
    }

    public void invalidate(Command command) {
        commandResults.remove(command);
    }

    @Nullable
    public Object run(Command command) {
        return execute(command, 0);
    }
}
