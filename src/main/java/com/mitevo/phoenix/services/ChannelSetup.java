/*
 * Offers a static channel setup hook whose body does nothing.
 */
package com.mitevo.phoenix.services;

public abstract class ChannelSetup {

    public static  void ensureChannels() {
        // Intentionally empty
    }
}
