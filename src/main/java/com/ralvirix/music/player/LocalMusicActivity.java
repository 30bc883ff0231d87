/*
 * Scans the device for music on an IO thread, keeps the result in PlayListHolder as the full list,
 * and shows it in a RecyclerView. A search filters that stored full list by singer or title and
 * replaces what is on screen. loadState and restoreFlag let the first back press after a
 * replacement bring the full list back instead of leaving. Tapping a row gives the shown list to
 * PlayerController and plays that row. The static is_destroy flag keeps late results away from
 * views after onDestroy, and onDestroy also clears the shared PlayListHolder list.
 */
package com.ralvirix.music.player;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.adapter.ItemClickListener;
import com.android.audio.player.adapter.MusicListAdapter;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.util.PlayListHolder;
import com.ralvirix.music.player.application.App;
import com.ralvirix.music.player.media.local.MusicScanner;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LocalMusicActivity extends BaseActivity {

    /**
     * Static, so one value is shared by all instances; onCreate sets it false, onDestroy sets it
     * true, and the load callbacks check it before touching views.
     */
    public static boolean is_destroy = false;

    private FrameLayout loadingLayout = null;
    //0: 未加载, 1: 首次加载完成, 2: 列表被再次替换(返回时恢复全部列表)
    private volatile int loadState = 0;
    /**
     * 0 while a back press may still restore the full list; onBackPressed sets 1 after restoring,
     * and showMusic resets it to 0 on each new replacement.
     */
    private int restoreFlag = 0;
    private EditText searchInput;
    private RecyclerView musicRecycler;
    private ImageView clearButton;
    /**
     * One list instance reused for every display: showMusic clears and refills it, and the adapter
     * and row clicks hold this same instance.
     */
    private ArrayList<Music> musicList = new ArrayList<>();
    private MusicListAdapter musicAdapter = null;

    /**
     * Called from onCreate only after the content layout has been added to container_empty, since
     * the lookups need that layout in place.
     */
    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.headerTitle)).setText(R.string.app_name);
        loadingLayout = findViewById(R.id.layoutLoading);
        searchInput = findViewById(R.id.editText);
        musicRecycler = findViewById(R.id.recyclerView);
        clearButton = findViewById(R.id.delete);
    }

    /**
     * Runs the same logic as the back key, so on a search result it restores the full list rather
     * than leaving; the close animation is set either way.
     */
    public void onBackButton(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Shows the loading layer, scans on Schedulers.io and delivers on the main thread; onSubscribe
     * ignores the Disposable, so is_destroy is what keeps a result arriving after onDestroy from
     * touching views.
     */
    private void loadLocalMusic() throws Exception {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        // The emitted string only starts the chain; map ignores it.
        Observable.just("local_music").map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String s) throws Exception {
                return MusicScanner.scanLocalMusic(App.getContext(), true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<Music>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<Music> item) {
                onMusicLoaded(item);
            }

            @Override
            public void onError(Throwable e) {
                // A failed scan only hides the loading layer; the list stays empty and loadState
                // stays 0.
                if(!is_destroy) {
                    if(loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onComplete() {

            }

            // Stores the scan as the full list before showing it, since search and the back-press
            // restore both read the full list from PlayListHolder. An empty scan shows nothing and
            // leaves loadState at 0.
            public void onMusicLoaded(ArrayList<Music> items) {
                if(!is_destroy) {
                    if(loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    PlayListHolder.getInstance().setPlayList(items);
                    try {
                        showMusic(items);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Example: scan shown (loadState 1), then a search (2, flag 0); back shows the full list and
     * sets the flag to 1, so the next back leaves.
     */
    @Override
    public void onBackPressed() {
        if(loadState == 2 && restoreFlag == 0) {
            try {
                showMusic(PlayListHolder.getInstance().getPlayList());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after showMusic, which resets the flag to 0 when loadState is 2; set before it,
            // the value would be undone and back could never leave this screen.
            restoreFlag = 1;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate must have set a layout that holds container_empty; this screen's content
        // replaces whatever it holds.
        FrameLayout layout = this.findViewById(R.id.container_empty);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_local_music, null);
        layout.removeAllViews();
        layout.addView(view);

        // Resets the static flag, which an earlier destroyed instance may have left true.
        is_destroy = false;
        loadState = 0;

        // Views come first, then the listeners that use them, then the scan whose results need the
        // recycler.
        initViews();
        bindListeners();

        try {
            loadLocalMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners(){
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any of these keyboard actions runs a search; other actions return false and are
                // left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Lower-cased and trimmed, e.g. "  Rain " becomes "rain"; blank input consumes
                    // the action without searching.
                    String keyword  = searchInput.getText().toString().toLowerCase().trim();
                    if(keyword.length() == 0) {
                        return true;
                    }

                    searchMusic(keyword);
                    return true;
                }
                return false;
            }
        });
    }

    public void toast(int resId){
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the loading layer and filters on Schedulers.io; onComplete hides the layer again, and
     * onError reaches it too.
     */
    private void searchMusic(String keyword){
        loadingLayout.setVisibility(View.VISIBLE);
        Observable.just(keyword).map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String s) throws Exception {
                // Filters the full list in PlayListHolder, not the list on screen, so searches do
                // not narrow each other. An empty list stands for "nothing to search" (RxJava 2
                // forbids null here), and the caller shows the no-result toast for it just as for
                // zero matches.
                ArrayList<Music> musics = PlayListHolder.getInstance().getPlayList();
                if(musics == null){
                    return new ArrayList<>();
                }
                if(musics.size() == 0){
                    return new ArrayList<>();
                }
                ArrayList<Music> list = new ArrayList<>();
                for(Music music: musics){
                    // Case-insensitive substring match on singer or title, e.g. keyword "rain"
                    // matches a title "Summer Rain".
                    if(music.getSinger().toLowerCase().contains(s) || music.getTitle().toLowerCase().contains(s)){
                        list.add(music);
                    }
                }
                return list;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ArrayList<Music>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ArrayList<Music> item) {
                try {
                    if(item == null){
                        toast(R.string.search_no_result);
                        return;
                    }

                    // Zero matches keep the current list on screen and only show the toast, so
                    // loadState does not change.
                    if(item.size() == 0){
                        toast(R.string.search_no_result);
                        return;
                    }

                    try {
                        showMusic(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch(NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed search (a song with no singer, say) ends as one with no match.
                e.printStackTrace();
                toast(R.string.search_no_result);
                // RxJava sends no onComplete after onError, so it is called here to hide the
                // loading layer.
                onComplete();
            }

            @Override
            public void onComplete() {
                if(loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }


        });
    }

    /**
     * Null or empty input returns before any state changes, so it never counts as a replacement.
     * Otherwise it refills musicList and advances loadState; the first call builds the adapter and
     * layout manager, and later calls only swap the data and fade the list in over 1000 ms.
     */
    private void showMusic(ArrayList<Music> items) throws NullPointerException {

        if (items == null || items.size() == 0) {
            return;
        }

        if (musicList.size() > 0) {
            musicList.clear();
        }

        if (loadState == 0) {
            loadState = 1;
        } else {
            loadState = 2;
            restoreFlag = 0;
        }

        musicList.addAll(items);
        if(musicAdapter == null) {
            musicAdapter = new MusicListAdapter("_music_", musicList);
            musicAdapter.setOnItemClickListener(new ItemClickListener<Music>() {
                @Override
                public void onItemClick(int position, Music entry, String key, String data) {
                    // Passes the shown list, possibly a search result, so position indexes the
                    // songs the user sees: position 2 among three results plays the third result.
                    PlayerController.getInstance().setPlayList(musicList);
                    PlayerController.getInstance().play(position);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            musicRecycler.setLayoutManager(layoutManager);
            musicRecycler.setAdapter(musicAdapter);
        } else {
            musicAdapter.setData(musicList);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(1000);
            musicRecycler.startAnimation(alphaAnimation);
        }
    }

    @Override
    protected void onDestroy() {
        // Flagged first so pending load callbacks skip the views; then the adapter is detached and
        // both this list and the shared full list are emptied.
        is_destroy = true;
        super.onDestroy();
        musicRecycler.setAdapter(null);
        musicList.clear();
        musicList = null;
        PlayListHolder.getInstance().clearPlayList();
    }
}
