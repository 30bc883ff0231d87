package com.android.audio.player;

import com.android.audio.player.bean.Music;

/** Player events PlayerService broadcasts to its clients. */
interface IPlayerCallback {
    void onPlayStatusChanged(String status);
    void onProgressChanged(long progress, long total);
    void onPlayingMusicChanged(in Music music);
    void onAudioSessionIdChanged(int audioSessionId);
}
