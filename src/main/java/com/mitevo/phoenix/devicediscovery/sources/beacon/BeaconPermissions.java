/*
 * Checks what beacon scanning needs before it starts: runtime permissions not yet granted, whether
 * Bluetooth is on, and whether location services are on. getMissingPermissions builds the array of
 * permission names to request, and hasAllPermissions is true only when that array is empty.
 * isLocationReady picks its check by API level.
 */
package com.mitevo.phoenix.devicediscovery.sources.beacon;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.mitevo.phoenix.utils.KotlinUtilsKt;

import java.util.ArrayList;
import java.util.List;

public abstract class BeaconPermissions {

    public static String[] getMissingPermissions(Context context) {
        List<String> missingPermissions = new ArrayList<>();

        if (!KotlinUtilsKt.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!KotlinUtilsKt.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // From Android 12 (S), scanning needs its own permission, and BLUETOOTH_CONNECT is listed
        // only while Bluetooth is off and that permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // depending on the system version we need to ask for different separate permissions
            if (!KotlinUtilsKt.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            if(!isBluetoothEnabled(context) && !KotlinUtilsKt.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
                missingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        return missingPermissions.toArray(new String[0]);
    }

    /**
     * Requires the Bluetooth system service and an adapter to exist, since both results are
     * dereferenced.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter adapter = bluetoothManager.getAdapter();

        return adapter.isEnabled();
    }

    public static boolean isLocationReady(Context context) {
        // Below Android 6 (M) location counts as ready without a check; API 23 to 27 read the
        // secure LOCATION_MODE setting, and 28 and later ask LocationManager.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? isLegacyLocationOn(context) : isLocationServiceOn(context);
    }

    private static boolean isLocationServiceOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A missing LocationManager counts as location on.
        return locationManager == null || locationManager.isLocationEnabled();
    }

    public static boolean hasAllPermissions(Context context) {
        return getMissingPermissions(context).length == 0;
    }

    @SuppressWarnings("deprecation")
    private static boolean isLegacyLocationOn(Context context) {
        // A missing setting defaults to LOCATION_MODE_OFF, so it counts as off.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }
}
