package com.android.audio.player.view.visualizer;

/**
 * One waveform capture of the Visualizer, handed to the renderers.
 */
public class WaveformData {
    public final byte[] bytes;

    public WaveformData(byte[] bytes) {
        this.bytes = bytes;
    }
}
