package com.mitevo.phoenix.utils;

/**
 * Counts the frames and bytes received since the last reset and gives the bit rate over that time.
 */
public class FrameStats {
	private long start = System.nanoTime();
	private long bytes;
	private int missedFrames;

	public void reset() {
		start = System.nanoTime();
		bytes = 0;
		missedFrames = 0;
	}

	public void addFrame(int size) {
		bytes += size;
	}

	public void addMissedFrame() {
		missedFrames++;
	}

	/** kBit per second since the last reset. */
	public double kBitRate() {
		double seconds = (System.nanoTime() - start) / 1e9;
		return seconds > 0 ? bytes * 8 / 1000.0 / seconds : 0;
	}
}
