/*
 * Wraps one Android MediaPlayer that plays a file or URL on the music stream and releases itself
 * when a track ends, telling an optional PlaybackListener first. load resets the player and
 * prepares the new source; onPrepared starts playback whenever the player reports it is prepared,
 * and play can start it again. After release() the player is null, so play and pause do nothing
 * and isPlaying reports false.
 */
package com.tornero.base;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class MusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * Null after release(), or if construction failed.
	 */
	public MediaPlayer player;
	private PlaybackListener listener;

	public void play() {
		if (player != null) {
			player.start();
		}
	}

	public MusicPlayer() {
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		} catch (Exception e) {
			Log.e("MusicPlayer", "error", e);
		}
	}

	/**
	 * prepare() blocks the calling thread until the source is ready; failures are only printed,
	 * leaving the player unprepared.
	 */
	public void load(String target) {
		try {
			Log.i("MusicPlayer", target);
			player.reset();
			player.setDataSource(target);
			player.prepare(); // 缓存
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		// After release(), including the one at the end of a track, there is nothing to pause.
		if (player != null) {
			player.pause();
		}
	}

	public void release() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Log.i("MusicPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The listener is told before release, while the player still exists.
		if (listener!=null) {
			listener.onFinished();
		}
		release();
		Log.i("MusicPlayer", "onCompletion");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int size) {
		Log.i("MusicPlayer", "onBufferingUpdate " + size);
	}

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public boolean isPlaying() {
		return (player != null ? player.isPlaying() : false);
	}

	public interface PlaybackListener {
		public void onFinished();
	}
}
