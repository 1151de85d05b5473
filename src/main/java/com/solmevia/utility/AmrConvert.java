/*
 * Exposes two native static conversions between AMR and PCM files, bound through the library
 * loaded once when the class initializes.
 */
package com.solmevia.utility;

public class AmrConvert {
	
	private static final String TAG = "AmrConvert";
	
	static {
		try{
    		System.loadLibrary("");
    		
    	}
    	catch (Exception e){
    		e.printStackTrace();
    	}
	}
	public native static Boolean amr2pcm(String amrpath, String pcmpath);
	public native static Boolean pcm2amr(String pcmpath, String amrpath);
}
