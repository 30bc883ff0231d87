/*
 * Serves three screens from one activity, picked by the integer "from" extra read in onCreate. A
 * value of 0 lists a copy of the player's current play list. A value of 1 lists favourites and
 * saved playlists and adds a button for creating new ones. Any other value, a missing extra
 * included, shows the privacy policy text. The header button in mode 0 opens this same activity
 * with from = 1. In mode 1, loadPlaylists gathers groups from PlaybackManager into an ordered map,
 * builds the adapter on first use and only swaps its data afterwards.
 */
package com.ralvirix.music.player;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.ActionListener;
import com.android.audio.player.adapter.MusicListAdapter;
import com.android.audio.player.bean.Music;
import com.android.audio.player.playlist.MusicGroup;
import com.android.audio.player.playlist.PlaybackManager;
import com.android.audio.player.util.PlayListHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PrivacyActivity extends BaseActivity {

    private ImageView headerSearchButton;
    private RecyclerView recyclerView;
    /**
     * Stays null on the policy screen and in mode 0 when the play list is empty; the
     * create-playlist handler checks it before use.
     */
    private MusicListAdapter adapter = null;
    /**
     * Holds the "from" extra; -1 until onCreate reads it.
     */
    private int fromType = -1;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from PlaybackManager on return to the activity, so playlists changed while it
        // was stopped are shown; only mode 1 has playlists to reload.
        if (fromType == 1)
            loadPlaylists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = findViewById(R.id.container_empty);
        // Clears container_empty before adding the chosen layout; the findViewById calls in each
        // branch rely on that layout being attached.
        frame.removeAllViews();
        fromType = getIntent().getIntExtra("from", -1);
        if (fromType == 0) {
            frame.addView(LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.activityplaylist_layout, null));
            ((TextView) findViewById(R.id.headerTitle))
                    .setText(R.string.playlist);
            headerSearchButton = findViewById(R.id.headerSearch);
            headerSearchButton.setImageResource(R.mipmap.ic_music_list);
            headerSearchButton.setVisibility(View.VISIBLE);
            headerSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(),
                            PrivacyActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                }
            });
            recyclerView = findViewById(R.id.recyclerView);
            // Copies the player's list, so the adapter and the click handler share one list of
            // their own. If the player has no list or an empty one, onCreate returns here with no
            // adapter attached.
            final ArrayList<Music> playing = new ArrayList<>();
            if (PlayerController.getInstance().getPlayList() != null)
                playing.addAll(PlayerController.getInstance().getPlayList());
            if (playing.size() == 0)
                return;
            adapter = new MusicListAdapter("_current_playlist_", playing);
            adapter.setOnItemClickListener(new ItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music music, String cover, String title) {
                    // Sets the copied list back on the player before playing, so the tapped
                    // position indexes the same list the row came from.
                    PlayerController.getInstance().setPlayList(playing);
                    PlayerController.getInstance().play(position);
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                    getBaseContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else if (fromType == 1) {
            frame.addView(LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.activityplaylist_layout, null));
            ((TextView) findViewById(R.id.headerTitle))
                    .setText(R.string.addtoplaylist);
            headerSearchButton = findViewById(R.id.headerSearch);
            headerSearchButton.setImageResource(R.mipmap.icon_add_to_playlist);
            headerSearchButton.setVisibility(View.VISIBLE);
            recyclerView = findViewById(R.id.recyclerView);
            // This must come after recyclerView is assigned, because loadPlaylists attaches the
            // adapter to it.
            loadPlaylists();
            headerSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Dialog dialog = new Dialog(view.getContext());
                    dialog.setContentView(R.layout.dialog_new_folder_layout);
                    final EditText editText = dialog
                            .findViewById(R.id.edittext);
                    // clears the text when the right-hand drawable is tapped
                    editText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // getCompoundDrawables returns left, top, right, bottom, so index 2 is
                            // the right-hand drawable. On ACTION_UP a tap counts as inside it when
                            // x passes the width minus right padding minus the drawable's width:
                            // with width 600, padding 20 and a 48 wide drawable, any x above 532
                            // clears the text. Returning false lets the EditText handle the touch
                            // as usual.
                            Drawable right = editText.getCompoundDrawables()[2];
                            if (right == null)
                                return false;
                            if (event.getAction() != MotionEvent.ACTION_UP)
                                return false;
                            if (event.getX() > editText.getWidth()
                                    - editText.getPaddingRight()
                                    - right.getIntrinsicWidth()) {
                                editText.setText("");
                            }
                            return false;
                        }
                    });
                    dialog.findViewById(R.id.ok).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog closes before the name is checked, so a rejected
                                    // name closes it and shows the toast, and the user must reopen
                                    // it to try again.
                                    dialog.dismiss();
                                    String name = editText.getText().toString()
                                            .trim();
                                    // Rejects a blank name after trimming, an existing playlist
                                    // name, and the favourites label. That label is the favourites
                                    // key in loadPlaylists, and a playlist with the same name would
                                    // replace it in the map. Every rejection shows the same toast.
                                    if (!name.equals("")
                                            && !PlaybackManager.getInstance()
                                            .isPlaylistExists(view.getContext().getApplicationContext(),
                                                    name) && !name.equals(getString(R.string.favourite))) {
                                        PlaybackManager.getInstance()
                                                .createPlaylist(view.getContext()
                                                                .getApplicationContext(),
                                                        name);
                                        if (adapter != null) {
                                            // groupKeys is an array copied from the map's key set,
                                            // so it is rebuilt after the put to include the new
                                            // name; the new playlist starts with an empty music
                                            // list.
                                            adapter.groupedMusic.put(name,
                                                    new ArrayList<Music>());
                                            adapter.groupKeys = adapter.groupedMusic
                                                    .keySet().toArray();
                                            adapter.notifyDataSetChanged();
                                        }
                                        return;
                                    }
                                    Toast.makeText(view.getContext(), R.string.empty_exist_tip, Toast.LENGTH_LONG).show();
                                }
                            });
                    dialog.findViewById(R.id.cancel).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                }
            });
        } else {
            frame.addView(LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.activity_privacy, null));

            ((TextView) findViewById(R.id.headerTitle))
                    .setText(R.string.private_policy);

            ((TextView) findViewById(R.id.textview)).setText(R.string.title_activity_privacy);
        }
    }

    private void loadPlaylists() {
        ArrayList<MusicGroup> list = PlaybackManager.getInstance()
                .getPlaylists(getApplicationContext());
        // Puts a favourites group at index 0 of the list from getPlaylists, so the i == 0 branch
        // below loads favourites and every later index loads a saved playlist by name.
        MusicGroup musicGroup = new MusicGroup(getString(R.string.favourite));
        list.add(0, musicGroup);
        // LinkedHashMap keeps insertion order, so favourites come first, then playlists in the
        // order getPlaylists returned them. A later put with a name already present replaces that
        // entry's music but keeps its first position.
        Map<String, ArrayList<Music>> groupedMusic = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0)
                groupedMusic.put(list.get(i).getName(), PlaybackManager
                        .getInstance().getFavourites(getApplicationContext()));
            else
                groupedMusic.put(list.get(i).getName(), PlaybackManager.getInstance()
                        .getPlaylistMusic(getApplicationContext(),
                                list.get(i).getName()));
        }
        try {
            // The adapter is built only once. Later calls only swap its data, and onAction reruns
            // this method so that edits made through the adapter reload from PlaybackManager.
            if (adapter == null) {
                adapter = new MusicListAdapter("_playlist_", groupedMusic);
                adapter.setSelectionListener(new ActionListener() {
                    @Override
                    public void onAction() {

                        // Reruns the whole load, so the adapter gets a freshly built map via
                        // setData.
                        loadPlaylists();
                    }
                });
                adapter.setOnItemClickListener(new ItemClickListener<ArrayList<Music>>() {

                    @Override
                    public void onItemClick(int position, ArrayList<Music> item, String cover, String title) {
                        // The tapped group's music goes through the PlayListHolder singleton, not
                        // the Intent; LocalMusicDetailActivity gets only the type, cover and title
                        // as extras.
                        PlayListHolder.getInstance().setFavouriteList(item);
                        Intent intent = new Intent(getApplicationContext(), LocalMusicDetailActivity.class);
                        intent.putExtra("type", "_playlist_detail_");
                        intent.putExtra("cover",cover);
                        intent.putExtra("title",title);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                    }
                });

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                        getBaseContext());
                linearLayoutManager
                        .setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(groupedMusic);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and drops the field; recyclerView is never assigned on the policy
        // screen, hence the check.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
        adapter = null;
    }

    @Override
    protected void initViews() {

    }
}
