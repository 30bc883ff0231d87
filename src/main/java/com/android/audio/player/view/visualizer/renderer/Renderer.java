package com.android.audio.player.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.android.audio.player.view.visualizer.FftData;
import com.android.audio.player.view.visualizer.WaveformData;

/**
 * Draws VisualizerView's latest captures into rect; the caller hands its renderers in.
 */
public abstract class Renderer {
    public abstract void render(Canvas canvas, WaveformData data, Rect rect);

    public abstract void render(Canvas canvas, FftData data, Rect rect);
}
