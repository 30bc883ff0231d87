/*
 * Process-wide countdown that pauses playback when time runs out. setDuration must come before
 * start, because start reads duration to fix a deadline on the elapsedRealtime clock and then
 * posts message 1. The Handler reposts itself about once per interval, calling onTick with the
 * milliseconds left. When time left reaches zero or less, onTimeUp pauses PlayerController and
 * stores "0" under "_tag_timer_". stop sets a flag and drops queued messages, so callers stop
 * before changing duration and starting again.
 */
package com.ralvirix.music.player.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.audio.player.PlayerController;
import com.ralvirix.music.player.application.App;
import com.android.audio.player.util.PreferencesHelper;

/**
 * 睡眠定时器
 */
public class SleepTimer {

    private static SleepTimer instance;

    private long duration;  // 总时间
    private long deadline;  // 结束时间
    private long interval;  // 间隔

    /**
     * handleMessage checks this flag under the same lock as stop, so a message already being
     * delivered when stop runs does nothing.
     */
    private boolean stopped;

    public static SleepTimer getInstance(){
        if(instance == null){
            synchronized (SleepTimer.class){
                if(instance == null){
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    public SleepTimer(){
        duration = 0;
        // Tick spacing in milliseconds. The default duration of 0 makes start end at once.
        interval = 1000;
        stopped = false;
    }

    public final synchronized void stop() {
        stopped = true;
        // Only message 1 is ever posted, so this removes every queued tick. deadline is left as it
        // is, but start recomputes it.
        handler.removeMessages(1);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (SleepTimer.this) {
                if (stopped) {
                    return;
                }
                // elapsedRealtime keeps counting through device sleep and ignores wall-clock
                // changes, so setting the clock does not move the deadline.
                final long millisLeft = deadline - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onTimeUp();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;
                    // Near the end, the wait is shortened to land on the deadline. For example,
                    // with 400 ms left and a 30 ms onTick, the delay is 370 ms.
                    if (millisLeft < interval) {
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) delay = 0;
                    } else {
                        delay = interval - lastTickDuration;
                        while (delay < 0) delay += interval;
                    }
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    /**
     * 开始倒计时
     */
    public final synchronized SleepTimer start() {
        stopped = false;
        // A duration of zero or less skips the countdown and pauses playback immediately.
        if (duration <= 0) {
            onTimeUp();
            return this;
        }
        deadline = SystemClock.elapsedRealtime() + duration;
        // Posted without delay, so the first tick runs as soon as the handler's looper reaches it.
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    /**
     * Pauses playback. Storing "0" makes TimerDialog.loadSettings show off the next time the
     * dialog opens.
     */
    public void onTimeUp(){
        PlayerController.getInstance().pause();
        // 重置timer
        try {
            PreferencesHelper.getInstance().put(App.getInstance(), "_tag_timer_", "0");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Empty hook, called on every step with the milliseconds remaining.
     */
    public void onTick(long millisUntilFinished){

    }

    /**
     * Milliseconds. Not synchronized, and it takes effect only on the next start.
     */
    public void setDuration(long duration){
        this.duration = duration;
    }
}
