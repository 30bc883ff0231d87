package com.android.audio.player.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's playlist database: table playlist holds the playlist names, table song the songs of
 * every playlist, each song at most once per playlist.
 */
class PlaylistDbHelper extends SQLiteOpenHelper {

    PlaylistDbHelper(Context context) {
        super(context, "playlist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlist (name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE song (playlist TEXT, id TEXT, title TEXT, singer TEXT, cover TEXT, path TEXT,"
                + " UNIQUE (playlist, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
