/*
 * Holds a PDF window's current page, total pages and zoom percentage; finalize returns the given
 * index plus the stored length plus 2, e.g. 0 + 16 + 2 = 18.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class PdfSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private long _02currentPage;
	private long _03totalPages;
	private long _04zoomLevelInPercent;

	public long getCurrentPage() {
		return _02currentPage;
	}

	public long getTotalPages() {
		return _03totalPages;
	}

	public long getZoomLevelInPercent() {
		return _04zoomLevelInPercent;
	}

	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}
}
