/*
 * Six screen states, listed from live view through settings, help and about.
 */
package com.mitevo.phoenix.tv.model;

public enum State {
    LIVE_VIEW,
    SETTINGS,
    SETTINGS_UNLOCK,
    HELP,
    ABOUT,
    HELP_ABOUT
}
