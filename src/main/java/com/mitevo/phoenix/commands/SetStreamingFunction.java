/*
 * Enables or disables the streaming function, sending the flag through the %bo slot.
 */
package com.mitevo.phoenix.commands;

public final class SetStreamingFunction extends Command<Void> {

    public SetStreamingFunction(boolean enabled) {
        super(null, "09 CB 93 01 %bo", "09 CB 93 00", enabled);
    }

}
