/*
 * Turns RTSP mode on or off, sending the flag through the %bo slot.
 */
package com.mitevo.phoenix.commands;

public final class SetRTSPMode extends Command<Void> {

  public SetRTSPMode(boolean rtspMode) {
    super(null, "09 CB D5 01 %bo", "09 CB D5 00", rtspMode);
  }
}
