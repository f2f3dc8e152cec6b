/*
 * Sends one image navigation action to a window, putting the window index and the action's ordinal
 * into the two %b slots.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class ImageControl extends Command<Void> {

  private static final String CMD = "0D CB 39 00 02 %b %b";
  private static final String VALIDATION = "09 CB 39 00";

  /**
   * The ordinal is the code sent, so order matters: UNDEFINED_0 holds position 0, which puts
   * PREVIOUS at 1 and NEXT at 2.
   */
  public enum ACTION {
    UNDEFINED_0,
    PREVIOUS,
    NEXT,
    FIRST,
    LAST
  }

  public ImageControl(Callback<Void> callback, Window window, ACTION action) {
    super(callback, CMD, VALIDATION, ((int) window.getIndex()), action.ordinal());
  }
}
