/*
 * Builds a seek command for a media window. It chooses the audio or video templates by window
 * type, as AudioVideoControl does, and sends the window index followed by a long position.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class AudioVideoSeekControl extends Command<Void> {

  private static final String VALIDATION_AUDIO = "09 CB A2 00";
  private static final String VALIDATION_VIDEO = "09 CB 2B 00";
  private static final String CMD_AUDIO = "0D CB A2 00 06 %b 06 %l";
  private static final String CMD_VIDEO = "0D CB 2B 00 06 %b 06 %l";

  public AudioVideoSeekControl(Callback<Void> cb, Window window, long position) {
    super(cb, getCmd(window), getValidation(window), window.getIndex(), position);
  }

  private static String getValidation(Window window) {
    // Any window whose type is not AUDIO falls back to the video templates.
    return window.getWindowType() == Window.TYPE.AUDIO ? VALIDATION_AUDIO : VALIDATION_VIDEO;
  }

  private static String getCmd(Window window) {
    return window.getWindowType() == Window.TYPE.AUDIO ? CMD_AUDIO : CMD_VIDEO;
  }

}
