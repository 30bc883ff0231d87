package com.ralvirix.music.player.visualizer;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One drawing of the FFT captures on a width x height surface: update turns a capture into
 * magnitudes from 0 to 1, draw paints the latest ones.
 */
public abstract class AudioEffect {
    protected int width;
    protected int height;
    protected final float density;
    protected float[] magnitudes = new float[0];

    public AudioEffect(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * fft holds the real parts of the first and the last bin in bytes 0 and 1, then the real and
     * imaginary parts of the bins between; count bins are taken (at most fft.length / 2).
     */
    public void update(byte[] fft, int count) {
        count = Math.min(count, fft.length / 2);
        if (magnitudes.length != count) {
            magnitudes = new float[count];
        }
        for (int i = 0; i < count; i++) {
            double magnitude = i == 0 ? Math.abs(fft[0]) : Math.hypot(fft[2 * i], fft[2 * i + 1]);
            // Log scale: a byte pair reaches about 181, log10(129) maps 128 to 1.
            magnitudes[i] = (float) Math.min(1, Math.log10(1 + magnitude) / Math.log10(129));
        }
    }

    public abstract void draw(Canvas canvas);
}
