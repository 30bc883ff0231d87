/*
 * Base for players built on one MediaPlayer; subclasses decide what happens when an item ends. The
 * flag prepared tracks whether the MediaPlayer holds a prepared item, and every call that touches
 * the MediaPlayer checks it. play resets the MediaPlayer, prepares the item synchronously and
 * starts it, optionally raising the volume step by step. stop either lowers the volume until
 * fadeTask resets the MediaPlayer at 0, or resets it at once. Both repeating tasks run on the
 * main-looper handler.
 */
package com.android.audio.player.playback;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.android.audio.player.bean.Music;

/**
 * Player over one MediaPlayer. It reports status, progress (every 500 ms while playing), the
 * playing item and its audio session id to its listener, and calls onItemFinished when an item
 * ends (in single mode the item starts again instead).
 */
public abstract class BasePlayer implements Player {

    /**
     * One fade tick per 100 ms; fadeStep is sized so that the fade takes about fadeMs in total.
     */
    private static final int FADE_STEP_MS = 100;

    /**
     * One MediaPlayer serves every item. halt resets it between items, and after release this
     * player must not be played again.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Handler handler = new Handler(Looper.getMainLooper());
    private PlayerListener listener = null;
    /**
     * True only between a successful prepare and the next halt or release. pause, resume, seekTo
     * and isPlaying check it so they never act on an idle MediaPlayer.
     */
    private boolean prepared = false;
    /**
     * Current volume for both channels, always between 0f and 1f.
     */
    private float volume = 1f;
    // Volume change per step: above 0 fades in, below 0 fades out and stops at 0.
    private float fadeStep = 0f;

    /**
     * Reschedules itself every 500 ms until it is removed. onStarted posts it; pause, stop, halt,
     * release and a non-single completion remove it.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onProgressChanged(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            handler.postDelayed(this, 500);
        }
    };

    private Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            // Clamped to the 0..1 range. With fadeMs 1000, fadeStep is 0.1, so the volume climbs
            // 0.1, 0.2 and so on; float rounding can need one extra tick before the clamp reaches
            // exactly 1f.
            volume = Math.max(0f, Math.min(1f, volume + fadeStep));
            mediaPlayer.setVolume(volume, volume);
            // Only a fade-out reaches 0. halt resets the MediaPlayer without reporting a status,
            // because the fade-out means another player has taken over.
            if (volume == 0f) {
                halt();
            } else if (volume < 1f) {
                handler.postDelayed(this, FADE_STEP_MS);
            }
        }
    };

    public BasePlayer() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // fadeStep is negative only after a faded stop, so an item ending during its
                // fade-out is reset without calling onItemFinished.
                if (fadeStep < 0) {
                    // A player fading out has handed over already, so its end changes nothing.
                    halt();
                } else if ("_player_mode_single_".equals(PlaylistPlayer.playMode)) {
                    mp.start();
                } else {
                    // Progress reports stop before the subclass moves on, so no stale progress
                    // follows the finished item.
                    handler.removeCallbacks(progressTask);
                    onItemFinished();
                }
            }
        });
    }

    protected abstract void onItemFinished();

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void play(Music item, long fadeMs) {
        // Reset first: setDataSource requires an idle MediaPlayer. This also cancels the previous
        // item's fade and progress tasks.
        halt();
        try {
            // prepare blocks the calling thread until the item is ready. On failure,
            // "_player_stopped_" is reported and listeners are not told about the item.
            mediaPlayer.setDataSource(item.getPath());
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            reportStatus("_player_stopped_");
            return;
        }
        prepared = true;
        // With fadeMs 2000, the step is 100 / 2000 = 0.05, about 20 ticks from 0 to 1. With fadeMs
        // 0, the step is 0 and the volume starts at 1.
        fadeStep = fadeMs > 0 ? FADE_STEP_MS / (float) fadeMs : 0f;
        volume = fadeMs > 0 ? 0f : 1f;
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.start();
        if (fadeMs > 0) {
            // The first fade tick runs 100 ms after start, so the item plays silently until then.
            handler.postDelayed(fadeTask, FADE_STEP_MS);
        }
        if (listener != null) {
            listener.onPlayingItemChanged(item);
            // Reported on every play, so listeners always hold the session id of the player that
            // is sounding now.
            listener.onAudioSessionIdChanged(mediaPlayer.getAudioSessionId());
        }
        // Reports "_player_playing_", then starts the progress reports.
        onStarted();
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            reportStatus("_player_paused_");
        }
    }

    @Override
    public void resume() {
        // Also restarts an item that completed in non-single mode: prepared stays true after
        // completion, and MediaPlayer.start then plays the item again from the beginning.
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            onStarted();
        }
    }

    /**
     * A faded stop hands over to the other player, so it reports nothing; a cut stop reports
     * "_player_stopped_".
     */
    @Override
    public void stop(long fadeMs) {
        // Both tasks are cancelled first, so a fade-in still under way is abandoned before the
        // stop takes effect.
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(fadeTask);
        // With nothing prepared, there is nothing to stop and no status is reported.
        if (!prepared) {
            return;
        }
        // Only a playing item fades; a paused one is cut at once. The fade-out starts from the
        // current volume, so from 0.5 with fadeMs 1000 it takes about 5 ticks.
        if (fadeMs > 0 && mediaPlayer.isPlaying()) {
            fadeStep = -FADE_STEP_MS / (float) fadeMs;
            handler.postDelayed(fadeTask, FADE_STEP_MS);
        } else {
            halt();
            reportStatus("_player_stopped_");
        }
    }

    @Override
    public void seekTo(long ms) {
        if (prepared) {
            // The offset is narrowed to int, the type MediaPlayer.seekTo takes.
            mediaPlayer.seekTo((int) ms);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getAudioSessionId() {
        // Not gated on prepared; the session id belongs to the MediaPlayer itself, not to the
        // loaded item.
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void release() {
        // Removes every pending task first, so no fade or progress tick touches the MediaPlayer
        // after it is released.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        prepared = false;
    }

    private void onStarted() {
        reportStatus("_player_playing_");
        // Posted, not run inline, so the first progress report comes on the next turn of the main
        // loop, after the status report.
        handler.post(progressTask);
    }

    private void halt() {
        handler.removeCallbacks(progressTask);
        handler.removeCallbacks(fadeTask);
        // reset returns the MediaPlayer to the idle state that the next setDataSource requires.
        mediaPlayer.reset();
        prepared = false;
    }

    private void reportStatus(String status) {
        if (listener != null) {
            listener.onPlayStatusChanged(status);
        }
    }
}
