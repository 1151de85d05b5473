/*
 * A TextView whose focus state is fixed: it reports focus whatever the real input focus is, and it
 * discards focus-change callbacks.
 */
package com.solmevia.utility;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView {    
		public MarqueeText(Context context) { 
			super(context); 
		} 

		public MarqueeText(Context context, AttributeSet attrs) { 
			super(context, attrs); 
		} 

		public MarqueeText(Context context, AttributeSet attrs, int defStyle) { 
			super(context, attrs, defStyle); 
		} 

		 // always report focus so the marquee keeps scrolling
		 @Override 
		 public boolean isFocused() { 
		  return true; 
		 } 
		 
		 /**
		  * The empty body does not call the superclass, so a loss of focus never reaches
		  * TextView's own handling.
		  */
		 @Override
		 protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect){
			 
		 }
		 
		}
