/*
 * Describes one window on the device: common fields such as type, position, size, mute, volume and
 * sharing, a type-specific block, plus screen size, index and a touch area kept on the client
 * side. getType chooses the class of the specific block from the window type, and getTitle and
 * getDrawableRes combine the type with that block. finalize resets the touch area to the window's
 * own bounds and setIndex resets the touch target to the window's own index, so custom touch
 * values only survive if set after these calls. The screen size setters are package-private, used
 * by WindowContainer.
 */
package com.mitevo.phoenix.commands.window;

import android.content.res.Resources;

import com.mitevo.phoenix.commands.WolfprotResponse;
import com.mitevo.phoenix.utils.Communication;

import java.io.Serializable;

import resources.Drawables;
import app.resources.StringRes;

public class Window extends WolfprotResponse implements Serializable {

	//not set by protocol
	private int screenWidth;
	private int screenHeight;

	//set by protocol
	private byte _00commonBlockLength;
	private TYPE _01windowType;
	private boolean _02fullscreen;
	private int _03positionX, _04positionY;
	private int _05width, _06height;
	private boolean _07muted;
	private byte _08volume;
	private boolean _09onSecondOutput;
	private boolean _10transparentWindow;
	private boolean _11isShared;

	/**
	 * Holds an instance of whatever class getType returned; getTitle and getDrawableRes check its
	 * class before casting.
	 */
	private WolfprotResponse _12specificBlock;

	//index of the window in its container
	private int index;
	//size of the touch area
	private int touchWidth;
	private int touchHeight;
	//offset of the touch area
	private int touchOffsetX;
	private int touchOffsetY;
	//index of the window the event is sent to
	private int touchWindowIndex;

	/**
	 * Defaults to false and is changed only through setForceEnableEventSending.
	 */
	private boolean forceEnableEventSending = false;

	/**
	 * Touch size and offset default to the size and position of this window.
	 */
	@Override public int finalize(final int mark, final int index) {
		// Overwrites any touch values set earlier, so setTouch* calls made before finalize are
		// lost.
		touchWidth = _05width;
		touchHeight = _06height;
		touchOffsetX = _03positionX;
		touchOffsetY = _04positionY;
		return super.finalize(mark, index);
	}

	public int getDrawableRes() {
		// A WEBCAM window with a webcam block and a non-null content type takes that type's
		// drawable even when it is 0, as for COMPUTER or CAMERA.
		if (_01windowType == TYPE.WEBCAM && getSpecificBlock() instanceof WebcamSpecificBlock) {
			WebcamSpecificBlock webcamSpecificBlock = (WebcamSpecificBlock) getSpecificBlock();
			if (webcamSpecificBlock.getContentType() != null) {
				return webcamSpecificBlock.getContentType().getDrawableRes();
			}

		}

		// Falls back to the window type's drawable, 0 for types built without one; a null window
		// type throws NullPointerException here.
		return _01windowType.getDrawableRes();
	}

	public int getHeight() {
		return _06height;
	}

	public int getIndex() {
		return index;
	}

	public int getPositionX() {
		return _03positionX;
	}

