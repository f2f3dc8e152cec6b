/*
 * Holds the latest Bluetooth LE sighting for one device: when a beacon and a distance were last
 * seen, plus the RSSI, transmit power, distance, serial and raw IpRssi reading that belong to the
 * newest distance. DeviceWrapper copies it, merges newer readings in with update, and uses the
 * static hasChanged to decide when an RSSI change should refresh the list. The ip field is fixed
 * at construction.
 */
package com.mitevo.phoenix.devicediscovery.sources.beacon;

import java.io.Serializable;

/**
 * This class stores BTLE Advertising Packet Info for one device
 *
 * The device with the most recent measured distance is used.
 *
 */
public class BtleInfo implements Serializable {

    private IpRssi lastIpRssiValue;

    private long lastSeenBeacon;
    private long lastSeenDistance;
    private float rssi;
    private float txPower;
    private float distance;
    private final String ip;
    private long serial;

    /**
     * Copies all fields, but lastIpRssiValue refers to the same IpRssi object as the source.
     */
    public BtleInfo(BtleInfo other) {
        this.lastSeenBeacon = other.lastSeenBeacon;
        this.lastSeenDistance = other.lastSeenDistance;
        this.rssi = other.rssi;
        this.distance = other.distance;
        this.ip = other.ip;
        this.serial = other.serial;
        this.txPower = other.txPower;
        this.lastIpRssiValue = other.lastIpRssiValue;
    }

    public BtleInfo(long lastSeenBeacon, long lastSeenDistance, float rssi, float distance, String distanceIp, long serial, float txPower, IpRssi lastIpRssiValue) {
        this.lastSeenBeacon = lastSeenBeacon;
        this.lastSeenDistance = lastSeenDistance;
        this.rssi = rssi;
        this.distance = distance;
        this.ip = distanceIp;
        this.serial = serial;
        this.txPower = txPower;
        this.lastIpRssiValue = lastIpRssiValue;
    }

    public float getDistance() {return distance;}
    public String getIp() { return ip; }
    public IpRssi getLastIpRssiValue() { return lastIpRssiValue; }
    public long getLastSeenBeacon() {return lastSeenBeacon;}
    public long getLastSeenDistance() {return lastSeenDistance;}
    public float getRssi() {return rssi;}
    public long getSerial() {return serial;}
    public float getTxPower() {return txPower;}

    public void setLastSeenBeacon(long lastSeenBeacon) {
        this.lastSeenBeacon = lastSeenBeacon;
    }

    public void setLastSeenDistance(long lastSeenDistance) {
        this.lastSeenDistance = lastSeenDistance;
    }

    /**
     * Only the RSSI counts, compared as exact floats; a null argument always counts as a change.
     */
    public boolean hasChanged(BtleInfo newData) {
        return newData == null || newData.rssi != rssi;
    }

    /**
     * The beacon time only moves forward, and the measurement fields are replaced together, only
     * when the new distance is newer, so RSSI, power and distance stay consistent. Example: with
     * lastSeenDistance 1000 and a new one of 900, only lastSeenBeacon can advance. The ip is never
     * changed.
     */
    public void update(BtleInfo newData) {
        if (newData == null) return;

        if (newData.lastSeenBeacon > lastSeenBeacon) lastSeenBeacon = newData.lastSeenBeacon;
        // Update attributes if the reported distance is newer
        if (newData.lastSeenDistance > lastSeenDistance) {
            lastSeenDistance = newData.lastSeenDistance;
            this.rssi = newData.rssi;
            this.txPower = newData.txPower;
            this.distance = newData.distance;
            this.lastIpRssiValue = newData.lastIpRssiValue;
            this.serial = newData.serial;
        }
    }

    /**
     * Two nulls mean no change, exactly one null means a change, and otherwise the RSSI values are
     * compared.
     */
    public static boolean hasChanged(BtleInfo oldData, BtleInfo newData) {
        if(oldData == null && newData == null) return false;
        if(newData  == null || oldData == null) return true;

        return oldData.hasChanged(newData);
    }

    @Override
    public String toString() {
        return "BtleInfo{" +
                "lastSeenBeacon=" + lastSeenBeacon +
                ", lastSeenDistance=" + lastSeenDistance +
                ", rssi=" + rssi +
                ", distance=" + distance +
                ", txPower=" + txPower +
                '}';
    }

}
