/*
 * Holds a Zoom conference window's role and its audio, video, screen-share and attendee mute
 * flags; Window.getType picks this class for ZOOM_WEBCONFERENCE when the leading 16-bit value is
 * 30 or less.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

public class ZoomSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private ROLE _05role;
	private boolean _02audioMuted;
	private boolean _03videoMuted;
	private boolean _04screenshareActive;
	private boolean _06audioAttendeesMuted;

	public ROLE getRole() {
		return _05role;
	}

	public boolean isAudioAttendeesMuted() {
		return _06audioAttendeesMuted;
	}

	public boolean isAudioMuted() {
		return _02audioMuted;
	}

	public boolean isScreenshareActive() {
		return _04screenshareActive;
	}

	public boolean isVideoMuted() {
		return _03videoMuted;
	}

	/**
	 * Returns index plus length plus 2, so index 6 with length 9 gives 17.
	 */
	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}

	public enum ROLE {
		JOIN, HOST
	}
}
