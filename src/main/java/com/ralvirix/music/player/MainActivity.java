/*
 * Drives the player's home screen. It inflates activity_main into the container_empty frame, fills
 * the navigation drawer, shows the current track, progress and play mode, and draws a spectrum on
 * a TextureView inside the cover frame. User actions go to the PlayerController singleton. Player
 * state comes back through the PlayerListener callbacks, which this activity gets after
 * registering with PlayerEventBus in onCreate; it unregisters in onDestroy. The visualizer is
 * bound to the player's audio session in onCreate and rebound whenever the session id changes. The
 * spectrum listener is handed to VisualizerManager only between onResume and onPause.
 */
package com.ralvirix.music.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.audio.player.PlayerController;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.playback.PlaybackProgress;
import com.android.audio.player.playback.PlayerListener;
import com.android.audio.player.util.MusicListDialog;
import com.android.audio.player.util.PlayListDialogMore;
import com.android.audio.player.util.PlayFlags;
import com.android.audio.player.util.PreferencesHelper;
import com.google.android.material.navigation.NavigationView;
import com.ralvirix.music.player.visualizer.EffectCallback;
import com.ralvirix.music.player.visualizer.SpectrumSurfaceListener;
import com.ralvirix.music.player.effect.EnhancedSpectrumEffect;
import com.ralvirix.music.player.dialog.ParseDialog;
import com.ralvirix.music.player.dialog.TimerDialog;

public class MainActivity extends BaseActivity implements PlayerListener<Music>{

    /**
     * Looked up from the navigation layout added by setupNavigation; its selected state mirrors
     * the stored lock screen flag, and updateLockScreenSwitch skips it while it is null.
     */
    private ImageView lockScreenSwitch;
    private SpectrumSurfaceListener surfaceListener;

//---------------首页播放控制region----------------start
    private ImageView playButton;
    private ImageView playModeButton;
    private SeekBar seekBar;
    private TextView musicNameView;
    private TextView singerNameView;
    private DrawerLayout drawerLayout;
    private TextView startTimeView;
    private TextView durationView;
    private FrameLayout coverContainer;//频谱
    private NavigationView navigationView;


    private EffectCallback visualizerCallback;
    /**
     * Last duration applied to the seek bar and duration label; it starts at -1 so the first
     * onProgressChanged with any other duration applies it.
     */
    private long lastDuration = -1;
    /**
     * Holds one of the three mode strings once restorePlayMode has run; before that it is null,
     * and the mode button's click listener calls equals on it.
     */
    private String playMode;

