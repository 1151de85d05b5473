package com.tornero.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * A QuickAlphabeticBar is an {@link ImageButton} that maps the vertical touch position
 * to one of the 26 letters of the alphabet and sends that index to an attached Handler
 * (-1 when the touch ends or falls outside the bar).
 *
 */
public class QuickAlphabeticBar extends ImageButton {

	public Context context;
	public ViewGroup parentView;
	public Handler handler;
	/**
	 * The padding values are cached by updatePadding and are not re-read on each touch.
	 */
	public int topPadding;
	public int bottomPadding;
	public float letterHeight;
	public int lastIndex;

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setHandler(Handler handler) {
		System.out.println("bar bar bar");
		this.handler = handler;
	}
	
	/**
	 * The view must be non-null and should be laid out, because indexForY reads its height on
	 * every touch.
	 */
	public void attachTo(ViewGroup view) {
		this.parentView = view;
		System.out.println(this.parentView.getHeight() + "");
		updatePadding();
	}

	public void updatePadding() {
		this.topPadding = getPaddingTop();
		this.bottomPadding = getPaddingBottom();
	}

	/**
	 * Returns -1 above the top padding or from the bottom padding down. The slot is counted from the
	 * top padding.
	 */
	public int indexForY(float y) {
		if (y < this.topPadding || y >= parentView.getHeight() - this.bottomPadding)
			return -1;
		letterHeight = (float) (parentView.getHeight() - topPadding - bottomPadding) / 26;
		System.out.println(letterHeight + "");
		return (int) ((y - topPadding) / letterHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new Message is sent on every touch, including actions that are neither DOWN, MOVE, UP
		// nor CANCEL. Those carry what = 0.
		Message message = new Message();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			message.what = indexForY(event.getY());
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) { // switch back to
			// normal mode
			message.what = -1;
		}
		// With no handler set, sendToTarget has no target and throws.
		message.setTarget(handler);
		message.sendToTarget();
		return super.onTouchEvent(event);
	}
}
