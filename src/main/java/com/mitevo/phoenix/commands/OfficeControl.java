/*
 * Sends one document navigation or zoom action to a window, putting the window index and the
 * action's ordinal into the two %b slots.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class OfficeControl extends Command<Void> {

  private static final String CMD = "0D CB 4B 00 02 %b %b";
  private static final String VALIDATION = "09 CB 4B 00";

  /**
   * The ordinal is the code sent, so the order must not change. UNDEFINED_0 makes ZOOM_IN go out
   * as 1 and SCROLL_LEFT as 16.
   */
  public enum ACTION {
    UNDEFINED_0,
    ZOOM_IN,
    ZOOM_OUT,
    CURSOR_DOWN,
    CURSOR_UP,
    CURSOR_RIGHT,
    CURSOR_LEFT,
    NEXT_PAGE,
    PREVIOUS_PAGE,
    NEXT_WORKSHEET,
    PREVIOUS_WORKSHEET,
    SET_ZOOM_FULL_PAGE,
    SET_ZOOM_FULL_WIDTH,
    SCROLL_DOWN,
    SCROLL_UP,
    SCROLL_RIGHT,
    SCROLL_LEFT
  }

  public OfficeControl(Callback<Void> callback, Window window, ACTION action) {
    super(callback, CMD, VALIDATION, ((int) window.getIndex()), action.ordinal());
  }
}
