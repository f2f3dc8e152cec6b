/*
 * A settings screen that adds nothing to VCastSettingsActivity.
 */
package com.mitevo.phoenix.activities;

public final class PlayVCastSettingsActivity extends VCastSettingsActivity {
}
