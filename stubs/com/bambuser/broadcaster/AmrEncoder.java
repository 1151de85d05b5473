// Stand-in for Bambuser's AMR-NB encoder: each call encodes 160 samples of 16-bit PCM into one
// AMR-NB frame through Debian's opencore-amr, in the same native stand-in library as AmrCodec
// (libamrcodec, stubs/jni/amrcodec.c).
package com.bambuser.broadcaster;

public class AmrEncoder {
	static {
		System.loadLibrary("amrcodec");
	}

	private int state;

	public AmrEncoder() {
		state = nbEncoderInit();
	}

	/** Encodes the PCM in in[offset..offset+length) into out at outOffset; returns the bytes written. */
	public int encode(byte[] in, int offset, int length, byte[] out, int outOffset) {
		return nbEncode(state, in, offset, length, out, outOffset);
	}

	@Override
	public void finalize() {
		if (state != 0) {
			nbEncoderDestroy(state);
			state = 0;
		}
	}

	private static native int nbEncoderInit();

	private static native int nbEncode(int state, byte[] in, int offset, int length, byte[] out, int outOffset);

	private static native void nbEncoderDestroy(int state);
}
