/*
 * Asks the device whether it supports the web browser viewer and reads the reply as a boolean,
 * with no callback.
 */
package com.mitevo.phoenix.commands;

public class GetWebbrowserViewerSupportCommand extends GetBooleanCommand {

  private static final String CMD = "08 CC AD 00";
  private static final String VALIDATION = "08 CC AD 01";

  public GetWebbrowserViewerSupportCommand() {
    super(null, CMD, VALIDATION);
  }

}
