/*
 * Records microphone audio on its own thread, encodes it to AMR with AmrEncoder and appends the
 * frames to a file until the shared AudioSession flag goes false. Playback is separate from
 * recording. playThread reads frames from input, decodes each one with AmrCodec and streams the
 * PCM to an AudioTrack. onCompletion chains MediaPlayer clips built from 1024-byte blocks of the
 * same input. Every loop polls AudioSession.getInstance().isRunning(), so stopping the session
 * ends recording and streaming after the current pass.
 */
package com.solmevia.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.bambuser.broadcaster.AmrEncoder;
import com.velrarix.project.AmrCodec;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioRelay extends Thread implements MediaPlayer.OnCompletionListener {
	
	//record variable
	AudioRecord recorder = null;
	AmrEncoder encoder = null;

	
	//play variable
	final byte[] header = {
			 };//empty header (raw frames)
	private InputStream input;
	private final int maxFrameSize = 256;
	private final int frameCount = 4;
	MediaPlayer player = null;
	private String playPath = "/sdcard/play.amr";
	
	static final int SAMPLE_RATE = 8000;
	Thread playThread = new Thread(){
		@Override
		public void run() {
			Log.e("", "read and play.....");
			int decoderState = AmrCodec.nbInit();
		    AudioTrack track;
		    // The 32000-byte buffer holds 16000 16-bit mono samples, which is two seconds at 8000
		    // Hz.
		    track = new AudioTrack(AudioManager.STREAM_MUSIC,
		            8000,
		            AudioFormat.CHANNEL_CONFIGURATION_MONO,
		            AudioFormat.ENCODING_PCM_16BIT,
		            32000,
		                    AudioTrack.MODE_STREAM); 
		    track.play();
	        // frame sizes indexed by the AMR mode bits of the frame header
	        int[] frameSize = new int[]{12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
	        // 13 bytes is one header byte plus the 12 payload bytes of the first mode in
	        // frameSize.
	        byte[] frame = new byte[13];
	        byte[] outframe = new byte[320];
	        byte[] frameArray = new byte[500];
	        int len = 0;
	        int outlen = 0;
			while(AudioSession.getInstance().isRunning()){
				
	            try {
					input.read(frame);
					Log.e("", "-num:" + len);
					// The mask keeps the index in 0..15 even for a negative header byte: 0x84 is
					// -124, shifts to -16 and masks to 0, which gives length 12.
					len = frameSize[(frame[0] >> 3) & 0x0F];
		            // Only lengths up to 12 fit after the header byte; a header of 0x3C gives
		            // index 7 and length 31, so that frame is not decoded.
		            if (len >= 0 && len <= frame.length - 1) {
		                System.arraycopy(frame, 1, frameArray, 0, len);
		                AmrCodec.nbDecode(decoderState, frame, 13, outframe, 320);
		                Log.e("", "outLen:" + outlen);
		                // Each decoded frame is 320 bytes, which is 160 samples or 20 ms at 8000
		                // Hz.
		                track.write(outframe, 0, 320);
		            }
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			track.stop();
		}};

	AudioRelay() {
	}
			
		
	@Override
	public void run() {	
		encoder = new AmrEncoder();

		int minsize = AudioRecord.getMinBufferSize(SAMPLE_RATE, 
				AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		Log.e("", "min:" + minsize);
   
		// Example: a minimum of 640 bytes gives max(2560, 640) = 2560, which becomes 10240 after
		// the multiply by four.
		int bufsize = Math.max(2560, minsize);
		
		bufsize *= 4;
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 
				SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, bufsize);
		byte[] buffer = new byte[2560];
		byte[] outbuffer = new byte[1280];

        
        FileOutputStream outputStream = null;
        try {
        	outputStream = new FileOutputStream("/sdcard/test.amr");
        	byte[] header = {
        			 };
			outputStream.write(header);
		} catch (FileNotFoundException e) {
			// If the output file cannot be opened, the recorder and encoder are released and the
			// thread ends before recording starts.
			e.printStackTrace();
			recorder.release();
			encoder.finalize();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}

		recorder.startRecording();
		int read = 0;
		int encodeLength;
		while(AudioSession.getInstance().isRunning()){
			// Each read asks for 320 bytes, which is 160 samples or 20 ms of audio; a negative
			// result is an AudioRecord error code, and that pass is skipped.
			read = recorder.read(buffer, 0, 320);
			if(read < 0)
				continue;
			
			encodeLength = encoder.encode(buffer, 0, read, outbuffer, 0);
			Log.e("", "read:" + read + ";encodeLength:" + encodeLength);
			
			try {
				// Only the first encodeLength bytes of outbuffer hold this chunk's AMR output, and
				// they are appended as they are.
				outputStream.write(outbuffer, 0, encodeLength);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Cleanup runs once the session flag turns false; the recorder is stopped before it is
		// released.
		recorder.stop();
		recorder.release();
		encoder.finalize();
		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("", "");
	}
	
	private void playBytes(byte[] bytes) throws IllegalArgumentException, IllegalStateException, IOException {
		Log.e("", "play width file");
		// Every call creates a new player and rewrites playPath with the header and bytes, so only
		// the current clip is kept on disk.
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		FileOutputStream outputStream = new FileOutputStream(playPath);
		outputStream.write(header);
		outputStream.write(bytes);
		outputStream.close();
		player.setDataSource(playPath);
		player.prepare();
		player.start();
		
	}
	
	/**
	 * Blocks until exactly bytesCount bytes have arrived, adding up partial reads; if the stream
	 * ends first, EOFException is thrown and the partial data is dropped.
	 */
	private byte[] readBytes(int bytesCount) throws IOException {
		int index = 0;
		byte[] responseBytes = new byte[bytesCount];
		while (index < bytesCount) {
			int readCount = input.read(responseBytes, index, bytesCount - index);
			if (readCount != -1)
				index += readCount;
			else
				throw new EOFException();
		} 
		return responseBytes;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("", "onCompletion");
		// Each finished clip releases its player; while the session runs, the next 1024 bytes are
		// played by a new player, so clips follow each other until the session stops or the stream
		// ends.
		player.stop();
	    player.release();
		player = null;
		if(AudioSession.getInstance().isRunning()){
			try {
				playBytes(readBytes(1024));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
