package com.android.audio.player;

import com.android.audio.player.bean.Music;
import com.android.audio.player.IPlayerCallback;

/** Commands and queries of PlayerService. */
interface IPlayerService {
    void basicTypes(int sessionId, long play_progress, boolean isPlaying, float play_speed, double play_process, String data_source);
    void resume();
    void exit();
    void pause();
    void play(int position);
    void next();
    void previous();
    Music getCurrentMusic();
    int getCurrentIndex();
    void setPlayList(in List<Music> list);
    String getPlayStatus();
    List<Music> getPlayList();
    void remove(int position);
    void seekTo(long duration);
    void playUri(String uri);
    void registerCallback(IPlayerCallback callback);
    void unregisterCallback(IPlayerCallback callback);
}
