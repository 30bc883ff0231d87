package com.android.client;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's page tracker, which no package registry serves: it keeps the last
 * activity it was given and makes a plain "Ad" banner view per placement.
 */
public class PageTracker {

    /**
     * The SDK's start-up options; the stand-in has none.
     */
    public static class Config {
        public Config() {
        }
    }

    private static Activity activity;
    private static final Map<String, View> banners = new HashMap<String, View>();

    public static void onCreate(Activity a) {
        activity = a;
    }

    public static void onCreate(Activity a, Config config) {
        activity = a;
    }

    public static void onResume(Activity a) {
        activity = a;
    }

    public static void onPause() {
    }

    public static void onStart() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    /**
     * Makes the banner of this placement in the last activity seen.
     */
    public static void loadBanner(String placement) {
        if (activity == null) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banners.put(placement, banner);
    }

    /**
     * The banner of this placement, null before loadBanner.
     */
    public static View getBannerView(String placement) {
        return banners.get(placement);
    }
}
