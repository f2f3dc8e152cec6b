/*
 * Kinds of device source; DiscoveryBase reads stored lists by the two PREFERENCES entries.
 */
package com.mitevo.phoenix.devicediscovery.sources;

public enum Source {
    BROADCAST,
    MULTICAST,
    NSD,
    BTLE,
    PREFERENCES_MANUAL,
    PREFERENCES_FAVORITE
}
