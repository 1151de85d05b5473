package com.tornero.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * This class supplements the default implementation of a gallery with
 * important extra features including feedback to attached Handlers
 * regarding the status of gestures on the gallery.
 * 
 */
public class SteadyGallery extends Gallery {
	
	// Handler for feedback on state of gestures
	Handler handler = null;

	/**
	 * Only the XML-inflation constructor exists, so this view cannot be built from code with a
	 * Context alone.
	 */
	public SteadyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setHapticFeedbackEnabled(false);
	}

	// Detects fling gestures and sends a left or right d-pad key press
	// depending on direction of fling.
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Swiping toward the right moves to the previous item (DPAD_LEFT) and swiping left moves
		// to the next. This mimics a key press so the gallery moves a single item instead of
		// coasting.
		int keyCode;
		if (isFlingRight(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

	public void selectNext() {

		final int selectedPosition = getSelectedItemPosition();
		// The retry repeats the same call, so a second failure propagates to the caller.
		try
		{
			setSelection(selectedPosition + 1, true);
		}
		catch (Exception exp)
		{
			System.out.println(exp);
			setSelection(selectedPosition + 1, true);
		}
	}

	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {

		if (e2.getX() > e1.getX())
			// fling right
			return true;
		else
			// fling left
			return false;
	}

	// Attach handler for feedback information on state of Gallery.
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	// x position where the current touch started
	private float downX = 0;

	//detects touch gesture
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		switch(action)
		{

		//when user puts pressure on screen
		case MotionEvent.ACTION_DOWN:
			
			// Message -2 signals a touch start, and -3 signals a touch end or cancel.
			downX = event.getX();
			if(handler != null)
				handler.sendEmptyMessage(-2);
			break;			
			
		//when user lifts finger off screen
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			
			float upX = event.getX();
			// The up or cancel event is shifted 200px in the swipe direction before Gallery sees
			// it, which biases the release toward the next item. A zero movement counts as
			// leftward.
			int offset = upX - downX > 0.0f ? 200 : -200;
			event.offsetLocation(offset, 0.0f);
			if(handler != null)
			handler.sendEmptyMessage(-3);
			break;
		}

		}
		// Exceptions from Gallery are swallowed and the event is reported unconsumed.
		try{
		return super.onTouchEvent(event);
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
