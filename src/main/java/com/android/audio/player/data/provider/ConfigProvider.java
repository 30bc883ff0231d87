/*
 * Content provider over one SQLite table in config.db. The uri argument is never used to pick a
 * table, so every call on any path under this authority reads or writes ConfigSwitch. Insert
 * relies on the UNIQUE constraint to behave as an upsert keyed by keyTitle.
 */
package com.android.audio.player.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the ConfigSwitch table (keyTitle unique, keyStatus) at
 * content://com.android.audioplayer.content.provider/ConfigSwitch.
 */
public class ConfigProvider extends ContentProvider {
    private static final String TABLE = "ConfigSwitch";
    private SQLiteOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database file and table are created on the first
        // getReadableDatabase or getWritableDatabase call, so onCreate stays cheap and returns
        // true at once.
        dbHelper = new SQLiteOpenHelper(getContext(), "config.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE constraint on keyTitle is what lets CONFLICT_REPLACE in insert
                // overwrite an existing key instead of adding a second row.
                db.execSQL("CREATE TABLE " + TABLE + " (keyTitle TEXT UNIQUE, keyStatus TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments, projection and order go to SQLite unchanged; there is no grouping
        // or having clause.
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A row with an equal keyTitle is replaced.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_REPLACE, SQLite deletes a row that has the same keyTitle and inserts the
        // new one, so the returned rowid is that of the new row. It returns -1 on error.
        long id = dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // A failed insert yields null instead of a uri that ends in -1.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row; the return value is the number of rows removed.
        return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; a selection that matches nothing returns 0.
        return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
