package com.mitevo.phoenix.devicediscovery;

import java.io.Closeable;
import java.io.IOException;

import logging.Logger;

/**
 * Closes connections, streams and sockets; null is allowed and an IOException is never thrown.
 */
public final class DeviceCloser {
    private DeviceCloser() {
    }

    /**
     * Like closeQuietly, but a failure is logged.
     */
    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        }
        catch (IOException e) {
            Logger.logException(e, "Closing %s failed", closeable);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        }
        catch (IOException ignored) {
        }
    }

    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            closeQuietly(closeable);
        }
    }
}
