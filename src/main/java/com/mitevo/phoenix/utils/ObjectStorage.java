package com.mitevo.phoenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitevo.phoenix.meeting.provider.model.User;
import com.mitevo.phoenix.meeting.provider.model.UserDeserializer;

/**
 * Keeps objects as JSON in one SharedPreferences file, one key each; users keep their class.
 */
public final class ObjectStorage {
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(User.class, new UserDeserializer()).create();

    private ObjectStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("object_storage", Context.MODE_PRIVATE);
    }

    public static void save(Context context, Object object, String key) {
        prefs(context).edit().putString(key, GSON.toJson(object)).apply();
    }

    /** The stored object, or null when nothing is stored under the key. */
    public static <T> T load(Context context, Class<T> type, String key) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    public static void delete(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
