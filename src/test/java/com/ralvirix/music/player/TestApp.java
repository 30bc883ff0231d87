package com.ralvirix.music.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.audio.player.bean.Music;
import com.android.audio.player.service.PlayerService;
import com.ralvirix.music.player.application.App;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The app under Robolectric, with the host's part only: as Android would, bindService hands over
 * PlayerService's binder, and the service is created. Set for every test in robolectric.properties.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        ComponentName name = new ComponentName(this, PlayerService.class);
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent().setComponent(name)));
        super.onCreate();
        service.create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A song whose path Robolectric's MediaPlayer knows, lasting durationMs. */
    public static Music song(String id, int durationMs) {
        String path = "/music/" + id + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new Music(id, "Title " + id, "Singer " + id, null, path);
    }

    /** Taps the one view on the activity's screen that shows this word, as a user would. */
    public static void tap(Activity a, String word) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(word, 1, found.size());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen's drawer by its Menu control, drawing the frames of its slide, and taps the entry. */
    public static void drawer(MainActivity m, String entry) {
        tap(m, "Menu");
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            m.getWindow().getDecorView().draw(frame);
        }
        tap(m, entry);
    }

    /** The activity that the last tap on from started, built from that intent. */
    public static <T extends Activity> T started(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }
}
