package com.android.audio.player.adapter;

/**
 * Told when a row of MusicListAdapter is clicked: the row's position and item, and for a group row
 * its cover and key (both null for a song row).
 */
public interface ItemClickListener<T> {
    void onItemClick(int position, T item, String cover, String key);
}
