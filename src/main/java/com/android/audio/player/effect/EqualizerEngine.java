/*
 * Keeps one Android Equalizer on an audio session. attach builds it at priority 0 on the given
 * session, picks the stored preset by name, then sets each stored band level. Because bands are
 * applied after the preset, they override the preset's levels. The remaining methods are thin
 * guards around the live Equalizer, so the object can be called freely before attach or after
 * release.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Equalizer;

import com.android.audio.player.effect.preset.BandConfig;
import com.android.audio.player.effect.preset.Equalizer2;

import java.util.List;

/**
 * Holds the one Equalizer on the player's audio session and applies the stored preset and bands to
 * it. Every call does nothing while no equalizer is attached.
 */
public class EqualizerEngine {
    private static EqualizerEngine instance = null;
    private Equalizer equalizer = null;

    /**
     * Synchronized so that two threads calling it at once still get the same engine.
     */
    public static synchronized EqualizerEngine getInstance() {
        if (instance == null) {
            instance = new EqualizerEngine();
        }
        return instance;
    }

    public void attach(Equalizer2 settings, int sessionId) {
        try {
            // If the constructor throws, the field keeps its previous value. If a later step
            // throws, the equalizer stays assigned with only part of the settings applied.
            equalizer = new Equalizer(0, sessionId);
            String preset = settings.getPreset();
            // With no stored preset, the device's current preset is left alone.
            if (preset != null) {
                // The store keeps the preset name lower-cased
                for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                    // Case-insensitive, so a stored "rock" matches a device preset "Rock". The
                    // loop does not stop at a match, so if two names match, the last one wins.
                    if (preset.equalsIgnoreCase(equalizer.getPresetName(i))) {
                        equalizer.usePreset(i);
                    }
                }
            }
            // Bands are stored in the device's band order
            List<BandConfig> bands = settings.getBands();
            // Bounded by both counts: extra stored bands are ignored, and device bands beyond the
            // stored list keep the levels the preset gave them.
            for (short i = 0; i < bands.size() && i < equalizer.getNumberOfBands(); i++) {
                BandConfig band = bands.get(i);
                // The seek bar stores its offset from minLevel, so the level is minLevel +
                // progress. For example, minLevel -1500 and progress 1500 give level 0, a flat
                // band; the sum is narrowed to short.
                equalizer.setBandLevel(i, (short) (band.getMinLevel() + band.getProgress()));
            }
        } catch (RuntimeException e) {
            // Any failure is only printed; callers cannot tell from attach whether the equalizer
            // exists.
            e.printStackTrace();
        }
    }

    public void release() {
        if (equalizer == null) return;
        equalizer.release();
        equalizer = null;
    }

    public void setEnabled(boolean enabled) {
        if (equalizer == null) return;
        equalizer.setEnabled(enabled);
    }

    public void usePreset(short preset) {
        if (equalizer == null) return;
        equalizer.usePreset(preset);
    }

    public short getPresetCount() {
        // Returns 0 while detached, so a loop over the presets runs no times.
        if (equalizer == null) return 0;
        return equalizer.getNumberOfPresets();
    }

    public String getPresetName(short preset) {
        if (equalizer == null) return "";
        return equalizer.getPresetName(preset);
    }

    public void setBandLevel(short band, short level) {
        if (equalizer == null) return;
        equalizer.setBandLevel(band, level);
    }

    /**
     * Null before attach, after release, or when the constructor failed.
     */
    public Equalizer getEqualizer() {
        return equalizer;
    }
}
