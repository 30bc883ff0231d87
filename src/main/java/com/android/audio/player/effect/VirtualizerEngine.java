package com.android.audio.player.effect;

import android.media.audiofx.Virtualizer;

import com.android.audio.player.effect.preset.Equalizer2;

/**
 * Holds the one Virtualizer on the player's audio session. The stored percent times 10 gives the
 * strength (0-1000). Every call does nothing while no virtualizer is attached.
 */
public class VirtualizerEngine {
    private static VirtualizerEngine instance = null;
    private Virtualizer virtualizer = null;

    public static synchronized VirtualizerEngine getInstance() {
        if (instance == null) {
            instance = new VirtualizerEngine();
        }
        return instance;
    }

    public void attach(Equalizer2 settings, int sessionId) {
        try {
            virtualizer = new Virtualizer(0, sessionId);
            virtualizer.setStrength((short) (settings.getVirtualizer() * 10));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (virtualizer == null) return;
        virtualizer.release();
        virtualizer = null;
    }

    public void setEnabled(boolean enabled) {
        if (virtualizer == null) return;
        virtualizer.setEnabled(enabled);
    }

    public void setStrength(short strength) {
        if (virtualizer == null) return;
        virtualizer.setStrength(strength);
    }
}
