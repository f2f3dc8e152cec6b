/*
 * Four live view frame rates, each paired with its frames per second, from 5 to 20.
 */
package com.mitevo.phoenix.tv.model;

public enum LiveViewFps {

    VERY_LOW(5),
    LOW(10),
    MEDIUM(15),
    HIGH(20);

    private final int fps;

    private LiveViewFps(int fps) {
        this.fps = fps;
    }

    public final int getFps() {
        return this.fps;
    }
}
