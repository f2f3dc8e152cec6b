/*
 * Builds a playback command for a media window. It picks the audio or the video templates by the
 * window's type, then sends the window index and the action's ordinal.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class AudioVideoControl extends Command<Void> {

  private static final String VALIDATION_AUDIO = "09 CB A2 00";
  private static final String VALIDATION_VIDEO = "09 CB 2B 00";
  private static final String CMD_AUDIO = "0D CB A2 00 02 %b %b";
  private static final String CMD_VIDEO = "0D CB 2B 00 02 %b %b";

  public AudioVideoControl(Callback<Void> cb, Window window, ACTION action) {
    super(cb, getCmd(window), getValidation(window), window.getIndex(), action.ordinal());
  }

  private static String getValidation(Window window) {
    // Only AUDIO selects the audio templates; every other window type gets the video ones.
    return window.getWindowType() == Window.TYPE.AUDIO ? VALIDATION_AUDIO : VALIDATION_VIDEO;
  }

  private static String getCmd(Window window) {
    return window.getWindowType() == Window.TYPE.AUDIO ? CMD_AUDIO : CMD_VIDEO;
  }

  /**
   * Ordinals are sent as they stand, so UNUSED and UNUSED_1 hold places 5 and 6, which keeps
   * LOOP_OFF at 7 and LOOP_TOGGLE at 9.
   */
  public enum ACTION {
    PLAY,
    PAUSE,
    STOP,
    FORWARD,
    REWIND,
    UNUSED,
    UNUSED_1,
    LOOP_OFF,
    LOOP_ON,
    LOOP_TOGGLE
  }

}
