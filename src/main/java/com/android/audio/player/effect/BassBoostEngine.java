package com.android.audio.player.effect;

import android.media.audiofx.BassBoost;

import com.android.audio.player.effect.preset.Equalizer2;

/**
 * Holds the one BassBoost on the player's audio session. The stored percent times 10 gives the
 * strength (0-1000). Every call does nothing while no bass boost is attached.
 */
public class BassBoostEngine {
    private static BassBoostEngine instance = null;
    private BassBoost bassBoost = null;

    public static synchronized BassBoostEngine getInstance() {
        if (instance == null) {
            instance = new BassBoostEngine();
        }
        return instance;
    }

    public void attach(Equalizer2 settings, int sessionId) {
        try {
            bassBoost = new BassBoost(0, sessionId);
            bassBoost.setStrength((short) (settings.getBassBoost() * 10));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (bassBoost == null) return;
        bassBoost.release();
        bassBoost = null;
    }

    public void setEnabled(boolean enabled) {
        if (bassBoost == null) return;
        bassBoost.setEnabled(enabled);
    }

    public void setStrength(short strength) {
        if (bassBoost == null) return;
        bassBoost.setStrength(strength);
    }
}
