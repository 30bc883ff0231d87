/*
 * Shows one settings page inside BaseActivity's empty container: onCreate puts the layout in
 * place, then initViews reads the "_page_type_" extra and fills the detail text through one of
 * three paths. The fade page keeps its value in the ConfigSwitch provider table that the playback
 * code also reads when changing tracks. An unknown or missing page type leaves only the header
 * title set.
 */
package com.ralvirix.music.player;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.data.provider.ProviderHelper;
import com.ralvirix.music.player.media.local.MusicScanner;
import com.ralvirix.music.player.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One settings page, chosen by the "_page_type_" extra: a new scan of local music, the fade time,
 * or the app's name and version.
 */
public class SettingDetailActivity extends BaseActivity {
    /**
     * The fade time is stored here as a row whose keyTitle is "_setting_fade_current_time_", with
     * the milliseconds as text in keyStatus.
     */
    private static final Uri CONFIG_URI = Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch");
    private TextView detailText;
    private SeekBar fadeSeekBar;

    public void onBackButton(View view) {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout group = findViewById(R.id.container_empty);
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_setting_detail, null);
        // Clears whatever the container held, so only this page's layout is shown.
        group.removeAllViews();
        group.addView(contentView);
        // Runs after the layout is added, so findViewById can find the detail views.
        initViews();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.setting);
        detailText = findViewById(R.id.detail_text);
        fadeSeekBar = findViewById(R.id.fade_seekbar);

        String pageType = getIntent().getStringExtra("_page_type_");
        if ("_page_type_rescan_".equals(pageType)) {
            rescan();
        } else if ("_page_type_fade_".equals(pageType)) {
            initFade();
        } else if ("_page_type_about_".equals(pageType)) {
            showAbout();
        }
    }

    // Scans off the main thread, then shows how many songs were found
    private void rescan() {
        detailText.setText("Scanning...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list size is read back on the UI thread, because views may only be changed
                // there; a null result is shown as 0 songs.
                final ArrayList<Music> list = MusicScanner.scanLocalMusic(getApplicationContext(), true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detailText.setText("Found " + (list == null ? 0 : list.size()) + " songs");
                    }
                });
            }
        }).start();
    }

    /**
     * The seek bar counts tenths of a second, 0 to 10 s. Each change is stored in ms, where the
     * player reads it when the track changes.
     */
    private void initFade() {
        String stored = new ProviderHelper(this).query(CONFIG_URI, new String[] { "keyStatus" },
                "keyTitle=?", new String[] { "_setting_fade_current_time_" }, null);
        // No stored value gives 2000 ms, the same default the player uses; text that is not a
        // number makes Long.valueOf throw.
        long fade = StringUtil.isEmpty(stored) ? 2000 : Long.valueOf(stored);
        showFade(fade);
        fadeSeekBar.setVisibility(View.VISIBLE);
        fadeSeekBar.setMax(100);
        // Integer division keeps whole tenths: 2000 ms gives progress 20, and 2050 ms also gives
        // 20.
        fadeSeekBar.setProgress((int) (fade / 100));
        // Set after the stored value is shown, so showing it writes nothing.
        fadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 35 gives 3500 ms, shown as 3.5 s; every step of a drag stores a new
                // value.
                long ms = progress * 100L;
                Map<String, String> valueMap = new HashMap<String, String>();
                valueMap.put("_setting_fade_current_time_", String.valueOf(ms));
                new ProviderHelper(SettingDetailActivity.this).insert(CONFIG_URI, valueMap);
                showFade(ms);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void showFade(long fade) {
        // Dividing by 1000f turns the milliseconds into fractional seconds for the format string.
        detailText.setText(String.format(getString(R.string.setting_sound_fade_time), fade / 1000f));
    }

    private void showAbout() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The error is only printed, so the version stays empty and the text ends with
            // "Version ".
            e.printStackTrace();
        }
        detailText.setText(getString(R.string.app_name) + "\nVersion " + version);
    }
}