    public void onFullScreen(View view) {
        startActivity(new Intent(this,SearchActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Release is called before init with the same session id, so each creation of this
        // activity, a rotation included, ends with a fresh initialisation for the player's current
        // session.
        VisualizerManager.getInstance().release(PlayerController.getInstance().getAudioSessionId());
        VisualizerManager.getInstance().initVisualizer(PlayerController.getInstance().getAudioSessionId());
        // Pairs with the unregister call in onDestroy; the PlayerListener callbacks further down
        // rely on this registration.
        PlayerEventBus.getInstance().register(this);
        //获取Activity的根布局
        FrameLayout container = findViewById(R.id.container_empty);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main,null);
        container.removeAllViews();
        // The findViewById lookups that follow can only find these views once this addView has
        // attached activity_main.
        container.addView(view);

        //获取播放控制按钮通过findViewById(R.id.*)
        playButton = findViewById(R.id.play);
        playModeButton = findViewById(R.id.play_mode);
        seekBar = findViewById(R.id.seekbar_progress);
        musicNameView = findViewById(R.id.music_name);
        singerNameView = findViewById(R.id.singer_name);
        drawerLayout = findViewById(R.id.drawerLayout);
        startTimeView = findViewById(R.id.start_time);
        durationView = findViewById(R.id.duration);
        navigationView = findViewById(R.id.navigation);//侧边栏
        coverContainer = findViewById(R.id.cover);//频谱
        // Must run after navigationView is assigned above, since setupNavigation adds the drawer
        // content to it.
        setupNavigation();
        //播放控制初始化
        initPlayerControls();

//初始化robate
        int launchCount = PreferencesHelper.getInstance().getInt(getApplicationContext(), "count", 1);
        // A counter kept in preferences under "count" and read with default 1. The first onCreate
        // stores 2. The second sees 2, shows ParseDialog and stores 3. From then on neither branch
        // matches, so the dialog shows once on its own; onRateUs shows it on demand.
        if 		(launchCount == 2){
            new ParseDialog(this).show();
            PreferencesHelper.getInstance().put(getApplicationContext(), "count", 3);
        }else if (launchCount == 1){
            PreferencesHelper.getInstance().put(getApplicationContext(), "count", 2);
        }
		
//频谱
        TextureView textureView = new TextureView(this);
        coverContainer.addView(textureView);
        // The second argument is half of VisualizerManager's capture size, for example 1024 gives
        // 512; integer division drops any remainder.
        surfaceListener = new SpectrumSurfaceListener(this,VisualizerManager.getInstance().getCaptureSize()/2);
        textureView.setSurfaceTextureListener(surfaceListener);
        textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Forwards every layout change as a size change with a null SurfaceTexture, so the
                // listener gets the view's current width and height even when the texture itself
                // reports no resize.
                surfaceListener.onSurfaceTextureSizeChanged(null,v.getWidth(),v.getHeight());
            }
        });
        // Asks for a layout pass so the layout listener above runs with the new view's size.
        textureView.requestLayout();


        // The listener supplies the surface width and height and asks for an EnhancedSpectrumEffect
        // to be built from them.
        visualizerCallback = new EffectCallback() {
            @Override
            public void createEffects(Context context,int width,int height) {
                // Each call builds a new EnhancedSpectrumEffect sized to the width and height the
                // listener passes in.
                applyEffect(new EnhancedSpectrumEffect(context,width,height));
            }
        };
        surfaceListener.setEffectCallback(visualizerCallback);
    }

    /**
     * The null check matters because the switch comes from the inflated navigation layout. Without
     * it, onNavigationLockScreen still stores the flag but shows nothing.
     */
    private void updateLockScreenSwitch(boolean flag){
        if (lockScreenSwitch != null)
            lockScreenSwitch.setSelected(flag);
    }

    /**
     * Inflates the drawer content into navigationView, then reads "_tag_lock_screen_" with a
     * default of true, so the switch shows selected until the user turns it off.
     */
    private void setupNavigation() {
        View navigationContent = LayoutInflater.from(this).inflate(R.layout.layout_navigation, null);
        navigationView.addView(navigationContent);

        lockScreenSwitch = findViewById(R.id.lockScreenSwitch);
        //从首选项中获得是否显示锁屏界面
        boolean isLock = PreferencesHelper.getInstance().getBoolean(this,"_tag_lock_screen_",true);
        updateLockScreenSwitch(isLock);
    }

    @Override
    protected void initViews() {}

    //侧边栏menu的均衡器
    public void Equalizer(View v){
        Intent intent = new Intent(v.getContext(),EqualizerActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        Log.e("hahah","have_resume");
        super.onResume();
        // The spectrum listener is given to VisualizerManager only while the activity is in the
        // foreground, and onPause sets it back to null, so these two calls must stay paired.
        VisualizerManager.getInstance().setSurfaceListener(surfaceListener);

    }

    @Override
    protected void onPause() {
        super.onPause();
        VisualizerManager.getInstance().setSurfaceListener(null);
    }

    @Override
    protected void onRestart() {
        Log.e("hahah","have_restart");
        super.onRestart();
        Log.e("hahah","have_restart_over");

    }

    public void Back(View view) {
        // Works as a toggle: closes the start drawer when it is open and opens it otherwise.
        if (drawerLayout.isDrawerOpen(Gravity.START))drawerLayout.closeDrawer(Gravity.START);
        else drawerLayout.openDrawer(Gravity.START);
    }


    public void onNavigationPlayList(View view) {
        startActivity(new Intent(this,LocalMusicActivity.class));
    }

    public void onNavigationCurrentPlayList(View view) {
        // Sends "from" = 0, which PrivacyActivity treats as the current play list view rather than
        // the privacy page.
        startActivity(new Intent(this,PrivacyActivity.class).putExtra("from",0));
    }

    public void onNavigationSetting(View view) {
        startActivity(new Intent(this,SettingActivity.class));
    }

    public void onNavigationTimer(View view) {
        new TimerDialog(this).show();
    }

    public void onNavigationScan(View view) {
        // SettingDetailActivity picks its page from the "_page_type_" extra. This asks for the
        // rescan page; onNavigationFade asks for the fade page with the same transition.
        startActivity(new Intent(this,SettingDetailActivity.class)
                .putExtra("_page_type_","_page_type_rescan_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onRateUs(View view){
        new ParseDialog(this).show();
    }

    /**
     * Flips the stored lock screen flag and mirrors it on the icon. The default of true matches
     * setupNavigation.
     */
    public void onNavigationLockScreen(View view) {
        // Reads with the same default of true as setupNavigation, so a flag that was never stored
        // becomes false on the first tap.
        if (PreferencesHelper.getInstance().getBoolean(this,"_tag_lock_screen_",true)) {
            PreferencesHelper.getInstance().put(this,"_tag_lock_screen_",false);
            updateLockScreenSwitch(false);
        }else{
            PreferencesHelper.getInstance().put(this,"_tag_lock_screen_",true);
            updateLockScreenSwitch(true);
        }
    }


    public void onNavigationFade(View view) {
        startActivity(new Intent(this,SettingDetailActivity.class)
                .putExtra("_page_type_","_page_type_fade_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

//------------播放控制-----------------------
    /**
     * 控件初始化
     */
    private void initPlayerControls(){

        // Only onStopTrackingTouch acts. Dragging moves the thumb without seeking, and one seek
        // with the final progress is sent when the finger lifts, in the same units as the max
        // taken from the duration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                PlayerController.getInstance().seekTo(seekBar.getProgress());
            }
        });

        // Fills the labels and seek bar from PlaybackProgress's static position and duration only
        // when a track is loaded; with no current music they are left untouched.
        Music runningMusic = PlayerController.getInstance().getCurrentMusic();
        if (runningMusic!=null){
            musicNameView.setText(runningMusic.getTitle());
            singerNameView.setText(runningMusic.getSinger());
            startTimeView.setText(PlayFlags.formatTime(PlaybackProgress.position));
            durationView.setText(PlayFlags.formatTime(PlaybackProgress.duration));
            seekBar.setMax(PlaybackProgress.duration);
            seekBar.setProgress(PlaybackProgress.position);
        }
        // The play button's selected state stands for playing. It is set here from the status
        // string, flipped by the click listener and overwritten by onPlayStatusChanged; a null or
        // any other status shows as not playing.
        String status = PlayerController.getInstance().getPlayStatus();
        if (status!=null && status.equals("_player_playing_")){
            playButton.setSelected(true);
        }else{
            playButton.setSelected(false);
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the button's selected state rather than asking the player, and sets
                // the new state at once instead of waiting for onPlayStatusChanged.
                if (playButton.isSelected()){
                    PlayerController.getInstance().pause();
                    playButton.setSelected(false);
                }else{
                    PlayerController.getInstance().resume();
                    playButton.setSelected(true);
                }
            }
        });
        //获取顺序播放的首选项,没有的话默认为list
        restorePlayMode();
        //点击播放顺序向下播放
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles cycle to single to random and back to cycle. Because restorePlayMode has
                // already normalised playMode, exactly one branch matches. Each tap sends the new
                // mode to PlayerController and stores it under "play_mode" for the next
                // restorePlayMode.
                if (playMode.equals("_player_mode_random_")){
					 //点击从随机到列表播放
                    playMode = "_player_mode_cycle_";
                    playModeButton.setImageResource(R.drawable.play_mode_circle_back);
                }else if (playMode.equals("_player_mode_cycle_")){
					 //如果是列表播放，点击切换成单曲播放
                    playMode = "_player_mode_single_";
                    playModeButton.setImageResource(R.drawable.play_mode_single_back);
                } else if (playMode.equals("_player_mode_single_")){
					 //如果是单曲播放，点击切换成随机播放
                    playMode = "_player_mode_random_";
                    playModeButton.setImageResource(R.drawable.play_mode_random_back);
                }
                PlayerController.getInstance().setPlayMode(playMode);
                PreferencesHelper.getInstance().put(v.getContext(),"play_mode",playMode);
            }
        });

    }

    //切换播放的下一首
    public void onPlayNext(View view) {
        PlayerController.getInstance().next();
    }

    //切换播放的上一首
    public void onPlayPrevious(View view) {

        PlayerController.getInstance().previous();
    }

    //当前播放队列
    public void onPlayQueue(View view) {
        new PlayListDialogMore(this).show();
    }

    @Override
    protected void onStart() {
        Log.e("hahah","have_start");
        Log.e("hahah","have_start_over");

        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 获取保存的播放方式
     */
    private void restorePlayMode(){
        // Reads "play_mode" with cycle as the default, sets the matching icon, and falls back to
        // cycle for any other stored string, so playMode always ends as a value the click listener
        // knows. The result is also pushed to PlayerController, so the player follows the saved
        // mode before any tap.
        playMode = PreferencesHelper.getInstance().getString(this,"play_mode","_player_mode_cycle_");
        if (playMode.equals("_player_mode_random_")){
            playModeButton.setImageResource(R.drawable.play_mode_random_back);
        }else if (playMode.equals("_player_mode_cycle_")){
            playModeButton.setImageResource(R.drawable.play_mode_circle_back);
        } else if (playMode.equals("_player_mode_single_")){
            playModeButton.setImageResource(R.drawable.play_mode_single_back);
        }else{
            playMode = "_player_mode_cycle_";
            playModeButton.setImageResource(R.drawable.play_mode_circle_back);
        }
        PlayerController.getInstance().setPlayMode(playMode);
    }


    /**
     * 音乐播放状态发生改变，修改播放图标
     * @param status
     */
    @Override
    public void onPlayStatusChanged(final String status) {
        try{
            // Posts to the UI thread because views may only be changed there; the try covers only
            // posting the Runnable, not the work inside run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (status.equals("_player_playing_")) {
                        playButton.setSelected(true);
                    } else {
                        playButton.setSelected(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 音乐播放进度发生改变，刷新进度条 onProgressChanged
     * @param progress
     * @param duration
     */
    @Override
    public void onProgressChanged(final long progress, final long duration) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Avoids repeat work: a first callback with duration 240000 sets the seek bar
                    // max and duration label, and later callbacks with 240000 only update the
                    // start time and progress. Both values are cast to int for the SeekBar.
                    if (lastDuration != duration) {
                        lastDuration = duration;
                        if (seekBar != null)
                            seekBar.setMax((int) duration);
                        if (null != durationView) {
                            durationView.setText(PlayFlags.formatTime(duration));
                        }
                    }
                    if (null != startTimeView) {
                        startTimeView.setText(PlayFlags.formatTime(progress));
                    }
                    if (seekBar != null)
                        seekBar.setProgress((int) progress);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void More(final View view) {
        // Builds a bottom sheet from dialog_more_layout with its delete and play rows hidden;
        // cancel, addtoplaylist and share get handlers below.
        View moreView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_more_layout,null,false);
        moreView.findViewById(R.id.delete).setVisibility(View.GONE);
        moreView.findViewById(R.id.play).setVisibility(View.GONE);
        final Dialog moreDialog = new Dialog(view.getContext());
        // The window is set up before setContentView and show: bottom gravity, the bottomDialog
        // animation style and a transparent background.
        WindowManager.LayoutParams lp = moreDialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        moreDialog.getWindow().setAttributes(lp);
        moreDialog.getWindow().setWindowAnimations(R.style.bottomDialog);
        moreDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moreDialog.setCancelable(true);
        moreDialog.setCanceledOnTouchOutside(true);
        moreDialog.setContentView(moreView);
        moreView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
            }
        });
        moreView.findViewById(R.id.addtoplaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action closes the sheet first and then returns early when there is no
                // current music, so with nothing loaded a tap only closes the sheet.
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
                Music music = PlayerController.getInstance().getCurrentMusic();
                if (music == null)
                    return;
                new MusicListDialog(v,music);

            }
        });

        moreView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }

                Music music = PlayerController.getInstance().getCurrentMusic();
                if (music == null)
                    return;

                //分享
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Shares plain text naming the current title plus a store page address built from
                // this app's package name, sent as ACTION_SEND through the tapped view's context.
                shareIntent.setType("text/plain");
                String content = "I'm listening to "+ music.getTitle()+" " +
                        "Download Music Player on:"+"https://play.google.com/store/apps/details?id="+v1.getContext().getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT,content);
                v1.getContext().startActivity(shareIntent);
            }
        });

        moreDialog.show();

    }


    @Override
    public void onPlayingItemChanged(final Music music) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    //刷新歌名和歌手
                    if (music != null) {
                        // A null music leaves the previous title and singer on screen.
                        musicNameView.setText(music.getTitle());
                        singerNameView.setText(music.getSinger());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioSessionIdChanged(final int audioSessionId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebinds the visualizer to the new session in the same release-then-init order
                // used in onCreate.
                Log.i("audioseiion",audioSessionId+"change");
                VisualizerManager.getInstance().release(audioSessionId);
                VisualizerManager.getInstance().initVisualizer(audioSessionId);

            }
        });
    }


//----------------------------播放控制-----------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("hahah","destoy");
        // Pairs with the register call in onCreate.
        PlayerEventBus.getInstance().unregister(this);

    }
}
