/*
 * RecyclerView adapter that shows either songs or groups of songs, chosen by the source type
 * string given to the constructor. For "_music_", "_current_playlist_" and "_playlist_detail_" the
 * data is a flat Music list. For the other types it is a map from a group name to its songs, read
 * through a snapshot of the keys. getItemViewType turns the source type into a code from 1000 to
 * 1004, and onCreateViewHolder turns that code into a holder and layout. While attached, the
 * adapter listens on PlayerEventBus, highlights the playing song and redraws on play status
 * changes. Clicks go to the ItemClickListener.
 */
package com.android.audio.player.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.R;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.playback.PlayerListener;

import java.util.ArrayList;
import java.util.Map;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PlayerListener {
	private String sourceType;
	private String playlistName;
	private ArrayList<Music> musicList;
	public Map<String, ArrayList<Music>> groupedMusic;
	/**
	 * Map keys copied in the map's iteration order; row position indexes this array. It is rebuilt
	 * only when a map is passed in, so later key changes in the map are not reflected.
	 */
	public Object[] groupKeys;
	private ItemClickListener clickListener = null;
	/**
	 * Song to highlight, matched to rows by id; null highlights nothing.
	 */
	private Music playingMusic = null;
	private RecyclerView recyclerView = null;
	private ActionListener selectionListener;

	@Override
	public void onPlayingItemChanged(Object item) {
		setPlayingMusic((Music) item);
	}

	/**
	 * Shared row views. The subclasses add nothing, but their types let onBindViewHolder tell song
	 * rows from group rows with instanceof.
	 */
	class ItemViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout rootView;
		public TextView titleView;
		public TextView subtitleView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			rootView = itemView.findViewById(R.id.rootView);
			titleView = itemView.findViewById(R.id.title);
			subtitleView = itemView.findViewById(R.id.subtitle);
		}
	}

	class SongViewHolder extends ItemViewHolder {
		public SongViewHolder(View itemView) {
			super(itemView);
		}
	}

	class ArtistViewHolder extends ItemViewHolder {
		public ArtistViewHolder(View itemView) {
			super(itemView);
		}
	}

	class AlbumViewHolder extends ItemViewHolder {
		public AlbumViewHolder(View itemView) {
			super(itemView);
		}
	}

	class FolderViewHolder extends ItemViewHolder {
		public FolderViewHolder(View itemView) {
			super(itemView);
		}
	}

	class PlaylistViewHolder extends ItemViewHolder {
		public PlaylistViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * A null list is allowed for song types, giving a count of 0, but a null map throws when its
	 * keys are read.
	 */
	public MusicListAdapter(String sourceType, Object data) {
		this.sourceType = sourceType;
		// Song lists hold a flat list, the other sources hold music grouped by key
		if (sourceType.equals("_music_") || sourceType.equals("_current_playlist_") || sourceType.equals("_playlist_detail_")) {
			this.musicList = (ArrayList<Music>) data;
		} else {
			this.groupedMusic = (Map<String, ArrayList<Music>>) data;
			this.groupKeys = groupedMusic.keySet().toArray();
		}
	}

	public MusicListAdapter(String sourceType, Object data, String playlistName) {
		this.sourceType = sourceType;
		if (sourceType.equals("_music_") || sourceType.equals("_current_playlist_") || sourceType.equals("_playlist_detail_")) {
			this.musicList = (ArrayList<Music>) data;
		} else {
			this.groupedMusic = (Map<String, ArrayList<Music>>) data;
			this.groupKeys = groupedMusic.keySet().toArray();
		}
		// The playlist name is kept only for the playlist detail type; other types leave it null.
		if (sourceType.equals("_playlist_detail_")) {
			this.playlistName = playlistName;
		}
	}

	/**
	 * data must have the shape the source type expects; every row is then redrawn.
	 */
	public void setData(Object data) {
		if (sourceType.equals("_music_") || sourceType.equals("_current_playlist_") || sourceType.equals("_playlist_detail_")) {
			this.musicList = (ArrayList<Music>) data;
		} else {
			this.groupedMusic = (Map<String, ArrayList<Music>>) data;
			this.groupKeys = groupedMusic.keySet().toArray();
		}
		notifyDataSetChanged();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Starts from the player's current song, then follows changes through the event bus until
		// detached.
		playingMusic = PlayerController.getInstance().getCurrentMusic();
		PlayerEventBus.getInstance().register(this);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Undoes attach and drops both listeners, so a re-attached adapter needs its listeners set
		// again.
		PlayerEventBus.getInstance().unregister(this);
		this.recyclerView = null;
		this.clickListener = null;
		this.playingMusic = null;
		this.selectionListener = null;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Album rows reuse the artist layout, and folder and playlist rows reuse the song layout.
		if (viewType == 1000) {
			return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false));
		} else if (viewType == 1001) {
			return new ArtistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_artist_item, parent, false));
		} else if (viewType == 1002) {
			return new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_artist_item, parent, false));
		} else if (viewType == 1003) {
			return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false));
		} else if (viewType == 1004) {
			return new PlaylistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_music_item, parent, false));
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof SongViewHolder) {
			SongViewHolder songViewHolder = (SongViewHolder) holder;
			final Music music = musicList.get(position);
			songViewHolder.titleView.setText(music.getTitle());
			songViewHolder.subtitleView.setText(music.getSinger());
			// Both branches set colours because rows are recycled, and a row that once showed the
			// playing song must be reset. The playing song gets yellow text with a
			// half-transparent subtitle; other rows get white.
			if (playingMusic != null) {
				if (playingMusic.getId().equals(music.getId())) {
					songViewHolder.titleView.setTextColor(Color.parseColor("#ffdd07"));
					songViewHolder.subtitleView.setTextColor(Color.parseColor("#80ffdd07"));
				} else {
					songViewHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
					songViewHolder.subtitleView.setTextColor(Color.parseColor("#66ffffff"));
				}
			} else {
				songViewHolder.titleView.setTextColor(Color.parseColor("#ffffff"));
				songViewHolder.subtitleView.setTextColor(Color.parseColor("#66ffffff"));
			}
			songViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// Song rows report the song itself; the cover and key arguments are null.
						clickListener.onItemClick(position, music, null, null);
					}
				}
			});
		} else {
			// A group row (artist, album, folder or playlist) shows its key and song count; a
			// click passes the whole list with the first song's cover.
			ItemViewHolder groupViewHolder = (ItemViewHolder) holder;
			final String key = (String) groupKeys[position];
			final ArrayList<Music> list = groupedMusic.get(key);
			groupViewHolder.titleView.setText(key);
			// The subtitle is the number of songs in the group.
			groupViewHolder.subtitleView.setText(String.valueOf(list.size()));
			groupViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// An empty group sends a null cover instead of reading list.get(0).
						clickListener.onItemClick(position, list, list.size() > 0 ? list.get(0).getCover() : null, key);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Song types count the list, or 0 when it is null; grouped types count the key snapshot.
		return sourceType.equals("_music_") || sourceType.equals("_current_playlist_") || sourceType.equals("_playlist_detail_") ? musicList == null ? 0 : musicList.size() : groupKeys.length;
	}

	@Override
	public int getItemViewType(int position) {
		if (sourceType.equals("_music_") || sourceType.equals("_current_playlist_") || sourceType.equals("_playlist_detail_")) {
			return 1000;
		} else if (sourceType.equals("_artist_")) {
			return 1001;
		} else if (sourceType.equals("_album_")) {
			return 1002;
		} else if (sourceType.equals("_folder_")) {
			return 1003;
		} else if (sourceType.equals("_playlist_")) {
			return 1004;
		}
		return super.getItemViewType(position);
	}

	@Override
	public void onProgressChanged(long totalDuration, long currentDuration) {
	}

	@Override
	public void onAudioSessionIdChanged(int id) {
	}

	@Override
	public void onPlayStatusChanged(String status) {
		// notifyDataSetChanged throws IllegalStateException when called while RecyclerView is
		// computing a layout or scrolling; the catch only logs it.
		try {
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Redraws every row so the old and new playing songs both change colour, then asks for a
	 * layout pass.
	 */
	public void setPlayingMusic(Music playingMusic) {
		this.playingMusic = playingMusic;
		notifyDataSetChanged();
		if (recyclerView != null) {
			recyclerView.requestLayout();
		}
	}

	public void setSelectionListener(ActionListener selectionListener) {
		this.selectionListener = selectionListener;
	}
}
