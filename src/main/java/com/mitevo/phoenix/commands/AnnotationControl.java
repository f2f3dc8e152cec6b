package com.mitevo.phoenix.commands;

import com.mitevo.phoenix.commands.window.Window;

public class AnnotationControl extends Command<Void> {

  private static final String VALIDATION = "09 CB 96 00";
  private static final String CMD = "09 CB 96 02 %b %b";

  public AnnotationControl(Window window, CONTROL control) {
    // The control is sent as its ordinal, so reordering CONTROL changes the value sent. No
    // callback is passed.
    super(null, CMD, VALIDATION, window.getIndex(), control.ordinal());
  }

  /**
   * As in AnnotationAction, RESERVED_1 and RESERVED_2 hold their places so that PAUSE_ANNOTATION
   * stays at ordinal 12.
   */
  public enum CONTROL {
    REDO,
    UNDO,
    CLEAN_MY_CONTENT,
    CLEAN_ALL,
    ENABLE_ANNOTATION,
    STOP,
    SNAPSHOT,
    CONNECT,
    DISCONNECT_ME,
    DISCONNECT_ALL,
    RESERVED_1,
    RESERVED_2,
    PAUSE_ANNOTATION
  }
}
