/*
 * Shows the current track on a lock-screen style page: cover, title, singer, elapsed and total
 * time and a seek bar. These are read from PlayerController and the static PlaybackProgress
 * fields, with play/pause, previous, next and seek controls. Player events arrive only between
 * onStart and onStop, and each one updates views on the UI thread. A touch listener on the decor
 * view lets the page be dragged right and closes it past half the screen width. If no track is
 * current when it opens, it closes at once.
 */
package com.ralvirix.music.player;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.audio.player.PlayerController;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.playback.PlaybackProgress;
import com.android.audio.player.playback.PlayerListener;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.PlayFlags;
import com.android.audio.player.util.ScreenUtils;
import com.android.client.PageTracker;

public class LockScreenActivity extends AppCompatActivity implements View.OnTouchListener, PlayerListener<Music> {

    private ImageView coverView;
    private TextView titleView;
    private TextView singerView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageView statusButton;
    /**
     * X at ACTION_DOWN; each move measures the drag from it.
     */
    private float downX = 0;
    /**
     * Set at the end of onCreate; onTouch closes the page once a drag exceeds half of it.
     */
    private int screenWidth = 0;
    /**
     * True once a drag has passed the limit, so the release does not snap a closing page back.
     */
    private boolean swipedAway = false;
    /**
     * Set by loadProgress and by each onPlayingItemChanged; updateMusicInfo reads it.
     */
    private Music currentMusic = null;

    private void bindViews(){
        coverView = findViewById(R.id.cover);
        titleView = findViewById(R.id.music_title);
        singerView = findViewById(R.id.music_singer);
        currentTimeView = findViewById(R.id.current_progress);
        totalTimeView = findViewById(R.id.total_length);
        seekBar = findViewById(R.id.seekbar);
        statusButton = findViewById(R.id.music_status);
    }

    private void bindListeners(){
        // Selected means playing: pause when selected, resume otherwise, flipping the state after
        // the call.
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(statusButton.isSelected()) {
                        PlayerController.getInstance().pause();
                        statusButton.setSelected(false);
                    } else {
                        PlayerController.getInstance().resume();
                        statusButton.setSelected(true);
                    }
                } catch(NullPointerException e){
                    e.printStackTrace();
                }


            }
        });

        findViewById(R.id.music_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PlayerController.getInstance().previous();
                } catch(NullPointerException e){
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.music_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    PlayerController.getInstance().next();
                } catch(NullPointerException e){
                    e.printStackTrace();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released, not on each move; progress is in the same
                // units as the duration set as max.
                PlayerController.getInstance().seekTo(seekBar.getProgress());
            }
        });
    }

    /**
     * Closes the page when nothing is current; otherwise it fills times and seek bar from
     * PlaybackProgress before the first progress event arrives, then the track info.
     */
    private void loadProgress(){
        try {
            currentMusic = PlayerController.getInstance().getCurrentMusic();
            if(currentMusic == null) {
                onBackPressed();
                return;
            }
            currentTimeView.setText(PlayFlags.formatTime(PlaybackProgress.position));
            totalTimeView.setText(PlayFlags.formatTime(PlaybackProgress.duration));
            seekBar.setMax(PlaybackProgress.duration);
            seekBar.setProgress(PlaybackProgress.position);

            updateMusicInfo();
        } catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads currentMusic, so callers set it first; the catch turns a missing track or status into
     * a logged error.
     */
    private void updateMusicInfo(){
        try{
            titleView.setText(currentMusic.getTitle());
            singerView.setText(currentMusic.getSinger());
            ImageLoader.loadCoverImage(getApplicationContext(), coverView, currentMusic.getCover());
            if(PlayerController.getInstance().getPlayStatus().equals("_player_playing_")) {
                statusButton.setSelected(true);
            } else {
                statusButton.setSelected(false);
            }
        } catch(NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the listeners and the first fill; screenWidth is read last, but
        // touches are dispatched on the main thread and cannot arrive before onCreate returns.
        setContentView(R.layout.activity_lock_screen);
        PageTracker.onCreate(this);
        bindViews();
        bindListeners();
        getWindow().getDecorView().setOnTouchListener(this);
        loadProgress();

        screenWidth = ScreenUtils.getScreenWidth(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageTracker.onStart();
        PlayerEventBus.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageTracker.onStop();
        PlayerEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    //向右滑动超过半个屏幕宽度时关闭锁屏页
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example: screen width 1080 and a 300 px drag right give translation 300 and alpha 0.7;
        // past 540 px the page closes. Leftward drags change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                if(x > downX) {
                    float move = x - downX;
                    v.setTranslationX(move);
                    v.setAlpha(1 - move/1000);
                    if(move> (screenWidth / 2)) {
                        swipedAway = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        swipedAway = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release before the limit puts the page back in place.
                if(!swipedAway) {
                    v.setAlpha(1);
                    v.setTranslationX(0);
                }
                break;
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;
    }

    /**
     * Posted to the UI thread; only the status "_player_playing_" selects the button.
     */
    @Override
    public void onPlayStatusChanged(String status) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(status.equals("_player_playing_")) {
                        statusButton.setSelected(true);
                    } else {
                        statusButton.setSelected(false);
                    }
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Last duration applied to the views; -1 makes the first progress event set the max and total
     * time, and later events do so only when the duration changes.
     */
    private long lastDuration = -1;
    @Override
    public void onProgressChanged(long position, final long duration) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(lastDuration != duration){
                        lastDuration = duration;
                        if(seekBar != null) {
                            // Cast to int because SeekBar works in int; position is cast the same
                            // way below.
                            seekBar.setMax((int)duration);
                        }
                        if(totalTimeView != null){
                            totalTimeView.setText(PlayFlags.formatTime(duration));
                        }
                    }
                    if(currentTimeView != null){
                        currentTimeView.setText(PlayFlags.formatTime(position));
                    }
                    if(seekBar != null) {
                        seekBar.setProgress((int)position);
                    }
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayingItemChanged(Music item) {
        try{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stores the new track before updateMusicInfo, which reads the field and also
                    // refreshes the play state.
                    currentMusic = item;
                    updateMusicInfo();
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAudioSessionIdChanged(int sessionId) {

    }
}
