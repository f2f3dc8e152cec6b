/*
 * Holds a block's index and name, exposing only the name; finalize returns the given index plus
 * the stored block length plus 2.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class VisualizerHdmiBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private long _02index;
	private String _03name;

	public String getName() {
		return _03name;
	}

	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}
}
