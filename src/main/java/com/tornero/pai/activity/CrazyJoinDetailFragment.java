/*
 * Shows one join entry as a page of the detail activity. `bindArguments` must supply the owning
 * activity, the entry and its page index before the fragment is created or resumed. `onCreateView`
 * inflates the page and binds its views, then does one of two things. If the entry already carries
 * a picture, `populateViews` fills the views at once. If not, `JoinDetailTask` fetches the full
 * entry, copies it into the same `joinItem` and then fills the views. `onResume` refreshes only
 * when the activity names this page as its pending page.
 */
package com.tornero.pai.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tornero.base.AppInfo;
import com.tornero.base.BitmapCache;
import com.tornero.base.MedalRegistry;
import com.tornero.base.UserSession;
import com.tornero.content.ActDetailContent;
import com.tornero.content.ActJoinContent;
import com.tornero.content.UserProfile;
import com.tornero.custom.CircleAvatar;
import com.tornero.image.ImageLoader;
import com.tornero.net.WebApi;
import com.tornero.pai.R;
import com.tornero.util.DefaultBitmaps;

/**
 * 疯狂加入详细
 */
public class CrazyJoinDetailFragment extends Fragment {
	/**
	 * Set by `bindArguments`. It is dereferenced in `onResume`, `populateViews` and the task, so
	 * binding must happen before any of these run.
	 */
	private CrazyJoinDetaiActivity activity = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Cast from the `Parcelable` given to `bindArguments`. After a fetch, the fetched data is
	 * copied into this same object rather than replacing it.
	 */
	private ActDetailContent.ActJoinItem joinItem = null;	// 绑定的数据类
	/**
	 * Page index compared with `activity.getPendingPage()` in `onResume`.
	 */
	private int position = 0;							// 绑定的位置
	
	private ScrollView scrollView = null;				// 滚动视图
	private ImageView mainImage = null;					// 主图区
	private ImageView defaultImage = null;				// 空状态图
	private CircleAvatar avatar = null;					// 头像
	private TextView userName = null;					// 用户名 
	private TextView createTime = null;					// 创建时间
	private TextView describe = null;					// 描述
	private ImageView medalImage = null;				// 勋章图标
	private TextView medalName = null;					// 勋章名称
	private TextView awardComment = null;				// 点评
	private TextView awardJury = null;					// 点评人
	private LinearLayout awardRoot = null;				// 点评区
	private LinearLayout loadingView = null;			// 正在加载
	
	/**
	 * Passed as the callback to both image loads in `populateViews`, and finalized when the view
	 * is destroyed.
	 */
	private BitmapCache loadCallback = new BitmapCache();

	// 属性设置
	public void bindArguments(CrazyJoinDetaiActivity act, Parcelable data, int position){
		activity = act;
		
		this.position = position;							// 保存位置
		joinItem = (ActDetailContent.ActJoinItem)data;		// 数据类
	}
		
