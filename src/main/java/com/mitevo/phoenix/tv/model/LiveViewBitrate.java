package com.mitevo.phoenix.tv.model;

/**
 * Cap of the live view's data rate in bytes per second; null means no cap.
 */
public enum LiveViewBitrate {

    UNLIMITED(null),
    HIGH(2_000_000),
    MEDIUM(1_000_000),
    LOW(500_000);

    private final Integer bytes;

    private LiveViewBitrate(Integer bytes) {
        this.bytes = bytes;
    }

    public final Integer getByte() {
        return this.bytes;
    }
}
