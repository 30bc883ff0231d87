package com.android.audio.player.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Map;

/**
 * Reads and writes key/status rows of ConfigProvider through the content resolver.
 */
public class ProviderHelper {
    private ContentResolver resolver;

    public ProviderHelper(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * Returns the first column of the first row, or null when nothing matches.
     */
    public String query(Uri uri, String[] projection, String selection, String[] args, String order) {
        Cursor cursor = resolver.query(uri, projection, selection, args, order);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores each entry as a row keyTitle=key, keyStatus=value; the provider replaces a row with
     * the same keyTitle.
     */
    public void insert(Uri uri, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            ContentValues row = new ContentValues();
            row.put("keyTitle", entry.getKey());
            row.put("keyStatus", entry.getValue());
            resolver.insert(uri, row);
        }
    }
}
