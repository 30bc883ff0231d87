package com.android.audio.player.effect.preset;

/**
 * One equalizer band: its frequency label, the device level range and the seek bar values, where
 * the band level is minLevel + progress.
 */
public class BandConfig {
    private String frequency;
    private short minLevel;
    private short maxLevel;
    private int max;
    private int progress;

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public short getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(short minLevel) {
        this.minLevel = minLevel;
    }

    public short getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(short maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
