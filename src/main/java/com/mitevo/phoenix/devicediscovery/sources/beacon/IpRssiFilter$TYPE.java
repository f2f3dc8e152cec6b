/*
 * Lists filter kinds by name; this enum attaches no behaviour.
 */
package com.mitevo.phoenix.devicediscovery.sources.beacon;

public enum IpRssiFilter$TYPE {
    KALMAN,
    ACCUMULATION,
    KALMAN_ACCUMULATION,
}
