/*
 * Robolectric start-up checks: the main screen shows the playing song and the stored play mode and
 * is rendered to a PNG, a first start falls back to cycle mode with the lock-screen switch on, the
 * banner container keeps one view through its refresh loop, and the help and play screens open
 * without finishing.
 */
package com.ralvirix.music.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.playback.PlaylistPlayer;
import com.android.audio.player.util.PreferencesHelper;
import com.android.client.PageTracker;
import com.ralvirix.music.player.application.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Fails first if the manifest declares no activity for c, then runs create, start and resume
     * through setup.
     */
    private <T extends Activity> T open(Class<T> c) {
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, c), 0));
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Resource id the play-mode icon's drawable was loaded from, which shows the mode the screen
     * chose.
     */
    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.play_mode)).getDrawable()).getCreatedFromResId();
    }

    /** The start (README): App binds PlayerService, MainActivity shows it; writes target/main-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void appStartsAndShowsMainScreen() throws Exception {
        assertSame(app, App.getInstance());
        PlayerController pc = PlayerController.getInstance();
        pc.setPlayList(new ArrayList<>(Arrays.asList(TestApp.song("a", 200000))));
        pc.play(0);
        // Runs the main-thread work that play(0) posted, so the song is current before the screen
        // opens.
        shadowOf(Looper.getMainLooper()).idle();
        // Stored before opening so the screen reads single mode; both the icon and
        // PlaylistPlayer.playMode are checked for it.
        PreferencesHelper.getInstance().put(app, "play_mode", "_player_mode_single_");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity a = open(MainActivity.class);
        assertEquals("Title a", ((TextView) a.findViewById(R.id.music_name)).getText().toString());
        assertTrue(a.findViewById(R.id.play).isSelected());
        ViewGroup nav = a.findViewById(R.id.navigation);
        assertNotNull(nav.findViewById(R.id.lockScreenSwitch));
        assertEquals(R.drawable.play_mode_single_back, icon(a));
        assertEquals("_player_mode_single_", PlaylistPlayer.playMode);

        View d = a.getWindow().getDecorView();
        // At w360dp-h640dp-xhdpi (density 2) this is 720 x 1280 pixels; the decor view is measured
        // and laid out to exactly that size before drawing.
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        // Relative to the working directory, so a target folder must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            assertTrue(b.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        // Pauses the shared controller so playback does not run on after the test.
        pc.pause();
    }

    @Test
    public void firstStartUsesCycleModeAndLockScreenOn() {
        // A mode set only in memory before opening; on a first start the screen replaces it with
        // cycle.
        PlaylistPlayer.playMode = "_player_mode_random_";
        MainActivity a = open(MainActivity.class);
        assertEquals(R.drawable.play_mode_circle_back, icon(a));
        assertEquals("_player_mode_cycle_", PlaylistPlayer.playMode);
        assertTrue(a.findViewById(R.id.lockScreenSwitch).isSelected());
    }

    @Test
    public void bannerIsFilledByRefreshLoop() {
        MainActivity a = open(MainActivity.class);
        ViewGroup ads = a.findViewById(R.id.ad_container);
        assertSame(PageTracker.getBannerView("default"), ads.getChildAt(0));
        PageTracker.loadBanner("default");
        // Advances main-looper time by 45 seconds so the refresh loop runs; the container must
        // still hold exactly the same single banner view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(1, ads.getChildCount());
        assertSame(PageTracker.getBannerView("default"), ads.getChildAt(0));
    }

    @Test
    public void helpAndPlayScreensOpen() {
        assertFalse(open(HelpActivity.class).isFinishing());
        assertFalse(open(PlayActivity.class).isFinishing());
    }
}
