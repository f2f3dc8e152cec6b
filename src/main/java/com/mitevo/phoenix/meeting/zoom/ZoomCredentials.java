/*
 * Holds one set of Zoom meeting details (meeting id, password, display name and a host flag) and
 * persists it through ObjectStorage under one of two keys, chosen by the preferJoin flag, so a
 * join record and a regular record can be stored side by side. get, set and delete all map
 * preferJoin to the same key pair, so a record saved with one flag value is only found again with
 * that same value. The deprecated serialize/deserialize pair encodes the three strings as one text
 * joined by a fixed separator, and the host flag is not part of that text.
 */
package com.mitevo.phoenix.meeting.zoom;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Joiner;
import com.mitevo.phoenix.utils.ObjectStorage;

import java.io.Serializable;

public class ZoomCredentials implements Serializable {

    private static final transient String KEY_SECURE = "zoomCredentials";
    private static final transient String KEY_SECURE_JOIN = "zoomJoinCredentials";

    private String meetingId;
    private String password;
    private String name;
    private boolean isHost = false;

    public ZoomCredentials(String meetingId, String password, String name) {
        this.meetingId = meetingId;
        this.password = password;
        this.name = name;
    }

    public static void delete(Context context, boolean preferJoin) {
        ObjectStorage.delete(context, preferJoin ? KEY_SECURE_JOIN : KEY_SECURE);
    }

    @Deprecated
    public static ZoomCredentials deserialize(String zoomCredentialsStr) {
        final ZoomCredentials result = new ZoomCredentials();

        try {
            if (TextUtils.isEmpty(zoomCredentialsStr)) {
                return result;
            }

            // Split by >:<
            String[] strings = zoomCredentialsStr.split(">:<", -1);
            // The -1 split limit keeps trailing empty parts, so "a>:<b>:<" still yields three
            // entries with an empty name. With fewer than two separators, one of these index reads
            // throws, the catch swallows it, and the fields filled so far stay set. An empty or
            // null input returns an object whose fields are all null.
            result.meetingId = strings[0];
            result.password = strings[1];
            result.name = strings[2];
        } catch (Exception ex) {
            // do nothing
        }

        return result;
    }

    public static ZoomCredentials get(Context context, boolean preferJoin) {
        String key = preferJoin ? KEY_SECURE_JOIN : KEY_SECURE;
        return ObjectStorage.load(context, ZoomCredentials.class, key);
    }

    @Deprecated
    public String serialize() {
        // Join with >:<
        return Joiner.on(">:<").join(meetingId, password, name);
    }

    public void set(Context context, boolean preferJoin) {
        String key = preferJoin ? KEY_SECURE_JOIN : KEY_SECURE;
        ObjectStorage.save(context, this, key);
    }

    @Deprecated
    private ZoomCredentials() {
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * True only when all three strings are null or empty; the host flag is not considered.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(meetingId) &&
                TextUtils.isEmpty(password) &&
                TextUtils.isEmpty(name);
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean isHost) {
        this.isHost = isHost;
    }
}
