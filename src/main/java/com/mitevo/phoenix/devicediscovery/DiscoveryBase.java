package com.mitevo.phoenix.devicediscovery;

import android.os.Handler;
import android.os.Looper;

import com.mitevo.phoenix.devicediscovery.sources.DeviceFetcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import storage.DeviceStore;

/**
 * Finds the devices of the phone screens: it looks up each device added by hand (by its address)
 * and reports them all, found ones valid and the others greyed, to its listeners on the main
 * thread. Favorites are marked.
 */
public class DiscoveryBase {
    public interface Listener {
        void onDevicesUpdated(List<DeviceWrapper> devices, long discoverTime, boolean newResult);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Device, DeviceWrapper> devices = new LinkedHashMap<>();
    private final Set<Device> favorites = new HashSet<>();
    private long discoverTime;

    /** The listener gets the current list at once; the first one starts the discovery. */
    public void addListener(Listener listener) {
        listeners.add(listener);
        if (discoverTime == 0) {
            restart();
        } else {
            listener.onDevicesUpdated(getDevices(), discoverTime, false);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Looks every stored device up again. */
    public void restart() {
        final long time = discoverTime = System.currentTimeMillis();
        publish(false);
        final List<Device> stored = DeviceStore.getDevices();
        new Thread(() -> {
            DiscoveryTimeouts timeouts = new DiscoveryTimeouts.Holder().getInstance();
            for (Device device : stored) {
                DeviceWrapper found = DeviceFetcher.Companion.discoverDevice(device.getIpAddress(), timeouts.getPollInterval(), timeouts.getRetryInterval());
                mainHandler.post(() -> {
                    boolean isNew = !devices.containsKey(device);
                    devices.put(device, (found != null ? found : new DeviceWrapper(device)).setValidated(found != null)
                            .setManuallyRegistered(true).setFavorite(favorites.contains(device)));
                    if (time == discoverTime) publish(isNew);
                });
            }
        }, "DeviceDiscovery").start();
    }

    public void removeDevice(Device device) {
        DeviceStore.removeDevice(device);
        devices.remove(device);
        publish(false);
    }

    public void setFavorite(Device device, boolean favorite) {
        if (favorite) favorites.add(device); else favorites.remove(device);
        DeviceWrapper wrapper = devices.get(device);
        if (wrapper != null) wrapper.setFavorite(favorite);
        publish(false);
    }

    private List<DeviceWrapper> getDevices() {
        return new ArrayList<>(devices.values());
    }

    private void publish(boolean newResult) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onDevicesUpdated(getDevices(), discoverTime, newResult);
        }
    }
}
