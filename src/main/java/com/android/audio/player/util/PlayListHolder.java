/*
 * Process-wide singleton that holds the current playlist, the favourites list and four public
 * flags, created lazily on first getInstance. Nothing here synchronizes access to the lists or
 * flags.
 */
package com.android.audio.player.util;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

public class PlayListHolder {
    private static PlayListHolder instance = null;

    private ArrayList<Music> playList = null;
    private ArrayList<Music> favouriteList = null;

    /**
     * Plain public flags that start false and are read and written directly by callers.
     */
    public boolean isFavouriteShown = false;
    public boolean isRepeatOne = false;
    public boolean isLocked = false;
    public boolean isNotificationShown = false;

    private PlayListHolder() {
    }

    public final static PlayListHolder getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads from both creating it.
        if (instance == null) {
            synchronized (PlayListHolder.class) {
                if (instance == null) {
                    instance = new PlayListHolder();
                }
            }
        }
        return instance;
    }

    public ArrayList<Music> getPlayList() {
        return playList;
    }

    public void setPlayList(ArrayList<Music> playList) {
        // Stores the given list itself, with no copy made here.
        this.playList = playList;
    }

    public void clearPlayList() {
        if (playList != null) {
            // clear empties the list object itself before the reference is dropped, so any other
            // holder of that same list sees it empty.
            playList.clear();
            playList = null;
        }
    }

    public ArrayList<Music> getFavouriteList() {
        return favouriteList;
    }

    public void setFavouriteList(ArrayList<Music> favouriteList) {
        this.favouriteList = favouriteList;
    }
}
