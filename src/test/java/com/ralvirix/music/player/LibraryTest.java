/*
 * Robolectric tests of the library screens over a fake media provider and a freshly deleted
 * playlist database: scanning and searching local songs, grouped rows, adding to playlists and
 * favourites across a database restart, the playlists and current-playlist screens, and the
 * playlist and artist detail screens. Helpers poll the main looper until background results
 * arrive, force RecyclerView layout to reach rows, and drive playback through the shared
 * PlayerController, checking the queue and current song by song id.
 */
package com.ralvirix.music.player;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicListAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.MusicGroup;
import com.android.audio.player.playlist.PlaybackManager;
import com.android.audio.player.util.PlayListHolder;
import com.bumptech.glide.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Static because Robolectric creates the provider instance; each query reads whatever rows
     * holds at that moment.
     */
    static Music[] rows;
    Context app = RuntimeEnvironment.getApplication();
    PlaybackManager pm;
    /**
     * Ids chosen so searches split them: ab and ac share a, bd alone has d.
     */
    Music a = TestApp.song("ab", 60000), b = TestApp.song("ac", 60000), c = TestApp.song("bd", 60000);

    /** MediaStore stand-in for the host's "media" authority. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores selection, arguments and sort order, so every row is returned; each requested
         * column is filled from the song by name, and any other column, such as the album id, gets
         * 7.
         */
        public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            MatrixCursor cur = new MatrixCursor(p);
            for (Music m : rows) {
                Object[] r = new Object[p.length];
                for (int i = 0; i < p.length; i++)
                    r[i] = p[i].equals("_id") ? m.getId() : p[i].equals("title") ? m.getTitle()
                            : p[i].equals("artist") ? m.getSinger() : p[i].equals("_data") ? m.getPath() : 7;
                cur.addRow(r);
            }
            return cur;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Reset for each test because one test replaces rows.
        rows = new Music[]{a, b, c};
        // Registered under the media authority that MediaStore's content uris use, so
        // MusicScanner's query reaches Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // The old helper is closed before the database file is deleted; the next getInstance then
        // opens a new, empty database.
        restartDb();
        app.deleteDatabase("playlist.db");
        pm = PlaybackManager.getInstance();
    }

    /** Drops PlaybackManager and closes its database helper, as a restart of the app does. */
    static void restartDb() throws Exception {
        Field f = PlaybackManager.class.getDeclaredField("instance"), h = PlaybackManager.class.getDeclaredField("dbHelper");
        f.setAccessible(true);
        h.setAccessible(true);
        // The helper is closed only when both the singleton and its helper exist; the static is
        // cleared either way.
        if (f.get(null) != null && h.get(f.get(null)) != null) ((SQLiteOpenHelper) h.get(f.get(null))).close();
        f.set(null, null);
    }

    static void waitFor(BooleanSupplier s) throws Exception {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about five seconds, since
        // loads run off the main thread and post back; the final assert fails the test if s never
        // became true.
        for (int i = 0; i < 250 && !s.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(s.getAsBoolean());
    }

    static RecyclerView rv(Window w) { return (RecyclerView) w.findViewById(R.id.recyclerView); }

    /**
     * -1 means no adapter is set, which a test tells apart from an empty list.
     */
    static int count(Window w) { return rv(w).getAdapter() == null ? -1 : rv(w).getAdapter().getItemCount(); }

    static View row(Window w, int i) {
        RecyclerView r = rv(w);
        // A forced 480 x 4000 pixel layout makes the list bind holders for the first rows; without
        // it findViewHolderForAdapterPosition returns null for rows not laid out.
        r.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        r.layout(0, 0, 480, 4000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String ids(List<Music> l) {
        StringBuilder s = new StringBuilder();
        for (Music m : l) s.append(m.getId()).append(' ');
        // Space-separated ids in list order, e.g. "ab ac bd".
        return s.toString().trim();
    }

    static String playing() {
        Music m = PlayerController.getInstance().getCurrentMusic();
        return m == null ? null : m.getId();
    }

    static void queue(Music... l) throws Exception {
        PlayerController.getInstance().setPlayList(new ArrayList<>(Arrays.asList(l)));
        // An empty call sets an empty list and waits for nothing.
        if (l.length > 0) PlayerController.getInstance().play(0);
        waitFor(() -> l.length == 0 || l[0].getId().equals(playing()));
    }

    static void tapAndWait(Window w, int i, String id) throws Exception {
        // The click goes to the row's rootView; waiting ends only when the tapped song is the
        // current one.
        row(w, i).findViewById(R.id.rootView).performClick();
        waitFor(() -> id.equals(playing()));
    }

    /** The current playlist, opened by the drawer's Playlist entry. */
    static PrivacyActivity current() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the drawer entry by label and returns the activity MainActivity started.
        TestApp.drawer(m, "Playlist");
        return TestApp.started(m, PrivacyActivity.class);
    }

    /** The playlists, opened by the current playlist's header button. */
    static PrivacyActivity playlists() {
        PrivacyActivity p = current();
        // On the current playlist, headerSearch is the button that opens all playlists.
        p.findViewById(R.id.headerSearch).performClick();
        return TestApp.started(p, PrivacyActivity.class);
    }

    LocalMusicActivity local() throws Exception {
        LocalMusicActivity l = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        // Waits until all three provider rows are listed.
        waitFor(() -> count(l.getWindow()) == 3);
        return l;
    }

    @Test
    public void scanListsSongsAndTapQueuesShownList() throws Exception {
        Window w = local().getWindow();
        assertEquals("Title ac", text(row(w, 1), R.id.title));
        assertEquals("Singer ac", text(row(w, 1), R.id.subtitle));
        tapAndWait(w, 1, "ac");
        // Tapping queues the whole shown list in order and plays the tapped song.
        assertEquals("ab ac bd", ids(PlayerController.getInstance().getPlayList()));
    }

    @Test
    public void searchIgnoresCaseBlankDoesNothingNoMatchToastsBackRestoresThenLeaves() throws Exception {
        LocalMusicActivity l = local();
        Window w = l.getWindow();
        EditText e = (EditText) l.findViewById(R.id.editText);
        // Case-insensitive: SINGER A matches Singer ab and Singer ac, and tItLe Bd matches Title
        // bd only.
        e.setText("SINGER A");
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(w) == 2);
        e.setText("tItLe Bd");
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(w) == 1);
        tapAndWait(w, 0, "bd");
        // A tap in a filtered list queues only the filtered songs.
        assertEquals("bd", ids(PlayerController.getInstance().getPlayList()));
        // A blank query shows no toast, so the single toast comes from zzz, which also leaves the
        // last list in place.
        e.setText("  ");
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        e.setText("zzz");
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(l.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(w));
        // The first back restores the full list of three; only the second back finishes.
        l.onBackPressed();
        assertEquals(3, count(w));
        assertFalse(l.isFinishing());
        l.onBackPressed();
        assertTrue(l.isFinishing());
    }

    @Test
    public void failedOrEmptySearchToastsAndHidesLoading() throws Exception {
        // The second song has no singer and no cover.
        rows = new Music[]{a, new Music("x", "Title x", null, null, "/x.mp3")};
        LocalMusicActivity l = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        waitFor(() -> count(l.getWindow()) == 2);
        EditText e = (EditText) l.findViewById(R.id.editText);
        // Two rounds: each search must toast once more and hide the loading view.
        for (int i = 1; i <= 2; i++) {
            e.setText("zz");
            e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            int n = i;
            waitFor(() -> ShadowToast.shownToastCount() == n);
            assertEquals(View.GONE, l.findViewById(R.id.layoutLoading).getVisibility());
            // Cleared between rounds so the second search starts without a held playlist.
            PlayListHolder.getInstance().setPlayList(null);
        }
    }

    @Test
    public void groupedRowsShowKeyAndCountAndClickPassList() throws Exception {
        Map<String, ArrayList<Music>> m = new HashMap<>();
        m.put("Queen", new ArrayList<>(Arrays.asList(a, b)));
        // Grouped by artist: a row shows the map key as title and the list size as subtitle.
        MusicListAdapter ad = new MusicListAdapter("_artist_", m);
        Object[] got = new Object[2];
        ad.setOnItemClickListener((ItemClickListener<ArrayList<Music>>) (i, l, cover, key) -> { got[0] = l; got[1] = key; });
        LocalMusicActivity l = local();
        // The local screen only hosts this adapter here.
        rv(l.getWindow()).setAdapter(ad);
        View r = row(l.getWindow(), 0);
        assertEquals("Queen", text(r, R.id.title));
        assertEquals("2", text(r, R.id.subtitle));
        r.findViewById(R.id.rootView).performClick();
        assertEquals("Queen", got[1]);
        // The click hands over the very list stored under the key, not a copy.
        assertSame(m.get("Queen"), got[0]);
    }

    @Test
    public void addToPlaylistFromMoreSurvivesDbRestart() throws Exception {
        pm.createPlaylist(app, "Road");
        queue(a);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Round 0 picks row 0, Favourite; round 1 picks row 1, Road; each pick closes the dialog.
        for (int i = 0; i < 2; i++) {
            m.More(m.findViewById(R.id.music_name));
            ShadowDialog.getLatestDialog().findViewById(R.id.addtoplaylist).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(i == 0 ? "Favourite" : "Road", text(row(d.getWindow(), i), R.id.textview));
            row(d.getWindow(), i).performClick();
            assertFalse(d.isShowing());
        }
        // After dropping the manager, values must come back from the database file: Road is the
        // first playlist and holds ab, and favourites hold ab.
        restartDb();
        PlaybackManager p = PlaybackManager.getInstance();
        assertEquals("Road", p.getPlaylists(app).get(0).getName());
        assertEquals("ab", ids(p.getPlaylistMusic(app, "Road")));
        assertEquals("ab", ids(p.getFavourites(app)));
    }

    @Test
    public void playlistsScreenListsFavouritesFirstAndCreatesOnlyNewNames() throws Exception {
        pm.createPlaylist(app, "Road");
        pm.addToPlaylist(app, "Road", a);
        pm.addToPlaylist(app, "Road", b);
        pm.addToFavourites(app, c);
        PrivacyActivity p = playlists();
        Window w = p.getWindow();
        // Favourite is row 0 with one song, ahead of Road's two.
        assertEquals("Favourite", text(row(w, 0), R.id.title));
        assertEquals("1", text(row(w, 0), R.id.subtitle));
        assertEquals("Road", text(row(w, 1), R.id.title));
        assertEquals("2", text(row(w, 1), R.id.subtitle));
        // Gym is trimmed and created; blank, an existing name and Favourite are refused with a
        // toast each, the latest being empty_exist_tip.
        for (String name : new String[]{" Gym ", " ", "Road", "Favourite"}) {
            p.findViewById(R.id.headerSearch).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.edittext)).setText(name);
            d.findViewById(R.id.ok).performClick();
        }
        assertEquals(3, count(w));
        assertEquals("Gym", text(row(w, 2), R.id.title));
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(p.getString(R.string.empty_exist_tip), ShadowToast.getTextOfLatestToast());
        // Stored playlists leave Favourite out; the screen's three rows add it first.
        assertEquals(Arrays.asList("Road", "Gym"), names(pm.getPlaylists(app)));
    }

    static List<String> names(List<MusicGroup> l) {
        List<String> s = new ArrayList<>();
        for (MusicGroup g : l) s.add(g.getName());
        return s;
    }

    @Test
    public void playlistOpensDetailWhichPlaysShufflesAndShowsCurrentTrack() throws Exception {
        pm.createPlaylist(app, "Road");
        pm.addToPlaylist(app, "Road", a);
        pm.addToPlaylist(app, "Road", b);
        queue(c);
        PrivacyActivity p = playlists();
        // Row 1 is Road, after Favourite.
        row(p.getWindow(), 1).findViewById(R.id.rootView).performClick();
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(LocalMusicDetailActivity.class.getName(), i.getComponent().getClassName());
        LocalMusicDetailActivity d = Robolectric.buildActivity(LocalMusicDetailActivity.class, i).setup().get();
        Window w = d.getWindow();
        assertEquals("Road", ((TextView) d.findViewById(R.id.headerTitle)).getText().toString());
        // The bottom bar shows the playing song bd although it is not in Road.
        assertEquals("Title bd", text(w.getDecorView(), R.id.music_name));
        d.actionRandomPlay(null);
        // Random play queues Road in order and plays one of its songs; String.valueOf turns a null
        // current song into "null", which never matches.
        waitFor(() -> "ab ac".contains(String.valueOf(playing())));
        assertEquals("ab ac", ids(PlayerController.getInstance().getPlayList()));
        // Requeue bd so the tap changes both the queue and the current song.
        queue(c);
        tapAndWait(w, 1, "ac");
        assertEquals("ab ac", ids(PlayerController.getInstance().getPlayList()));
        // Lets the bottom bar update to the new song.
        shadowOf(getMainLooper()).idle();
        assertEquals("Title ac", text(w.getDecorView(), R.id.music_name));
        // The bottom bar opens MainActivity.
        d.findViewById(R.id.playbottom).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currentPlaylistFromDrawerPlaysQueueAndOpensPlaylists() throws Exception {
        queue(a, b);
        PrivacyActivity p = current();
        assertEquals(2, count(p.getWindow()));
        tapAndWait(p.getWindow(), 1, "ac");
        p.findViewById(R.id.headerSearch).performClick();
        // Opened from the current playlist, the playlists screen gets from = 1.
        assertEquals(1, shadowOf(p).getNextStartedActivity().getIntExtra("from", -1));
        queue();
        // With an empty queue the screen sets no adapter.
        assertEquals(-1, count(current().getWindow()));
    }

    @Test
    public void artistDetailShowsExpandedHeaderWithFallbackImages() throws Exception {
        // With one favourite song held, the Queen artist screen lists one row.
        PlayListHolder.getInstance().setFavouriteList(new ArrayList<>(Arrays.asList(a)));
        Intent i = new Intent(app, LocalMusicDetailActivity.class).putExtra("type", "_artist_").putExtra("title", "Queen");
        LocalMusicDetailActivity d = Robolectric.buildActivity(LocalMusicDetailActivity.class, i).setup().get();
        assertEquals("Queen", text(d.getWindow().getDecorView(), R.id.title));
        assertEquals("Queen", text(d.getWindow().getDecorView(), R.id.topTitle));
        assertEquals(1, count(d.getWindow()));
        ImageView head = (ImageView) d.findViewById(R.id.cover_head), blur = (ImageView) d.findViewById(R.id.blurCover);
        // The header falls back to the artists mipmap.
        assertEquals(R.mipmap.home_ic3_artists, shadowOf(head.getDrawable()).getCreatedFromResId());
        // Glide keeps its Request in the view tag; the blurred cover's load must finish.
        waitFor(() -> ((Request) blur.getTag()).isComplete());
    }
}
