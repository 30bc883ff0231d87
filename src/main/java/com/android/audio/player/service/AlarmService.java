package com.android.audio.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.android.audio.player.PlayerController;
import com.android.audio.player.util.PreferencesHelper;
import com.ralvirix.music.player.LockScreenActivity;

/**
 * Started by PlayerService. When the screen goes off it opens the lock screen player, if the lock
 * screen is switched on ("_tag_lock_screen_", default on) and a track is current.
 */
public class AlarmService extends Service {

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferencesHelper.getInstance().getBoolean(context, "_tag_lock_screen_", true)
                    && PlayerController.getInstance().getCurrentMusic() != null) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
