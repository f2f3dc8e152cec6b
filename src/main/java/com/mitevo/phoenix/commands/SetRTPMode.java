/*
 * Turns RTP mode on or off, sending the flag through the %bo slot.
 */
package com.mitevo.phoenix.commands;

public final class SetRTPMode extends Command<Void> {

  public SetRTPMode(boolean rtpMode) {
    super(null, "09 CB D4 01 %bo", "09 CB D4 00", rtpMode);
  }
}
