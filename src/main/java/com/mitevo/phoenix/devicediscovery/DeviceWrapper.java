/*
 * Wraps one Device with the state the device list needs: manual and favorite flags, beacon data,
 * the last TCP contact time, validity flags and a lastUpdate stamp. Setters and merges stamp
 * lastUpdate through updateLastUpdate only when something shown in the list really changes.
 * validate turns last-seen times into validity flags against a timeout, updateLastSeenValues folds
 * a newer sighting in, and three static comparators order wrappers for the list sections.
 */
package com.mitevo.phoenix.devicediscovery;

import android.text.TextUtils;

import com.mitevo.phoenix.adapters.AbstractDeviceAdapter;
import com.mitevo.phoenix.devicediscovery.sources.beacon.BeaconConfig;
import com.mitevo.phoenix.devicediscovery.sources.beacon.BtleInfo;

import logging.Logger;

import java.io.Serializable;
import java.util.Comparator;

public class DeviceWrapper implements Serializable {

    private Device device;
    private boolean isManuallyRegistered;
    /**
     * Transient, so it is lost on serialization; the copy constructor skips it too, and both leave
     * it null until setSection.
     */
    private transient AbstractDeviceAdapter.Section section;
    private BtleInfo btleInfo;
    /**
     * Epoch milliseconds of the last TCP contact; 0 means never, which validate treats as invalid
     * for any normal timeout.
     */
    private long lastSeenTCPConnection;

    /**
     * Shares the same Device object but copies BtleInfo, so a later update of either wrapper's
     * beacon data leaves the other alone.
     */
    public DeviceWrapper(DeviceWrapper other) {
        this.device = other.getDevice();
        this.isManuallyRegistered = other.isManuallyRegistered;
        this.lastSeenTCPConnection = other.lastSeenTCPConnection;

        this.isValidated = other.isValidated;
        this.isBeaconValid = other.isBeaconValid;
        this.isDistanceValid = other.isDistanceValid;
        this.isFavorite = other.isFavorite;
        this.lastUpdate = other.lastUpdate;

        if (other.btleInfo != null) {
            this.btleInfo = new BtleInfo(other.btleInfo);
        }
    }

    public float getDistance() {
        return getBtleInfo().getDistance();
    }

    private boolean isBeaconValid = false;
    private boolean isDistanceValid = false;
    private boolean isValidated = false;
    private  boolean isFavorite = false;

    private long lastUpdate = 0;

    /**
     * Only the description text and the grayed, sleep and clickable flags count as a change;
     * TextUtils.equals treats two nulls as equal.
     */
    private boolean changed(Device oldDevice, Device newDevice) {
        // TODO: signal strength changed detection

        if(!TextUtils.equals(oldDevice.getDescription(), newDevice.getDescription()))
            return true;

        if(oldDevice.isGrayedOut() != newDevice.isGrayedOut())
            return true;

        if(oldDevice.isInSleep() != newDevice.isInSleep())
            return true;

        if(oldDevice.isClickable() != newDevice.isClickable())
            return true;

        return false;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device newDevice) {
        // A change is detected only when both old and new Device are non-null, so setting the
        // first Device or clearing it never stamps lastUpdate.
        if(this.device != null && newDevice != null && changed(this.device, newDevice)) {
            updateLastUpdate("DEVICE_CHANGE");
        }
        device = newDevice;
    }

    public DeviceWrapper(Device newDevice) {
        device = newDevice;
    }

    public boolean isBeaconValid() {
        return isBeaconValid && btleInfo != null;
    }

    public boolean isDistanceValid() {
        return isDistanceValid && btleInfo != null;
    }

    public boolean isValid() {
        return isValidated;
    }

    public AbstractDeviceAdapter.Section getSection() {
        return section;
    }

    public DeviceWrapper setSection(AbstractDeviceAdapter.Section section) {
        this.section = section;
        return this;
    }

    public boolean isFavorite() { return isFavorite; }

    public boolean isManuallyRegistered() {
        return isManuallyRegistered;
    }

