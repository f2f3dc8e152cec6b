package com.mitevo.phoenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class AppPreferences {
	private final SharedPreferences prefs;

	private AppPreferences(Context context) {
		prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
	}

	public static AppPreferences getInstance(Context context) {
		return new AppPreferences(context.getApplicationContext());
	}

	public void setTrackingEnabled(boolean enabled) {
		prefs.edit().putBoolean("trackingEnabled", enabled).apply();
	}

	public void setTrackingId(String id) {
		prefs.edit().putString("trackingId", id).apply();
	}

	public boolean getAudioEnabled() {
		return prefs.getBoolean("audioEnabled", true);
	}

	public void setAudioEnabled(boolean enabled) {
		prefs.edit().putBoolean("audioEnabled", enabled).apply();
	}

	public String getUsername() {
		return prefs.getString("username", null);
	}

	public void setUsername(String username) {
		prefs.edit().putString("username", username).apply();
	}

	public int getFramerateIndex() {
		return prefs.getInt("framerateIndex", 1);
	}

	public void setFramerateIndex(int index) {
		prefs.edit().putInt("framerateIndex", index).apply();
	}

	public int getQualityIndex() {
		return prefs.getInt("qualityIndex", 1);
	}

	public void setQualityIndex(int index) {
		prefs.edit().putInt("qualityIndex", index).apply();
	}

	public int getResolutionIndex() {
		return prefs.getInt("resolutionIndex", 0);
	}

	public void setResolutionIndex(int index) {
		prefs.edit().putInt("resolutionIndex", index).apply();
	}
}
