/*
 * Robolectric tests of the equalizer screen against a shadowed device Equalizer: the switch turns
 * equalizer, bass boost and virtualizer on and off together, scenes select presets, band bars and
 * knobs set device values, and values are saved on leaving and read back on reopening or by a new
 * playback session. Each test opens the screen with open, acts through real touch events from
 * drag, and ends with leave.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.R;
import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.effect.BassBoostEngine;
import com.android.audio.player.effect.EqualizerEngine;
import com.android.audio.player.effect.VirtualizerEngine;
import com.android.audio.player.effect.preset.BandConfig;
import com.android.audio.player.effect.preset.Equalizer2;
import com.android.audio.player.util.PreferencesHelper;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.Device.class)
public class EqualizerTest {
    private static final String ON = "_equalizer_";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<EqualizerActivity> c;

    /**
     * Robolectric's equalizer plus what a device answers: a ±1500 mB range, band frequencies and levels, ten presets;
     * as on a device, usePreset sets that preset's band levels (preset p, band i: 100 * (i + p) mB).
     */
    @Implements(Equalizer.class)
    public static class Device extends ShadowEqualizer {
        /**
         * Names answered for presets 0 to 9; index 9 is Rock, which the tests expect as preset 9.
         */
        static final String[] P = "Normal,Classical,Dance,Flat,Folk,Heavy Metal,Hip Hop,Jazz,Pop,Rock".split(",");

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer p) {
            ByteOrder o = ByteOrder.nativeOrder();
            // k is the first int of the parameter buffer and i the second int when present (a band
            // or preset index), both read in native byte order.
            int k = p.order(o).getInt(0), i = p.limit() > 4 ? p.getInt(4) : 0;
            // Answer size: 16 bytes for a preset name, 4 for two shorts or one int, 2 for one
            // short.
            ByteBuffer b = ByteBuffer.allocate(k == 8 ? 16 : k == 1 || k == 3 ? 4 : 2).order(o);
            // k 1 gives the range -1500 to 1500; k 2 and 6 give 100 * i; k 3 gives 60000 << 2i, so
            // band 0 is 60000 and band 4 is 15360000; k 7 gives 10 presets; k 8 gives preset i's
            // name; any other id is answered by Robolectric.
            if (k == 1) b.putShort((short) -1500).putShort((short) 1500);
            else if (k == 2 || k == 6) b.putShort((short) (100 * i));
            else if (k == 3) b.putInt(60000 << 2 * i);
            else if (k == 7) b.putShort((short) 10);
            else if (k == 8) b.put(P[i].getBytes());
            else return super.getDefaultParameter(p);
            // Rewound so the reader starts at the first written value.
            b.rewind();
            return Optional.of(b);
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteOrder o = ByteOrder.nativeOrder();
            // A 4-byte parameter with id 6 selects a preset: before the call is passed on, the
            // five band levels are written as 100 * (band + preset), so Rock (9) gives band 0 900
            // mB.
            if (psize == 4 && ByteBuffer.wrap(param).order(o).getInt(0) == 6) {
                short p = ByteBuffer.wrap(value).order(o).getShort(0);
                for (int i = 0; i < 5; i++) {
                    super.native_setParameter(8, ByteBuffer.allocate(8).order(o).putInt(2).putInt(i).array(),
                            2, ByteBuffer.allocate(2).order(o).putShort((short) (100 * (i + p))).array());
                }
            }
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    /**
     * Keeps the controller in c, so leave must follow open.
     */
    private EqualizerActivity open() {
        c = Robolectric.buildActivity(EqualizerActivity.class).setup();
        return c.get();
    }

    private void leave() {
        // Back is pressed before pause, stop and destroy; the tests read saved values only after
        // this.
        c.get().onBackButton(null);
        c.pause().stop().destroy();
    }

    /** Scrolls v into sight; a finger down, moved to (x, y) of v and lifted, through the window as Android delivers it. */
    private static void drag(View v, float x, float y) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // All three events use the same window point, v's position plus (x, y), and go through the
        // root view so parents see them as on a device.
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, a, at[0] + x, at[1] + y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int bar(Activity a, int i) {
        // Two levels above the first band's bar is the row holding all band cells; cell i's first
        // child is band i's bar.
        ViewGroup row = (ViewGroup) a.findViewById(R.id.equalizer_first_brand_seek_bar).getParent().getParent();
        return ((CustomEqualizerSeekBar) ((ViewGroup) row.getChildAt(i)).getChildAt(0)).getProgress();
    }

    private static Equalizer eq() {
        return EqualizerEngine.getInstance().getEqualizer();
    }

    private static BassBoost bass() {
        // The engines keep their effects in private fields, read here by reflection.
        return getField(BassBoostEngine.getInstance(), "bassBoost");
    }

    private static Virtualizer virt() {
        return getField(VirtualizerEngine.getInstance(), "virtualizer");
    }

    private Equalizer2 stored() throws Exception {
        Equalizer2 s = new Equalizer2();
        s.load(app);
        return s;
    }

    private static void assertEnabled(boolean on) {
        for (AudioEffect e : new AudioEffect[]{eq(), bass(), virt()}) assertEquals(on, e.getEnabled());
    }

    @Test
    public void switchTurnsAllEffectsTogetherIsStoredAndRestoredAndOffLocksScenes() {
        EqualizerActivity a = open();
        View sw = a.findViewById(R.id.equalizer_switch);
        // A fresh install starts with the switch off and all three effects disabled.
        assertFalse(sw.isSelected());
        assertEnabled(false);
        // With the switch off the scenes are locked: tapping Rock keeps the title Normal and
        // preset 0.
        drag(a.findViewById(R.id.scene_rock), 1, 1);
        assertEquals("Normal", text(a, R.id.scene_title));
        assertEquals(0, eq().getCurrentPreset());
        drag(sw, 1, 1);
        assertTrue(sw.isSelected());
        assertEnabled(true);
        leave();
        assertTrue(PreferencesHelper.getInstance().getBoolean(app, ON, false));
        a = open();
        sw = a.findViewById(R.id.equalizer_switch);
        assertTrue(sw.isSelected());
        drag(sw, 1, 1);
        assertEnabled(false);
        assertFalse(PreferencesHelper.getInstance().getBoolean(app, ON, true));
    }

    @Test
    public void sceneSelectsPresetShowsTitleMarksOnlyItselfAndReadsBandsBack() throws Exception {
        EqualizerActivity a = open();
        drag(a.findViewById(R.id.equalizer_switch), 1, 1);
        // Band 0 is moved to 300 first, so reading 2400 after Rock shows the bar was reloaded from
        // the device: Rock's 900 mB plus the 1500 offset.
        eq().setBandLevel((short) 0, (short) 300);
        View rock = a.findViewById(R.id.scene_rock);
        drag(rock, 1, 1);
        assertEquals(9, eq().getCurrentPreset());
        assertEquals("Rock", text(a, R.id.scene_title));
        ViewGroup row = (ViewGroup) rock.getParent().getParent();
        for (int i = 0; i < 10; i++) {
            assertEquals(i == 9, ((ViewGroup) row.getChildAt(i)).getChildAt(0).isSelected());
        }
        assertEquals(2400, bar(a, 0));
        leave();
        // Presets are stored by lower-case key, and bands by bar progress rather than device
        // level.
        assertEquals("rock", stored().getPreset());
        assertEquals(2400, stored().getBand(0).getProgress());
    }

    @Test
    public void bandBarAndKnobsSetTheDeviceShowPercentAndAreSavedOnLeaving() throws Exception {
        EqualizerActivity a = open();
        View b = a.findViewById(R.id.equalizer_third_brand_seek_bar);
        b.draw(new Canvas(Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888)));
        // Dragging to the very top of the third bar sets the maximum, 1500 mB, stored as progress
        // 3000 = 1500 + 1500.
        drag(b, 1, 0);
        assertEquals(1500, eq().getBandLevel((short) 2));
        View k = a.findViewById(R.id.croller_bass_boost);
        // The bass knob touched at its top centre gives 500 of 1000 strength and 50%; the
        // virtualizer touched at its right edge gives 830 and 83%.
        drag(k, k.getWidth() / 2f, 0);
        drag(a.findViewById(R.id.croller_virtualizer), k.getWidth() - 1, k.getHeight() / 2f);
        assertEquals(500, bass().getRoundedStrength());
        assertEquals(830, virt().getRoundedStrength());
        assertEquals("50%", text(a, R.id.percent_bass_boost));
        assertEquals("83%", text(a, R.id.percent_virtualizer));
        leave();
        Equalizer2 s = stored();
        assertEquals(3000, s.getBand(2).getProgress());
        assertEquals(50, s.getBassBoost());
        assertEquals(83, s.getVirtualizer());
        // Moving a band by hand leaves the stored preset at normal.
        assertEquals("normal", s.getPreset());
        a = open();
        assertEquals(3000, bar(a, 2));
        assertEquals(1500, eq().getBandLevel((short) 2));
    }

    @Test
    public void reopenShowsAndNewSessionAppliesStoredValuesAndPreset() {
        Equalizer2 s = new Equalizer2();
        s.setPreset("rock");
        s.setBassBoost(40);
        s.setVirtualizer(70);
        BandConfig band = new BandConfig();
        band.setFrequency("60.0Hz");
        band.setMinLevel((short) -1500);
        band.setMax(3000);
        band.setProgress(2000);
        s.saveBand(band);
        s.save(app);
        PreferencesHelper.getInstance().put(app, ON, true);
        EqualizerActivity a = open();
        assertTrue(a.findViewById(R.id.equalizer_switch).isSelected());
        assertTrue(a.findViewById(R.id.scene_rock).isSelected());
        assertEquals("Rock", text(a, R.id.scene_title));
        assertEquals("40%", text(a, R.id.percent_bass_boost));
        assertEquals("70%", text(a, R.id.percent_virtualizer));
        assertEquals(2000, bar(a, 0));
        // Playing a song starts a new session; the engine must create a new Equalizer and apply
        // the stored state to it.
        Equalizer old = eq();
        PlayerController p = PlayerController.getInstance();
        ArrayList<com.android.audio.player.bean.Music> list = new ArrayList<>();
        list.add(TestApp.song("eq", 60000));
        p.setPlayList(list);
        p.play(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(old, eq());
        assertEquals(9, eq().getCurrentPreset());
        // Stored band progress 2000 minus the 1500 offset gives 500 mB, which wins over Rock's 900
        // mB from the preset; strengths are the stored percent times 10.
        assertEquals(500, eq().getBandLevel((short) 0));
        assertEquals(400, bass().getRoundedStrength());
        assertEquals(700, virt().getRoundedStrength());
        assertEnabled(true);
    }

    @Test
    public void firstOpenWithNothingStoredTakesBandsFromDevice() throws Exception {
        EqualizerActivity a = open();
        // Tags come from the device frequencies in millihertz: 60000 shows as 60.0Hz, and 60000 <<
        // 8 = 15360000 as 15.36KHz.
        assertEquals("60.0Hz", text(a, R.id.equalizer_first_brand_tag));
        assertEquals("15.36KHz", text(a, R.id.equalizer_fifth_brand_tag));
        // Device levels of 100 * i mB plus the 1500 offset; band 4's 1900 is what leaving saves.
        for (int i = 0; i < 5; i++) assertEquals(1500 + 100 * i, bar(a, i));
        leave();
        assertEquals(1900, stored().getBand(4).getProgress());
    }
}
