/*
 * Each draw advances a phase, then for each colour averages one band of bins, builds a 65-point
 * sine path about the vertical centre and strokes it, reusing one Path and one Paint for all three
 * waves.
 */
package com.ralvirix.music.player.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.ralvirix.music.player.visualizer.AudioEffect;

/**
 * Three moving sine waves: bass, middle and treble of the lower quarter of the bins set how
 * high each one swings.
 */
public class WavesRemixEffect extends AudioEffect {
    private static final int[] COLORS = {0xffffa200, 0xff4fc3f7, 0xffe040fb};
    private static final int STEPS = 64;
    private final Paint paint = new Paint();
    private final Path path = new Path();
    private float phase = 0;

    public WavesRemixEffect(Context context, int width, int height) {
        super(context, width, height);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // Twelve bands of this width span all bins, so three cover the first quarter: 48 bins give
        // band 4 and read bins 0-3, 4-7 and 8-11; under 12 bins nothing is drawn and the phase
        // stays still.
        int band = magnitudes.length / 12;
        if (band == 0) {
            return;
        }
        phase += 0.15f;
        float centre = height / 2f;
        for (int w = 0; w < COLORS.length; w++) {
            float level = 0;
            for (int i = w * band; i < (w + 1) * band; i++) {
                level += magnitudes[i];
            }
            // Mean magnitude times half the height, so a mean of 1 reaches the edges.
            float amplitude = level / band * centre;
            path.reset();
            for (int i = 0; i <= STEPS; i++) {
                float x = width * (float) i / STEPS;
                // Wave w draws w + 1 cycles across the width and shifts w + 1 times as fast.
                float y = centre + amplitude * (float) Math.sin(2 * Math.PI * (w + 1) * i / STEPS + phase * (w + 1));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(COLORS[w]);
            canvas.drawPath(path, paint);
        }
    }
}
