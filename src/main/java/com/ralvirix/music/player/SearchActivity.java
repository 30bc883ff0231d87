/*
 * Shows the current track's title and singer with a play/pause button, and hosts a spectrum
 * visualizer drawn on a TextureView inside the effect container. onCreate points VisualizerManager
 * at the player's audio session, registers for player events and builds the views. When the
 * surface listener's callback gets createEffects, it fills the effect list and applies the first
 * entry; Effect_Pre and Effect_Next then cycle through that list with wraparound. Player callbacks
 * may arrive off the UI thread, so their view updates are posted with runOnUiThread. The manager
 * holds this activity's surface listener only between onResume and onPause.
 */
package com.ralvirix.music.player;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.PlayerController;
import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventBus;
import com.android.audio.player.playback.PlayerListener;
import com.ralvirix.music.player.visualizer.EffectCallback;
import com.ralvirix.music.player.visualizer.SpectrumSurfaceListener;
import com.ralvirix.music.player.visualizer.AudioEffect;
import com.ralvirix.music.player.effect.EnhancedSpectrumEffect;
import com.ralvirix.music.player.effect.InputSoundEffect;
import com.ralvirix.music.player.effect.WavesRemixEffect;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements PlayerListener<Music> {
	private TextView musicNameView;
	private TextView singerNameView;
	private SpectrumSurfaceListener surfaceListener;
	private ImageView playButton;
	private FrameLayout effectContainer;
	private EffectCallback effectCallback;
	/**
	 * Null until createEffects runs and again after onDestroy; both cycling handlers return early
	 * while it is null.
	 */
	private List<Pair<String,? extends AudioEffect>> effectList;
	/**
	 * Starts at 0, matching entry 0, which createEffects applies first.
	 */
	private int effectIndex = 0;
	public void Effect_Pre(View v) {
		if(effectList == null || effectCallback == null){
			return;
		}
		// Steps back with wraparound: with three effects, index 0 becomes 2, and index 2 becomes
		// 1.
		if(effectIndex - 1 < 0){
			effectIndex = effectList.size() - 1;
		}else{
			effectIndex = effectIndex - 1;
		}
		// Only the effect in the pair is passed on; the string label is not used here.
		effectCallback.applyEffect(effectList.get(effectIndex).second);
	}

	@Override
	protected void initViews() {
		effectContainer = findViewById(R.id.effect);
        musicNameView = findViewById(R.id.music_name);
        singerNameView = findViewById(R.id.singer_name);
        playButton = findViewById(R.id.play);
        Music music = PlayerController.getInstance().getCurrentMusic();
        if(music!=null){
        	musicNameView.setText(music.getTitle());
            singerNameView.setText(music.getSinger());
            // A null status counts as not playing. If there is no current music, neither the
            // labels nor the button are touched.
            if(PlayerController.getInstance().getPlayStatus() != null && PlayerController.getInstance().getPlayStatus().equals("_player_playing_")){
            	playButton.setSelected(true);
            }else{
            	playButton.setSelected(false);
            }
        }
        TextureView textureView = new TextureView(SearchActivity.this);
        effectContainer.addView(textureView);
        // Integer half of the capture size, e.g. 1024 gives 512.
        textureView.setSurfaceTextureListener(surfaceListener = new SpectrumSurfaceListener(this,
				VisualizerManager.getInstance().getCaptureSize() / 2));
        textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				// Passes a null texture with the view's laid-out size, so the listener learns the
				// size after every layout change, not only from texture callbacks.
				surfaceListener.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
			}
		});
        // Asks for a layout pass so the layout listener above fires.
        textureView.requestLayout();
		// The callback is stored in the field here, but cycling stays disabled until createEffects
		// has built the list.
		surfaceListener.setEffectCallback(effectCallback = new EffectCallback()
		{
			@Override
			public void createEffects(Context context, int width, int height)
			{
				// A new list is built on each call. Order fixes the indexes: 0 is Enhanced
				// Spectrum, 1 is Input Sound, 2 is Waves Remix.
				effectList = new ArrayList<Pair<String, ? extends AudioEffect>>();
				EnhancedSpectrumEffect enhancedEffect = new EnhancedSpectrumEffect(context, width, height);
				effectList.add(Pair.create("Enhanced Spectrum", enhancedEffect));
				effectList.add(Pair.create("Input Sound", new InputSoundEffect(context, width, height)));
				effectList.add(Pair.create("Waves Remix", new WavesRemixEffect(context, width, height)));
				applyEffect(enhancedEffect);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	public void Effect_Next(View v) {
		if(effectList == null || effectCallback == null){
			return;
		}
		// Steps forward with wraparound: with three effects, index 2 returns to 0.
		if(effectIndex + 1 > effectList.size() - 1){
			effectIndex = 0;
		}else{
			effectIndex = effectIndex + 1;
		}
		effectCallback.applyEffect(effectList.get(effectIndex).second);
	}

	public void Play(View view){
		// The selection is flipped first, and the new state decides the action: selected resumes,
		// unselected pauses. A NullPointerException from the controller is printed, and the button
		// keeps its flipped state.
		view.setSelected(!view.isSelected());
		try{
			if(view.isSelected()){
				PlayerController.getInstance().resume();
			}else{
				PlayerController.getInstance().pause();
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void PlayNext(View view){
		try{
			PlayerController.getInstance().next();
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void onBackButton(View v) {
		finish();
		// Plays the closing transition instead of the default one.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	@Override
	public void onProgressChanged(final long currentPos, final long total) {
	}

	public void onLoadingClick(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		VisualizerManager.getInstance().setSurfaceListener(surfaceListener);
	}

	@Override
	public void onPlayStatusChanged(final String status) {
		try{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// status is dereferenced inside the posted runnable, on the UI thread.
					if (status.equals("_player_playing_")) {
						playButton.setSelected(true);
					} else {
						playButton.setSelected(false);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlayingItemChanged(final Music music) {
		// Null items are ignored; otherwise both labels are updated on the UI thread.
		if (music == null) {
			return;
		}
		try{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					musicNameView.setText(music.getTitle());
					singerNameView.setText(music.getSinger());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAudioSessionIdChanged(final int audioSessionId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Re-points the visualizer whenever the player reports a new session.
				VisualizerManager.getInstance().setAudioSessionId(audioSessionId);
				VisualizerManager.getInstance().initVisualizer(audioSessionId);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		VisualizerManager.getInstance().setAudioSessionId(PlayerController.getInstance().getAudioSessionId());
		VisualizerManager.getInstance().initVisualizer(PlayerController.getInstance().getAudioSessionId());
		// Paired with unregister in onDestroy.
		PlayerEventBus.getInstance().register(this);
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		VisualizerManager.getInstance().setSurfaceListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlayerEventBus.getInstance().unregister(this);
		// Nulling the list makes the cycling handlers return early after destruction.
		if(effectList != null){
			effectList.clear();
		}
		effectList = null;
	}
}
