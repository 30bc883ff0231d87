package com.ralvirix.music.player.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * Draws the current AudioEffect into a TextureView with each FFT capture. The first known
 * non-zero size asks the EffectCallback to create the effects; later sizes go to the effect.
 */
public class SpectrumSurfaceListener implements TextureView.SurfaceTextureListener {
    private final Context context;
    private final int size;
    private EffectCallback callback;
    private Surface surface;
    private int width;
    private int height;
    private boolean effectsCreated = false;
    AudioEffect effect;

    /**
     * @param size how many FFT bins the effects take (half the capture size)
     */
    public SpectrumSurfaceListener(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    public void setEffectCallback(EffectCallback callback) {
        callback.listener = this;
        this.callback = callback;
        createEffects();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    }

    /**
     * surfaceTexture may be null: the screens forward their layout changes here.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.width = width;
        this.height = height;
        createEffects();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void createEffects() {
        if (!effectsCreated && callback != null && width > 0 && height > 0) {
            effectsCreated = true;
            callback.createEffects(context, width, height);
        }
    }

    /**
     * VisualizerManager calls this with each FFT capture. Without a surface the effect still
     * takes the data, but nothing is drawn.
     */
    public void onFftDataCapture(byte[] fft) {
        if (effect == null) {
            return;
        }
        effect.width = width;
        effect.height = height;
        effect.update(fft, size);
        if (surface == null) {
            return;
        }
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.BLACK);
        effect.draw(canvas);
        surface.unlockCanvasAndPost(canvas);
    }
}
