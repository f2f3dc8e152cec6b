/*
 * Extends the browser block with screen-share, audio mute and video mute flags, reusing the
 * browser block's finalize to skip past the block.
 */
package com.mitevo.phoenix.commands.window;

public class TeamsSpecificBlock extends BrowserSpecificBlock {

	private boolean _15audioMuteActive;
	private boolean _16videoMuteActive;
	private boolean _14screenShareActive;

	public boolean isAudioMuted() {
		return _15audioMuteActive;
	}

	public boolean isScreenShareActive() {
		return _14screenShareActive;
	}

	public boolean isVideoMuted() {
		return _16videoMuteActive;
	}
}
