/*
 * Holds an office document window's page position, page total, document name and worksheet data as
 * exposed by the getters.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class OfficeSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private long _02currentPage;
	private long _03totalPages;
	private String _04documentName;
	private String _04worksheetName;
	private long _05worksheetPages;

	public long getCurrentPage() {
		return _02currentPage;
	}

	public String getDocumentName() {
		return _04documentName;
	}

	public long getTotalPages() {
		return _03totalPages;
	}

	public String getWorksheetName() {
		return _04worksheetName;
	}

	public long getWorksheetPages() {
		return _05worksheetPages;
	}

	/**
	 * Returns the position after the block, the given index plus the stored length plus 2, so
	 * index 4 with length 30 gives 36.
	 */
	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}
}
