/*
 * Enables or disables streaming mode, sending the flag through the %bo slot.
 */
package com.mitevo.phoenix.commands;

public final class SetStreamingMode extends Command<Void> {

    public SetStreamingMode(boolean enabled) {
        super(null, "09 CB 20 01 %bo", "09 CB 20 00", enabled);
    }
}