    /**
     * Stamps lastUpdate only on a real change, so repeating the same value keeps the stamp;
     * returns this so DiscoveryBase can chain the setters.
     */
    public DeviceWrapper setManuallyRegistered(boolean manuallyRegistered) {
        if(this.isManuallyRegistered != manuallyRegistered)
            updateLastUpdate("MANUAL_REGISTER_CHANGE");

        isManuallyRegistered = manuallyRegistered;

        return this;
    }

    public DeviceWrapper setFavorite(boolean favorite) {
        if(this.isFavorite != favorite)
            updateLastUpdate("FAVORITE_CHANGE");

        isFavorite = favorite;

        return this;
    }

    public void setBeaconValid(boolean valid) {
        isBeaconValid = valid;
    }

    /**
     * Orders manually registered devices first, then, among the rest, awake non-grayed devices
     * before grayed and sleeping ones, and finally by compareDefault.
     */
    public static Comparator<DeviceWrapper> othersComparator() {
        return (DeviceWrapper first, DeviceWrapper second) -> {

            // first element: manually registered is always first, even if nearby or in sleep mode
            int result = Boolean.compare(second.isManuallyRegistered, first.isManuallyRegistered);
            if(result != 0) return result;

            // Two manual devices skip the gray and sleep checks, so they stay in name order
            // whatever their state; Boolean.compare puts false before true.
            if(!first.isManuallyRegistered && !second.isManuallyRegistered) {

                // next element: grayed devices at bottom
                result = Boolean.compare(first.getDevice().isGrayedOut(), second.getDevice().isGrayedOut());
                if(result != 0) return result;

                // next element: sleeping devices at bottom
                result = Boolean.compare(first.getDevice().isInSleep(), second.getDevice().isInSleep());
                if(result != 0) return result;
            }

            // default: sort by name, ip addr, serial
            return compareDefault(first.device, second.device);
        };
    }

    private static int compareDefault(Device a, Device b) {
        String descA = a.getDescription();
        descA = TextUtils.isEmpty(descA) ? "" : descA;
        String descB = b.getDescription();
        descB = TextUtils.isEmpty(descB) ? "" : descB;

        int result = descA.compareToIgnoreCase(descB);
        if(result == 0)
            result = a.getIpAddressAsString().compareTo(b.getIpAddressAsString());

        return result == 0 ? a.getSerialNumber().compareTo(b.getSerialNumber()) : result;
    }

    /**
     * Devices with a valid beacon come first; among them the smaller distance wins, and an unknown
     * distance counts as Float.MAX_VALUE, so 1.5 against unknown gives -1. Equal distances, or two
     * devices without beacons, fall through to compareDefault.
     */
    public static Comparator<DeviceWrapper> nearbyComparator() {
        return (DeviceWrapper first, DeviceWrapper second) -> {
            if(first.isBeaconValid() && second.isBeaconValid()) {
                float firstDistance = first.isDistanceValid() ? first.getDistance() : Float.MAX_VALUE;
                float secondDistance = second.isDistanceValid() ? second.getDistance() : Float.MAX_VALUE;

                int result = Float.compare(firstDistance, secondDistance);
                if(result != 0) {
                    return result;
                }
            }

            if(first.isBeaconValid() && !second.isBeaconValid()) {
                return -1;
            }

            if(!first.isBeaconValid() && second.isBeaconValid()) {
                return 1;
            }

            return compareDefault(first.device, second.device);
        };
    }

