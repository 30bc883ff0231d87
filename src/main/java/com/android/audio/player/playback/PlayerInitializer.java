/*
 * Connects the headset's media buttons to PlayerController, once, through init. Every handler goes
 * through PlayerController, so a button press only has an effect after the service is bound;
 * before that, each command returns at once.
 */
package com.android.audio.player.playback;

import com.android.audio.player.PlayerController;
import com.ralvirix.music.player.application.App;
import com.ralvirix.music.player.effect.HeadSet;

/**
 * Connects the headset buttons to PlayerController: play/pause by the current status, next and
 * previous.
 */
public class PlayerInitializer {

    public static void init() {
        HeadSet.getInstance().setListener(new HeadSet.MediaButtonListener() {
            @Override
            public void onPlayPause() {
                // Any status other than "_player_playing_" leads to resume. That covers paused,
                // stopped and the fallback string returned while unbound.
                if ("_player_playing_".equals(PlayerController.getInstance().getPlayStatus())) {
                    PlayerController.getInstance().pause();
                } else {
                    PlayerController.getInstance().resume();
                }
            }

            @Override
            public void onNext() {
                // Forwarded without any check of the current status.
                PlayerController.getInstance().next();
            }

            @Override
            public void onPrevious() {
                PlayerController.getInstance().previous();
            }
        });
        HeadSet.getInstance().registerButton(App.getContext());
    }
}
