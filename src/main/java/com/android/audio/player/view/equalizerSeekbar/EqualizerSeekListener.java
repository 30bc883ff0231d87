package com.android.audio.player.view.equalizerSeekbar;

/**
 * Receives the touches and progress of a CustomEqualizerSeekBar. onProgressChanged comes from a
 * drag, onProgressSet from setProgress.
 */
public interface EqualizerSeekListener {

    void onStartTouch();

    void onProgressChanged(int progress);

    void onStopTouch(int progress);

    void onProgressSet(int progress);
}
