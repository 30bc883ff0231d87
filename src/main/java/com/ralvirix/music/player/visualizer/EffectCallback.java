package com.ralvirix.music.player.visualizer;

import android.content.Context;

/**
 * Builds a screen's effects once the surface size is known and picks the one that is drawn.
 * SpectrumSurfaceListener.setEffectCallback links it to that listener.
 */
public abstract class EffectCallback {
    SpectrumSurfaceListener listener;

    public abstract void createEffects(Context context, int width, int height);

    public void applyEffect(AudioEffect effect) {
        listener.effect = effect;
    }
}
