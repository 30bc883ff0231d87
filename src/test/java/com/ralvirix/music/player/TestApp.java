package com.ralvirix.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.audio.player.bean.Music;
import com.android.audio.player.service.PlayerService;
import com.ralvirix.music.player.application.App;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
}
