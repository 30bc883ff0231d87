/*
 * Base screen for the player's activities. onCreate sets the shared base layout and finds its ad
 * container, and every lifecycle callback except onRestart is passed on to PageTracker. A Handler
 * loop keyed on message 100 swaps the current banner view into the container. The loop starts in
 * onStart, reschedules itself 45 seconds after each run, and stops when onStop or onDestroy
 * removes the message.
 */
package com.android.audio.player.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.audio.player.R;
import com.android.audio.player.config.AdSettings;
import com.android.client.PageTracker;

public abstract class BaseActivity extends AppCompatActivity {
    private FrameLayout adContainer;

    // Refreshes the banner every 45 seconds
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                try {
                    refreshAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduled after the try block, so a failed refresh still leaves the next one
                // queued until message 100 is removed.
                refreshHandler.sendEmptyMessageDelayed(100, 45000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageTracker.onCreate(this, new PageTracker.Config());
        setContentView(R.layout.base);
        adContainer = findViewById(R.id.ad_container);
    }

    private void refreshAd() {
        View adView = PageTracker.getBannerView("default");
        if (adView != null) {
            adContainer.removeAllViews();
            // A View can have only one parent and addView throws if it already has one, so the
            // banner is first detached from wherever it was shown before.
            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            adContainer.addView(adView);
        }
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
        // The message is queued rather than run at once, so the first refresh comes after onStart
        // returns and after loadBanner is called. If getBannerView still returns null, refreshAd
        // leaves the container unchanged and the next try comes 45 seconds later.
        refreshHandler.sendEmptyMessage(100);
        if (AdSettings.isEnabled()) PageTracker.loadBanner("default");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageTracker.onStop();
        if (refreshHandler != null)
            refreshHandler.removeMessages(100);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        PageTracker.onDestroy();
        super.onDestroy();
        if (refreshHandler != null) {
            refreshHandler.removeMessages(100);
            refreshHandler = null;
        }
    }

    /**
     * Subclasses must implement this; BaseActivity itself never calls it.
     */
    protected abstract void initViews();
}
