/*
 * Holds the name carried by a cast-style window block; Window.getTitle shows this name for
 * VMATRIX_PULL_STREAM windows, and finalize skips the block.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class CastSpecificBlock extends WolfprotResponse implements Serializable {
	private int _01windowSpecificBlockLength;

	private String _02name;

	public String getName() {
		return _02name;
	}

	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}
}
