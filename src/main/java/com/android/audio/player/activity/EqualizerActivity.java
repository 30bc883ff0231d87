/*
 * Equalizer screen that shows and edits bass boost, virtualizer, a preset scene and five band
 * levels. onCreate inflates the screen into the base layout's empty container and binds the views.
 * It then loads saved settings into an Equalizer2, reading the bands from the device if loading
 * throws, and wires the dials, scenes, on/off switch and band bars in that order. Dial, scene and
 * band changes go to the matching engine singleton and into equalizerPresets, which onDestroy
 * saves. The on/off switch is kept in preferences and decides whether the engines are enabled and
 * the scene buttons clickable.
 */
package com.android.audio.player.activity;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.R;
import com.android.audio.player.effect.BassBoostEngine;
import com.android.audio.player.effect.EqualizerEngine;
import com.android.audio.player.effect.VirtualizerEngine;
import com.android.audio.player.effect.preset.BandConfig;
import com.android.audio.player.effect.preset.Equalizer2;
import com.android.audio.player.effect.preset.EqualizerException;
import com.android.audio.player.util.PreferencesHelper;
import com.android.audio.player.view.CrollerListener;
import com.android.audio.player.view.CrollerView;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;
import com.android.audio.player.view.equalizerSeekbar.EqualizerSeekListener;

import java.util.ArrayList;

public class EqualizerActivity extends BaseActivity {
    private ImageView equalizerSwitch;
    private CrollerView bassBoostCroller;
    private CrollerView virtualizerCroller;
    private TextView bassBoostPercent;
    private TextView virtualizerPercent;
    private ImageView sceneNormal;
    private ImageView sceneRock;
    private ImageView scenePop;
    private ImageView sceneClassical;
    private ImageView sceneDance;
    private ImageView sceneFlat;
    private ImageView sceneFolk;
    private ImageView sceneMetal;
    private ImageView sceneHiphop;
    private ImageView sceneJazz;
    private TextView sceneTitle;
    private CustomEqualizerSeekBar firstBandSeekBar;
    private CustomEqualizerSeekBar secondBandSeekBar;
    private CustomEqualizerSeekBar thirdBandSeekBar;
    private CustomEqualizerSeekBar fourthBandSeekBar;
    private CustomEqualizerSeekBar fifthBandSeekBar;
    private TextView firstBandTag;
    private TextView secondBandTag;
    private TextView thirdBandTag;
    private TextView fourthBandTag;
    private TextView fifthBandTag;
    /**
     * Scene buttons indexed by equalizer preset number; bindViews fixes the order, and
     * restoreScene uses it to pair views with presets.
     */
    private ArrayList<ImageView> sceneViews = new ArrayList<>();
    /**
     * Null until onCreate creates it, and every setup method reads it, so they must run after
     * that.
     */
    private Equalizer2 equalizerPresets = null;

