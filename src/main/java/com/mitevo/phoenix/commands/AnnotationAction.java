/*
 * Enumerates annotation actions in fixed order; RESERVED_1 and RESERVED_2 keep PAUSE_ANNOTATION at
 * ordinal 12.
 */
package com.mitevo.phoenix.commands;

public enum AnnotationAction {
  REDO,
  UNDO,
  CLEAN_MY_CONTENT,
  CLEAN_ALL,
  ENABLE_ANNOTATION,
  STOP,
  SNAPSHOT,
  CONNECT_WITH_DEFAULT_NICKNAME,
  DISCONNECT_ME,
  DICONNECT_ALL,
  RESERVED_1,
  RESERVED_2,
  PAUSE_ANNOTATION
}
