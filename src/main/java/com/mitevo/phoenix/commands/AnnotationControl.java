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
   * Unlike AnnotationAction, there are no reserved slots, so PAUSE_ANNOTATION is ordinal 10 here.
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
    PAUSE_ANNOTATION
  }
}
