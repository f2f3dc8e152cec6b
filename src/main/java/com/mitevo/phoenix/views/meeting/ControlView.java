/*
 * Shows the in-meeting control buttons and reports taps on them to one ControlEventListener.
 * setDevice fills the set of control types that the connected device's firmware supports. Each
 * onStreamData then shows or hides every button by combining that set with which meeting kind
 * (Zoom, Teams, WebRTC) is active, and it syncs the mute and screen-share states and the mute
 * labels. A click passes the button's CONTROL_TYPE tag to the listener and, outside Teams, flips a
 * mute button's activated state locally. When the whole view's visibility changes, the activated
 * states are cleared.
 */
package com.mitevo.phoenix.views.meeting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.meeting.StreamData;
import com.mitevo.phoenix.views.ClickDebounce;

import java.util.HashSet;
import java.util.Set;

import resources.IdRes;
import resources.LayoutRes;
import app.resources.StringRes;

/**
 * Provides all controls which can be executed during a meeting.
 * E.g. mute microphone or camera.
 */
public class ControlView extends LinearLayout implements android.view.View.OnClickListener, StreamDataListener {

  /**
   * Filled only by setDevice, so until it is called the set is empty and visibilityFor hides every
   * button.
   */
  private final Set<CONTROL_TYPE> enabledControlTypes = new HashSet<>(); // holds controls that should be visible for current device

  private View zoomLayoutButton;
  private View closeButton;
  private MeetingControlButton audioMuteButton, videoMuteButton;
  private View participantsButton;
  private View browserButton;
  private View webRtcButton;
  private MeetingControlButton raiseHandButton;
  private View selectWindowButton;
  private ControlView.ControlEventListener eventListener;
  private StreamData streamData;

