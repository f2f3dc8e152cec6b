/*
 * One raw beacon reading: IP, serial, RSSI, transmit power, timestamp and beacon type, all final
 * except the wasDebugWritten flag. The package-private constructor limits creation to this
 * package.
 */
package com.mitevo.phoenix.devicediscovery.sources.beacon;

import java.io.Serializable;

public class IpRssi implements Serializable {

    private final String ip;
    private final float rssi;
    private final long timestamp;
    private final float txPower;
    private final long serial;
    public enum TYPE {
        IBEACON_AIRPLAY,
        EDDYSTONE
    }
    private final TYPE type;

    private boolean wasDebugWritten = false;

    IpRssi(String ip, long serial, float rssi, float txPower, long timestamp, TYPE type) {
        this.ip = ip;
        this.serial = serial;
        this.rssi = rssi;
        this.timestamp = timestamp;
        this.txPower = txPower;
        this.type = type;
    }

    /**
     * The result is 1 when rssi equals txPower and grows tenfold for every 40 dB the RSSI falls
     * below it. Example: txPower -59 and rssi -79 give 10^(20/40), about 3.16.
     */
    public static float getDistance(float txPower, float rssi) {
        return (float) Math.pow(10, (txPower - rssi) / (10f * 4f));
    }

    public String getIp() { return ip; }
    public float getRssi() { return rssi; }
    public long getSerial() { return serial; }
    public long getTimeStamp() { return timestamp; }
    public float getTxPower() { return txPower; }
    public TYPE getType() { return type; }

    public void setWasDebugWritten(boolean wasDebugWritten) {
        this.wasDebugWritten = wasDebugWritten;
    }

    @Override
    public String toString() {
        return "[" + ip + ", " + timestamp + ", rssi: " + rssi + "dbm, distance: " + getDistance(txPower, rssi) + ", tx: " + txPower + "]";
    }

    public boolean wasDebugWritten() { return wasDebugWritten; }
}
