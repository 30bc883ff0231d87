/*
 * Draws 48 bars from the magnitudes that AudioEffect provides, each bar with a white mark that
 * holds its highest recent level and sinks back slowly.
 */
package com.ralvirix.music.player.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ralvirix.music.player.visualizer.AudioEffect;

/**
 * Spectrum bars over the lower half of the bins, each with a peak mark that falls slowly.
 */
public class EnhancedSpectrumEffect extends AudioEffect {
    private static final int BARS = 48;
    private final Paint barPaint = new Paint();
    private final Paint peakPaint = new Paint();
    private final float[] peaks = new float[BARS];

    public EnhancedSpectrumEffect(Context context, int width, int height) {
        super(context, width, height);
        barPaint.setColor(Color.parseColor("#ffa200"));
        peakPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        // With no magnitudes nothing is drawn and the peaks keep their last values.
        if (magnitudes.length == 0) {
            return;
        }
        float barWidth = (float) width / BARS;
        for (int i = 0; i < BARS; i++) {
            // Bars step through the first half of the bins: with 512 bins, bar 47 reads bin
            // 47*512/96 = 250.
            float level = magnitudes[i * magnitudes.length / (2 * BARS)] * height;
            // The peak falls 2*density per frame unless the bar rises above it.
            peaks[i] = Math.max(peaks[i] - 2 * density, level);
            float left = i * barWidth + density;
            float right = (i + 1) * barWidth - density;
            canvas.drawRect(left, height - level, right, height, barPaint);
            // The mark is 2*density tall and sits just above the peak.
            canvas.drawRect(left, height - peaks[i] - 2 * density, right, height - peaks[i], peakPaint);
        }
    }
}
