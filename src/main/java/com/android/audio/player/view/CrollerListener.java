package com.android.audio.player.view;

/**
 * Receives the progress (0-100) of a CrollerView while it is turned.
 */
public interface CrollerListener {

    void onProgressChanged(int progress);

    void onStartTracking(int progress);

    void onStopTracking(int progress);
}
