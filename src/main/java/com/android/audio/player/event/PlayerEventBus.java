/*
 * Fans each player event out to all registered listeners, in registration order. It implements
 * PlayerListener itself, so it can be used wherever a single listener is expected.
 * PlayerController posts every call here on the main thread.
 */
package com.android.audio.player.event;

import com.android.audio.player.bean.Music;
import com.android.audio.player.playback.PlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the player events PlayerController receives to every registered listener.
 */
public class PlayerEventBus implements PlayerListener<Music> {
    /**
     * Created lazily on first use and shared by the whole process.
     */
    private static PlayerEventBus instance = null;

    /**
     * Duplicates are allowed: a listener registered twice receives every event twice.
     */
    private List<PlayerListener> listeners = new ArrayList<PlayerListener>();

    public static PlayerEventBus getInstance() {
        if (instance == null) {
            synchronized (PlayerEventBus.class) {
                if (instance == null) {
                    instance = new PlayerEventBus();
                }
            }
        }
        return instance;
    }

    public void register(PlayerListener listener) {
        // No duplicate check is made; see the listeners field.
        listeners.add(listener);
    }

    public void unregister(PlayerListener listener) {
        // ArrayList.remove drops only the first equal entry, and does nothing for a listener that
        // was never registered.
        listeners.remove(listener);
    }

    // Each event goes over a copy, so a listener may unregister while it is called.
    @Override
    public void onPlayStatusChanged(String status) {
        for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
            listener.onPlayStatusChanged(status);
        }
    }

    @Override
    public void onProgressChanged(long position, long duration) {
        for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
            listener.onProgressChanged(position, duration);
        }
    }

    @Override
    public void onPlayingItemChanged(Music item) {
        for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
            listener.onPlayingItemChanged(item);
        }
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        for (PlayerListener listener : new ArrayList<PlayerListener>(listeners)) {
            // The id also reaches PlayerController.getAudioSessionId, which is updated before this
            // event is posted.
            listener.onAudioSessionIdChanged(audioSessionId);
        }
    }
}
