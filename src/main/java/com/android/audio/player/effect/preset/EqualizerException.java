package com.android.audio.player.effect.preset;

/**
 * Thrown when the equalizer settings cannot be read from the store.
 */
public class EqualizerException extends Exception {

    public EqualizerException(String message) {
        super(message);
    }
}
