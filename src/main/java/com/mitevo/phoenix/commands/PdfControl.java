/*
 * Sends one PDF viewing action to a window, putting the window index and the action's ordinal into
 * the two %b slots.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class PdfControl extends Command<Void> {

  private static final String CMD = "0D CB 4A 00 02 %b %b";
  private static final String VALIDATION = "09 CB 4A 00";

  /**
   * UNDEFINED_0 and UNDEFINED_9 only hold places so that the ordinals sent keep their positions.
   * For example, SET_ZOOM_FULL_HIGHT goes out as 10.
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
    UNDEFINED_9,
    SET_ZOOM_FULL_HIGHT,
    SET_ZOOM_FULL_WIDTH,
    SET_ZOOM_FULL_PAGE,
    SCROLL_DOWN,
    SCROLL_UP,
    SCROLL_RIGHT,
    SCROLL_LEFT
  }

  public PdfControl(Callback<Void> callback, Window window, ACTION action) {
    super(callback, CMD, VALIDATION, ((int) window.getIndex()), action.ordinal());
  }
}
