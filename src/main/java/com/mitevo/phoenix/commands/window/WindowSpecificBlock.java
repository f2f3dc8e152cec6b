/*
 * Generic block holding only its length, chosen when Window.getType finds no specific layout;
 * finalize skips it as index plus length plus 2.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class WindowSpecificBlock extends WolfprotResponse implements Serializable {
	/**
	 * Length of window specification block.
	 */
	private int _13windowSpecificBlockLength;

	@Override public int finalize(final int mark, final int index) {
		return index + _13windowSpecificBlockLength + 2;
	}
}
