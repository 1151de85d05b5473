/*
 * Measures microphone loudness by running a MediaRecorder that writes to /dev/null and polling its
 * peak amplitude every 200 ms. Polling runs on the Handler of the thread that built the meter.
 * start sets up recording and posts the first poll; each run turns the amplitude into decibels,
 * reports it to the LevelListener and schedules the next; stop ends recording and removes pending
 * polls.
 */
package com.tornero.base;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.IOException;

public class VolumeMeter implements Runnable {
	private MediaRecorder recorder;
	private LevelListener listener = null;
	private Handler handler;

	public VolumeMeter(LevelListener callback) {
		listener = callback;
		handler = new Handler();
	}

	public int getAmplitude() {
		return (recorder != null) ? recorder.getMaxAmplitude() : 0;
	}

	public void start() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile("/dev/null");
		try {
			recorder.prepare();
			recorder.start();
			handler.post(this);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// A failed prepare or start releases the recorder and posts no poll, so getAmplitude
			// then returns 0.
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}

	}

	public void stop() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
			handler.removeCallbacks(this);
			System.gc();
		}
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(LevelListener listener) {
		this.listener = listener;
	}

	/**
	 * @return the listener
	 */
	public LevelListener getListener() {
		return listener;
	}

	@Override
	public void run() {
		int amp = getAmplitude();
		// getMaxAmplitude gives the peak since its last call; e.g. 32767 gives about 90, while 0
		// gives negative infinity, which the int cast turns into Integer.MIN_VALUE and the check
		// below clamps to 0.
		int db = (int) (20.0 * Math.log10(amp));

		if (listener != null) {
			if (db < 0) {
				db = 0;
			}
			listener.onLevel(db);
		}

		// Reschedules even without a listener, until stop removes the callback.
		handler.postDelayed(this, 200);
	}

	public interface LevelListener {
		public void onLevel(int db);
	}
}
