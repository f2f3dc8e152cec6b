package com.mitevo.phoenix.commands.responses;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Response that starts with a common block.
 * Parsing stops once the common block length has been read.
 */
public class CommonBlockResponse extends WolfprotResponse implements Serializable {
	/**
	 * Signed byte, so only values up to 127 read as positive.
	 */
	protected byte _00commonBlockLength;

	@Override public boolean continueParsing(final Field field, final int mark,
	                                         final int index) {
		// Fields are read only while the bytes consumed since mark stay within
		// _00commonBlockLength.
		return index - mark <= _00commonBlockLength;
	}

	@Override public int getStartIndex() {
		return 3;
	}
}
