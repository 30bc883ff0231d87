/*
 * Gives screens one process-wide handle on the playback service. bindService starts the
 * connection; once onServiceConnected turns the binder into IPlayerService, it registers the
 * callback stub. Until then, and again after a disconnect, every command returns at once. Service
 * callbacks can arrive off the main thread: each one stores any shared value at once, then posts
 * the event to PlayerEventBus through a main-looper Handler. Play mode skips the service and
 * writes a static field of PlaylistPlayer directly.
 */
package com.android.audio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.playback.PlaybackProgress;
import com.android.audio.player.playback.PlaylistPlayer;
import com.android.audio.player.service.PlayerService;

import java.util.List;

/**
 * Client of PlayerService. It relays the service's callbacks to PlayerEventBus on the main thread,
 * keeps PlaybackProgress and the audio session id, and forwards commands; while unbound, commands
 * do nothing and getters return null, 0 or "_player_stopped_".
 */
public class PlayerController {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PlayerController instance = null;

    /**
     * Null before the first onServiceConnected and after onServiceDisconnected; every forwarding
     * method checks it before calling.
     */
    private IPlayerService service = null;
    /**
     * Stays 0 until the service reports a session id, so callers must treat 0 as "not known yet".
     */
    private int audioSessionId = 0;
    /**
     * Tied to the main looper so that bus listeners always run on the main thread, whatever thread
     * the binder callback came in on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registered with the service in onServiceConnected; each method turns one service event into
     * a PlayerEventBus call on the main thread.
     */
    private IPlayerCallback.Stub callback = new IPlayerCallback.Stub() {
        @Override
        public void onPlayStatusChanged(final String status) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerEventBus.getInstance().onPlayStatusChanged(status);
                }
            });
        }

        @Override
        public void onProgressChanged(final long progress, final long total) throws RemoteException {
            // Stored before posting, so a screen that reads PlaybackProgress sees these values
            // even before the posted event runs. The cast narrows the long values to int, which
            // covers up to about 24.8 days in ms.
            PlaybackProgress.position = (int) progress;
            PlaybackProgress.duration = (int) total;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerEventBus.getInstance().onProgressChanged(progress, total);
                }
            });
        }

        @Override
        public void onPlayingMusicChanged(final Music music) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerEventBus.getInstance().onPlayingItemChanged(music);
                }
            });
        }

        @Override
        public void onAudioSessionIdChanged(final int id) throws RemoteException {
            // Written at once, like the progress fields, so getAudioSessionId returns the new id
            // before listeners hear of it.
            audioSessionId = id;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerEventBus.getInstance().onAudioSessionIdChanged(id);
                }
            });
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // service is set before registration, so if registerCallback fails, commands still go
            // through but no events reach the bus.
            service = IPlayerService.Stub.asInterface(binder);
            try {
                service.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Commands become no-ops until the system reconnects; onServiceConnected then runs
            // again and registers the callback anew.
            service = null;
        }
    };

    public static PlayerController getInstance() {
        if (instance == null) {
            synchronized (PlayerController.class) {
                if (instance == null) {
                    instance = new PlayerController();
                }
            }
        }
        return instance;
    }

    public void bindService(Context context) {
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives
        // asynchronously, so commands issued right after this call still find service null and do
        // nothing.
        context.bindService(new Intent(context, PlayerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    /* 播放模式在同一进程内直接交给 PlaylistPlayer */
    public void setPlayMode(String mode) {
        // BasePlayer reads this static field when an item completes. A value of
        // "_player_mode_single_" makes it restart the same item instead of calling onItemFinished.
        PlaylistPlayer.playMode = mode;
    }

    public Music getCurrentMusic() {
        if (service != null) {
            try {
                // Yields null both while unbound and when the remote call fails.
                return service.getCurrentMusic();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getPlayStatus() {
        if (service != null) {
            try {
                return service.getPlayStatus();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // This is the same string BasePlayer reports after a cut stop. With it,
        // PlayerInitializer's play/pause toggle treats an unbound player as not playing and calls
        // resume.
        return "_player_stopped_";
    }

    public List<Music> getPlayList() {
        if (service != null) {
            try {
                return service.getPlayList();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setPlayList(List<Music> list) {
        if (service != null) {
            try {
                service.setPlayList(list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void play(int position) {
        if (service != null) {
            try {
                // The position goes to the service unchecked; its range rules are the service's.
                service.play(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void resume() {
        if (service != null) {
            try {
                service.resume();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        if (service != null) {
            try {
                service.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void next() {
        if (service != null) {
            try {
                service.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void previous() {
        if (service != null) {
            try {
                service.previous();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(long ms) {
        if (service != null) {
            try {
                // The offset is in ms. BasePlayer narrows it to int and seeks only when its item
                // is prepared.
                service.seekTo(ms);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
