package com.ralvirix.music.player;

import android.media.audiofx.Visualizer;

import com.ralvirix.music.player.visualizer.SpectrumSurfaceListener;

/**
 * Holds one Visualizer on the player's audio session and hands each FFT capture to the
 * SpectrumSurfaceListener that is set; with none set the capture is dropped.
 */
public class VisualizerManager {
    private static VisualizerManager instance;
    private Visualizer visualizer;
    private int audioSessionId;
    private SpectrumSurfaceListener surfaceListener;

    public static VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    /**
     * Moves to the given session; a visualizer made for another session is released.
     */
    public void setAudioSessionId(int sessionId) {
        if (sessionId != audioSessionId) {
            release(audioSessionId);
        }
        audioSessionId = sessionId;
    }

    /**
     * Makes the visualizer for the session unless one already exists for it. Without an audio
     * device the Visualizer throws; that is printed and no spectrum is shown.
     */
    public void initVisualizer(int sessionId) {
        setAudioSessionId(sessionId);
        if (visualizer != null) {
            return;
        }
        try {
            visualizer = new Visualizer(sessionId);
            visualizer.setCaptureSize(maxCaptureSize());
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                    if (surfaceListener != null) {
                        surfaceListener.onFftDataCapture(fft);
                    }
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the visualizer if it was made for this session.
     */
    public void release(int sessionId) {
        if (visualizer != null && sessionId == audioSessionId) {
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * The visualizer's capture size, or the largest one a Visualizer takes when none exists;
     * 0 when neither can be read (no audio device).
     */
    public int getCaptureSize() {
        try {
            if (visualizer != null) {
                return visualizer.getCaptureSize();
            }
            return maxCaptureSize();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Index 1 of the device's range; 1024, Android's largest, when the device gives no range.
     */
    private static int maxCaptureSize() {
        int[] range = Visualizer.getCaptureSizeRange();
        return range != null ? range[1] : 1024;
    }

    public void setSurfaceListener(SpectrumSurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }
}
