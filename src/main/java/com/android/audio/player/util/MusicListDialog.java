/*
 * Builds and shows a bottom sheet dialog in its constructor. The dialog lists a favourites entry
 * followed by the saved playlists, for the given song. It closes itself when the adapter reports
 * an action.
 */
package com.android.audio.player.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.R;
import com.android.audio.player.adapter.ActionListener;
import com.android.audio.player.adapter.PlayOptionsAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.MusicGroup;
import com.android.audio.player.playlist.PlaybackManager;

import java.util.ArrayList;

public class MusicListDialog {

    ActionListener callback = null;

    public MusicListDialog(View view, Music music) {
        // The list comes from PlaybackManager for the application context.
        ArrayList<MusicGroup> groupList = PlaybackManager.getInstance().getPlaylists(view.getContext().getApplicationContext());
        // Inserted at index 0 so the favourites entry is always the first row.
        groupList.add(0, new MusicGroup(view.getContext().getString(R.string.favourite)));
        final PlayOptionsAdapter adapter = new PlayOptionsAdapter(groupList, music);
        View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_music_list_layout, null, false);
        final Dialog musicDialog = new Dialog(view.getContext());

        // Window attributes are set on the dialog's window before it is shown, so it opens
        // anchored to the bottom with the bottomDialog animation.
        WindowManager.LayoutParams params = musicDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        musicDialog.getWindow().setAttributes(params);
        musicDialog.getWindow().setWindowAnimations(R.style.bottomDialog);
        musicDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        musicDialog.setCancelable(true);
        musicDialog.setCanceledOnTouchOutside(true);
        musicDialog.setContentView(contentView);
        // Set after setContentView: full screen width, with the height wrapping the list.
        musicDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        adapter.setListener(new ActionListener() {

            @Override
            public void onAction() {
                // Dismisses only while showing. The listener is then cleared, so the adapter no
                // longer refers to this dialog.
                if (musicDialog != null && musicDialog.isShowing()) {
                    musicDialog.dismiss();
                }
                adapter.clearListener();
            }
        });

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Creating the object is enough to display the dialog; nothing else has to be called.
        musicDialog.show();
    }
}
