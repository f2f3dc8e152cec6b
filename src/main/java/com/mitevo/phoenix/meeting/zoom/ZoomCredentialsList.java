/*
 * Keeps a list of Zoom credential records and persists the whole list through ObjectStorage under
 * one fixed key. get reads it back, and getZoomCredentials exposes the live list so callers can
 * edit it before calling set.
 */
package com.mitevo.phoenix.meeting.zoom;

import android.content.Context;

import com.mitevo.phoenix.utils.ObjectStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZoomCredentialsList implements Serializable {

    private static final String KEY_SECURE = "zoomCredentialsList";

    private List<ZoomCredentials> zoomCredentials = new ArrayList<>();

    public void set(Context context) {
        // reduce to 5 if necessary
        if (zoomCredentials.size() > 5) {
            // Keeps only the first five entries; any later ones are dropped before saving.
            zoomCredentials = zoomCredentials.subList(0, 5);
        }
        ObjectStorage.save(context, this, KEY_SECURE);
    }

    public static ZoomCredentialsList get(Context context) {
        return ObjectStorage.load(context, ZoomCredentialsList.class, KEY_SECURE);
    }

    public List<ZoomCredentials> getZoomCredentials() {
        return zoomCredentials;
    }
}
