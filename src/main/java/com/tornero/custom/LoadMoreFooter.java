/*
 * Adds a footer row to a ListView and switches it between three states: collapsed to zero height
 * with an inert click, a tappable load-more label, and a spinning loading icon. The owner calls
 * showLoadMore, showLoading or hideFooter as its paging state changes; the footer stays attached
 * to the list and is hidden by height, not removed.
 */
package com.tornero.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornero.base.AppInfo;
import com.tornero.pai.R;

public class LoadMoreFooter {
	private ListView listView = null;
	private View footerView = null;
	private RelativeLayout loadMoreRoot = null; // 该工具的根容器
	private ImageView loadMoreIcon = null; // 表示正在加载的图标
	private TextView loadMoreText = null; // 表示加载更多的显示文本
	private View.OnClickListener clickListener = null; // 用户点击加载更多时触发的监听器
	/**
	 * True in both the load-more and loading states, false only after hideFooter.
	 */
	private boolean loadMoreEnabled = true; // 记录该底部工具当前是否显示

	public void setTextColor(int color){
		loadMoreText.setTextColor(color);
	}
	
	/**
	 * 构造器
	 * 
	 * @param activity
	 *            上下文
	 * @param listView
	 *            对应的ListView
	 * @param clickListener
	 *            用户点击加载更多时触发的事件监听器，可为null
	 */
	public LoadMoreFooter(Activity activity, ListView listView, View.OnClickListener clickListener) {
		LayoutInflater inf = activity.getLayoutInflater();
		this.listView = listView;
		this.clickListener = clickListener;
		footerView = inf.inflate(R.layout.list_loadmore, null);
		loadMoreIcon = (ImageView) footerView.findViewById(R.id.woniu_list_load_icon);
		loadMoreText = (TextView) footerView.findViewById(R.id.woniu_list_load_text);
		loadMoreRoot = (RelativeLayout) footerView.findViewById(R.id.woniu_list_loadmore_root);
		// The footer is added before hideFooter runs, so it starts collapsed.
		listView.addFooterView(footerView); // 添加
		hideFooter(); // 隐藏
	}

	/**
	 * 显示底部控件
	 */
	public void showLoadMore() {
		loadMoreText.setText("点击加载更多");
		loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lpForInner = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		lpForInner.height = AppInfo.dpToPx(50);
		loadMoreRoot.setLayoutParams(lpForInner);
		// The owner's click listener is attached only in this state.
		loadMoreRoot.setOnClickListener(clickListener);
		loadMoreIcon.setVisibility(View.INVISIBLE);
		loadMoreIcon.clearAnimation();
		loadMoreEnabled = true;
		listView.setFooterDividersEnabled(true);// 底部分割线可见

	}

	/**
	 * 显示正在加载的状态
	 */
	public void showLoading() {
		loadMoreText.setVisibility(View.INVISIBLE);
		// Removing the listener during loading prevents a second tap from starting another load.
		loadMoreRoot.setOnClickListener(null);
		loadMoreIcon.setVisibility(View.VISIBLE);
		AppInfo.startRefreshAnimation(loadMoreIcon);
		RelativeLayout.LayoutParams lpForInner = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		lpForInner.height = AppInfo.dpToPx(50);
		loadMoreRoot.setLayoutParams(lpForInner);
		loadMoreEnabled = true;
		listView.setFooterDividersEnabled(true);// 底部分割线可见

	}

	/**
	 * 隐藏自身
	 */
	public void hideFooter() {
		loadMoreIcon.setVisibility(View.INVISIBLE);
		loadMoreIcon.clearAnimation();
		loadMoreText.setText("");
		loadMoreText.setVisibility(View.VISIBLE);
		// An empty listener keeps taps on the collapsed footer from doing anything.
		loadMoreRoot.setOnClickListener(new AppInfo.EmptyClickListener());
		RelativeLayout.LayoutParams lpForInner = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		// Zero height collapses the row while it stays in the list.
		lpForInner.height = 0;
		loadMoreRoot.setLayoutParams(lpForInner);

		loadMoreEnabled = false;
		listView.setFooterDividersEnabled(false);// 底部分割线不可见
	}

	/**
	 * 返回该底部工具是否处于显示状态
	 */
	public boolean canLoadMore() {
		return loadMoreEnabled;
	}
}