    /**
     * overridePendingTransition is called right after finish so the closing animation pair
     * replaces the default exit transition.
     */
    public void onBackButton(View view) {
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Left empty; view lookup happens in bindViews, which onCreate calls.
     */
    @Override
    protected void initViews() {

    }

    /**
     * Must run before any setup method, since they all use these fields.
     */
    private void bindViews() {
        equalizerSwitch = findViewById(R.id.equalizer_switch);
        bassBoostCroller = findViewById(R.id.croller_bass_boost);
        virtualizerCroller = findViewById(R.id.croller_virtualizer);
        bassBoostPercent = findViewById(R.id.percent_bass_boost);
        virtualizerPercent = findViewById(R.id.percent_virtualizer);
        sceneNormal = findViewById(R.id.scene_normal);
        sceneRock = findViewById(R.id.scene_rock);
        scenePop = findViewById(R.id.scene_pop);
        sceneClassical = findViewById(R.id.scene_classical);
        sceneDance = findViewById(R.id.scene_dance);
        sceneFlat = findViewById(R.id.scene_flat);
        sceneFolk = findViewById(R.id.scene_folk);
        sceneMetal = findViewById(R.id.scene_metal);
        sceneHiphop = findViewById(R.id.scene_hiphop);
        sceneJazz = findViewById(R.id.scene_jazz);
        sceneTitle = findViewById(R.id.scene_title);
        firstBandSeekBar = findViewById(R.id.equalizer_first_brand_seek_bar);
        secondBandSeekBar = findViewById(R.id.equalizer_second_brand_seek_bar);
        thirdBandSeekBar = findViewById(R.id.equalizer_third_brand_seek_bar);
        fourthBandSeekBar = findViewById(R.id.equalizer_fourth_brand_seek_bar);
        fifthBandSeekBar = findViewById(R.id.equalizer_fifth_brand_seek_bar);
        firstBandTag = findViewById(R.id.equalizer_first_brand_tag);
        secondBandTag = findViewById(R.id.equalizer_second_brand_tag);
        thirdBandTag = findViewById(R.id.equalizer_third_brand_tag);
        fourthBandTag = findViewById(R.id.equalizer_fourth_brand_tag);
        fifthBandTag = findViewById(R.id.equalizer_fifth_brand_tag);
        // Order matches the preset indices reported by the equalizer
        sceneViews.add(sceneNormal);
        sceneViews.add(sceneClassical);
        sceneViews.add(sceneDance);
        sceneViews.add(sceneFlat);
        sceneViews.add(sceneFolk);
        sceneViews.add(sceneMetal);
        sceneViews.add(sceneHiphop);
        sceneViews.add(sceneJazz);
        sceneViews.add(scenePop);
        sceneViews.add(sceneRock);
    }

    private void setupSwitch() {
        // Reads the stored flag, which is off when never set, and applies it at once so the
        // engines and controls match the saved state before any click.
        boolean enabled = PreferencesHelper.getInstance().getBoolean(EqualizerActivity.this, "_equalizer_", false);
        equalizerSwitch.setSelected(enabled);
        applyEnabled(enabled);
        equalizerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch's selected state holds the current on/off value; a click stores the
                // opposite value and applies it.
                if (equalizerSwitch.isSelected()) {
                    PreferencesHelper.getInstance().put(EqualizerActivity.this, "_equalizer_", false);
                    equalizerSwitch.setSelected(false);
                    applyEnabled(false);
                } else {
                    PreferencesHelper.getInstance().put(EqualizerActivity.this, "_equalizer_", true);
                    equalizerSwitch.setSelected(true);
                    applyEnabled(true);
                }
            }
        });
    }

    /**
     * Turns the bass boost, virtualizer and equalizer engines on or off together and mirrors the
     * state on the dials and band bars; with false the scene buttons stop taking clicks.
     */
    private void applyEnabled(boolean enabled) {
        bassBoostCroller.setIsSelectedStatus(enabled);
        virtualizerCroller.setIsSelectedStatus(enabled);
        firstBandSeekBar.setCheckedState(enabled);
        secondBandSeekBar.setCheckedState(enabled);
        thirdBandSeekBar.setCheckedState(enabled);
        fourthBandSeekBar.setCheckedState(enabled);
        fifthBandSeekBar.setCheckedState(enabled);
        for (int i = 0; i < sceneViews.size(); i++) {
            ImageView iv = sceneViews.get(i);
            iv.setClickable(enabled);
        }
        BassBoostEngine.getInstance().setEnabled(enabled);
        VirtualizerEngine.getInstance().setEnabled(enabled);
        EqualizerEngine.getInstance().setEnabled(enabled);
    }

    private void setupCrollers() {
        //bass boost config
        bassBoostPercent.setText(equalizerPresets.getBassBoost() + "%");
        bassBoostCroller.setProgress(equalizerPresets.getBassBoost());
        bassBoostCroller.setListener(new CrollerListener() {
            @Override
            public void onProgressChanged(int progress) {
                bassBoostPercent.setText(progress + "%");
                equalizerPresets.setBassBoost(progress);
                // Strength is the dial progress times ten, cast to short: progress 35 sends 350.
                BassBoostEngine.getInstance().setStrength((short) (progress * 10f));
            }

            @Override
            public void onStartTracking(int progress) {

            }

            @Override
            public void onStopTracking(int progress) {

            }
        });
        //virtualizer config
        virtualizerPercent.setText(equalizerPresets.getVirtualizer() + "%");
        virtualizerCroller.setProgress(equalizerPresets.getVirtualizer());
        virtualizerCroller.setListener(new CrollerListener() {
            @Override
            public void onProgressChanged(int progress) {
                virtualizerPercent.setText(progress + "%");
                // Same scaling as bass boost: progress 80 sends strength 800.
                VirtualizerEngine.getInstance().setStrength((short) (progress * 10f));
                equalizerPresets.setVirtualizer(progress);
            }

            @Override
            public void onStartTracking(int progress) {

            }

            @Override
            public void onStopTracking(int progress) {

            }
        });
    }

    /**
     * Pairs each device preset with the scene view at the same index, tags the view with the
     * lowercased preset name and marks the one that matches the stored preset.
     */
    private void restoreScene() {
        // A null or empty stored preset falls back to preset 0, titled "Normal", stores "normal"
        // so that the next open keeps the bands, and reads the band levels back from the device.
        // The loop below still wires every scene button.
        String scene = equalizerPresets.getPreset();
        if (scene == null) {
            sceneTitle.setText(capitalize("normal"));
            sceneNormal.setSelected(true);
            EqualizerEngine.getInstance().usePreset((short) 0);
            equalizerPresets.setPreset("normal");
            syncBandsFromDevice();
        } else if (scene.length() == 0) {
            sceneTitle.setText(capitalize("normal"));
            sceneNormal.setSelected(true);
            EqualizerEngine.getInstance().usePreset((short) 0);
            equalizerPresets.setPreset("normal");
            syncBandsFromDevice();
        }
        // Presets are counted on the device, not in sceneViews. When the device reports more than
        // the ten views, sceneViews.get throws and the catch ends the loop, so the extra presets
        // get no button.
        short presetsCount = EqualizerEngine.getInstance().getPresetCount();
        for (short i = 0; i < presetsCount; i++) {
            try {
                // Lowercased so it compares with stored names: a device name "Normal" becomes
                // "normal" and matches the fallback stored above.
                String name = EqualizerEngine.getInstance().getPresetName(i).toLowerCase();
                final ImageView sceneView = sceneViews.get(i);
                sceneView.setTag(name);
                final short currentIndex = i;
                sceneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All ten buttons are cleared first so only the clicked scene stays
                        // selected.
                        clearSceneSelection();
                        EqualizerEngine.getInstance().usePreset(currentIndex);
                        equalizerPresets.setPreset(name);
                        sceneView.setSelected(true);
                        sceneTitle.setText(capitalize(name));
                        // Applying a preset changes the device band levels, so the bars are
                        // rebuilt from the device and the new levels saved.
                        syncBandsFromDevice();
                    }
                });
                // When the stored name is not among the device's presets, no view matches and this
                // code neither marks a scene nor sets the title.
                if (name.equals(scene)) {
                    sceneView.setSelected(true);
                    sceneTitle.setText(capitalize(name));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Deselects every scene button, including any beyond the device's preset count.
     */
    private void clearSceneSelection() {
        sceneNormal.setSelected(false);
        sceneRock.setSelected(false);
        scenePop.setSelected(false);
        sceneClassical.setSelected(false);
        sceneDance.setSelected(false);
        sceneFlat.setSelected(false);
        sceneFolk.setSelected(false);
        sceneMetal.setSelected(false);
        sceneHiphop.setSelected(false);
        sceneJazz.setSelected(false);
    }

    /**
     * Binds the five bars by index from the saved bands. A band with no saved config returns early
     * in bindBand and keeps whatever the bar had. For the others, running last replaces listeners
     * attached by an earlier syncBandsFromDevice.
     */
    private void setupBandBars() {
        for (int i = 0; i < 5; i++) {
            final BandConfig config = equalizerPresets.getBand(i);
            switch (i) {
                case 0: {
                    bindBand(config, 0, firstBandTag, firstBandSeekBar);
                    break;
                }
                case 1: {
                    bindBand(config, 1, secondBandTag, secondBandSeekBar);
                    break;
                }
                case 2: {
                    bindBand(config, 2, thirdBandTag, thirdBandSeekBar);
                    break;
                }
                case 3: {
                    bindBand(config, 3, fourthBandTag, fourthBandSeekBar);
                    break;
                }
                case 4: {
                    bindBand(config, 4, fifthBandTag, fifthBandSeekBar);
                    break;
                }
            }
        }
    }

    /**
     * Shows one band's label, range and position. Each call replaces the bar's listener, so the
     * config bound last is the one that drags edit.
     */
    private void bindBand(final BandConfig config, final int equalizerBand, TextView bandTag, CustomEqualizerSeekBar seekBar) {
        if (config == null) return;
        bandTag.setText(config.getFrequency());
        seekBar.setMax(config.getMax());
        seekBar.setProgress(config.getProgress());
        seekBar.setOnCustomEqualizerSeekBarListener(new EqualizerSeekListener() {
            @Override
            public void onStartTouch() {

            }

            @Override
            public void onProgressSet(int progress) {

            }

            // Fires while dragging: with a minimum level of -1500, progress 1800 sets the device
            // level to 300.
            @Override
            public void onProgressChanged(int progress) {
                // When equalizerPresets is null only the saving is skipped; the device level below
                // is still set.
                if (equalizerPresets != null) {
                    config.setProgress(progress);
                    equalizerPresets.saveBand(config);
                }
                // Band level is the minimum level plus the seek bar progress
                EqualizerEngine.getInstance().setBandLevel((short) equalizerBand, (short) (config.getMinLevel() + progress));
            }

            // On release the final progress is saved again without touching the device, which
            // onProgressChanged has already updated.
            @Override
            public void onStopTouch(int progress) {
                if (equalizerPresets != null) {
                    config.setProgress(progress);
                    equalizerPresets.saveBand(config);
                }
            }
        });
    }

    /**
     * Rebuilds the bars from the live equalizer's level range, band count, centre frequencies and
     * current levels. It does nothing when the engine has no equalizer, and bands past the fifth
     * are read but not shown.
     */
    private void syncBandsFromDevice() {
        final Equalizer equalizer = EqualizerEngine.getInstance().getEqualizer();
        if (equalizer == null) return;
        // The range comes in millibels as [min, max] and serves every band.
        short min = equalizer.getBandLevelRange()[0];
        short max = equalizer.getBandLevelRange()[1];
        short bands = equalizer.getNumberOfBands();
        for (short i = 0; i < bands; i++) {
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: 60000 becomes 60.
            int frequency = (equalizer.getCenterFreq(i) / 1000);
            short level = equalizer.getBandLevel(i);
            if (i == 0) {
                addBand(i, min, max, level, formatFrequency(frequency), firstBandTag, firstBandSeekBar);
            } else if (i == 1) {
                addBand(i, min, max, level, formatFrequency(frequency), secondBandTag, secondBandSeekBar);
            } else if (i == 2) {
                addBand(i, min, max, level, formatFrequency(frequency), thirdBandTag, thirdBandSeekBar);
            } else if (i == 3) {
                addBand(i, min, max, level, formatFrequency(frequency), fourthBandTag, fourthBandSeekBar);
            } else if (i == 4) {
                addBand(i, min, max, level, formatFrequency(frequency), fifthBandTag, fifthBandSeekBar);
            }
        }
    }

    /**
     * Builds a config from raw device values, binds it to the bar and saves it when settings
     * exist.
     */
    private void addBand(int equalizerBand, short min, short max, int band, String frequency, TextView tag, CustomEqualizerSeekBar seekBar) {
        BandConfig config = new BandConfig();
        config.setMinLevel(min);
        config.setMaxLevel(max);
        // The bar maximum is the width of the range: -1500..1500 gives 3000.
        config.setMax(max - min);
        // Progress is the level above the minimum: for the range -1500..1500, level -300 gives 1200
        // and level 300 gives 1800.
        config.setProgress(band - min);
        config.setFrequency(frequency);
        bindBand(config, equalizerBand, tag, seekBar);
        if (equalizerPresets != null) {
            equalizerPresets.saveBand(config);
        }
    }

    /**
     * Takes a float, so the output keeps a decimal: 60 Hz shows "60.0Hz" and 14000 Hz shows
     * "14.0KHz".
     */
    private String formatFrequency(float frequency) {
        return frequency >= 1000f ? (frequency / 1000f) + "KHz" : frequency + "Hz";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set the base layout, so the container is found there and this
        // screen's layout is inflated into it.
        FrameLayout container = findViewById(R.id.container_empty);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_equalizer, null);
        container.removeAllViews();
        container.addView(view);
        this.bindViews();
        equalizerPresets = new Equalizer2();
        // If loading the saved settings throws, band values come from the device; the dials and
        // scene then read whatever the new Equalizer2 holds.
        try {
            equalizerPresets.load(EqualizerActivity.this);
        } catch (EqualizerException e) {
            syncBandsFromDevice();
            e.printStackTrace();
        }
        // Order matters: restoreScene may resync the bands, setupSwitch then enables or disables
        // the engines, and setupBandBars binds the bars last.
        setupCrollers();
        restoreScene();
        setupSwitch();
        setupBandBars();
    }

    /**
     * Upper-cases only the first character: "hiphop" gives "Hiphop"; null or empty gives an empty
     * string.
     */
    private String capitalize(String key) {
        if (key == null || key.length() < 1) return "";
        return key.substring(0, 1).toUpperCase() + key.substring(1);
    }

    @Override
    protected void onDestroy() {
        sceneViews.clear();
        super.onDestroy();
        // All of equalizerPresets is written here, when the screen is destroyed.
        equalizerPresets.save(EqualizerActivity.this);
        // The custom dials and bars are released after saving.
        bassBoostCroller.destroy();
        virtualizerCroller.destroy();
        firstBandSeekBar.destroy();
        secondBandSeekBar.destroy();
        thirdBandSeekBar.destroy();
        fourthBandSeekBar.destroy();
        fifthBandSeekBar.destroy();
    }
}
