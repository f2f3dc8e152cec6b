/*
 * Starts a VCast session, sending the session key and the signature header as two strings.
 */
package com.mitevo.phoenix.commands;

public final class VCastStartCommand extends Command<Void> {

  public VCastStartCommand(String sessionKey, String signatureHeader) {
    super(null, "09 CC 99 %pc1 %s1 %s1", "09 CC 99 00", sessionKey, signatureHeader);
  }
}
