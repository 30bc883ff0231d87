/*
 * Drives the music player under Robolectric through the shared PlayerController singleton: from
 * the main screen, the queue and More dialogs, the lock screen, headset key broadcasts and the
 * stored fade time. Helpers load a three-song list built with TestApp.song, advance the main
 * looper by simulated milliseconds, and read views, drawable ids or player internals for the
 * assertions. Posted work runs only when the looper advances. So after a play, seek or click, a
 * test idles before results show, and the simulated clock decides where a song is and whether a
 * track end has come.
 */
package com.ralvirix.music.player;

import static com.ralvirix.music.player.TestApp.song;
import static com.ralvirix.music.player.TestApp.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.bean.Music;
import com.android.audio.player.data.provider.ProviderHelper;
import com.android.audio.player.playback.Player;
import com.android.audio.player.playback.PlaylistPlayer;
import com.android.audio.player.service.AlarmService;
import com.android.audio.player.util.PreferencesHelper;
import com.ralvirix.music.player.effect.HeadSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The status and play-mode strings that PlayerController and PlaylistPlayer report and store,
     * compared against directly.
     */
    private static final String PLAYING = "_player_playing_", PAUSED = "_player_paused_", RANDOM = "_player_mode_random_",
            CYCLE = "_player_mode_cycle_", SINGLE = "_player_mode_single_";
    /**
     * start() fills this instance and MainActivity's labels then show that song, so the screens
     * read this same controller state.
     */
    private final PlayerController pc = PlayerController.getInstance();

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time; idle(0) runs only what
     * is already due. For example, idle(1500) after a start moves playback so the progress label
     * reads 00:01.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Replaces the playlist with songs a, b and c, each lasting ms, and plays index pos; idle(0)
     * runs the posted start work so cur() already reflects pos. For example, start(1, 10000) makes
     * cur() return "b".
     */
    private void start(int pos, int ms) {
        pc.setPlayList(new ArrayList<Music>(Arrays.asList(song("a", ms), song("b", ms), song("c", ms))));
        pc.play(pos);
        idle(0);
    }

    /**
     * Null when no song is loaded, as in the empty-queue test; otherwise the song id, such as "a".
     */
    private String cur() {
        Music m = pc.getCurrentMusic();
        return m == null ? null : m.getId();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes either an Activity or a Dialog because both have findViewById but share no type; any
     * other object fails the Dialog cast.
     */
    private static String text(Object a, int id) {
        View v = a instanceof Activity ? ((Activity) a).findViewById(id) : ((Dialog) a).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Setting progress alone does not seek. Calling onStopTrackingTouch acts like the user letting
     * go of the thumb, and the 600 ms idle gives the label update time to run.
     */
    private static void seek(SeekBar sb, int ms) {
        sb.setProgress(ms);
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
        idle(600);
    }

    /**
     * Measuring and laying out at a fixed 320x400 makes the RecyclerView bind its rows, so
     * getChildAt and findViewHolderForLayoutPosition return views that can be read and clicked.
     */
    private static RecyclerView rows(Dialog d) {
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 320, 400);
        return rv;
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so icons can be compared
     * with R.drawable ids.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts the Player objects now playing by reading, by reflection, the controller's "service"
     * field, then that object's "this$0" field, then its "players" array. While a fade runs, the
     * outgoing and the incoming player both count, so the result is 2 until the fade ends.
     */
    private int playing() {
        int n = 0;
        for (Player p : (Player[]) getField(getField(getField(pc, "service"), "this$0"), "players")) {
            n += p.isPlaying() ? 1 : 0;
        }
        return n;
    }

    /**
     * Stores the fade time, in milliseconds as a string, in the config provider under the fade
     * key; "0" makes a track change switch at once.
     */
    private void fade(String ms) {
        new ProviderHelper(app()).insert(Uri.parse("content://com.android.audioplayer.content.provider/ConfigSwitch"),
                Collections.singletonMap("_setting_fade_current_time_", ms));
    }

    /**
     * Broadcasts ACTION_SCREEN_OFF to the app's registered receivers, then runs the resulting work
     * so any lock-screen start is recorded.
     */
    private static void screenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
    }

    /**
     * Each press is sent as a DOWN then UP event straight to HeadSet's onReceive, times presses in
     * a row. Thread.sleep waits in real time, not looper time, so any time-based grouping of
     * clicks can finish before idle(0) runs the outcome.
     */
    private static void key(int code, int times, long wait) throws Exception {
        for (int i = 0; i < times; i++) {
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                HeadSet.getInstance().onReceive(app(), new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
            }
        }
        Thread.sleep(wait);
        idle(0);
    }

    @Test
    public void playsListFromPositionOnMainScreen() {
        MainActivity a = main();
        start(1, 10000);
        // 1500 ms in, the label reads 00:01, so elapsed time is shown in whole seconds, truncated.
        idle(1500);
        assertEquals("b", cur());
        assertEquals("Title b", text(a, R.id.music_name));
        assertEquals("Singer b", text(a, R.id.singer_name));
        assertEquals("00:01", text(a, R.id.start_time));
        assertEquals("00:10", text(a, R.id.duration));
        View play = a.findViewById(R.id.play);
        // The play button's selected state follows the playing status and flips on each click.
        assertTrue(play.isSelected());
        play.performClick();
        idle(0);
        assertEquals(PAUSED, pc.getPlayStatus());
        assertFalse(play.isSelected());
        play.performClick();
        idle(0);
        assertEquals(PLAYING, pc.getPlayStatus());
        seek((SeekBar) a.findViewById(R.id.seekbar_progress), 6000);
        assertEquals("00:06", text(a, R.id.start_time));
        // onPlayNext moves from b to c with no idle, but the title only refreshes after
        // onPlayPrevious once idle(0) runs.
        a.onPlayNext(null);
        assertEquals("c", cur());
        a.onPlayPrevious(null);
        idle(0);
        assertEquals("b", cur());
        assertEquals("Title b", text(a, R.id.music_name));
    }

    @Test
    public void playModeButtonCyclesSavesRestoresAndDrivesTrackEnd() {
        // RANDOM is saved before MainActivity is built so the button starts with the random icon;
        // each click then steps random, cycle, single, and saves the new mode under "play_mode".
        PreferencesHelper.getInstance().put(app(), "play_mode", RANDOM);
        ImageView m = main().findViewById(R.id.play_mode);
        assertEquals(R.drawable.play_mode_random_back, icon(m));
        m.performClick();
        assertEquals(R.drawable.play_mode_circle_back, icon(m));
        assertEquals(CYCLE, PreferencesHelper.getInstance().getString(app(), "play_mode", null));
        m.performClick();
        assertEquals(R.drawable.play_mode_single_back, icon(m));
        assertEquals(SINGLE, PreferencesHelper.getInstance().getString(app(), "play_mode", null));
        // The static mode is set to CYCLE while the stored preference says SINGLE; a freshly built
        // MainActivity reads the preference and sets playMode back to SINGLE.
        PlaylistPlayer.playMode = CYCLE;
        ImageView r = main().findViewById(R.id.play_mode);
        assertEquals(R.drawable.play_mode_single_back, icon(r));
        assertEquals(SINGLE, PlaylistPlayer.playMode);
        // In single mode with 1000 ms songs, "a" is still current and playing after 2500 ms, so
        // the track repeats.
        start(0, 1000);
        idle(2500);
        assertEquals("a", cur());
        assertEquals(PLAYING, pc.getPlayStatus());
        // Two clicks step single, random, cycle; the next track end, now under cycle mode, moves
        // on to "b".
        r.performClick();
        assertEquals(R.drawable.play_mode_random_back, icon(r));
        r.performClick();
        assertEquals(CYCLE, PlaylistPlayer.playMode);
        idle(600);
        assertEquals("b", cur());
    }

    @Test
    public void trackChangeFadesOverStoredTime() {
        // With a 1000 ms fade, both the old and the new player are playing 500 ms after next(); by
        // 1200 ms only the new one is.
        fade("1000");
        start(0, 10000);
        pc.next();
        idle(500);
        assertEquals("b", cur());
        assertEquals(2, playing());
        idle(700);
        assertEquals(1, playing());
        // With the fade set to "0", next() switches with only one player ever playing.
        fade("0");
        pc.next();
        idle(0);
        assertEquals("c", cur());
        assertEquals(1, playing());
    }

    @Test
    public void queueControlMarksPlaysAndDeletes() {
        MainActivity a = main();
        // With an empty playlist, tapping Queue leaves the latest dialog not showing.
        tap(a, "Queue");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        start(1, 10000);
        tap(a, "Queue");
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = rows(d);
        assertEquals(3, rv.getChildCount());
        TextView t0 = rv.getChildAt(0).findViewById(R.id.title), t1 = rv.getChildAt(1).findViewById(R.id.title);
        assertEquals("Title b", t1.getText().toString());
        // The current song's row (index 1, "b") has a different text color value from the other
        // rows.
        assertEquals(0xffffcc00, t1.getCurrentTextColor());
        assertEquals(0xffffffff, t0.getCurrentTextColor());
        // Clicking a row plays that song and closes the dialog, keeping all three songs in the
        // list.
        rv.getChildAt(2).performClick();
        idle(0);
        assertEquals("c", cur());
        assertFalse(d.isShowing());
        assertEquals(3, pc.getPlayList().size());
        tap(a, "Queue");
        d = ShadowDialog.getLatestDialog();
        // Deleting row 0 removes "a" and shifts "b" to the front. The row is fetched again by
        // layout position because the list was re-bound.
        rows(d).getChildAt(0).findViewById(R.id.button_delete).performClick();
        assertEquals("b", pc.getPlayList().get(0).getId());
        View b = rows(d).findViewHolderForLayoutPosition(0).itemView;
        assertEquals("Title b", ((TextView) b.findViewById(R.id.title)).getText().toString());
        b.performClick();
        idle(0);
        assertEquals("b", cur());
        assertEquals(2, pc.getPlayList().size());
        pc.next();
        assertEquals("c", cur());
    }

    @Test
    public void moreShareSendsTitleOrOnlyCloses() {
        MainActivity a = main();
        // With nothing loaded, share only closes the More dialog and starts no activity.
        a.More(a.findViewById(R.id.play));
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.share).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Once a song plays, share sends an ACTION_SEND intent whose text contains the song's
        // title.
        start(0, 10000);
        a.More(a.findViewById(R.id.play));
        ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains("Title a"));
    }

    @Test
    public void lockScreenOpensOnScreenOffAndControlsPlayer() {
        // AlarmService must be among the services started while the app was set up; it is then
        // created here directly.
        assertTrue(shadowOf(app()).getAllStartedServices().toString().contains(AlarmService.class.getName()));
        Robolectric.buildService(AlarmService.class).create();
        // Opened with nothing playing, LockScreenActivity finishes at once, and screen-off starts
        // nothing.
        assertTrue(Robolectric.buildActivity(LockScreenActivity.class).setup().get().isFinishing());
        screenOff();
        assertNull(shadowOf(app()).getNextStartedActivity());
        start(0, 10000);
        idle(1500);
        MainActivity a = main();
        // Each call flips the lock-screen switch. After the first it reads off and screen-off
        // starts nothing; after the second, screen-off starts LockScreenActivity.
        a.onNavigationLockScreen(null);
        assertFalse(a.findViewById(R.id.lockScreenSwitch).isSelected());
        screenOff();
        assertNull(shadowOf(app()).getNextStartedActivity());
        a.onNavigationLockScreen(null);
        screenOff();
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), i.getComponent().getClassName());
        LockScreenActivity l = Robolectric.buildActivity(LockScreenActivity.class, i).setup().get();
        assertEquals("Title a", text(l, R.id.music_title));
        assertEquals("Singer a", text(l, R.id.music_singer));
        assertEquals("00:01", text(l, R.id.current_progress));
        assertEquals("00:10", text(l, R.id.total_length));
        View s = l.findViewById(R.id.music_status);
        s.performClick();
        assertEquals(PAUSED, pc.getPlayStatus());
        s.performClick();
        assertEquals(PLAYING, pc.getPlayStatus());
        l.findViewById(R.id.music_next).performClick();
        idle(0);
        assertEquals("Title b", text(l, R.id.music_title));
        l.findViewById(R.id.music_pre).performClick();
        assertEquals("a", cur());
        seek((SeekBar) l.findViewById(R.id.seekbar), 5000);
        assertEquals("00:05", text(l, R.id.current_progress));
        // A horizontal drag to 40% of the screen width keeps the lock screen open, and one to 60%
        // finishes it, so the dismiss point lies between them.
        View dv = l.getWindow().getDecorView();
        float w = dv.getResources().getDisplayMetrics().widthPixels;
        dv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w * 0.4f, 0, 0));
        assertFalse(l.isFinishing());
        dv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w * 0.6f, 0, 0));
        assertTrue(l.isFinishing());
    }

    @Test
    public void headsetClicksAndMediaKeys() throws Exception {
        // Hook presses are counted after each 1500 ms wait: one toggles pause and play, two go to
        // the next song, three to the previous. The media next and previous keys act with no wait.
        start(0, 10000);
        key(KeyEvent.KEYCODE_HEADSETHOOK, 1, 1500);
        assertEquals(PAUSED, pc.getPlayStatus());
        key(KeyEvent.KEYCODE_HEADSETHOOK, 1, 1500);
        assertEquals(PLAYING, pc.getPlayStatus());
        key(KeyEvent.KEYCODE_HEADSETHOOK, 2, 1500);
        assertEquals("b", cur());
        key(KeyEvent.KEYCODE_HEADSETHOOK, 3, 1500);
        assertEquals("a", cur());
        key(KeyEvent.KEYCODE_MEDIA_NEXT, 1, 0);
        assertEquals("b", cur());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1, 0);
        assertEquals("a", cur());
    }

    @Test
    public void emptyQueueAndEndOfLastTrackInCycle() {
        // With an empty queue, next and previous do nothing: there is no current song and the
        // title is empty.
        MainActivity a = main();
        a.onPlayNext(null);
        a.onPlayPrevious(null);
        idle(0);
        assertNull(pc.getCurrentMusic());
        assertEquals("", text(a, R.id.music_name));
        // In cycle mode, starting at the last song ("c", 1000 ms), playback has wrapped to "a" by
        // 1200 ms and is still playing.
        pc.setPlayMode(CYCLE);
        start(2, 1000);
        idle(1200);
        assertEquals("a", cur());
        assertEquals(PLAYING, pc.getPlayStatus());
    }
}
