package com.android.audio.player.view.visualizer;

/**
 * One FFT capture of the Visualizer, handed to the renderers.
 */
public class FftData {
    public final byte[] bytes;

    public FftData(byte[] bytes) {
        this.bytes = bytes;
    }
}
