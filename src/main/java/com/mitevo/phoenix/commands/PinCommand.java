/*
 * Turns the PIN on or off on the device, sending 1 for enabled and 0 for disabled.
 */
package com.mitevo.phoenix.commands;

public class PinCommand extends Command<Void> {

    private static final String CMD = "09 CB 91 01 %b";
    private static final String VALIDATION = "09 CB 91 00";

    public PinCommand(Callback<Void> callback, boolean isEnabled) {
        super(callback, CMD, VALIDATION, isEnabled ? 1 : 0);
    }

}
