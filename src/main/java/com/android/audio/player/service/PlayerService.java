/*
 * Bound service that exposes music playback to other components through an AIDL binder whose
 * control calls forward to a playlist controller, and do nothing once that controller is gone.
 * onCreate builds two BasePlayer instances that share one listener and hands both to a
 * PlaylistPlayer controller. The listener caches the play status and sends each player event to
 * every registered remote callback through broadcastEvent, which tags each event with a numeric
 * code. Each audio session change re-attaches the equalizer, virtualizer and bass boost engines to
 * the new session and restores their enabled flag from preferences. onDestroy releases the
 * players, the controller, the effect engines and the callback list, in that order.
 */
package com.android.audio.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.android.audio.player.IPlayerCallback;
import com.android.audio.player.IPlayerService;
import com.android.audio.player.bean.Music;
import com.android.audio.player.effect.BassBoostEngine;
import com.android.audio.player.effect.EqualizerEngine;
import com.android.audio.player.effect.VirtualizerEngine;
import com.android.audio.player.effect.preset.Equalizer2;
import com.android.audio.player.effect.preset.EqualizerException;
import com.android.audio.player.playback.BasePlayer;
import com.android.audio.player.playback.PlaybackController;
import com.android.audio.player.playback.Player;
import com.android.audio.player.playback.PlayerListener;
import com.android.audio.player.playback.PlayerInitializer;
import com.android.audio.player.playback.PlaylistPlayer;
import com.android.audio.player.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayerService extends Service {

	/**
	 * Static, so it is filled once by initPlayers and kept across service instances in the same
	 * process. It stays null if getSystemService throws.
	 */
	public static AudioManager audioManager = null;
	
	/**
	 * Every control call checks playbackController for null, because releasePlayers sets it to
	 * null in onDestroy and later binder calls must then do nothing.
	 */
	private IPlayerService.Stub binder = new IPlayerService.Stub(){

		@Override
		public void resume() throws RemoteException {
			if(playbackController != null){
				playbackController.resume();
			}
		}

		@Override
		public void exit() throws RemoteException {
			if(playbackController != null){
				playbackController.exit();
			}
		}

		@Override
		public void pause() throws RemoteException {
			if(playbackController != null){
				playbackController.pause();
			}
		}

		@Override
		/* 根据索引播放 */
		public void play(int position) throws RemoteException {
			if (playbackController != null) {
				playbackController.play(position);
			}

		}

		@Override
		public void next() throws RemoteException {
			if(playbackController != null){
				playbackController.next();
			}
		}

		@Override
		public void previous() throws RemoteException {
			if(playbackController != null){
				playbackController.previous();
			}
		}

		@Override
		/* 获取当前播放音乐 */
		public Music getCurrentMusic() throws RemoteException {
			// Any exception here, including a ClassCastException when the current item is not a
			// Music, is printed and null is returned.
			Music result = null;
			try {
				if(playbackController != null){
					result = (Music)playbackController.getCurrentItem();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		/* 返回当前播放索引 */
		public int getCurrentIndex() throws RemoteException {
			// Returns 0 when there is no controller, which a caller cannot tell apart from the
			// first index.
			int result = 0;
			if(playbackController != null){
				result = playbackController.getCurrentIndex();
			}
			return result;
		}

		@Override
		/* 设置播放列表 */
		public void setPlayList(List<Music> list) throws RemoteException {
			if(playbackController != null){
				// The cast needs the list to be an ArrayList; any other List type throws
				// ClassCastException.
				playbackController.setPlayList((ArrayList<Music>)list);
			}

		}

		@Override
		/* 获取播放状态 */
		public String getPlayStatus() throws RemoteException {
			// Returns the value cached by playerListener.onPlayStatusChanged. It starts as
			// "_player_stopped_" until the first status event.
			return currentStatus;
		}

		@Override
		/* 获取播放列表 */
		public List<Music> getPlayList() throws RemoteException {
			if (playbackController != null) {
				return playbackController.getPlayList();
			}
			return null;
		}

		@Override
		public void remove(int position) throws RemoteException {
			if(playbackController != null){
                playbackController.remove(position);
            }
		}

		@Override
		public void seekTo(long duration) throws RemoteException {
			if(playbackController != null){
				playbackController.seekTo(duration);
			}
		}

		@Override
		public void playUri(String uri) throws RemoteException {
			if(playbackController != null){
				playbackController.playUri(uri);
			}
		}

		@Override
		public void registerCallback(IPlayerCallback callback) throws RemoteException {
			// Null callbacks are ignored; RemoteCallbackList also drops a callback whose process
			// dies.
			if(callback != null){
				callbacks.register(callback);
			}
		}

		@Override
		public void unregisterCallback(IPlayerCallback callback) throws RemoteException {
			if(callback != null){
				callbacks.unregister(callback);
			}
		}

		@Override
		public void basicTypes(int sessionId, long play_progress, boolean isPlaying, float play_speed, double play_process, String data_source) throws RemoteException {
			
		}
	};
	
	private RemoteCallbackList<IPlayerCallback> callbacks = new RemoteCallbackList<IPlayerCallback>();
	
	private Player primaryPlayer = null; //主播放器
	private Player secondaryPlayer = null; //次播放器
	private Player[] players = null;
	private PlaybackController playbackController = null; //播放控制器
	/**
	 * The status string from the last onPlayStatusChanged; getPlayStatus reads it without asking
	 * the controller.
	 */
	private String currentStatus = "_player_stopped_"; //播放状态
	private Equalizer2 equalizer = null; //均衡器

	// 监听播放丶状态回调
	private PlayerListener playerListener = new PlayerListener(){

		@Override
		public void onPlayingItemChanged(Object item) {
			// Casts the item to Music, so a non-Music item throws ClassCastException here.
			onPlayingMusicChanged((Music) item);
		}

		@Override
		/* 播放状态改变 */
		public void onPlayStatusChanged(String status) {
			// Stored before the broadcast, so a client that calls getPlayStatus from its callback
			// already sees the new value.
			currentStatus = status;
			// 广播状态形式通信
			broadcastEvent(0, status, -1, -1, null, -1);
		}

		@Override
		/* 播放进度改变 */
		public void onProgressChanged(long cur, long total) {
			broadcastEvent(1, null, cur, total, null, -1);
		}

		/* 播放项改变 */
		public void onPlayingMusicChanged(Music currentPlayingItem) {
			broadcastEvent(2, null, -1, -1, currentPlayingItem, -1);
		}

		@Override
		/* session id 改变 */
		public void onAudioSessionIdChanged(int id) {
			// 设置音频控制器
			try {
				// If the effects cannot attach to the new session, the
				// UnsupportedOperationException is printed and the session id is still sent to
				// clients below.
				setupAudioSession(id);
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
			broadcastEvent(3, null, -1, -1, null, id);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Once this returns, playbackController is non-null and binder calls start to take effect.
		initPlayers(); //初始化播放器
		PlayerInitializer.init();
		//闹钟服务
		Intent alarmIntent = new Intent(PlayerService.this, AlarmService.class);
		startService(alarmIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Needs initPlayers to have run, since every field it releases is dereferenced without a
		// null check.
		releasePlayers(); //回收播放器
	}

	/* 初始化播放器 */
	private void initPlayers(){
		try {
			// The manager is looked up only while the static field is still null; any exception
			// leaves it null.
			if (audioManager == null) {
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
		}catch (Exception e){}

		// 新建播放器
		primaryPlayer = new BasePlayer(){

			@Override
			protected void onItemFinished(){
				// Whichever player finishes a track, the controller moves on to the next item.
				if(playbackController != null){
					playbackController.next();
				}
			}
		};
		primaryPlayer.setListener(playerListener); // 并指定监听

		secondaryPlayer = new BasePlayer(){

			@Override
			protected void onItemFinished(){
				if(playbackController != null){
					playbackController.next();
				}
			}

		};
		secondaryPlayer.setListener(playerListener);

		// 用次播放器的 AudioSessionId 设置音频控制器
		try {
			// The effects start out on the secondary player's session; later session changes
			// re-attach them through onAudioSessionIdChanged.
			setupAudioSession(secondaryPlayer.getAudioSessionId());
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}

		players = new Player[]{this.primaryPlayer,this.secondaryPlayer};

		//初始化播放控制器
		playbackController = new PlaylistPlayer();

		// 设置播放器
		playbackController.setPlayers(players);				
	}

	/*	回收播放器	*/
	private void releasePlayers(){

		// The listener is cleared before release, so events raised while a player shuts down do
		// not reach clients.
		primaryPlayer.setListener(null);
		primaryPlayer.release();
		primaryPlayer = null;

		secondaryPlayer.setListener(null);
		secondaryPlayer.release();
		secondaryPlayer = null;

		playbackController.release();
		playbackController = null;

		EqualizerEngine.getInstance().release();
		VirtualizerEngine.getInstance().release();
		BassBoostEngine.getInstance().release();

		// Drops every client registration; later broadcasts reach no one.
		callbacks.kill();

	}

	/**
	 * observerId:
	 * 0 - playStatus change
	 * 1 - play progress
	 * 2 - currentmusic change
	 * 3 - audiosessionid change
	 */
	private synchronized void broadcastEvent(int observerId, String playStatus, long progress, long total, Music currentMusic, int audioSessionId){
		// beginBroadcast returns the number of live callbacks and must be paired with
		// finishBroadcast. The method is synchronized so two threads never overlap a broadcast on
		// the same list.
		int N = callbacks.beginBroadcast(); //开始遍历 callbacks的接口
		for(int i=0; i<N ; i++){
			try {
				// An observerId outside 0 to 3 sends nothing to any client.
				if(observerId == 0){
					callbacks.getBroadcastItem(i).onPlayStatusChanged(playStatus);
				}else if(observerId == 1){
					callbacks.getBroadcastItem(i).onProgressChanged(progress, total);
				}else if(observerId == 2){
					callbacks.getBroadcastItem(i).onPlayingMusicChanged(currentMusic);
				}else if(observerId == 3){
					callbacks.getBroadcastItem(i).onAudioSessionIdChanged(audioSessionId);
				}
			} catch (RemoteException e) {
				// A failing client is only logged; the loop goes on to the remaining callbacks.
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}
	
	/* 设置音频控制器 */
	private void setupAudioSession(int sessionId) throws UnsupportedOperationException{
		// Created once and reused, but init runs again on every session change.
		if(equalizer == null){
			equalizer = new Equalizer2();
		}

		try {
			equalizer.init(this);
		} catch (EqualizerException e) {
			e.printStackTrace();
		}

		// Each engine is released before it attaches, so none stays bound to the previous session
		// id.
		EqualizerEngine.getInstance().release();
		VirtualizerEngine.getInstance().release();
		BassBoostEngine.getInstance().release();

		EqualizerEngine.getInstance().attach(equalizer, sessionId);
		VirtualizerEngine.getInstance().attach(equalizer, sessionId);
		BassBoostEngine.getInstance().attach(equalizer, sessionId);

		// One preference, default false, turns all three effects on or off together.
		boolean isEnable = PreferencesHelper.getInstance().getBoolean(PlayerService.this, "_equalizer_", false);
		EqualizerEngine.getInstance().setEnabled(isEnable);
		VirtualizerEngine.getInstance().setEnabled(isEnable);
		BassBoostEngine.getInstance().setEnabled(isEnable);
	}
}
