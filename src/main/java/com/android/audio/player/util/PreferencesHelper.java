/*
 * Reads and writes the app's settings in the one private SharedPreferences file "player_settings",
 * reached through a lazily made single instance. Callers pass a Context on every call, since the
 * helper holds none.
 */
package com.android.audio.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreferencesHelper {
    private static PreferencesHelper instance;

    public static PreferencesHelper getInstance() {
        if (instance == null) {
            // The check is repeated inside the lock so a thread that waited here reuses the
            // instance made by the thread before it.
            synchronized (PreferencesHelper.class) {
                if (instance == null) {
                    instance = new PreferencesHelper();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        // Reading a key stored under another type throws ClassCastException from
        // SharedPreferences.
        return getPreferences(context).getBoolean(key, def);
    }

    public int getInt(Context context, String key, int def) {
        return getPreferences(context).getInt(key, def);
    }

    public String getString(Context context, String key, String def) {
        return getPreferences(context).getString(key, def);
    }

    /**
     * Stores the value under its own type: Boolean, Integer, Long, Float or String.
     */
    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }
}
