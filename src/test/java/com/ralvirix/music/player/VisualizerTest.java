/*
 * Robolectric tests that drive the player's activities, the shared VisualizerManager and the
 * visualizer views, then check what reaches a canvas. Helpers read private fields by reflection
 * and hand the cover TextureView a surface. They also fake a loud FFT capture through the shadow
 * Visualizer and measure the first bar drawn. Every activity controller made through open is torn
 * down after each test. The main looper only moves when idle advances it, so posted work runs at
 * known points.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.util.Voise_Run;
import com.android.audio.player.view.visualizer.FftData;
import com.android.audio.player.view.visualizer.VisualizerView;
import com.android.audio.player.view.visualizer.WaveformData;
import com.android.audio.player.view.visualizer.renderer.Renderer;
import com.ralvirix.music.player.effect.EnhancedSpectrumEffect;
import com.ralvirix.music.player.effect.InputSoundEffect;
import com.ralvirix.music.player.effect.WavesRemixEffect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowVisualizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisualizerTest {
    /**
     * Controllers of the current test; close tears each one down after the test ends, in the order
     * pause, stop, destroy.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : open) c.pause().stop().destroy();
    }

    private <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> c) {
        open.add(c);
        return c;
    }

    /**
     * Runs main-thread work that is posted or delayed up to ms from now; with 0 it runs only what
     * is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads the singleton's private visualizer field on each call, so a test sees the instance in
     * use even after it has been rebuilt.
     */
    private static Visualizer vis() {
        return getField(VisualizerManager.getInstance(), "visualizer");
    }

    /** The cover's listener, given a surface as the device would. */
    private static SurfaceTextureListener cover(MainActivity a) {
        // The last child of the cover frame is taken as the TextureView; its listener is handed a
        // 200 by 100 surface directly.
        FrameLayout f = a.findViewById(R.id.cover);
        SurfaceTextureListener l = ((TextureView) f.getChildAt(f.getChildCount() - 1)).getSurfaceTextureListener();
        l.onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 100);
        return l;
    }

    /** One device capture of loud FFT; the height of the first bar drawn on l's surface, -1 if none. */
    private static float bar(Object l) {
        ShadowVisualizer v = shadowOf(vis());
        // Every byte of the captured FFT is 100, so a drawn bar should be tall; the tests treat a
        // height over 50 as drawn.
        v.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) 100);
                return 0;
            }
        });
        // The canvas handed out by the listener's surface is the one whose history is read; with
        // no surface, a fresh canvas that nothing draws on makes the result -1.
        Surface s = getField(l, "surface");
        Canvas c = s == null ? new Canvas() : s.lockCanvas(null);
        if (s != null) s.unlockCanvasAndPost(c);
        // History is cleared so that only rectangles from this capture count.
        shadowOf(c).resetCanvasHistory();
        v.triggerDataCapture();
        if (shadowOf(c).getRectPaintHistoryCount() == 0) return -1;
        ShadowCanvas.RectPaintHistoryEvent r = shadowOf(c).getDrawnRect(0);
        return r.bottom - r.top;
    }

    @Test
    public void coverDrawsCapturedSpectrumOnlyWhileResumed() {
        ActivityController<MainActivity> c = open(Robolectric.buildActivity(MainActivity.class).setup());
        SurfaceTextureListener l = cover(c.get());
        assertTrue(bar(l) > 50);
        // Pausing must stop drawing, so the same capture then yields -1; resuming brings the bar
        // back.
        c.pause();
        assertEquals(-1, bar(l), 0);
        c.resume();
        assertTrue(bar(l) > 50);
    }

    @Test
    public void fullScreenBuildsEffectsOnNullTextureSizeAndSwitchesWrapping() {
        MainActivity m = open(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // Going full screen records an intent; the SearchActivity is built from that intent and
        // only created, not started.
        m.onFullScreen(null);
        ActivityController<SearchActivity> c = open(Robolectric.buildActivity(SearchActivity.class,
                shadowOf(m).getNextStartedActivity()).create());
        SearchActivity s = c.get();
        FrameLayout f = s.findViewById(R.id.effect);
        SurfaceTextureListener l = ((TextureView) f.getChildAt(0)).getSurfaceTextureListener();
        // Before any size is known there are no effects, so switching in either direction leaves
        // effect null.
        s.Effect_Next(null);
        s.Effect_Pre(null);
        assertNull(getField(l, "effect"));
        // A size change, even with a null texture, builds the effects and selects the first one.
        l.onSurfaceTextureSizeChanged(null, 300, 200);
        Class<?>[] seq = {EnhancedSpectrumEffect.class, InputSoundEffect.class, WavesRemixEffect.class,
                EnhancedSpectrumEffect.class};
        // Four Next calls from index 0 pass through the three effects and wrap back to the first,
        // ending on index 1.
        for (Class<?> k : seq) {
            assertSame(k, getField(l, "effect").getClass());
            s.Effect_Next(null);
        }
        // Two Pre calls from index 1 wrap below 0 to index 2, WavesRemixEffect; a second size
        // change keeps that choice.
        s.Effect_Pre(null);
        s.Effect_Pre(null);
        assertSame(WavesRemixEffect.class, getField(l, "effect").getClass());
        l.onSurfaceTextureSizeChanged(null, 400, 300);
        assertSame(WavesRemixEffect.class, getField(l, "effect").getClass());
        c.start().resume();
        // This listener never received onSurfaceTextureAvailable, and no bar is expected from a
        // capture even after resuming.
        assertEquals(-1, bar(l), 0);
    }

    @Test
    public void searchButtonsActOnPlayerAndTitleFollows() {
        PlayerController p = PlayerController.getInstance();
        p.setPlayMode("_player_mode_cycle_");
        // Two one-minute songs in cycle mode; idle lets the posted playback start reach the
        // listeners before the screen is built.
        p.setPlayList(new ArrayList<>(Arrays.asList(TestApp.song("a", 60000), TestApp.song("b", 60000))));
        p.play(0);
        idle(100);
        SearchActivity s = open(Robolectric.buildActivity(SearchActivity.class).setup()).get();
        TextView t = s.findViewById(R.id.music_name), g = s.findViewById(R.id.singer_name);
        View play = s.findViewById(R.id.play);
        assertEquals("Title a", t.getText().toString());
        // The play button's selected state mirrors the playing status.
        assertTrue(play.isSelected());
        play.performClick();
        idle(100);
        assertEquals("_player_paused_", p.getPlayStatus());
        play.performClick();
        idle(100);
        assertEquals("_player_playing_", p.getPlayStatus());
        s.PlayNext(null);
        idle(100);
        assertEquals("b", p.getCurrentMusic().getId());
        assertEquals("Title b", t.getText().toString());
        assertEquals("Singer b", g.getText().toString());
        // Pausing the singleton player keeps playback from carrying into later tests.
        p.pause();
    }

    @Test
    public void newSessionReleasesAndRebuildsVisualizer() {
        SurfaceTextureListener l = cover(open(Robolectric.buildActivity(MainActivity.class).setup()).get());
        // A session id one past the current one. It stays the same in both rounds, so the second
        // round checks that a repeated id still rebuilds the visualizer.
        int id = (int) getField(VisualizerManager.getInstance(), "audioSessionId") + 1;
        for (int i = 0; i < 2; i++) {
            final Visualizer old = vis();
            PlayerEventBus.getInstance().onAudioSessionIdChanged(id);
            idle(0);
            assertNotSame(old, vis());
            // The replaced visualizer must be released, so calling it throws
            // IllegalStateException.
            assertThrows(IllegalStateException.class, () -> old.getEnabled());
            assertEquals(id, (int) getField(VisualizerManager.getInstance(), "audioSessionId"));
            // The cover set up earlier keeps drawing with the new visualizer.
            assertTrue(bar(l) > 50);
        }
    }

    @Test
    public void visualizerViewFeedsRenderers() {
        VisualizerView v = new VisualizerView(RuntimeEnvironment.getApplication());
        final List<byte[]> got = new ArrayList<>();
        v.addRenderer(new Renderer() {
            @Override
            public void render(Canvas c, WaveformData d, Rect r) {
                got.add(d.bytes);
            }

            @Override
            public void render(Canvas c, FftData d, Rect r) {
                got.add(d.bytes);
            }
        });
        byte[] w = {1}, f = {2};
        v.updateVisualizer(w);
        v.updateVisualizerFFT(f);
        v.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        // List equality compares byte arrays by reference, so each renderer call must get the very
        // array passed in, waveform before FFT.
        assertEquals(Arrays.asList(w, f), got);
    }

    /**
     * Tops of the first four rectangles drawn on a fresh canvas; fewer than four would make
     * getDrawnRect fail.
     */
    private static float[] heights(Voise_Run v) {
        Canvas c = new Canvas();
        v.draw(c);
        float[] h = new float[4];
        for (int i = 0; i < 4; i++) h[i] = shadowOf(c).getDrawnRect(i).top;
        return h;
    }

    @Test
    public void voiseRunAnimatesUntilStopped() {
        Voise_Run v = new Voise_Run(RuntimeEnvironment.getApplication());
        // A 100 by 50 layout gives the bars room to differ.
        v.layout(0, 0, 100, 50);
        v.start();
        idle(0);
        float[] h = heights(v);
        idle(200);
        assertFalse(Arrays.equals(h, heights(v)));
        // After stop, 200 ms lets any queued frame finish; frames after that must match exactly.
        v.stop();
        idle(200);
        h = heights(v);
        idle(1000);
        assertArrayEquals(h, heights(v), 0);
    }
}