    public static Comparator<DeviceWrapper> favoriteComparator() {
        return (DeviceWrapper first, DeviceWrapper second) ->
                compareDefault(first.device, second.device);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when IP string, serial number and simple name all match; TextUtils.equals
        // lets null match null, and a null argument fails the instanceof test.
        if(!(obj instanceof DeviceWrapper)) return false;

        // a simple ip check is not enough, several devices may share the same ip

        Device currentDevice = device;
        DeviceWrapper deviceWrapper = (DeviceWrapper) obj;
        Device otherDevice = deviceWrapper.device;

        return TextUtils.equals(currentDevice.getIpAddressAsString(),  otherDevice.getIpAddressAsString()) &&
                TextUtils.equals(currentDevice.getSerialNumber(),      otherDevice.getSerialNumber()) &&
                TextUtils.equals(currentDevice.getDeviceNameSimple(),  otherDevice.getDeviceNameSimple());
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    public long getLastSeenTCPConnection() {
        return lastSeenTCPConnection;
    }

    public void setLastSeenTCPConnection(long milliseconds) {
        lastSeenTCPConnection = milliseconds;
    }

    public BtleInfo getBtleInfo() {
        return btleInfo;
    }

    /**
     * lastUpdate is stamped only while RSSI display is on and the RSSI value changed or data
     * appeared or vanished; distance or time changes alone replace the object silently.
     */
    public void setBtleInfo(BtleInfo btleInfo) {
        // update last update if rssi has to be displayed
        if(BeaconConfig.showRssi && BtleInfo.hasChanged(this.btleInfo, btleInfo)) {
            updateLastUpdate("SHOW_RSSI");
        }

        this.btleInfo = btleInfo;
    }

    private void updateLastUpdate(String reason) {
        Logger.log("Setting last update from [%s]", reason);
        lastUpdate = System.currentTimeMillis();
    }

    /**
     * Beacon data is adopted as the same object when this wrapper has none, else merged so only
     * newer timestamps win; the later TCP time is kept; a name or validation change stamps
     * lastUpdate; then validation and Device come from the other wrapper. This wrapper's device
     * name must be non-null.
     */
    public void updateLastSeenValues(DeviceWrapper currentDeviceWrapper) {
        if(btleInfo == null) {
            btleInfo = currentDeviceWrapper.btleInfo;
        } else {
            btleInfo.update(currentDeviceWrapper.btleInfo);
        }

        if(currentDeviceWrapper.lastSeenTCPConnection > lastSeenTCPConnection) {
            lastSeenTCPConnection = currentDeviceWrapper.lastSeenTCPConnection;
        }

        if(!device.getDeviceName().equals(currentDeviceWrapper.device.getDeviceName()))
            updateLastUpdate("UPDATE_LAST_SEEN_VALUES");

        if(isValidated != currentDeviceWrapper.isValidated)
            updateLastUpdate("VALIDATION_CHANGE");

        isValidated = currentDeviceWrapper.isValidated;

        // update device
        device = currentDeviceWrapper.getDevice();
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public DeviceWrapper setValidated(boolean validated) {
        this.isValidated = validated;
        return this;
    }

    /**
     * Anything seen after now minus timeoutMillis is fresh. Example: now 100000 and timeout 45000
     * give a limit of 55000, so a TCP time of 60000 is valid and a beacon seen at 50000 is not.
     * Manual or favorite devices return true even when invalid, so their rows stay.
     */
    public boolean validate(long timeoutMillis) {
        boolean valid;

        boolean beaconValid = isBeaconValid;
        boolean validated = isValidated;

        final long now = System.currentTimeMillis();
        final long validLimit = now - timeoutMillis;

        if(btleInfo != null) {
            isBeaconValid = btleInfo.getLastSeenBeacon() > validLimit;
            isDistanceValid = btleInfo.getLastSeenDistance() > validLimit;
        } else {
            isBeaconValid = false;
            isDistanceValid = false;
        }

        isValidated = lastSeenTCPConnection > validLimit;
        if(!isValidated) {
            // tcp connect failed, assume power off
            device.exceptionPowerOff();
        }

        // Only one reason is logged even when both change, but either change stamps lastUpdate; a
        // distance-validity change alone does not.
        if(beaconValid != isBeaconValid)
            updateLastUpdate("VALIDATION_BEACON");
        else if(validated != isValidated)
            updateLastUpdate("VALIDATION_VALID");

        valid = isValidated;

        if(!valid) {
            // if we have favorite or manually registered devices we have a entry for it any case,
            // even if the device is not visible or invalid
            valid = isManuallyRegistered || isFavorite;
        }

        return valid;
    }

    @Override
    public String toString() {
        return "DeviceWrapper{" +
                "device=" + device.getDescription() +
                ", isManuallyRegistered=" + isManuallyRegistered +
                ", btleInfo=" + btleInfo +
                ", lastSeenTCPConnection=" + lastSeenTCPConnection +
                ", ip=" + device.getIpAddressAsString() +
                '}';
    }
}
