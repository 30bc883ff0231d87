/*
 * Shows the favourite list from PlayListHolder under a header chosen by the intent's "type" extra:
 * "_folder_" and "_playlist_detail_" get a collapsed header with the title, and any other type
 * gets an expanded app bar with blurred and plain cover images whose top title fades in as it
 * collapses. A bottom bar mirrors PlayerController's current track and has a play/pause toggle.
 * onNewIntent does all the setup; onCreate runs the launch intent through it before registering
 * with PlayerEventBus, whose status and track callbacks are posted to the UI thread. onDestroy
 * unregisters.
 */
package com.ralvirix.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicListAdapter;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.playback.PlayerListener;
import com.android.audio.player.util.AppBarStateListener;
import com.android.audio.player.util.ImageLoader;
import com.android.audio.player.util.PlayListHolder;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Random;

public class LocalMusicDetailActivity extends BaseActivity implements PlayerListener<Music> {

    private ImageView coverView;
    private TextView nameView;
    private TextView singerView;
    private ImageView playButton;
    private View bottomBar;

    /**
     * Set from the "type" extra; it picks the header layout, the placeholder images for
     * "_artist_", and the adapter mode.
     */
    private String type;
    private String albumTitle = "";
    private String coverUrl = "";
    private RecyclerView musicRecycler;
    /**
     * Always the favourite list, whatever the type; the same instance goes to the adapter and to
     * PlayerController on a tap or a random play.
     */
    private ArrayList<Music> musicList = null;
    private MusicListAdapter musicAdapter = null;

    public void onBackButton(View view) {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Left empty: views are looked up in onNewIntent, after the layout chosen by type has been
     * inflated.
     */
    @Override
    protected void initViews() {

    }

    /**
     * Builds the whole screen from the intent; onCreate calls it with the launch intent. Without a
     * "type" extra the activity finishes and no list is built.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            onBackButton(null);
        }

        if (intent.hasExtra("type")) {
            musicList = PlayListHolder.getInstance().getFavouriteList();
            type = intent.getStringExtra("type");
            albumTitle = intent.getStringExtra("title");
            coverUrl = intent.getStringExtra("cover");

            // Example: "_artist_" is neither value, so it gets the expanded layout.
            if(type.equals("_folder_") || type.equals("_playlist_detail_")) {
                showCollapsedLayout();
            } else {
                showExpandedLayout();
            }

            // Runs after the layout is inflated, because it needs musicRecycler from that layout.
            setupAdapter();
        } else {
            onBackButton(null);
        }

        coverView = findViewById(R.id.cover);
        nameView = findViewById(R.id.music_name);
        singerView = findViewById(R.id.singer_name);
        playButton = findViewById(R.id.play);
        bottomBar = findViewById(R.id.playbottom);
        // With nothing current the bar starts hidden; onPlayingItemChanged shows it when a track
        // starts.
        Music music = PlayerController.getInstance().getCurrentMusic();
        if(music != null) {
            nameView.setText(music.getTitle());
            singerView.setText(music.getSinger());
            ImageLoader.loadImage(getApplicationContext(), coverView, music.getCover(), R.mipmap.home_ic5_music);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });

        // Selected means playing; the starting state follows the player's status string.
        if(PlayerController.getInstance().getPlayStatus().equals("_player_playing_")) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the button before the call instead of waiting for an event;
                // onPlayStatusChanged later sets it from the reported status.
                if(playButton.isSelected()) {
                    playButton.setSelected(false);
                    PlayerController.getInstance().pause();
                } else {
                    playButton.setSelected(true);
                    PlayerController.getInstance().resume();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onNewIntent runs before registering, so player callbacks find the views already looked
        // up.
        super.onCreate(savedInstanceState);
        initViews();
        onNewIntent(getIntent());
        PlayerEventBus.getInstance().register(this);

    }

    @Override
    protected void onDestroy() {
        // musicRecycler is null when the intent had no "type" extra; the catch keeps that
        // NullPointerException from skipping super.onDestroy.
        try {
            PlayerEventBus.getInstance().unregister(this);
            musicRecycler.setAdapter(null);
            musicAdapter = null;
        } catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Replaces the container's content with the collapsed layout; albumTitle must already be set
     * from the intent, which onNewIntent does first.
     */
    private void showCollapsedLayout() {
        FrameLayout layout = this.findViewById(R.id.container_empty);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_local_music_detail_collspan, null);
        layout.removeAllViews();
        layout.addView(view);
        musicRecycler = findViewById(R.id.recyclerView);
        ((TextView)findViewById(R.id.headerTitle)).setText(albumTitle);

    }

