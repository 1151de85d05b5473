/*
 * Holds process-wide audio state as a singleton: a volatile running flag that AudioRelay's loops
 * poll, and a stored Context. Two static helpers convert a PCM file to an AMR file. One goes
 * through the platform AmrInputStream and the other feeds 320-byte chunks to AmrEncoder. Both log
 * any file error and return false.
 */
package com.solmevia.audio;

import android.content.Context;
import android.media.AmrInputStream;

import com.bambuser.broadcaster.AmrEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioSession {
	
	public static AudioSession instance = new AudioSession();
	/**
	 * volatile, so a stop() from one thread is seen by the recording and playback threads that
	 * poll isRunning().
	 */
	private volatile boolean running = false;
	private Context context;
	
	private AudioSession(){}
	
	public static AudioSession getInstance(){
		return instance;
	}
	
	public boolean isRunning(){
		return running;
	}
	
	public void start(){
		running = true;
	}
	
	public void stop(){
		running = false;
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public Context getContext(){
		return this.context;
	}
	
	public static Boolean pcmFileToAmr(String pcmFile, String amrFile){
		try {
			File fPcmFile = new File(pcmFile);
			File fAmrFile = new File(amrFile);
			FileInputStream pcmInput = new FileInputStream(fPcmFile);
			FileOutputStream amrOutput = new FileOutputStream(fAmrFile);			  
			byte[] header = {};
			amrOutput.write(header);	
			byte[] temp = new byte[2560];
			// AmrInputStream wraps the PCM stream and returns encoded AMR bytes from read.
			AmrInputStream ain = new AmrInputStream(pcmInput);
			
			while (true){
				int length = ain.read(temp, 0, temp.length);				
		         
	            // AmrInputStream gives 0 while the encoder has no frame ready and -1 at the end.
	            if (length < 0){
	            	break;
	            } 
	            try {
					// A zero-length read writes nothing, and the loop simply tries again.
					amrOutput.write(temp, 0, length);
				} catch (IOException e) {
					e.printStackTrace();
					ain.close();
					amrOutput.close();
					return false;
				}
	            
			}
			ain.close();
			amrOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	public static Boolean pcmFileToAmrWithEncoder(String pcmFile, String amrFile){
		AmrEncoder encoder = new AmrEncoder();
		try {
			File fPcmFile = new File(pcmFile);
			File fAmrFile = new File(amrFile);
			FileInputStream pcmInput = new FileInputStream(fPcmFile);
			FileOutputStream amrOutput = new FileOutputStream(fAmrFile);			  
			byte[] header = {};
			amrOutput.write(header);	
			byte[] buffer = new byte[2560];
			
			int read = 0;
			byte[] outbuffer = new byte[1280];
			int encodeLength = 0;
			while (true){
				// Reads up to 320 bytes per pass; the last chunk may be shorter and is encoded
				// with its actual length.
				read = pcmInput.read(buffer, 0, 320);
	            if (read <= 0){
	            	break;
	            } 
	            encodeLength = encoder.encode(buffer, 0, read, outbuffer, 0);
	            
	            try {
					amrOutput.write(outbuffer, 0, encodeLength);
				} catch (IOException e) {
					e.printStackTrace();
					pcmInput.close();
					amrOutput.close();
					// The encoder is finalized on every exit path, whether the conversion succeeds
					// or fails.
					encoder.finalize();
					return false;
				}
	            
			}
			pcmInput.close();
			amrOutput.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			encoder.finalize();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			encoder.finalize();
			return false;
		}
		encoder.finalize();
		return true;		
	}
}
