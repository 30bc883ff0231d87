package com.android.audio.player.playback;

/**
 * Player events: status "_player_playing_" / "_player_paused_" / "_player_stopped_", progress in ms,
 * the playing item and its audio session id.
 */
public interface PlayerListener<T> {
    void onPlayStatusChanged(String status);

    void onProgressChanged(long position, long duration);

    void onPlayingItemChanged(T item);

    void onAudioSessionIdChanged(int audioSessionId);
}
