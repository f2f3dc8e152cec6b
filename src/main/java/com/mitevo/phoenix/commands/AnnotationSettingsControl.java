/*
 * Builds a command that sets an annotation window's tool, colour and stroke width.
 */
package com.mitevo.phoenix.commands;

import android.graphics.Color;

import com.mitevo.phoenix.commands.window.Window;

public class AnnotationSettingsControl extends Command<Void> {

  private static final String VALIDATION = "09 CB 95 00";
  private static final String CMD = "09 CB 95 07 %b %b %b %b %b %b %b";

  public AnnotationSettingsControl(Window window, TOOL tool, int color, int width) {
    // The colour is split into red, green, blue and alpha, each 0 to 255. The tool is sent as its
    // ordinal, so PEN is 0 and RUBBER is 4.
    super(null, CMD, VALIDATION, window.getIndex(), tool.ordinal(), Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color), width);
  }

  public enum TOOL {
    PEN,
    LINE,
    CIRCLE,
    RECTANGLE,
    RUBBER
  }

}
