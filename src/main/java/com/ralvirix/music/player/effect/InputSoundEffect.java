package com.ralvirix.music.player.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.ralvirix.music.player.visualizer.AudioEffect;

/**
 * A line across the middle that swells with the lower half of the bins, mirrored below the
 * centre line, like a sound wave.
 */
public class InputSoundEffect extends AudioEffect {
    private final Paint paint = new Paint();
    private final Path path = new Path();

    public InputSoundEffect(Context context, int width, int height) {
        super(context, width, height);
        paint.setColor(Color.parseColor("#4fc3f7"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        int count = magnitudes.length / 2;
        if (count < 2) {
            return;
        }
        float centre = height / 2f;
        path.reset();
        for (int i = 0; i < count; i++) {
            float x = width * (float) i / (count - 1);
            float y = centre - magnitudes[i] * centre;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Back along the same points reflected on the centre line.
        for (int i = count - 1; i >= 0; i--) {
            path.lineTo(width * (float) i / (count - 1), centre + magnitudes[i] * centre);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
