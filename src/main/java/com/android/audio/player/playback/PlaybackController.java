/*
 * Contract for the playlist logic behind the service. It receives the Player instances it drives
 * through setPlayers, and offers list editing, navigation, transport and teardown, plus the
 * current item and index.
 */
package com.android.audio.player.playback;

import com.android.audio.player.bean.Music;

import java.util.List;

/**
 * Playlist control over the service's players.
 */
public interface PlaybackController {
    void setPlayers(Player[] players);

    void setPlayList(List<Music> list);

    List<Music> getPlayList();

    void play(int position);

    void playUri(String uri);

    void next();

    void previous();

    void pause();

    void resume();

    void seekTo(long ms);

    void remove(int position);

    void exit();

    void release();

    Music getCurrentItem();

    int getCurrentIndex();
}
