/*
 * Holds fixed discovery timing values in milliseconds; only the poll and retry intervals have
 * getters, and DiscoveryBase passes both to DeviceFetcher for each stored device.
 */
package com.mitevo.phoenix.devicediscovery;

public class DiscoveryTimeouts {
    private int initialDiscoveryDelay = 3000;
    private int multicastTimeout = 5000;
    private int retryInterval = 1000;
    private int nsdTimeout = 3000;
    private int broadcastTimeout = 5000;
    private int tcpTimeout = 10000;
    private int pollInterval = 1000;
    private int staleTimeout = 45000;
    private int beaconTimeout = 15000;
    private int scanWindow = 9000;
    private int connectTimeout = 10000;
    private int favoriteExpiry = 180000;
    private int sleepCheckInterval = 10000;

    private DiscoveryTimeouts() { }

    public int getPollInterval() {
        return pollInterval;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public static class Holder {
        /**
         * Each Holder makes its own instance, because the constructor is private; no instance is
         * shared between holders.
         */
        DiscoveryTimeouts instance = new DiscoveryTimeouts();

        public DiscoveryTimeouts getInstance() {
            return instance;
        }
    }
}
