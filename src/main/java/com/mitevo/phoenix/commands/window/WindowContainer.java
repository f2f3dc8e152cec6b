/*
 * Holds the device width and height and the array of parsed windows; finalize then stamps each
 * window with its array position and the device size.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;
import java.util.Arrays;

public class WindowContainer extends WolfprotResponse implements Serializable {
	/**
	 * The device width.
	 */
	private int _0width;
	/**
	 * The device height.
	 */
	private int _1height;
	/**
	 * The windows.
	 */
	private Window[] _2windows;

	/**
	 * Each window's index becomes its array position, which also resets its touchWindowIndex; a
	 * null array throws NullPointerException.
	 */
	@Override public int finalize(final int mark, final int index) {
		for (int i = 0; i < _2windows.length; i++) {
			Window window = _2windows[i];
			window.setIndex(i);
			window.setScreenWidth(_0width);
			window.setScreenHeight(_1height);
		}

		// Returns mark rather than a position past the data, unlike the specific blocks.
		return mark;
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder("WindowContainer{");
		sb.append("width=").append(_0width);
		sb.append(", height=").append(_1height);
		sb.append(", windows=").append(Arrays.toString(_2windows));
		sb.append('}');
		return sb.toString();
	}

	@Override public int getStartIndex() {
		return 5;
	}

	/**
	 * Returns the array itself, so changes made through it affect this container.
	 */
	public Window[] getWindows() {
		return _2windows;
	}
}