	public int getPositionY() {
		return _04positionY;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public WolfprotResponse getSpecificBlock() {
		return _12specificBlock;
	}

	@Override public int getStartIndex() {
		return 0;
	}

	public int getTouchHeight() {
		return touchHeight;
	}

	public int getTouchOffsetX() {
		return touchOffsetX;
	}

	public int getTouchOffsetY() {
		return touchOffsetY;
	}

	public int getTouchWidth() {
		return touchWidth;
	}

	public int getTouchWindowIndex() {
		return touchWindowIndex;
	}

	public byte getVolume() {
		return _08volume;
	}

	public int getWidth() {
		return _05width;
	}

	public TYPE getWindowType() {
		return _01windowType;
	}

	public boolean isForceEnableEventSending() {
		return forceEnableEventSending;
	}

	public boolean isFullscreen() {
		return _02fullscreen;
	}

	public boolean isMuted() {
		return _07muted;
	}

	public boolean isOnSecondOutput() {
		return _09onSecondOutput;
	}

	public boolean isShared() {
		return _11isShared;
	}

	public boolean isTansparentWindow() {
		return _10transparentWindow;
	}

	public void setForceEnableEventSending(final boolean forceEnableEventSending) {
		this.forceEnableEventSending = forceEnableEventSending;
	}

	/**
	 * Also moves the touch target to the same index, discarding any earlier setTouchWindowIndex
	 * call; WindowContainer.finalize calls this with each window's array position.
	 */
	public void setIndex(final int index) {
		this.index = index;
		touchWindowIndex = index;
	}

	/**
	 * Package-private: WindowContainer.finalize sets it from the device size.
	 */
	void setScreenHeight(final int screenHeight) {
		this.screenHeight = screenHeight;
	}

	void setScreenWidth(final int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setTouchHeight(final int touchHeight) {
		this.touchHeight = touchHeight;
	}

	public void setTouchOffsetX(final int touchOffsetX) {
		this.touchOffsetX = touchOffsetX;
	}

	public void setTouchOffsetY(final int touchOffsetY) {
		this.touchOffsetY = touchOffsetY;
	}

	public void setTouchWidth(final int touchWidth) {
		this.touchWidth = touchWidth;
	}

	public void setTouchWindowIndex(final int touchWindowIndex) {
		this.touchWindowIndex = touchWindowIndex;
	}

	/**
	 * Changing the type also changes which class getType returns for the specific block.
	 */
	public void setWindowType(final TYPE windowType) {
		this._01windowType = windowType;
	}

	public String getTitle(final Resources resources) {
		// For a WEBCAM window the content type's title is used only when its id is non-zero;
		// otherwise the window type's title applies.
		if (_01windowType == TYPE.WEBCAM && getSpecificBlock() instanceof WebcamSpecificBlock) {
			WebcamSpecificBlock webcamSpecificBlock = (WebcamSpecificBlock) getSpecificBlock();
			if (webcamSpecificBlock.getContentType() != null && webcamSpecificBlock.getContentType().getTitleRes() != 0) {
				return resources.getString(webcamSpecificBlock.getContentType().getTitleRes());
			}
		} else if (_01windowType == TYPE.VMATRIX_PULL_STREAM && getSpecificBlock() instanceof CastSpecificBlock) {
			// Returns the cast name as stored, with no check for null or empty.
			return ((CastSpecificBlock) getSpecificBlock()).getName();
		}

		// Types built without a title, such as NONE, SKYPE, ZOOM_WEBCONFERENCE or NONE1 to NONE24,
		// give an empty string instead of a resource lookup.
		if (_01windowType.getTitleRes() == 0) {
			return "";
		}
		return resources.getString(_01windowType.getTitleRes());
	}

	@Override public Class<? extends WolfprotResponse> getType(final String identifier,
	                                                           final Communication.Response response, final int mark) {
		// With no type yet, the generic block that only skips its length is chosen.
		if (getWindowType() == null) {
			return WindowSpecificBlock.class;
		}

		switch (getWindowType()) {
			// Nine types, including every Office 365 type except Teams, share the browser block
			// layout.
			case BROWSER:
			case WEBCONFERENCE:
			case OFFICE_365_EXCEL:
			case OFFICE_365_ONENOTE:
			case OFFICE_365_OUTLOOK:
			case OFFICE_365_POWERPOINT:
			case OFFICE_365_WORD:
			case VMATRIX_STATION_BROWSER:
			case OFFICE_365_WHITEBOARD:
				return BrowserSpecificBlock.class;
			case AIRPLAY_CHROMECAST:
			case MIRACAST:
			case VSOLUTION_CAST_APP:
			case VMATRIX_GROUPWORK_STREAM:
			case VMATRIX_PULL_STREAM:
				return CastSpecificBlock.class;
			case VIDEO:
			case AUDIO:
				return AudioVideoSpecificBlock.class;
			case IMAGE:
				return ImageSpecificBlock.class;
			case PDF:
				return PdfSpecificBlock.class;
			case OFFICE_XLS:
			case OFFICE_DOC:
			case OFFICE_PPT:
				return OfficeSpecificBlock.class;
			case WHITEBOARD:
				return WhiteboardSpecificBlock.class;
			case OFFICE_365_TEAMS:
				return TeamsSpecificBlock.class;
			case WEBCAM:
				return WebcamSpecificBlock.class;
			case STREAM_INPUT:
				return StreamInputSpecificBlock.class;
			case ZOOM_WEBCONFERENCE: {
				// a 16-bit value above 30 at the block start is parsed as a browser block

				int badgeWidth = response.data[mark] << 8 | (response.data[mark + 1] & 0xff);
				boolean isBadge = badgeWidth > 30;
				return isBadge ? BrowserSpecificBlock.class : ZoomSpecificBlock.class;
			}
			// Types with no layout of their own, such as VISUALIZER, HDMI, SKYPE,
			// VMATRIX_PUSH_STREAM and the NONE constants, only skip the block.
			default:
				return WindowSpecificBlock.class;
		}
	}

	@Override public String toString() {
		final StringBuilder sb = new StringBuilder("Window{");
		sb.append("index=").append(index);
		sb.append(", screenWidth=").append(screenWidth);
		sb.append(", screenHeight=").append(screenHeight);
		sb.append(", commonBlockLength=").append(_00commonBlockLength);
		sb.append(", windowType=").append(_01windowType);
		sb.append(", fullscreen=").append(_02fullscreen);
		sb.append(", positionX=").append(_03positionX);
		sb.append(", positionY=").append(_04positionY);
		sb.append(", width=").append(_05width);
		sb.append(", height=").append(_06height);
		sb.append(", muted=").append(_07muted);
		sb.append(", volume=").append(_08volume);
		sb.append(", onSecondOutput=").append(_09onSecondOutput);
		sb.append(", transparentWindow=").append(_10transparentWindow);
		sb.append(", zoom=").append(_11isShared);
		sb.append(", specificBlock=").append(_12specificBlock);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Enum describing the window type.
	 */
	public enum TYPE {

		/**
		 * Each constant's ordinal equals the hex value in its comment, from NONE at 0 to NONE24 at
		 * 0x36, so inserting or reordering constants shifts every later value.
		 */
		NONE,
		VISUALIZER(StringRes.visualizer, Drawables.visualizer), // 0x01

		HDMI(StringRes.hdmi, Drawables.hdmi), // 0x02

		BROWSER(StringRes.browser, Drawables.browser), // 0x03

		MIRACAST(StringRes.miracast, Drawables.miracast), // 0x04

		AIRPLAY_CHROMECAST(StringRes.airplay_chromecast, Drawables.airplay_chromecast), // 0x05

		VIDEO(StringRes.video, Drawables.video), // 0x06
		VSOLUTION_CAST_APP(StringRes.vsolution_cast_app, Drawables.vsolution_cast_app), // 0x07
		IMAGE(StringRes.image, Drawables.image), // 0x08
		PDF(StringRes.pdf, Drawables.pdf), // 0x09
		OFFICE_PPT(StringRes.office_ppt, Drawables.office_ppt), // 0x0A
		OFFICE_DOC(StringRes.office_doc, Drawables.office_doc), // 0x0B
		OFFICE_XLS(StringRes.office_xls, Drawables.office_xls), // 0x0C
		WHITEBOARD(StringRes.whiteboard, Drawables.whiteboard), // 0x0D

		AUDIO(StringRes.audio, Drawables.audio), // 0x0E

		/**
		 * Built with sharing unsupported and no drawable, so isControlSupported is false.
		 */
		WEBCONFERENCE(StringRes.webconference, false), // 0x0F
		/**
		 * Has a title but drawable 0; Window.getDrawableRes may take the icon from the webcam
		 * block's content type instead.
		 */
		WEBCAM(StringRes.camera), // 0x10
		STREAM_INPUT(StringRes.stream_input, Drawables.stream_input), // 0x11
		SKYPE, // 0x12
		OFFICE_365_OUTLOOK(StringRes.office_365_outlook, Drawables.office_365), // 0x13
		OFFICE_365_WORD(StringRes.office_365_word, Drawables.office_365), // 0x14
		OFFICE_365_EXCEL(StringRes.office_365_excel, Drawables.office_365), // 0x15
		OFFICE_365_POWERPOINT(StringRes.office_365_powerpoint, Drawables.office_365), // 0x16
		OFFICE_365_ONENOTE(StringRes.office_365_onenote, Drawables.office_365), // 0x17
		VMATRIX_PULL_STREAM(StringRes.vmatrix_pull_stream), // 0x18
		VMATRIX_PUSH_STREAM, // 0x19
		VMATRIX_STATION_BROWSER(StringRes.browser), // 0x1A
		/**
		 * Has a drawable but, like WEBCONFERENCE, reports isControlSupported as false.
		 */
		OFFICE_365_TEAMS(StringRes.office_365_teams, Drawables.office_365, false), // 0x1B
		VMATRIX_GROUPWORK_STREAM(StringRes.vmatrix_groupwork_stream), // 0x1C
		ZOOM_WEBCONFERENCE, // 0x1D
		OFFICE_365_WHITEBOARD(StringRes.office_365_whiteboard, Drawables.office_365), // 0x1E

		NONE1,   // 0x1F
		NONE2,   // 0x20
		NONE3,   // 0x21
		NONE4,   // 0x22
		NONE5,   // 0x23
		NONE6,   // 0x24
		NONE7,   // 0x25
		NONE8,   // 0x26
		NONE9,   // 0x27
		NONE10,  // 0x28
		NONE11,  // 0x29
		NONE12,  // 0x2A
		NONE13,  // 0x2B
		NONE14,  // 0x2C
		NONE15,  // 0x2D
		NONE16,  // 0x2E
		NONE17,  // 0x2F
		NONE18,  // 0x30
		NONE19,  // 0x31
		NONE20,  // 0x32
		NONE21,  // 0x33
		NONE22,  // 0x34
		NONE23,  // 0x35
		NONE24;   // 0x36
		private int titleRes, drawableRes;
		private boolean isSharingSupported;

		/**
		 * Constants with no arguments get no title, no drawable and no sharing support.
		 */
		TYPE() {
			titleRes = 0;
			drawableRes = 0;
			isSharingSupported = false;
		}

		/**
		 * A title alone means drawable 0 with sharing supported.
		 */
		TYPE(final int titleRes) {
			this(titleRes, true);
		}

		TYPE(final int titleRes, final boolean isSharingSupported) {
			drawableRes = 0;
			this.titleRes = titleRes;
			this.isSharingSupported = isSharingSupported;
		}

		TYPE(final int titleRes, final int drawableRes, final boolean isSharingSupported) {
			this.titleRes = titleRes;
			this.drawableRes = drawableRes;
			this.isSharingSupported = isSharingSupported;
		}

		/**
		 * A title and a drawable without a flag mean sharing is supported.
		 */
		TYPE(final int titleRes, final int drawableRes) {
			this(titleRes, drawableRes, true);
		}

		public int getDrawableRes() {
			return drawableRes;
		}

		public int getTitleRes() {
			return titleRes;
		}

		/**
		 * Returns the sharing flag set by the constructor: true for every constant given a title
		 * unless false is passed explicitly.
		 */
		public boolean isControlSupported() {
			return isSharingSupported;
		}
	}

}