	@Override
	public void onResume() {
		super.onResume();
		
		// The pending page is cleared before refreshing, so later resumes of this page skip the
		// refresh until the activity marks a page pending again.
		if (activity.getPendingPage() == this.position){
			activity.resetPendingPage();
			this.refresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		
		View root = this.inflater.inflate(R.layout.genfeng_join_detail_page,container, false);
		this.bindViews(root);		
		return root;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Released together with the views, since both image loads made for these views report to
		// this object.
		loadCallback.finalize();
	}
	
	// 刷新数据
	public void refresh(){
		
	}
	
	private void bindViews(View root){
		loadingView = (LinearLayout)root.findViewById(R.id.wait_loading);
		// The loading overlay starts hidden with a transparent background (color 0); only
		// `JoinDetailTask` shows it.
		loadingView.setVisibility(View.INVISIBLE);
		loadingView.setBackgroundColor(0);
		TextView loadText = (TextView)root.findViewById(R.id.wait_loading_text);
		loadText.setTextColor(Color.BLACK);
		
		scrollView = (ScrollView)root.findViewById(R.id.genfeng_join_detail_scrollview);
		mainImage = (ImageView)root.findViewById(R.id.genfeng_crazy_join_detail_image);
		defaultImage = (ImageView)root.findViewById(R.id.genfeng_crazy_join_detail_default_image);
		avatar = (CircleAvatar)root.findViewById(R.id.genfeng_crazy_join_detail_user_avatar);
		avatar.setBackgroundColor(Color.WHITE);
		userName = (TextView)root.findViewById(R.id.genfeng_crazy_join_detail_user_name);
		createTime = (TextView)root.findViewById(R.id.genfeng_crazy_join_detail_create_time);
		describe = (TextView)root.findViewById(R.id.genfeng_crazy_join_detail_describe);
		awardRoot = (LinearLayout)root.findViewById(R.id.genfeng_crazy_join_detail_award_root);
		medalImage = (ImageView)root.findViewById(R.id.genfeng_crazy_join_detail_medal_image);
		medalName = (TextView)root.findViewById(R.id.genfeng_crazy_join_detail_medal_name);
		awardComment = (TextView)root.findViewById(R.id.genfeng_crazy_join_detail_award_comment);
		awardJury = (TextView)root.findViewById(R.id.genfeng_crazy_join_detail_award_jury);
		
		// 数据绑定
		if (this.joinItem.getPic().equals("")){
			JoinDetailTask task = new JoinDetailTask();
			task.execute();
		} else {
			this.populateViews();
		}
	}
	
	// 绑定数据
	private void populateViews(){
		// 主图区域初始化大小
		int width = AppInfo.getScreenWidth(activity, 20);
		// Both picture sizes are parsed with the display width as the second argument; if both
		// resolve to it, the ratio is 1 and the image is square.
		int thmWidth = AppInfo.parseInt(joinItem.getPic_width(), width);
		int thmHeight = AppInfo.parseInt(joinItem.getPic_height(), width);
		float ratio = (float)thmHeight / (float)thmWidth;
		// Scales the picture height to the display width: a 800x600 picture at width 700 gives
		// ratio 0.75 and height 525. The result is then raised to at least 60dp.
		int height = (int)(width * ratio);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)this.mainImage.getLayoutParams();
		param.width = width;
		param.height = height;
		if (param.height < AppInfo.dpToPx(60.0F)){
			param.height = AppInfo.dpToPx(60.0F);
		}
		this.mainImage.setLayoutParams(param);
		
		RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams)this.defaultImage.getLayoutParams();
		// Keeps the placeholder image 8dp narrower and 8dp shorter than the main image.
		param1.width = param.width - AppInfo.dpToPx(8.0F);
		param1.height = param.height - AppInfo.dpToPx(8.0F);
		this.defaultImage.setLayoutParams(param1);
		
		// 数据绑定
		ImageLoader.getInstance().display(joinItem.getPic(), this.mainImage, null, loadCallback);
		ImageLoader.getInstance().display(joinItem.getAvatar(), this.avatar, DefaultBitmaps.getAvatarNullBitmap(),loadCallback);
		this.userName.setText(joinItem.getNickname());
		this.createTime.setText(joinItem.getCreate_text());
		// An empty memo hides the description entirely instead of showing a blank line.
		if (joinItem.getMemo().equals("")) {
			this.describe.setVisibility(View.GONE);
		} else {
			this.describe.setText(joinItem.getMemo());
		}
		
		// 勋章
		MedalRegistry.MedalInfo medalInfo = MedalRegistry.getMedal(joinItem.getAward_type());
		// An award type with no registered medal hides the whole award section.
		if (medalInfo == null){
			this.awardRoot.setVisibility(View.GONE);
		} else {			
			this.medalName.setText(joinItem.getAward_name());
			this.medalName.setTextColor(medalInfo.getColor());				
			this.medalImage.setImageResource(medalInfo.getLargeIcon());			
			String strComment = "";
			String strJuries = "";
			// Only the first highlight comment is shown, with its author prefixed by " - ". With
			// no comments, both texts are set empty.
			if (joinItem.getHightlight_comments().size() != 0){
				strComment = joinItem.getHightlight_comments().get(0).getContent();
				strJuries = " - "+ joinItem.getHightlight_comments().get(0).getNickname();
			}
			this.awardComment.setText(strComment);
			this.awardJury.setText(strJuries);
		}
	}
	
	// 数据请求
	public class JoinDetailTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the background thread and read in `onPostExecute` after the fetch.
		 */
		private ActJoinContent joinResult;
	
		@Override
		protected Void doInBackground(Void... params) {
			UserProfile user = UserSession.getCurrentProfile();
			// Stays empty when no profile is logged in, and is still sent to the fetch.
			String uid = "";
			if (user != null){
				uid = user.getId();
			}
			
			joinResult = WebApi.fetchItemInfo(joinItem.getId(), uid);
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch: it swaps the content for the loading view
			// and has the activity open its comments.
			loadingView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.INVISIBLE);
			activity.openComments();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			loadingView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			// The loading view is hidden whatever the outcome. Only a result accepted by
			// `checkResult` is copied into `joinItem`, after which the views are filled and the
			// activity refreshes its action counts.
			if (AppInfo.checkResult(joinResult, activity, true)) {
				joinItem.copyTo(joinResult.getData());
				populateViews();
				activity.refreshActionCounts();
			}
		}
	}
	
}
