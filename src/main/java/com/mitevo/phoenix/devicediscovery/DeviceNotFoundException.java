/*
 * A checked exception that carries only a message string, passed to Exception.
 */
package com.mitevo.phoenix.devicediscovery;

public class DeviceNotFoundException extends Exception {

    public DeviceNotFoundException(String msg) {
        super(msg);
    }
}
