/*
 * Holds an image window's current image number, total count and file name; finalize returns the
 * given index plus the stored block length plus 2, e.g. 8 + 12 + 2 = 22.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class ImageSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private long _02imageNumber;
	private long _03imageTotalNumber;
	private String _04fileName;

	public String getFileName() {
		return _04fileName;
	}

	public long getImageNumber() {
		return _02imageNumber;
	}

	public long getImageTotalNumber() {
		return _03imageTotalNumber;
	}

	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}
}
