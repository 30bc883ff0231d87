/*
 * Bottom dialog, half the screen tall, that lists the controller's current playlist and highlights
 * the song now playing. Tapping a row plays that song and closes the dialog; the delete button
 * removes the song and sends the shortened list back to the controller. The setContentView
 * override does the window setup and loads the data. dismiss empties the list and detaches the
 * adapter.
 */
package com.android.audio.player.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.R;
import com.android.audio.player.bean.Music;
import com.android.audio.player.PlayerController;

import java.util.ArrayList;
import java.util.List;

public class PlayListDialogMore extends Dialog {
    private RecyclerView recyclerView = null;
    private List<Music> musicList = null;
    private Music playingMusic = null;
    private PlayListAdapter adapter = null;

    public PlayListDialogMore(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_more_layout);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Must come before super.setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResId);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.bottomDialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        // Height is half the screen; for example, a 1920 px screen gives a 960 px dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(getContext()) / 2);

        recyclerView = findViewById(R.id.recyclerView);
        // dismiss later calls clear on this same list object.
        musicList = PlayerController.getInstance().getPlayList();
        // A null or empty playlist sets no adapter. Android ignores a dismiss before the dialog
        // is shown, so show below closes it at once.
        if (musicList == null) {
            dismiss();
            return;
        }
        if (musicList.size() <= 0) {
            dismiss();
            return;
        }

        // Read once, so the highlighted row does not follow track changes while the dialog is
        // open.
        playingMusic = PlayerController.getInstance().getCurrentMusic();
        setupRecyclerView();
    }

    @Override
    public void show() {
        super.show();
        if (musicList == null || musicList.size() <= 0) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // After closing, the list is emptied. When a RecyclerView exists, the adapter, adapter
        // field and playing song are also dropped.
        super.dismiss();
        if (musicList != null) {
            musicList.clear();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            adapter = null;
            playingMusic = null;
        }
    }

    private void setupRecyclerView() {
        adapter = new PlayListAdapter();
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void removeMusic(Music music, int position) {
        // remove(Object) drops the first element equal to music, and position is used only for the
        // row animation.
        musicList.remove(music);
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
        // The cast needs the list to be an ArrayList; any other List type throws
        // ClassCastException.
        PlayerController.getInstance().setPlayList((ArrayList<Music>) musicList);
    }

    class PlayListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
            bindItemView((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, final int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_play_list_item, parent, false));
        }

        public void bindItemView(final ItemViewHolder holder, final int position) {
            // The song is captured at bind time, and the delete button later pairs it with the
            // holder's current position.
            final Music music = musicList.get(position);
            holder.titleView.setText(music.getTitle());
            if (playingMusic != null) {
                // Songs are matched by id with equals, so a null id on the playing song throws
                // NullPointerException here.
                if (playingMusic.getId().equals(music.getId())) {
                    holder.titleView.setTextColor(Color.parseColor("#ffcc00"));
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                }
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current layout position, as delete below does, so a
                    // row moved up by a delete plays the song that it shows.
                    PlayerController.getInstance().play(holder.getLayoutPosition());
                    dismiss();
                }

            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMusic(music, holder.getLayoutPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the list is null, so the adapter shows no rows.
            return musicList == null ? 0 : musicList.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rootView;
            public ImageView deleteButton;
            public TextView titleView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.rootView);
                deleteButton = itemView.findViewById(R.id.button_delete);
                titleView = itemView.findViewById(R.id.title);
            }
        }
    }
}
