/*
 * A global switch; DeviceWrapper.setBtleInfo stamps updates on RSSI changes only while it is true.
 */
package com.mitevo.phoenix.devicediscovery.sources.beacon;

public abstract class BeaconConfig {

    public static boolean showRssi;
}
