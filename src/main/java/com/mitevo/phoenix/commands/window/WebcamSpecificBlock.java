/*
 * Holds a webcam window's camera name and a content type whose constants carry title and drawable
 * resource ids, which Window.getTitle and getDrawableRes prefer over the window type's own;
 * finalize returns the given index plus the block length plus 2.
 */
package com.mitevo.phoenix.commands.window;

import com.mitevo.phoenix.commands.WolfprotResponse;

import java.io.Serializable;

import resources.Drawables;
import app.resources.StringRes;

public class WebcamSpecificBlock extends WolfprotResponse implements Serializable {

	private int _01windowSpecificBlockLength;

	private TYPE _02contentType;
	private String _03cameraName;

	public String getCameraName() {
		return _03cameraName;
	}

	public TYPE getContentType() {
		return _02contentType;
	}

	@Override public int finalize(final int mark, final int index) {
		return index + _01windowSpecificBlockLength + 2;
	}

	/**
	 * Ordinals run 0 to 10 in the same order as the first eleven constants of
	 * StreamInputSpecificBlock.TYPE; a 0 id means no resource, as for the UNDEFINED constants and
	 * the drawables of COMPUTER and CAMERA.
	 */
	public enum TYPE {
		HDMI(StringRes.hdmi, Drawables.hdmi),
		VISUALIZER(StringRes.visualizer, Drawables.visualizer),
		DISC_PLAYER(StringRes.disc_player, Drawables.disc_player),
		COMPUTER(StringRes.computer, 0),
		UNDEFINED_4(0, 0),
		UNDEFINED_5(0, 0),
		UNDEFINED_6(0, 0),
		UNDEFINED_7(0, 0),
		UNDEFINED_8(0, 0),
		UNDEFINED_9(0, 0),
		CAMERA(StringRes.camera, 0);

		private int titleRes, drawableRes;

		TYPE(int titleRes, int drawableRes) {
			this.titleRes = titleRes;
			this.drawableRes = drawableRes;
		}

		public int getDrawableRes() {
			return drawableRes;
		}

		public int getTitleRes() {
			return titleRes;
		}
	}
}
