/*
 * Settings model that lives in memory and is stored as one JSON string in the preferences under
 * KEY. load replaces the fields from that string; the setters and saveBand change memory only
 * until save writes everything back. load throws EqualizerException when nothing has been stored
 * yet or the JSON lacks a required key, so a first run before any save always throws.
 */
package com.android.audio.player.effect.preset;

import android.content.Context;

import com.android.audio.player.util.PreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored equalizer settings: preset name, bass boost and virtualizer percents and the band configs,
 * kept as one JSON string in the preferences.
 */
public class Equalizer2 {
    /**
     * Preference key under which the whole settings object is stored as a single JSON string.
     */
    private static final String KEY = "_equalizer_settings_";

    /**
     * Null means no preset chosen. EqualizerEngine then leaves the device preset alone.
     */
    private String preset = null;
    /**
     * Stored as a percent. The bass boost and virtualizer engines multiply it by 10, so 60 becomes
     * a strength of 600 out of 1000.
     */
    private int bassBoost = 0;
    private int virtualizer = 0;
    /**
     * Index i of this list is applied to device band i by EqualizerEngine, so the list order
     * matters.
     */
    private List<BandConfig> bands = new ArrayList<>();

    /**
     * Does the same as load, with the same exceptions.
     */
    public void init(Context context) throws EqualizerException {
        load(context);
    }

    public void load(Context context) throws EqualizerException {
        String json = PreferencesHelper.getInstance().getString(context, KEY, null);
        if (json == null) throw new EqualizerException("No equalizer settings stored");
        try {
            JSONObject object = new JSONObject(json);
            // A missing "preset" key gives null. save writes a null preset by putting null, which
            // org.json treats as removing the key, so a null preset survives a save and load round
            // trip.
            preset = object.optString("preset", null);
            // getInt throws JSONException when the key is missing. Fields assigned before the
            // failing key keep their new values, and bands is untouched if the failure comes
            // before clear.
            bassBoost = object.getInt("bassBoost");
            virtualizer = object.getInt("virtualizer");
            JSONArray array = object.getJSONArray("bands");
            // Cleared in place so that repeated loads don't duplicate bands, and so that a list
            // already handed out by getBands shows the new contents.
            bands.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                BandConfig band = new BandConfig();
                band.setFrequency(item.getString("frequency"));
                // The stored int is narrowed to short, the type the Equalizer API uses for levels.
                band.setMinLevel((short) item.getInt("minLevel"));
                band.setMaxLevel((short) item.getInt("maxLevel"));
                band.setMax(item.getInt("max"));
                band.setProgress(item.getInt("progress"));
                bands.add(band);
            }
        } catch (JSONException e) {
            // Turns the JSON failure into the checked exception callers already handle for the
            // "nothing stored" case.
            throw new EqualizerException(e.getMessage());
        }
    }

    public void save(Context context) {
        try {
            JSONObject object = new JSONObject();
            object.put("preset", preset);
            object.put("bassBoost", bassBoost);
            object.put("virtualizer", virtualizer);
            JSONArray array = new JSONArray();
            for (BandConfig band : bands) {
                JSONObject item = new JSONObject();
                item.put("frequency", band.getFrequency());
                item.put("minLevel", band.getMinLevel());
                item.put("maxLevel", band.getMaxLevel());
                item.put("max", band.getMax());
                item.put("progress", band.getProgress());
                array.put(item);
            }
            object.put("bands", array);
            // The write happens last, so a JSONException while building the object leaves the
            // previously stored string unchanged.
            PreferencesHelper.getInstance().put(context, KEY, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the band at this index, in the device's band order, or null when none is stored.
     */
    public BandConfig getBand(int index) {
        // Out-of-range indexes such as -1 or bands.size() return null instead of throwing.
        return index >= 0 && index < bands.size() ? bands.get(index) : null;
    }

    /**
     * Replaces the band with the same frequency, or appends it when there is none.
     */
    public void saveBand(BandConfig config) {
        // Linear search by frequency label. With stored labels "f1" and "f2", saving a config
        // labelled "f2" replaces index 1, while one labelled "f3" is appended at index 2.
        for (int i = 0; i < bands.size(); i++) {
            String frequency = bands.get(i).getFrequency();
            // Stored bands with a null frequency never match, and a config with a null frequency
            // never matches either, so it is always appended.
            if (frequency != null && frequency.equals(config.getFrequency())) {
                // Replaces the object itself, so a BandConfig obtained earlier through getBand is
                // no longer in the list.
                bands.set(i, config);
                return;
            }
        }
        // An appended band takes the next index, and EqualizerEngine applies it to the device band
        // with that index.
        bands.add(config);
    }

    public List<BandConfig> getBands() {
        // Returns the live list, not a copy, so changes made through it are what save writes.
        return bands;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(int virtualizer) {
        this.virtualizer = virtualizer;
    }
}
