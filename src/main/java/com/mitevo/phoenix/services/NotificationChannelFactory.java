/*
 * Builds a NotificationChannel from an id, name and importance; this requires API 26 or newer.
 */
package com.mitevo.phoenix.services;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
