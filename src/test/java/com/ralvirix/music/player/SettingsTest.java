/*
 * Tests the settings screens, the sleep-timer dialog and the rate dialog under Robolectric. The
 * fade time lives in the config content provider and is read back with fade(); the timer choice
 * and the launch count live in PreferencesHelper, read with tag(). Pages opened from settings are
 * checked through the intent each click starts, either by its "_page_type_" extra or by building
 * the started activity with TestApp.started. Timers run on simulated main-looper time that idle
 * advances.
 */
package com.ralvirix.music.player;

import static com.ralvirix.music.player.TestApp.started;
import static com.ralvirix.music.player.TestApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.data.provider.ConfigProvider;
import com.android.audio.player.data.provider.ProviderHelper;
import com.android.audio.player.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Config provider table that holds the fade setting; the fade key's row carries its value in
     * keyStatus.
     */
    static final Uri CFG = Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch");

    /** MediaStore stand-in with two songs. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores selection and sort order and uses the caller's projection as the column names,
         * so each row's five values must match that projection in order and count;
         * MatrixCursor.addRow rejects a row of another length.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {1, "A", "X", "/a.mp3", 1});
            c.addRow(new Object[] {2, "B", "Y", "/b.mp3", 1});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * Reads keyStatus from the fade key's row; the default is "2000", meaning 2000 ms.
     */
    static String fade() {
        return new ProviderHelper(RuntimeEnvironment.getApplication()).query(CFG, new String[] {"keyStatus"},
                "keyTitle=?", new String[] {"_setting_fade_current_time_"}, null);
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next started
     * page; it throws a NullPointerException if no activity was started.
     */
    static String page(Activity a) { return shadowOf(a).getNextStartedActivity().getStringExtra("_page_type_"); }

    /**
     * Stored timer choice: minutes such as "10", "-1" for a typed custom time, "0" when off.
     */
    static String tag() { return PreferencesHelper.getInstance().getString(RuntimeEnvironment.getApplication(), "_tag_timer_", null); }

    static MainActivity main() { return Robolectric.setupActivity(MainActivity.class); }

    /** The settings screen, opened by the drawer's Settings entry. */
    static ActivityController<SettingActivity> setting() {
        MainActivity m = main();
        TestApp.drawer(m, "Settings");
        // Built from the intent the drawer tap started, so SettingActivity receives that intent
        // and its extras.
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(m).getNextStartedActivity()).setup();
    }

    /**
     * One song of 7,200,000 ms (120 minutes), long enough that the 10-minute timer fires before it
     * ends.
     */
    static void playSong() {
        PlayerController p = PlayerController.getInstance();
        p.setPlayList(new ArrayList<>(Arrays.asList(TestApp.song("s", 7200000))));
        p.play(0);
        idle(100);
        assertEquals("_player_playing_", p.getPlayStatus());
    }

    static String status() { return PlayerController.getInstance().getPlayStatus(); }

    @Test
    public void settingsFromDrawerShowDefaultFadeAndOpenPages() {
        SettingActivity a = setting().get();
        // Default fade of 2000 ms is shown as "2.0s".
        assertEquals("2.0s", text(a, R.id.fade_status));
        assertEquals("2000", fade());
        tap(a, "Share");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ralvirix.music.player"));
        tap(a, "Privacy policy");
        PrivacyActivity p = started(a, PrivacyActivity.class);
        assertEquals(p.getString(R.string.title_activity_privacy), text(p, R.id.textview));
        // Rescan, the fade label and About each start a page told apart only by the "_page_type_"
        // extra.
        tap(a, "Rescan music");
        assertEquals("_page_type_rescan_", page(a));
        a.findViewById(R.id.fade_status).performClick();
        assertEquals("_page_type_fade_", page(a));
        tap(a, "About");
        assertEquals("_page_type_about_", page(a));
    }

    @Test
    public void drawerScanAndFadeOpenSettingsPages() {
        MainActivity m = main();
        // The drawer's scan and fade entries open the same page types as the settings list.
        m.onNavigationScan(null);
        assertEquals("_page_type_rescan_", page(m));
        m.onNavigationFade(null);
        assertEquals("_page_type_fade_", page(m));
    }

    @Test
    public void fadePageStoresNewTimeShownOnReturn() {
        ActivityController<SettingActivity> c = setting();
        c.get().findViewById(R.id.fade_status).performClick();
        // Pausing and stopping settings, then restarting and resuming it, makes the fade label
        // show the new stored value on return.
        c.pause().stop();
        SettingDetailActivity d = started(c.get(), SettingDetailActivity.class);
        SeekBar bar = (SeekBar) d.findViewById(R.id.fade_seekbar);
        // Progress counts tenths of a second: 20 is 2000 ms, and setting 35 stores "3500" and
        // shows "3.5s".
        assertEquals(20, bar.getProgress());
        bar.setProgress(35);
        assertEquals("3500", fade());
        assertEquals("3.5s", text(d, R.id.detail_text));
        c.restart().resume();
        assertEquals("3.5s", text(c.get(), R.id.fade_status));
    }

    @Test
    public void storedFadeReadBackAfterRestart() {
        java.util.Map<String, String> m = new java.util.HashMap<>();
        m.put("_setting_fade_current_time_", "700");
        // Stored before a new ConfigProvider is set up, then read back, so the value outlasts the
        // provider instance and shows as "0.7s".
        new ProviderHelper(RuntimeEnvironment.getApplication()).insert(CFG, m);
        Robolectric.setupContentProvider(ConfigProvider.class, "com.android.audioplayer.content.provider");
        assertEquals("700", fade());
        assertEquals("0.7s", text(Robolectric.setupActivity(SettingActivity.class), R.id.fade_status));
    }

    @Test
    public void rescanCountsSongsAndAboutShowsNameVersion() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        SettingActivity s = setting().get();
        tap(s, "Rescan music");
        SettingDetailActivity d = started(s, SettingDetailActivity.class);
        // The scan finishes asynchronously. The loop polls up to 500 times, sleeping 10 ms and
        // running due tasks, until the text no longer starts with "Scanning".
        for (int i = 0; i < 500 && text(d, R.id.detail_text).startsWith("Scanning"); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals("Found 2 songs", text(d, R.id.detail_text));
        tap(s, "About");
        assertEquals("Music Player\nVersion 1.0", text(started(s, SettingDetailActivity.class), R.id.detail_text));
    }

    @Test
    public void timerChoicesStoredRestartAndPauseAtEnd() {
        playSong();
        MainActivity m = main();
        m.onNavigationTimer(null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.layoutNotOpen).performClick();
        assertEquals("_player_playing_", status());
        // Each row holds a layout id, its tag view and its minutes; clicking the layout stores the
        // minutes as text and selects the tag.
        int[][] c = {{R.id.layoutMinutes_60, R.id.tagMinutes_60, 60}, {R.id.layoutMinutes_30, R.id.tagMinutes_30, 30},
                {R.id.layoutMinutes_20, R.id.tagMinutes_20, 20}, {R.id.layoutMinutes_10, R.id.tagMinutes_10, 10}};
        for (int[] x : c) {
            d.findViewById(x[0]).performClick();
            assertEquals("" + x[2], tag());
            assertTrue(d.findViewById(x[1]).isSelected());
        }
        ((EditText) d.findViewById(R.id.editText)).setText("abc");
        assertEquals("10", tag());
        // 590,000 ms is just under 10 minutes, so the song still plays; 11,000 ms more passes the
        // mark, pausing playback and resetting the tag to "0".
        idle(590000);
        assertEquals("_player_playing_", status());
        idle(11000);
        assertEquals("_player_paused_", status());
        assertEquals("0", tag());
        d.dismiss();
        m.onNavigationTimer(null);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(R.id.tagNotOpen).isSelected());
        assertFalse(d.findViewById(R.id.tagMinutes_10).isSelected());
    }

    @Test
    public void customTimerTypedWithoutTapStoredAndClamped() {
        playSong();
        MainActivity m = main();
        m.onNavigationTimer(null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText)).setText("45");
        assertEquals("-1", tag());
        d.dismiss();
        m.onNavigationTimer(null);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.findViewById(R.id.custom).isSelected());
        assertFalse(d.findViewById(R.id.tagNotOpen).isSelected());
        d.findViewById(R.id.custom_line).performClick();
        EditText e = (EditText) d.findViewById(R.id.editText);
        // Typed values are clamped: 1000 becomes 720 and -3 becomes 0, and 0 pauses at once and
        // stores "0".
        e.setText("1000");
        assertEquals("720", e.getText().toString());
        assertEquals("-1", tag());
        assertTrue(d.findViewById(R.id.custom).isSelected());
        idle(60000);
        assertEquals("_player_playing_", status());
        e.setText("-3");
        assertEquals("0", e.getText().toString());
        assertEquals("_player_paused_", status());
        assertEquals("0", tag());
    }

    @Test
    public void rateDialogFiveStarsOpenStoreFewerThank() {
        // With "count" stored as 2, creating MainActivity is expected to show the rate dialog.
        PreferencesHelper.getInstance().put(RuntimeEnvironment.getApplication(), "count", 2);
        MainActivity m = main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((RatingBar) d.findViewById(R.id.ratebar)).setRating(5);
        // Five stars opens the store page with ACTION_VIEW and closes the dialog; four stars only
        // shows a thank-you toast.
        d.findViewById(R.id.positive).performClick();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.example.music.player.offline", i.getDataString());
        assertFalse(d.isShowing());
        m.onRateUs(null);
        d = ShadowDialog.getLatestDialog();
        ((RatingBar) d.findViewById(R.id.ratebar)).setRating(4);
        d.findViewById(R.id.positive).performClick();
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isShowing());
    }
}
