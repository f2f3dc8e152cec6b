package com.mitevo.phoenix.services.vcast.streaming;

/**
 * Different errors that can occur when streaming.
 */
public enum StreamingError {
    /**
     * Declared order gives ordinals 0 to 2.
     */
    INIT,
    RUNNING,
    STOP_SERVICE,
}
