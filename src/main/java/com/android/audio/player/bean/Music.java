/*
 * Data object for one track. It is Parcelable so it can cross the binder in IPlayerService calls
 * and in the onPlayingMusicChanged callback. All fields are set once in the constructor and only
 * read after that.
 */
package com.android.audio.player.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track: id, title, singer, cover uri (may be null) and the path the player opens.
 */
public class Music implements Parcelable {
    private String id;
    private String title;
    private String singer;
    private String cover;
    private String path;

    public Music(String id, String title, String singer, String cover, String path) {
        this.id = id;
        this.title = title;
        this.singer = singer;
        this.cover = cover;
        this.path = path;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them (id, title, singer, cover,
     * path). Changing the order on one side alone would shift every value into the wrong field.
     */
    protected Music(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getCover() {
        return cover;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        // 0 because a Music holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(singer);
        // Parcel.writeString accepts null, so a null cover comes back as null through the Parcel
        // constructor.
        dest.writeString(cover);
        dest.writeString(path);
    }

    /**
     * Parcelable requires this static CREATOR to unmarshal Music objects and to build typed arrays
     * of them.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
