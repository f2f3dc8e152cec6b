/*
 * Holds a stream input window's content type and stream name; finalize URL-decodes the name in
 * place before returning the given index plus the stored block length plus 2.
 */
package com.mitevo.phoenix.commands.window;

import android.text.TextUtils;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StreamInputSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private TYPE _02contentType;
	private String _03streamName;

	public TYPE getContentType() {
		return _02contentType;
	}

	public String getStreamName() {
		return _03streamName;
	}

	@Override public int finalize(final int mark, final int index) {
		// Null or empty names are skipped; "Room%201" decodes to "Room 1" and a "+" turns into a
		// space.
		if (!TextUtils.isEmpty(_03streamName)) {
			// Only UnsupportedEncodingException is caught, leaving the raw name; a malformed
			// escape such as "%G1" makes URLDecoder throw IllegalArgumentException out of
			// finalize.
			try {
				// The decoded value replaces the raw form of _03streamName.
				_03streamName = URLDecoder.decode(_03streamName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return index + _01windowSpecificBlockLength + 2;
	}

	public enum TYPE {
		HDMI,
		VISUALIZER,
		DISC_PLAYER,
		COMPUTER,
		UNDEFINED_4,
		UNDEFINED_5,
		UNDEFINED_6,
		UNDEFINED_7,
		UNDEFINED_8,
		UNDEFINED_9,
		CAMERA,
		STREAM_INPUT,
		UNDEFINED_12,
		CYNAP
	}

}
