package com.android.audio.player.playback;

import com.android.audio.player.bean.Music;

/**
 * One audio player. fadeMs 0 plays or stops at once; more fades the volume in or out over it.
 */
public interface Player {
    void setListener(PlayerListener listener);

    void play(Music item, long fadeMs);

    void pause();

    void resume();

    void stop(long fadeMs);

    void seekTo(long ms);

    boolean isPlaying();

    int getAudioSessionId();

    void release();
}
