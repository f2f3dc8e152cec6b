package com.mitevo.phoenix.adapters;

import java.util.Collections;

/**
 * The device list of the signal-strength debug mode (BeaconConfig.showRssi), all sections open.
 */
public class RssiDeviceAdapter extends DeviceListAdapter {
    public RssiDeviceAdapter(Listener listener) {
        super(Collections.emptySet(), listener);
    }
}
