/*
 * LinearLayout whose setPressed ignores every call, so the layout never enters a pressed state
 * through it.
 */
package com.solmevia.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class UnpressLayout extends LinearLayout {

	public UnpressLayout(Context context, AttributeSet aSet) {
		super(context, aSet);
	}
	
	@Override
	public void setPressed(boolean pressed) {}

}
