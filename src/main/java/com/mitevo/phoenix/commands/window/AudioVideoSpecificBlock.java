/*
 * Holds an audio or video window's duration, position, speed byte, loop flag and file name; the
 * speed helpers read that byte unsigned, and finalize returns the given index plus the stored
 * block length plus 2.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class AudioVideoSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private long _02durationInMs;
	private long _03positionInMs;
	private byte _04speed;
	private boolean _05loop;
	private String _06fileName;

	public long getDurationInMs() {
		return _02durationInMs;
	}

	public String getFileName() {
		return _06fileName;
	}

	public int getMultiplier() {
		return getSpeed();
	}

	public long getPositionInMs() {
		return _03positionInMs;
	}

	public byte getSpeed() {
		return _04speed;
	}

	/**
	 * Masking reads the byte unsigned, so 3 passes, while 255, stored as -1, fails the 2-to-5
	 * range and counts as backward instead.
	 */
	public boolean hasMultiplier() {
		return (_04speed & 0xff) >= 2 && (_04speed & 0xff) <= 5;
	}

	public boolean isBackward() {
		return (_04speed & 0xff) == 255;
	}

	public boolean isLoop() {
		return _05loop;
	}

	public boolean isNormal() {
		return _04speed == 1;
	}

	public boolean isPaused() {
		return _04speed == 0;
	}

	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}
}
