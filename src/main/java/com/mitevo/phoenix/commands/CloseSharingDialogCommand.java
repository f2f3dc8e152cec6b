/*
 * Builds a command that closes the sharing dialog, passing the delete flag as its only argument.
 */
package com.mitevo.phoenix.commands;

public class CloseSharingDialogCommand extends Command<Void> {

  private static final String VALIDATION = "09 CD 18 00";
  private static final String CMD = "09 CD 18 01 %bo";

  public CloseSharingDialogCommand(Callback<Void> callback, boolean delete) {
    super(callback, CMD, VALIDATION, delete);
  }

}
