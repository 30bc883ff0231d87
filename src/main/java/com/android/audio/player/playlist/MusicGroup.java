package com.android.audio.player.playlist;

/**
 * A named list of songs, as shown in the playlist screens and the add-to dialog.
 */
public class MusicGroup {
    private String name;

    public MusicGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
