package com.android.audio.player.config;

/**
 * Whether screens load the banner. The ad SDK is a stand-in (stubs/), so it is always on.
 */
public class AdSettings {

    public static boolean isEnabled() {
        return true;
    }
}
