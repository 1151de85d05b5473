/*
 * Loads the amrcodec native library when the class initializes, and declares nb and wb init,
 * decode and destroy calls that share an int pstate.
 */
package com.velrarix.project;

public class AmrCodec {
	
	static {
		System.loadLibrary("amrcodec");
	}
	
	public native static int nbInit();
	public native static int nbDecode(int pstate, byte[] in, int insize, byte[] out, int outsize);
	public native static void nbDestroy(int pstate);
	
	public native static int wbInit();
	public native static int wbDecode(int pstate, byte[] in, int insize, byte[] out, int outsize);
	public native static void wbDestroy(int pstate);
}
