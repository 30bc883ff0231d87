package com.ralvirix.music.player.application;

import android.app.Application;
import android.content.Context;

import com.android.audio.player.PlayerController;

/**
 * The application: keeps itself for static access and binds the player service when the app starts.
 */
public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PlayerController.getInstance().bindService(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