  public ControlView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    setOrientation(LinearLayout.VERTICAL);
    LayoutInflater.from(getContext()).inflate(LayoutRes.control_view, this);
    closeButton = bindControl(IdRes.control_close, CONTROL_TYPE.CLOSE);
    audioMuteButton = (MeetingControlButton) bindControl(IdRes.control_audio_mute, CONTROL_TYPE.AUDIO_MUTE);
    videoMuteButton = (MeetingControlButton) bindControl(IdRes.control_video_mute, CONTROL_TYPE.VIDEO_MUTE);
    raiseHandButton = (MeetingControlButton) bindControl(IdRes.control_raise_hand, CONTROL_TYPE.RAISE_HAND);
    zoomLayoutButton = bindControl(IdRes.control_zoom_layout, CONTROL_TYPE.TOGGLE_ZOOM_LAYOUT);
    participantsButton = bindControl(IdRes.control_participants, CONTROL_TYPE.TOGGLE_PARTICIPANTS);
    browserButton = bindControl(IdRes.control_browser, CONTROL_TYPE.BROWSER);
    webRtcButton = bindControl(IdRes.control_web_rtc, CONTROL_TYPE.BROWSER);
    selectWindowButton = bindControl(IdRes.control_select_window, CONTROL_TYPE.SELECT_WINDOW);
  }

  /**
   * Tags the view with its CONTROL_TYPE so that onClick can recover the type from the tag alone,
   * with no lookup by id.
   */
  private View bindControl(int id, CONTROL_TYPE type) {
    View v = findViewById(id);
    v.setTag(type);
    v.setOnClickListener(this);
    return v;
  }

  /**
   * Runs only when the view's visibility actually changes, so mute and window-selection highlights
   * do not carry over into the next meeting; the raise-hand button is left as it is.
   */
  private void resetActivation() {
    audioMuteButton.setActivated(false);
    videoMuteButton.setActivated(false);
    selectWindowButton.setActivated(false);
  }

  @Override
  public void onStreamData(StreamData streamData) {
    // With no meeting active the view is hidden, and the stored streamData keeps the last active
    // update.
    if (!streamData.isAnyMeetingActive()) {
      setVisibility(GONE);
      return;
    }

    this.streamData = streamData;
    setVisibility(VISIBLE);

    boolean zoomOrTeamsActive = streamData.isZoomActive() || streamData.isTeamsActive();

    // A button is visible only if its type is enabled for the device and its meeting condition
    // holds; e.g. with Teams active and Zoom not, raise hand shows while the zoom layout button
    // stays gone.
    audioMuteButton.setVisibility(visibilityFor(CONTROL_TYPE.AUDIO_MUTE, zoomOrTeamsActive ? VISIBLE : GONE));
    videoMuteButton.setVisibility(visibilityFor(CONTROL_TYPE.VIDEO_MUTE, zoomOrTeamsActive ? VISIBLE : GONE));
    raiseHandButton.setVisibility(visibilityFor(CONTROL_TYPE.RAISE_HAND, streamData.isTeamsActive() ? VISIBLE : GONE));
    browserButton.setVisibility(visibilityFor(CONTROL_TYPE.BROWSER, zoomOrTeamsActive ? VISIBLE : GONE));
    selectWindowButton.setVisibility(visibilityFor(CONTROL_TYPE.SELECT_WINDOW, zoomOrTeamsActive ? VISIBLE : GONE));
    webRtcButton.setVisibility(visibilityFor(CONTROL_TYPE.BROWSER, streamData.isWebRtcActive() ? VISIBLE : GONE));
    participantsButton.setVisibility(visibilityFor(CONTROL_TYPE.TOGGLE_PARTICIPANTS, zoomOrTeamsActive ? VISIBLE : GONE));
    zoomLayoutButton.setVisibility(visibilityFor(CONTROL_TYPE.TOGGLE_ZOOM_LAYOUT, streamData.isZoomActive() ? VISIBLE : GONE));
    // A meeting is already known to be active here, so the close button depends only on the
    // device's enabled set.
    closeButton.setVisibility(visibilityFor(CONTROL_TYPE.CLOSE, streamData.isAnyMeetingActive() ? VISIBLE : GONE));

    // The mute state is taken from the stream only in Zoom with a Zoom block present; otherwise
    // the button keeps whatever onClick last toggled.
    if (audioMuteButton.isClickable() && streamData.isZoomActive() && streamData.getZoomSpecificBlock() != null) {
      audioMuteButton.setActivated(streamData.getZoomSpecificBlock().isAudioMuted());
    }
    if (videoMuteButton.isClickable() && streamData.isZoomActive() && streamData.getZoomSpecificBlock() != null) {
      videoMuteButton.setActivated(streamData.getZoomSpecificBlock().isVideoMuted());
    }
    // The Zoom labels follow the activated state just set, reading muted or unmuted, while Teams
    // gets fixed labels.
    if (streamData.isZoomActive()) {
      audioMuteButton.setText(audioMuteButton.isActivated() ? StringRes.zoom_audio_muted : StringRes.zoom_audio_unmuted);
      videoMuteButton.setText(videoMuteButton.isActivated() ? StringRes.zoom_video_muted : StringRes.zoom_video_unmuted);
    } else if (streamData.isTeamsActive()) {
      audioMuteButton.setText(StringRes.teams_audio);
      videoMuteButton.setText(StringRes.teams_video);
    }
    // A Teams window takes priority over a Zoom window, and with neither present the select-window
    // state is left unchanged.
    if (streamData.hasTeamsWindow()) {
      selectWindowButton.setActivated(streamData.getTeamsSpecificBlock() != null && streamData.getTeamsSpecificBlock().isScreenShareActive());
    } else if (streamData.hasZoomWindow()) {
      selectWindowButton.setActivated(streamData.getZoomSpecificBlock() != null && streamData.getZoomSpecificBlock().isScreenshareActive());
    }
  }

  @Override
  public void onClick(View view) {
    // The listener is notified first and the local toggle follows, so a Zoom mute button flips at
    // once and a later stream update overwrites it with the reported state.
    CONTROL_TYPE type = (CONTROL_TYPE) view.getTag();
    eventListener.onControlEvent(type);
    // Hands the clicked view to ClickDebounce with a 1500 ms interval.
    ClickDebounce.debounce(view, 1500L);

    if (!streamData.isTeamsActive() && (type == CONTROL_TYPE.AUDIO_MUTE || type == CONTROL_TYPE.VIDEO_MUTE)) {
      view.setActivated(!view.isActivated());
    }
  }

  /**
   * Rebuilds the enabled set from scratch for each device, and the result takes effect on the next
   * onStreamData because button visibilities are not touched here.
   */
  public void setDevice(Device device) {
    enabledControlTypes.clear();
    for (CONTROL_TYPE type : CONTROL_TYPE.values()) {
      if (type.applies(device)) {
        enabledControlTypes.add(type);
      }
    }
  }

  /**
   * Guarding on a real change matters because onStreamData calls setVisibility(VISIBLE) on every
   * update, and resetting each time would erase the locally toggled mute states.
   */
  @Override
  public void setVisibility(int visibility) {
    if (visibility != getVisibility()) {
      resetActivation();
      super.setVisibility(visibility);
    }
  }

  private int visibilityFor(CONTROL_TYPE type, int visibility) {
    return enabledControlTypes.contains(type) ? visibility : GONE;
  }

  public void setOnControlEventListener(ControlView.ControlEventListener eventListener) {
    this.eventListener = eventListener;
  }

  public interface ControlEventListener {
    void onControlEvent(ControlView.CONTROL_TYPE type);
  }

  /**
   * A control may require a minimum device firmware; types declared without arguments require 0.0
   * with an empty letter, and TOGGLE_ZOOM_LAYOUT requires 1.48.
   */
  public enum CONTROL_TYPE {

    // general controls
    CLOSE,

    // zoom and teams controls
    AUDIO_MUTE,
    VIDEO_MUTE,
    TOGGLE_PARTICIPANTS,

    // browser and window selection controls
    BROWSER,
    SELECT_WINDOW,

    // teams specific controls
    RAISE_HAND,

    // zoom layout controls
    TOGGLE_ZOOM_LAYOUT(1, 48);

    // minimum firmware version that supports the control
    private final int majorVersion, minorVersion;
    private final String letter;

    CONTROL_TYPE() {
      this(0, 0);
    }

    CONTROL_TYPE(int majorVersion, int minorVersion) {
      this(majorVersion, minorVersion, "");
    }

    CONTROL_TYPE(int majorVersion, int minorVersion, String letter) {
      this.majorVersion = majorVersion;
      this.minorVersion = minorVersion;
      this.letter = letter;
    }

    /**
     * Passes this type's minimum major, minor and letter to the device's firmware comparison.
     */
    boolean applies(Device device) {
      return device.isFirmwareLaterOrEqual(majorVersion, minorVersion, letter);
    }
  }
}
