package com.android.audio.player.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 * Keeps the user's playlists and the favourites in the app's SQLite database, so they survive a
 * restart. Favourites are the songs kept under the empty name, which no playlist gets, since the
 * new-playlist dialog refuses blank names.
 */
public class PlaybackManager {
    private static final String FAVOURITES = "";
    private static PlaybackManager instance = null;
    private PlaylistDbHelper dbHelper = null;

    private PlaybackManager() {
    }

    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    private SQLiteDatabase getDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new PlaylistDbHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * The playlists in the order they were created, favourites not included.
     */
    public ArrayList<MusicGroup> getPlaylists(Context context) {
        ArrayList<MusicGroup> list = new ArrayList<>();
        Cursor cursor = getDatabase(context).rawQuery("SELECT name FROM playlist ORDER BY rowid", null);
        while (cursor.moveToNext()) {
            list.add(new MusicGroup(cursor.getString(0)));
        }
        cursor.close();
        return list;
    }

    public boolean isPlaylistExists(Context context, String name) {
        Cursor cursor = getDatabase(context).rawQuery("SELECT name FROM playlist WHERE name = ?", new String[]{name});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public void createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getDatabase(context).insert("playlist", null, values);
    }

    public void addToFavourites(Context context, Music music) {
        addToPlaylist(context, FAVOURITES, music);
    }

    /**
     * A song already in the playlist is not added again.
     */
    public void addToPlaylist(Context context, String name, Music music) {
        ContentValues values = new ContentValues();
        values.put("playlist", name);
        values.put("id", music.getId());
        values.put("title", music.getTitle());
        values.put("singer", music.getSinger());
        values.put("cover", music.getCover());
        values.put("path", music.getPath());
        getDatabase(context).insertWithOnConflict("song", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public ArrayList<Music> getFavourites(Context context) {
        return getPlaylistMusic(context, FAVOURITES);
    }

    /**
     * The songs of a playlist in the order they were added.
     */
    public ArrayList<Music> getPlaylistMusic(Context context, String name) {
        ArrayList<Music> list = new ArrayList<>();
        Cursor cursor = getDatabase(context).rawQuery("SELECT id, title, singer, cover, path FROM song"
                + " WHERE playlist = ? ORDER BY rowid", new String[]{name});
        while (cursor.moveToNext()) {
            list.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        }
        cursor.close();
        return list;
    }
}
