/*
 * Sends the Zoom status cancel request, validated against a three-byte prefix, and returns no
 * result.
 */
package com.mitevo.phoenix.commands;

public class ZoomStatusCancelControl extends Command<Void> {

    public ZoomStatusCancelControl(Callback<Void> callback) {
        super(callback, CMD, VALIDATION);
    }

    private static final String VALIDATION = "09 CD 05";
    private static final String CMD = "09 CD 05 00";

}
