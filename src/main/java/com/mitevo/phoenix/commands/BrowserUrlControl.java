/*
 * Builds a command that sends a URL to a browser window, with the window index and the URL string
 * as its arguments.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class BrowserUrlControl extends Command<Void> {

  private static final String CMD = "0D CB 2A %pc2 %b 00 %s";
  private static final String VALIDATION = "09 CB 2A 00";

  public BrowserUrlControl(Callback<Void> cb, Window window, String url) {
    super(cb, CMD, VALIDATION, window.getIndex(), url);
  }


  /**
   * Matches BrowserControl.ACTION in order and ordinals but ends at SCROLL_LEFT, with no HOME.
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
  }

}