    private void showExpandedLayout() {
        FrameLayout layout = this.findViewById(R.id.container_empty);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_local_music_detail_expand, null);
        layout.removeAllViews();
        layout.addView(view);
        musicRecycler = findViewById(R.id.recyclerView);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);

        ImageView blurCoverImageView = findViewById(R.id.blurCover);
        ImageView coverHeadImageView = findViewById(R.id.cover_head);
        TextView title = findViewById(R.id.title);
        final TextView topTitleView = findViewById(R.id.topTitle);

        // Artists get the artist placeholder and every other expanded type gets the album one, for
        // both the blurred background and the cover.
        if(type.equals("_artist_")) {
            ImageLoader.loadBlurredImage(getApplicationContext(), blurCoverImageView, coverUrl, R.mipmap.home_ic3_artists);
        } else {
            ImageLoader.loadBlurredImage(getApplicationContext(), blurCoverImageView, coverUrl, R.mipmap.home_ic4_albums);
        }

        if(type.equals("_artist_")) {
            ImageLoader.loadImage(getApplicationContext(), coverHeadImageView, coverUrl, R.mipmap.home_ic3_artists);
        } else {
            ImageLoader.loadImage(getApplicationContext(), coverHeadImageView, coverUrl, R.mipmap.home_ic4_albums);
        }

        title.setText(albumTitle);
        topTitleView.setText(albumTitle);
        // Starts invisible; onSlide sets alpha to the absolute slide fraction, so -0.4 and 0.4
        // both give 0.4.
        topTitleView.setAlpha(0);
        //添加滑动监听
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {

            }

            @Override
            public void onSlide(float percent) {
                if (topTitleView != null) {
                    topTitleView.setAlpha(Math.abs(percent));
                }
            }
        });
    }

    /**
     * Needs a non-empty list; nextInt(size) gives 0 to size-1, e.g. 0..4 for five songs, and the
     * whole list becomes the play list.
     */
    public void actionRandomPlay(View view) {
        if(musicList == null) {
            return;
        }

        if(musicList.size() == 0) {
            return;
        }

        int index = new Random().nextInt(musicList.size());
        PlayerController.getInstance().setPlayList(musicList);
        PlayerController.getInstance().play(index);
    }

    private void setupAdapter(){
        if(musicAdapter == null) {
            // Only "_playlist_detail_" is passed through as the adapter mode; every other type
            // uses "_music_".
            musicAdapter = new MusicListAdapter(type.equals("_playlist_detail_") ? type : "_music_", musicList, albumTitle);
            musicAdapter.setOnItemClickListener(new ItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music entry, String key, String data) {
                    PlayerController.getInstance().setPlayList(musicList);
                    PlayerController.getInstance().play(position);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            musicRecycler.setLayoutManager(layoutManager);
            musicRecycler.setAdapter(musicAdapter);
        } else {
            musicAdapter.setData(musicList);
        }
    }

    @Override
    public void onPlayStatusChanged(String status) {
        // Posted to the UI thread because views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(status.equals("_player_playing_")) {
                    playButton.setSelected(true);
                } else {
                    playButton.setSelected(false);
                }
            }
        });
    }

    /**
     * Opens MainActivity, as a tap on the bottom bar does.
     */
    public void OnPlayView(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Reveals the bar if it started hidden, then refreshes title, singer and cover for the new
     * track.
     */
    @Override
    public void onPlayingItemChanged(Music item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bottomBar.getVisibility()!=View.VISIBLE){
                    bottomBar.setVisibility(View.VISIBLE);
                }
                nameView.setText(item.getTitle());
                singerView.setText(item.getSinger());
                ImageLoader.loadImage(getApplicationContext(), coverView, item.getCover(), R.mipmap.home_ic5_music);
            }
        });
    }

    @Override
    public void onProgressChanged(long position, long duration) {

    }

    @Override
    public void onAudioSessionIdChanged(int sessionId) {

    }

}
