/*
 * Requests the Zoom status and registers ZoomStatus as the response class instead of overriding
 * handleResponse.
 */
package com.mitevo.phoenix.commands;

public class ZoomStatusCommand extends Command<ZoomStatus> {

    public ZoomStatusCommand(Callback<ZoomStatus> callback) {
        super(callback, CMD, VALIDATION);
        this.setResponseClass(ZoomStatus.class);
    }

    private static final String VALIDATION = "08 CD 05";
    private static final String CMD = "08 CD 05 00";

}
