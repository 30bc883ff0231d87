package com.ralvirix.music.player.media.local;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 * Reads the device's audio files from MediaStore. With musicOnly set, only the files MediaStore
 * marks as music are kept. The cover is the album art uri of the song's album.
 */
public class MusicScanner {

    public static ArrayList<Music> scanLocalMusic(Context context, boolean musicOnly) {
        ArrayList<Music> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                musicOnly ? MediaStore.Audio.Media.IS_MUSIC + " != ?" : null, musicOnly ? new String[]{"0"} : null,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    "content://media/external/audio/albumart/" + cursor.getLong(4), cursor.getString(3)));
        }
        cursor.close();
        return list;
    }
}
