/*
 * Builds a browser window command from the window index and an action, which is sent as the
 * action's ordinal.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class BrowserControl extends Command<Void> {

  private static final String CMD = "0D CB 2A 00 02 %b %b";
  private static final String VALIDATION = "09 CB 2A 00";

  public BrowserControl(Callback<Void> cb, Window window, ACTION action) {
    super(cb, CMD, VALIDATION, window.getIndex(), action.ordinal());
  }


  /**
   * UNDEFINED_0 and UNDEFINED_13 only hold places, so RELOAD is 1 and SET_ZOOM_FULL_HIGHT is 14.
   * Reordering or removing constants changes the values that are sent.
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
    NEXT_PAGE,
    PREVIOUS_PAGE,
    UNDEFINED_13,
    SET_ZOOM_FULL_HIGHT,
    SET_ZOOM_FULL_WIDTH,
    SET_ZOOM_FULL_PAGE,
    SCROLL_DOWN,
    SCROLL_UP,
    SCROLL_RIGHT,
    SCROLL_LEFT,
    HOME
  }

}
