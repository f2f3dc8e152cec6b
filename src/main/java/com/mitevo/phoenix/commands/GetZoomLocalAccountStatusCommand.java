/*
 * Reads the Zoom local account status from the device as a LocalAccountStatus value through
 * GetEnumCommand.
 */
package com.mitevo.phoenix.commands;

public final class GetZoomLocalAccountStatusCommand extends GetEnumCommand<LocalAccountStatus> {

  public GetZoomLocalAccountStatusCommand() {
    super(null, "08 CD 55 00", "08 CD 55 01", LocalAccountStatus.class, 4);
  }
}
