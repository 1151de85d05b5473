/*
 * Starts this app's screens, one static method per target screen. Each method builds an explicit
 * Intent for its activity class, puts the arguments in under string keys, and starts it from the
 * given activity. The receiving screens must read the same key strings back. Only the join-detail
 * screen is started for a result.
 */
package com.tornero.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.tornero.content.ActContentList;
import com.tornero.pai.activity.ActDetailActivity;
import com.tornero.pai.activity.ActInfoActivity;
import com.tornero.pai.activity.ActListActivity;
import com.tornero.pai.activity.CrazyJoinDetaiActivity;
import com.tornero.pai.activity.MessageBoxActivity;
import com.tornero.pai.activity.SendPicActivity;

import java.util.ArrayList;

public class ActivityRouter {
	/**
	 * The two flags together mean that if an ActListActivity is already in the task, every
	 * activity above it is closed. That existing instance then gets the intent through onNewIntent
	 * and is not recreated.
	 */
	public static void startActList(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, ActListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("NOT_LOGIN", false);
		activity.startActivity(intent);
	}
	public static void startActDetail(Activity activity,String actId,boolean award){
		Intent intent = new Intent();
		intent.setClass(activity, ActDetailActivity.class);
		intent.putExtra("INTENT_JUMP_ACT_ID_KEY",actId);
		intent.putExtra("INTENT_JUMP_ACT_AWARD_KEY", award);
		activity.startActivity(intent);
	}
	public static void startSendPic(Activity activity,String actId,String picPath){
		Intent intent = new Intent();
		intent.setClass(activity, SendPicActivity.class);
		intent.putExtra("INTENT_JUMP_ACT_ID_KEY",actId);
		intent.putExtra("INTENT_JUMP_PIC_PATH_KEY", picPath);
		activity.startActivity(intent);
	}
	/**
	 * Started for a result, so the caller's onActivityResult sees this screen's result under
	 * AppConstants.picBrowserRequestCode.
	 */
	public static void startCrazyJoinDetail(Activity activity,ArrayList<? extends Parcelable> ids,int pageId,String actId,int sort){
		Intent intent = new Intent();
		intent.setClass(activity, CrazyJoinDetaiActivity.class);
		intent.putExtra("INTENT_INIT_ACT_PAGE_KEY", pageId);
		intent.putExtra("INTENT_JUMP_ACT_ID_KEY",actId);
		intent.putExtra("INTENT_ACT_DETAIL_SORT_KEY", sort);
		// When ids is null the extra is left out entirely, so the receiver finds no item array
		// rather than an empty one.
		if(ids!=null){
			intent.putParcelableArrayListExtra("INTENT_ACT_ITEM_ARRAY_KEY", ids);
		}
		activity.startActivityForResult(intent, AppConstants.picBrowserRequestCode);
	}
	public static void startActInfo(Activity activity,ActContentList.ActContent content){
		Intent intent = new Intent();
		intent.setClass(activity, ActInfoActivity.class);
		intent.putExtra("INTENT_ACT_DETAIL_CONTENT_KEY", content);
		activity.startActivity(intent);
	}
	public static void startMessageBox(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, MessageBoxActivity.class);
		activity.startActivity(intent);
	}
}
