/*
 * Sends one web or Teams control action to a window, putting the window index and the action's
 * ordinal into the two %b slots.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class Office365Control extends Command<Void> {

  private static final String CMD = "0D CC 51 00 02 %b %b";
  private static final String VALIDATION = "09 CC 51 00";

  /**
   * The ordinal is the action code sent, so the placeholders must keep their positions.
   * UNDEFINED_0 keeps RELOAD at 1, and UNDEFINED_1 keeps RAISE_HAND at 20.
   */
  public enum ACTION {
    UNDEFINED_0,
    RELOAD,
    STOP,
    ZOOM_IN,
    ZOOM_OUT,
    CURSOR_DOWN,
    CURSOR_UP,
    CURSOR_RIGHT,
    CURSOR_LEFT,
    BACK,
    FORWARD,
    SCROLL_DOWN,
    SCROLL_UP,
    SCROLL_RIGHT,
    SCROLL_LEFT,
    TEAMS_SCREENSHARE_TOGGLE,
    TEAMS_VIDEO_MUTE_TOGGLE,
    TEAMS_AUDIO_MUTE_TOOGLE,
    TEAMS_HANGUP,
    UNDEFINED_1,
    RAISE_HAND,
    SHOW_ATTENDEES
  }

  public Office365Control(Callback<Void> callback, Window window, ACTION action) {
    super(callback, CMD, VALIDATION, ((int) window.getIndex()), action.ordinal());
  }
}
