/*
 * Holds a whiteboard window's number of users as a signed byte; finalize returns the given index
 * plus the stored block length plus 2.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class WhiteboardSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private byte _02numberOfUsers;

	public byte getNumberOfUsers() {
		return _02numberOfUsers;
	}

	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}
}
