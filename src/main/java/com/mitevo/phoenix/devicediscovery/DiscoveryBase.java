package com.mitevo.phoenix.devicediscovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mitevo.phoenix.devicediscovery.sources.DeviceFetcher;
import com.mitevo.phoenix.devicediscovery.sources.Source;
import com.mitevo.phoenix.utils.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import storage.DeviceStore;

/**
 * Finds the devices of the phone screens: it looks up each device stored in the app's preferences
 * (added by hand or made a favorite) and reports them all, found ones valid and the others greyed,
 * to its listeners on the main thread. The code has no network discovery source, so no device is
 * found nearby.
 */
public class DiscoveryBase {
    public interface Listener {
        void onDevicesUpdated(List<DeviceWrapper> devices, long discoverTime, boolean newResult);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Device, DeviceWrapper> devices = new LinkedHashMap<>();
    private final AppPreferences store;
    private long discoverTime;

    /** One round of look-ups counts as scanning for this long (the device list's window). */
    private static final long SCAN_MILLIS = 8000L;

    public DiscoveryBase(Context context) {
        store = DeviceStore.preferences = AppPreferences.getInstance(context);
    }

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

    /** Looks every stored device up again; the round's last report comes SCAN_MILLIS after its start. */
    public void restart() {
        final long time = discoverTime = System.currentTimeMillis();
        final List<Device> manual = store.getDevices(Source.PREFERENCES_MANUAL);
        final List<Device> favorites = store.getDevices(Source.PREFERENCES_FAVORITE);
        final Set<Device> stored = new LinkedHashSet<>(manual);
        stored.addAll(favorites);
        devices.keySet().retainAll(stored);
        publish(false);
        new Thread(() -> {
            DiscoveryTimeouts timeouts = new DiscoveryTimeouts.Holder().getInstance();
            for (Device device : stored) {
                DeviceWrapper found = DeviceFetcher.Companion.discoverDevice(device.getIpAddress(), timeouts.getPollInterval(), timeouts.getRetryInterval());
                mainHandler.post(() -> {
                    List<Device> nowManual = store.getDevices(Source.PREFERENCES_MANUAL);
                    List<Device> nowFavorites = store.getDevices(Source.PREFERENCES_FAVORITE);
                    if (!nowManual.contains(device) && !nowFavorites.contains(device)) return;
                    boolean isNew = !devices.containsKey(device);
                    devices.put(device, (found != null ? found : new DeviceWrapper(device)).setValidated(found != null)
                            .setManuallyRegistered(nowManual.contains(device)).setFavorite(nowFavorites.contains(device)));
                    if (time == discoverTime) publish(isNew);
                });
            }
            // The round ends once its scan window has passed; the list shows its refresh until then.
            try {
                Thread.sleep(Math.max(0, time + SCAN_MILLIS - System.currentTimeMillis()));
            } catch (InterruptedException ignored) {
            }
            mainHandler.post(() -> {
                if (time == discoverTime) publish(false);
            });
        }, "DeviceDiscovery").start();
    }

    /** Forgets a device added by hand; a favorite stays listed. */
    public void removeDevice(Device device) {
        store.removeDevice(device);
        DeviceWrapper wrapper = devices.remove(device);
        if (wrapper != null && wrapper.isFavorite()) devices.put(device, wrapper.setManuallyRegistered(false));
        publish(false);
    }

    public void setFavorite(Device device, boolean favorite) {
        if (favorite) store.addDevice(device, Source.PREFERENCES_FAVORITE); else store.removeDevice(device, Source.PREFERENCES_FAVORITE);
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
