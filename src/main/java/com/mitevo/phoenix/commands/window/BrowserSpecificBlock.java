/*
 * Holds a browser window's URL, title, input-type flag, PDF page state and busy flag as exposed by
 * the getters; finalize moves past the block by returning the given index plus the stored length
 * plus 2.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class BrowserSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private String _02url;
	private String _03title;
	private boolean _04inputType;

	private boolean _05pdfActive;
	private long _06pageOfPdf;
	private long _07totalPdfPage;

	private boolean _08busy;

	private long _09pwdFieldTop;
	private long _10pwdFieldBottom;
	private long _11pwdFieldLeft;
	private long _12pwdFieldRight;
	private long _13zoomLevelInPercent;

	public boolean getInputType() {
		return _04inputType;
	}

	public long getPageOfPdf() {
		return _06pageOfPdf;
	}

	public String getTitle() {
		return _03title;
	}

	public long getTotalPdfPage() {
		return _07totalPdfPage;
	}

	public String getUrl() {
		return _02url;
	}

	public boolean isBusy() {
		return _08busy;
	}

	public boolean isPdfActive() {
		return _05pdfActive;
	}

	/**
	 * With index 10 and a stored length of 40 the result is 52; TeamsSpecificBlock inherits this
	 * unchanged.
	 */
	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}
}
