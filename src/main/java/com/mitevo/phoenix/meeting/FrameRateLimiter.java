/*
 * Paces a loop to a target rate: markFrameStart stamps the start of each frame, and
 * waitForNextFrame, called at its end, sleeps for part of what remains of the interval. The
 * interval is 1000 ms divided by fps, truncated to whole milliseconds.
 */
package com.mitevo.phoenix.meeting;

public class FrameRateLimiter {
    private int frameCount = 0;
    private long sampleTime = 0;
    private int frameIntervalMs;
    private float sleepFactor;
    private long frameStart = 0;
    private long elapsed;

    public FrameRateLimiter(int fps) {
        this(fps, 0.95f);
    }

    public FrameRateLimiter(int fps, float sleepfactor) {
        this.frameIntervalMs = (int) (1000.f / fps);
        this.sleepFactor = sleepfactor;
    }

    public void setFps(int fps) {
        this.frameIntervalMs = (int) (1000.f / fps);
    }

    /**
     * call this to limit the framerate to the set value, by sleeping if necessary
     */
    public void waitForNextFrame() {
        elapsed = System.currentTimeMillis() - frameStart;
        frameCount++;
        if (frameCount == 50) {
            frameCount = 0;
            sampleTime = System.currentTimeMillis();
        }

        if (elapsed < frameIntervalMs) {
            float left = (frameIntervalMs - elapsed);
            try {
                // Sleeps only sleepFactor of the remainder: with 30 ms left and the default 0.95,
                // it sleeps 28 ms. An interrupt ends the sleep early and is swallowed here.
                Thread.sleep((int) (left * sleepFactor));
            } catch (Exception ignored){}
        }
    }

    public void markFrameStart() {
        if (sampleTime == 0) {
            sampleTime = System.currentTimeMillis();
        }

        frameStart = System.currentTimeMillis();
    }
}
