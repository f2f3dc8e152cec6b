/*
 * Builds a command that reports a pointer position in an annotation window. The two factory
 * methods differ only in the leading value: paint sends 1 and finished sends 0.
 */
package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class AnnotationPaintControl extends Command<Void> {

  private static final String VALIDATION = "09 CB 8C 00";
  private static final String CMD = "09 CB 8C 06 %b %b %d %d";


  /**
   * The device value is passed before the window index, so the arguments fill the template in the
   * order device, window index, posX, posY.
   */
  private AnnotationPaintControl(Window window, int posX, int posY, int device, Callback<Void> cb) {
    super(cb, CMD, VALIDATION, device, window.getIndex(), posX, posY);
  }

  public static AnnotationPaintControl finished(Window window, int posX, int posY, Callback<Void> cb) {
    return new AnnotationPaintControl(window, posX, posY, 0, cb);
  }

  public static AnnotationPaintControl paint(Window window, int posX, int posY, Callback<Void> cb) {
    return new AnnotationPaintControl(window, posX, posY, 1, cb);
  }

}
