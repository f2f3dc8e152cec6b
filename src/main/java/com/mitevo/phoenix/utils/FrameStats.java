package com.mitevo.phoenix.utils;

import java.util.Locale;

/**
 * Counts the frames and bytes received since the last reset and gives the bit rate over that time.
 */
public class FrameStats {
	private long start = System.nanoTime();
	private long bytes;
	private int missedFrames;
	private int frames;
	private long nanos;

	public void reset() {
		start = System.nanoTime();
		bytes = 0;
		missedFrames = 0;
		frames = 0;
		nanos = 0;
	}

	/** One frame without a size, e.g. a redraw. */
	public void tick() {
		frames++;
	}

	/** One frame of size bytes. */
	public void record(int size) {
		frames++;
		bytes += size;
	}

	/** Runs the step as one frame and adds the time it took. */
	public void measure(Runnable step) {
		long begin = System.nanoTime();
		step.run();
		nanos += System.nanoTime() - begin;
		frames++;
	}

	/** Frames per second since the last reset. */
	public double getFps() {
		double seconds = (System.nanoTime() - start) / 1e9;
		return seconds > 0 ? frames / seconds : 0;
	}

	/** Milliseconds a measured frame took on average. */
	public double getAverageMillis() {
		return frames > 0 ? nanos / 1e6 / frames : 0;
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

	@Override
	public String toString() {
		return String.format(Locale.ROOT, "%.1f fps, %.0f kbit/s, %.2f ms", getFps(), kBitRate(), getAverageMillis());
	}
}
