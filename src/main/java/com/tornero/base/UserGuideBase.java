/*
 * Shows a sequence of full-screen guide images over an activity's window, one image per tap.
 * showIfNeeded asks the listener whether this guide type should appear and, if so, adds an image
 * view to the window's decor view starting at the first image. Each tap advances the index. Once
 * the index passes the end of the list, the listener is told the guide is complete and the overlay
 * is removed. Without a listener the guide never appears.
 */
package com.tornero.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class UserGuideBase {
	public static enum USER_GUIDE_TYPE{
		USER_GUIDE_NONE,
		USER_GUIDE_HOME
	};
	public static interface OnGuideListener{
		public boolean shouldShow(USER_GUIDE_TYPE type);
		public void onGuideComplete(UserGuideBase guide,USER_GUIDE_TYPE type);
	}
	public void setListener(OnGuideListener listener) {
		this.listener = listener;
	}
	private OnGuideListener listener = null;
	private ArrayList<Integer> guideIds = null;
	private USER_GUIDE_TYPE guideType = USER_GUIDE_TYPE.USER_GUIDE_NONE;
	private int index = 0;
	private ViewGroup decorView = null;
	private Activity activity;
	public UserGuideBase(ArrayList<Integer> guideIds,USER_GUIDE_TYPE guideType,Activity activity) {
		this.activity = activity;
		this.guideType = guideType;
		this.guideIds = guideIds;
		// An activity hosted inside another activity uses the parent's window, so the overlay
		// covers the whole outer screen and not just the embedded part.
		if (this.activity.getParent() != null) {
			decorView = (ViewGroup) this.activity.getParent().getWindow().getDecorView();
		}else {
			decorView = (ViewGroup) activity.getWindow().getDecorView();
		}
	}

	/**
	 * 获得状态栏的高度
	 * 
	 * @return
	 */
	private int getStatusBarHeight() {
		int statusHeight = 0;
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimens = dimenClass.newInstance();
			int dimenId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimens).toString());
			statusHeight = activity.getResources().getDimensionPixelSize(dimenId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}
	private ImageView guideView = null;
	private int topPadding = 0;
	/**
	 * Replaces the list and type in place. If a guide is already showing, the next tap reads the
	 * new list at the current index.
	 */
	public void setGuides(ArrayList<Integer> guideIds,USER_GUIDE_TYPE guideType) {
		this.guideIds = guideIds;
		this.guideType = guideType;
	}
	public void showIfNeeded(){
		// A non-null guideView means an overlay is already up, so repeated calls do not stack a
		// second one.
		if (guideView == null) {
			boolean shouldShow = false;
			if (listener!=null) {
				shouldShow = listener.shouldShow(guideType);
			}
			if (shouldShow) {
				index = 0;
				addGuideView();
			}
		}
	}
	private void addGuideView() {
		guideView = new ImageView(activity);
		guideView.setPadding(0, topPadding, 0, 0);
		guideView.setScaleType(ImageView.ScaleType.FIT_XY);
		// FIT_XY with match-parent layout stretches each image to fill the window regardless of
		// its aspect ratio.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		guideView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextPage();
			}
		});
		showCurrentImage();
		decorView.addView(guideView, layoutParams);
	}
	private boolean showCurrentImage(){
		boolean result = false;
		// Returns false once index reaches the list size. An empty list leaves the first view
		// blank, and the first tap ends the guide.
		if (index < guideIds.size()) {
			guideView.setImageResource(guideIds.get(index));
			result = true;
		}
		return result;
	}
	/**
	 * With two images, the first tap moves index to 1 and shows it. The second tap moves it to 2,
	 * where nothing is shown, so the guide completes.
	 */
	private void nextPage(){
		++index;
		boolean shown = showCurrentImage();
		if (!shown) {
			if (listener!=null) {
				// The listener runs before dismiss, so the overlay is still attached during its
				// callback.
				listener.onGuideComplete(this,guideType);
			}
			dismiss();
		}
	}
	public void dismiss(){
		decorView.removeView(guideView);
		// Clearing the reference lets a later showIfNeeded start the guide again.
		guideView = null;
	}
	
}
