package com.android.audio.player.playback;

import android.net.Uri;

import com.android.audio.player.bean.Music;
import com.android.audio.player.data.provider.ProviderHelper;
import com.ralvirix.music.player.application.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays its own copy of the queue on two players. The play mode picks the next index; a track
 * change starts the new track on the other player and cross-fades the two over the fade time
 * stored in ConfigSwitch (default 2000 ms, 0 = cut).
 */
public class PlaylistPlayer implements PlaybackController {

    /**
     * "_player_mode_random_", "_player_mode_cycle_" (the list wraps at both ends) or
     * "_player_mode_single_" (BasePlayer repeats a track that ends); set by PlayerController.
     */
    public static String playMode = "_player_mode_cycle_";

    private Player[] players = null;
    private int active = 0;
    private ArrayList<Music> queue = new ArrayList<Music>();
    private int index = -1;
    private Music current = null;
    private Random random = new Random();

    @Override
    public void setPlayers(Player[] players) {
        this.players = players;
    }

    /**
     * The index follows the current track into the new list, or is -1 when it isn't there.
     */
    @Override
    public void setPlayList(List<Music> list) {
        queue = list == null ? new ArrayList<Music>() : new ArrayList<Music>(list);
        index = -1;
        for (int i = 0; current != null && i < queue.size(); i++) {
            if (current.getId().equals(queue.get(i).getId())) {
                index = i;
                break;
            }
        }
    }

    @Override
    public List<Music> getPlayList() {
        return new ArrayList<Music>(queue);
    }

    @Override
    public void play(int position) {
        if (position < 0 || position >= queue.size()) {
            return;
        }
        index = position;
        start(queue.get(index));
    }

    @Override
    public void playUri(String uri) {
        start(new Music(uri, uri, null, null, uri));
    }

    @Override
    public void next() {
        if (queue.isEmpty()) {
            return;
        }
        if ("_player_mode_random_".equals(playMode)) {
            play(random.nextInt(queue.size()));
        } else {
            play(index + 1 >= queue.size() ? 0 : index + 1);
        }
    }

    @Override
    public void previous() {
        if (queue.isEmpty()) {
            return;
        }
        if ("_player_mode_random_".equals(playMode)) {
            play(random.nextInt(queue.size()));
        } else {
            play(index <= 0 ? queue.size() - 1 : index - 1);
        }
    }

    @Override
    public void pause() {
        players[active].pause();
    }

    /**
     * With no track loaded yet it starts the track at the index (the first one when none).
     */
    @Override
    public void resume() {
        if (current == null) {
            play(index < 0 ? 0 : index);
        } else {
            players[active].resume();
        }
    }

    @Override
    public void seekTo(long ms) {
        players[active].seekTo(ms);
    }

    /**
     * The playing track plays on when removed; next then moves to the track that followed it.
     */
    @Override
    public void remove(int position) {
        if (position < 0 || position >= queue.size()) {
            return;
        }
        queue.remove(position);
        if (position <= index) {
            index--;
        }
    }

    @Override
    public void exit() {
        players[0].stop(0);
        players[1].stop(0);
        current = null;
    }

    @Override
    public void release() {
        players = null;
        current = null;
    }

    @Override
    public Music getCurrentItem() {
        return current;
    }

    @Override
    public int getCurrentIndex() {
        return index;
    }

    /* 切歌: 新歌在另一个播放器上开始, 旧歌在淡入淡出时间内淡出 */
    private void start(Music item) {
        current = item;
        Player old = players[active];
        long fade = old.isPlaying() ? getFadeTime() : 0;
        old.stop(fade);
        active = 1 - active;
        players[active].play(item, fade);
    }

    private long getFadeTime() {
        String value = new ProviderHelper(App.getContext()).query(
                Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"),
                new String[]{"keyStatus"}, "keyTitle=?", new String[]{"_setting_fade_current_time_"}, null);
        return value == null ? 2000 : Long.parseLong(value);
    }
}
