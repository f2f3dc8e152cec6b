/*
 * Possible local account states, read from the device by GetZoomLocalAccountStatusCommand.
 */
package com.mitevo.phoenix.commands;

public enum LocalAccountStatus {

  UNDEFINED,

  UNDEFINED_2,

  LOGGED_OUT,

  CONNECTED,

  DISCONNECTED,
}
