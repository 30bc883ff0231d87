/*
 * Tapping a row adds music to that target through PlaybackManager. With selectedMode 0 it adds the
 * single target song, and with mode 1 it adds each song of musicList in order. After a tap the
 * ActionListener, if set, is notified and PlayFlags.playlistUpdated is set to true.
 */
package com.android.audio.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.R;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.MusicGroup;
import com.android.audio.player.playlist.PlaybackManager;
import com.android.audio.player.util.PlayFlags;

import java.util.ArrayList;

/**
 * Lists the target playlists for an add action. Row 0 is the favourites list, and every later row
 * is a named playlist.
 */
public class PlayOptionsAdapter extends RecyclerView.Adapter {
	private ArrayList<MusicGroup> options = new ArrayList<>();
	private ActionListener actionListener;
	/**
	 * -1 until the constructor sets 0; 0 adds targetMusic, 1 adds every song in musicList.
	 */
	private int selectedMode = -1;
	private Music targetMusic;
	private ArrayList<Music> musicList;

	class OptionViewHolder extends RecyclerView.ViewHolder {
		public TextView label;

		public OptionViewHolder(View itemView) {
			super(itemView);

			label = itemView.findViewById(R.id.textview);
		}
	}

	public PlayOptionsAdapter(ArrayList<MusicGroup> options, Music targetMusic) {
		this.options = options;
		this.targetMusic = targetMusic;
		this.selectedMode = 0;
	}

	public OptionViewHolder createOptionHolder(ViewGroup viewGroup, int viewType) {
		return new OptionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.musiclist_item_layout, viewGroup, false));
	}

	/**
	 * position is captured as bound, and the playlist name is read from options when the row is
	 * clicked.
	 */
	public void bindOptionHolder(OptionViewHolder viewHolder, final int position) {

		viewHolder.label.setText(options.get(position).getName());
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The first option targets the favourites, the others a named playlist
				if (selectedMode == 0 && position == 0) {
					// The application context is passed rather than the clicked view's context.
					PlaybackManager.getInstance().addToFavourites(view.getContext().getApplicationContext(), targetMusic);
				} else if (selectedMode == 0 && position != 0) {
					PlaybackManager.getInstance().addToPlaylist(view.getContext().getApplicationContext(), options.get(position).getName(), targetMusic);
				} else if (selectedMode == 1 && position == 0) {
					// Songs are added one call at a time in list order.
					for (int i = 0; i < musicList.size(); i++) {
						PlaybackManager.getInstance().addToFavourites(view.getContext().getApplicationContext(), musicList.get(i));
					}
				} else if (selectedMode == 1 && position != 0) {
					for (int i = 0; i < musicList.size(); i++) {
						PlaybackManager.getInstance().addToPlaylist(view.getContext().getApplicationContext(), options.get(position).getName(), musicList.get(i));
					}
				}
				if (actionListener != null) {
					actionListener.onAction();
				}
				// Set after the branches, even when none of them matched the mode.
				PlayFlags.playlistUpdated = true;
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createOptionHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindOptionHolder((OptionViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		return options.size();
	}

	public void setListener(ActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Only drops the listener; later taps still add music and set the flag.
	 */
	public void clearListener() {
		if (actionListener != null) {
			actionListener = null;
		}
	}
}
