package com.mitevo.phoenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitevo.phoenix.adapters.AbstractDeviceAdapter;
import com.mitevo.phoenix.devicediscovery.Device;
import com.mitevo.phoenix.devicediscovery.sources.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger;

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

	public boolean isKioskModeEnabled() {
		return prefs.getBoolean("kioskModeEnabled", false);
	}

	public void setKioskModeEnabled(boolean enabled) {
		prefs.edit().putBoolean("kioskModeEnabled", enabled).apply();
	}

	/** Zoom meeting ids kept here by older versions; they move to the saved credentials. */
	public boolean hasZoomMeetingIds() {
		return !getZoomMeetingIds().isEmpty();
	}

	public List<String> getZoomMeetingIds() {
		return new ArrayList<>(prefs.getStringSet("zoomMeetingIds", Collections.emptySet()));
	}

	public void clearZoomMeetingIds() {
		prefs.edit().remove("zoomMeetingIds").apply();
	}

	/** The collapsed sections of the device list. */
	public Set<AbstractDeviceAdapter.Section.TYPE> getSectionTypes() {
		Set<AbstractDeviceAdapter.Section.TYPE> types = new HashSet<>();
		for (String name : prefs.getStringSet("sectionTypes", Collections.emptySet())) {
			types.add(AbstractDeviceAdapter.Section.TYPE.valueOf(name));
		}
		return types;
	}

	public void setSectionTypes(Set<AbstractDeviceAdapter.Section.TYPE> types) {
		Set<String> names = new HashSet<>();
		for (AbstractDeviceAdapter.Section.TYPE type : types) {
			names.add(type.name());
		}
		prefs.edit().putStringSet("sectionTypes", names).apply();
	}

	/**
	 * The stored devices of one kind (Source.PREFERENCES_MANUAL or PREFERENCES_FAVORITE), as
	 * Device.toJson() wrote them.
	 */
	public List<Device> getDevices(Source source) {
		List<Device> devices = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(prefs.getString(source.name(), "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Device device = new Device(o.getString("simpleName"), o.getString("serial"), o.getString("ip"));
				device.setDescription(o.getString("description"));
				device.setDeviceName(o.getString("name"));
				devices.add(device);
			}
		} catch (JSONException | UnknownHostException e) {
			Logger.error(e, "Stored devices unreadable\u2026");
		}
		return devices;
	}

	/** Stores the device under the source; an equal one stored before is replaced. */
	public void addDevice(Device device, Source source) {
		List<Device> devices = getDevices(source);
		devices.remove(device);
		devices.add(device);
		putDevices(source, devices);
	}

	public void removeDevice(Device device, Source source) {
		List<Device> devices = getDevices(source);
		devices.remove(device);
		putDevices(source, devices);
	}

	/** Forgets a device added by hand. */
	public void removeDevice(Device device) {
		removeDevice(device, Source.PREFERENCES_MANUAL);
	}

	private void putDevices(Source source, List<Device> devices) {
		JSONArray array = new JSONArray();
		for (Device device : devices) {
			array.put(device.toJson());
		}
		prefs.edit().putString(source.name(), array.toString()).apply();
	}
}
