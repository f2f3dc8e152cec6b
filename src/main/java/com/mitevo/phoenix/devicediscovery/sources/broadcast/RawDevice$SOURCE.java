package com.mitevo.phoenix.devicediscovery.sources.broadcast;

/**
 * This enum defines the source of a device.
 *
 * Where the device was discovered - multicast, unicast or broadcast.
 */
public enum RawDevice$SOURCE {
    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes those values.
     */
    UNICAST,
    MULTICAST,
    BROADCAST
}
