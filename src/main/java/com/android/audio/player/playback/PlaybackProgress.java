package com.android.audio.player.playback;

/**
 * Last reported progress of the playing track in ms, kept by PlayerController for screens that open
 * before the next progress callback.
 */
public class PlaybackProgress {
    public static int position = 0;
    public static int duration = 0;
}
