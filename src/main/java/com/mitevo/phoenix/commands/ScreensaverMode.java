package com.mitevo.phoenix.commands;

/**
 * Declaration order fixes the ordinals: OFF is 0 and SCREENSAVER_ACTIVE is 3.
 */
public enum ScreensaverMode {

  OFF,
  STANDBY_ACTIVE,
  SCREEN_OFF_ACTIVE,
  SCREENSAVER_ACTIVE
}
