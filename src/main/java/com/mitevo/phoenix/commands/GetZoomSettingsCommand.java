/*
 * Fetches the Zoom settings; setResponseClass makes the base command parse the reply into
 * ZoomSettings.
 */
package com.mitevo.phoenix.commands;

public final class GetZoomSettingsCommand extends Command<ZoomSettings> {

  public GetZoomSettingsCommand() {
    super(null, "08 CD 49 00", "0C CD 49 00");
    setResponseClass(ZoomSettings.class);
  }
}
