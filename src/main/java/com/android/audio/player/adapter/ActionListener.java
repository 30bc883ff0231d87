package com.android.audio.player.adapter;

/**
 * Told once an action started from an adapter's row is done.
 */
public interface ActionListener {
    void onAction();
}
