/*
 * An empty abstract class: it declares no members and cannot be instantiated.
 */
package com.mitevo.phoenix.devicediscovery.sources.beacon;

public abstract class BeaconSourceBase {
}
