/*
 * Lets the user page through the entries of one activity, received through the intent as a
 * Parcelable list, and vote on, comment on, share or open a menu for the entry on screen.
 * JoinDetailPagerAdapter builds one CrazyJoinDetailFragment per position, and as page-change
 * listener it keeps currentPage, refreshes the shown fragment or records it in pendingPage,
 * updates the vote and comment counts, and starts a MoreJoinsTask when the last entry of a run of
 * full pages is reached. Fetched entries are appended to the shared items list. That list, with
 * any counts changed here, goes back through setResult when the user leaves by the title bar or
 * the back key. The right title button picks a photo from the camera or gallery and passes its
 * path and actId to ActivityRouter.startSendPic.
 */
package com.tornero.pai.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornero.base.ActivityRouter;
import com.tornero.base.AppConstants;
import com.tornero.base.AppInfo;
import com.tornero.base.UserSession;
import com.tornero.content.ActDetailContent;
import com.tornero.content.BaseContent;
import com.tornero.content.UserProfile;
import com.tornero.custom.CommentDialog;
import com.tornero.custom.MoreMenuDialog;
import com.tornero.net.WebApi;
import com.tornero.pai.R;
import com.tornero.util.AppUtils;
import com.solmevia.utility.AnalyticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 包含一页不同参赛作品的活动
 */
public class CrazyJoinDetaiActivity extends FragmentBaseActivity {
	private ViewPager pager;
	private JoinDetailPagerAdapter pagerAdapter = null;
	/**
	 * Shared by the pager adapter, MoreJoinsTask (which appends to it) and returnItemsResult; it
	 * is null until onCreate reads the intent.
	 */
	private ArrayList<? extends Parcelable> items = null;
	/**
	 * Position of the entry on screen; it starts at the intent's value and is then kept by
	 * onPageSelected, and currentItem indexes items with it.
	 */
	private int currentPage = 0;
	/**
	 * -1 means no page is waiting; otherwise it holds a selected position whose fragment had not
	 * yet been created, exposed through getPendingPage.
	 */
	private int pendingPage = -1;
	/**
	 * File the camera writes to; it is kept in the saved state so onActivityResult can find it
	 * after the screen is recreated.
	 */
	private String photoPath = "";
	private String actId = "";
	/**
	 * Either TYPE_BY_TIME or TYPE_BY_PAGE; it picks which WebApi call MoreJoinsTask makes.
	 */
	private int sortType = 0;

	private RelativeLayout leftBtn = null;
	private RelativeLayout rightBtn = null;
	private ImageView rightIcon = null;

	private LinearLayout zanBtn = null;
	private LinearLayout commentBtn = null;
	private LinearLayout shareBtn = null;
	private LinearLayout moreBtn = null;

	private TextView zanNumText = null;
	private TextView commentNumText = null;
	private ImageView zanIcon = null;

	private MoreJoinsTask moreTask = null;

	private static final int TYPE_BY_TIME = 0;
	private static final int TYPE_BY_PAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The pages are made again from the intent's items: restored pages would have no item
		super.onCreate(null);
		// Only photoPath is restored from the saved state; everything else comes from the intent
		// again.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		items = getIntent().getParcelableArrayListExtra("INTENT_ACT_ITEM_ARRAY_KEY");
		currentPage = getIntent().getIntExtra("INTENT_INIT_ACT_PAGE_KEY", 0);
        actId = getIntent().getStringExtra("INTENT_JUMP_ACT_ID_KEY");
        sortType = getIntent().getIntExtra("INTENT_ACT_DETAIL_SORT_KEY", TYPE_BY_TIME);

		setContentView(R.layout.genfeng_join_detail_activity);

		resetPendingPage();
		initViews();
	}

	@Override
	public void onProfileChanged(boolean isLogin) {

	}

	private void initViews() {
		leftBtn = (RelativeLayout) findViewById(R.id.title_bar_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnItemsResult();
				CrazyJoinDetaiActivity.this.finish();
			}
		});

		rightBtn = (RelativeLayout) findViewById(R.id.title_bar_right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userProfile == null) {
					showDialog();
				} else {
					AppInfo.playClickAnimation(rightIcon);
					showPhotoDialog();
				}
			}
		});
		rightIcon = (ImageView) findViewById(R.id.title_bar_right_btn_icon);

		zanIcon = (ImageView) findViewById(R.id.genfeng_crazy_join_detail_zan_icon);
		commentNumText = (TextView) findViewById(R.id.genfeng_crazy_join_detail_comment_num);
		// 此数值以后从item中取
		commentNumText.setText("0");

		zanNumText = (TextView) findViewById(R.id.genfeng_crazy_join_detail_zan_num);
		zanNumText.setText("0");
		zanBtn = (LinearLayout) findViewById(R.id.genfeng_crazy_join_detail_zan_btn);
		zanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Voting needs a logged-in profile; an entry already marked voted ("1") starts no
				// new VoteTask.
				if (UserSession.getCurrentProfile() == null) {
					showDialog();
					return;
				}
				ActDetailContent.ActJoinItem item = (ActDetailContent.ActJoinItem) pagerAdapter.currentItem();
				if (item == null) {
					return;
				}
				if (!item.getVoted().equals("1")) {
					VoteTask task = new VoteTask(item.getId());
					task.execute();
				}
			}
		});

		commentBtn = (LinearLayout) findViewById(R.id.genfeng_crazy_join_detail_comment_btn);
		commentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openComments();
			}
		});

		shareBtn = (LinearLayout) findViewById(R.id.genfeng_crazy_join_detail_share_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActDetailContent.ActJoinItem item = (ActDetailContent.ActJoinItem) pagerAdapter.currentItem();
				AppInfo.share(CrazyJoinDetaiActivity.this, item.getPic(), "this is title", "this is describe");
			}
		});

		moreBtn = (LinearLayout) findViewById(R.id.genfeng_crazy_join_detail_more_btn);
		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActDetailContent.ActJoinItem item = (ActDetailContent.ActJoinItem) pagerAdapter.currentItem();
				if (item == null) {
					return;
				}
				new MoreMenuDialog(CrazyJoinDetaiActivity.this, item.getId()).show();

			}
		});

		pager = (ViewPager) findViewById(R.id.genfeng_crazy_join_detail_pageview);

		pagerAdapter = new JoinDetailPagerAdapter(getSupportFragmentManager(), System.currentTimeMillis());
		// The adapter is registered as listener before setAdapter, so the selection made just
		// below reaches onPageSelected.
		pager.setOnPageChangeListener(pagerAdapter);
		pager.setAdapter(pagerAdapter);

		// A non-zero start goes through setCurrentItem, which reports the change to the listener.
		// Position 0 is already current, so onPageSelected(0) is called directly so the counts are
		// filled in and the last-page check runs.
		if (currentPage != 0) {
			pager.setCurrentItem(currentPage, false);
			return;
		}
		pagerAdapter.onPageSelected(0);
	}

	public void openComments() {
		ActDetailContent.ActJoinItem item = (ActDetailContent.ActJoinItem) pagerAdapter.currentItem();
		if (item == null) {
			return;
		}

		AnalyticsUtil.trackEvent(CrazyJoinDetaiActivity.this, "SEE_COMMENT");

		CommentDialog commentDialog = new CommentDialog(CrazyJoinDetaiActivity.this, item);
		commentDialog.setListener(new CommentDialog.OnCommentSentListener() {

			@Override
			public void onCommentSent(String content) {
				// The item is looked up again at send time, and its count is raised locally by
				// one: for example "7" becomes "8", and a value that cannot be parsed falls back
				// to 0 and becomes "1".
				ActDetailContent.ActJoinItem item = (ActDetailContent.ActJoinItem) pagerAdapter.currentItem();
				if (item == null) {
					return;
				}
				int count = AppInfo.parseInt(item.getComments_count(), 0) + 1;
				item.setComments_count(count + "");
				refreshActionCounts();
			}

		});
		commentDialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its file is found again by this path
		outState.putString("photoPath", photoPath);
	}

	

	/**
	 * Shows a non-cancelable progress dialog, sends the vote with the profile's id and token in
	 * the background, and on success updates the shown entry locally. If no profile exists by
	 * then, result stays null and is passed to checkResult.
	 */
	private class VoteTask extends AsyncTask<String, Void, Void> {
		private BaseContent result;
		private ProgressDialog progressDialog;
		private String itemId = "";

		public VoteTask(String itemId) {
			super();
			this.itemId = itemId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CrazyJoinDetaiActivity.this);
			progressDialog.setTitle("提交中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			UserProfile profile = UserSession.getCurrentProfile();
			if (profile != null) {
				result = WebApi.voteUp(profile.getId(), profile.getToken(), itemId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The dialog is closed before the result is checked, so it closes on failure too.
			progressDialog.cancel();
			if (AppInfo.checkResult(result, CrazyJoinDetaiActivity.this, true)) {
				AppUtils.showToast("赞成功", 10);
				applyVoteLocally();
			}
		}
	}
	

	/**
	 * Fetches more entries for actId: TYPE_BY_TIME passes the last entry's created_microtime and
	 * TYPE_BY_PAGE passes a page number; userId stays empty when logged out.
	 */
	public class MoreJoinsTask extends AsyncTask<Void, Void, Void> {
		private int type = 0;
		private ActDetailContent result;
		private String microtime;
		private int page;

		MoreJoinsTask(int type, String microtime, int page) {
			this.type = type;
			this.page = page;
			this.microtime = microtime;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String userId = "";
			if (userProfile != null) {
				userId = userProfile.getId();
			}

			if (type == TYPE_BY_TIME) {
				result = WebApi.fetchActItemsByTime(actId, microtime, userId);
			} else if (type == TYPE_BY_PAGE) {
				result = WebApi.fetchActItems(actId, page, userId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);
			// Cleared before the result is checked, so a failed fetch can be retried on the next
			// page selection.
			moreTask = null;
			if (AppInfo.checkResult(result, CrazyJoinDetaiActivity.this, false)) {
				if (result.getData() != null) {
					ArrayList<ActDetailContent.ActJoinItem> currentItems = result.getData().getItems();
					// An empty or missing list leaves items and the page count unchanged.
					if (currentItems != null && currentItems.size() != 0) {
						((ArrayList<Parcelable>) items).addAll(currentItems);
						pagerAdapter.notifyDataSetChanged();
					}
				}

			}

		}
	}

	public class JoinDetailPagerAdapter extends BaseFragmentPagerAdapter implements
			ViewPager.OnPageChangeListener {

		/**
		 * Position-to-fragment map filled by createFragment; a position has no entry until the
		 * ViewPager asks for its fragment.
		 */
		private HashMap<Integer, CrazyJoinDetailFragment> fragmentsByPosition = new HashMap<Integer, CrazyJoinDetailFragment>();

		public JoinDetailPagerAdapter(FragmentManager fm, long adapterId) {
			super(fm, adapterId);
			fragmentsByPosition.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Fragment createFragment(int position) {
			CrazyJoinDetailFragment fragment = new CrazyJoinDetailFragment();
			Parcelable p = items.get(position);
			fragment.bindArguments(CrazyJoinDetaiActivity.this, p, position);
			fragmentsByPosition.put(position, fragment);
			return fragment;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Updated first because currentFragment, currentItem and refreshActionCounts all read
			// currentPage.
			CrazyJoinDetaiActivity.this.currentPage = position;
			resetPendingPage();
			//这里刷新
			CrazyJoinDetailFragment f = currentFragment();
			// If the fragment for this position does not exist yet, the position is left in
			// pendingPage instead of refreshing.
			if (f != null) {
				f.refresh();
			} else {
				pendingPage = currentPage;
			}
			refreshActionCounts();
			
			// At most one MoreJoinsTask runs at a time.
			if (moreTask != null) {
				return;
			}
			// 翻到最后一项且已加载的都是整页时，加载下一页
			if (position == items.size() - 1) {
				// Only a size that is an exact multiple of picPageSize suggests more pages. For
				// example, with a page size of 10 and 30 entries, reaching index 29 requests page
				// 4 with item 29's microtime, while 25 entries fetch nothing. A non-empty short
				// page therefore ends further loading.
				if (items.size() != 0 && items.size() % AppConstants.picPageSize == 0) {
					ActDetailContent.ActJoinItem lastItem = (ActDetailContent.ActJoinItem) items.get(items.size() - 1);
					
					int page = items.size() / AppConstants.picPageSize;
					
					moreTask = new MoreJoinsTask(sortType, lastItem.getCreated_microtime(), page + 1);
					moreTask.execute();
				}
			}
		}

		public CrazyJoinDetailFragment currentFragment() {
			return fragmentsByPosition.get(currentPage);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * Returns the entry at currentPage; callers cast it to ActDetailContent.ActJoinItem.
		 */
		public Parcelable currentItem() {
			return items.get(currentPage);
		}
	}

	public int getPendingPage() {
		return pendingPage;
	}

	public void resetPendingPage() {
		pendingPage = -1;
	}

	/**
	 * Copies the shown entry's vote count, voted state and comment count into the action bar; a
	 * voted entry ("1") gets the disabled vote icon.
	 */
	public void refreshActionCounts() {
		ActDetailContent.ActJoinItem item = (ActDetailContent.ActJoinItem) pagerAdapter.currentItem();
		if (item == null) {
			return;
		}
		zanNumText.setText(item.getVote_up());
		
		if (item.getVoted().equals("1")) {
			zanIcon.setImageResource(R.drawable.genfeng_zan_dis_icon);
		} else {
			zanIcon.setImageResource(R.drawable.genfeng_zan_icon);
		}
		commentNumText.setText(item.getComments_count());
	}

	private void applyVoteLocally() {
		ActDetailContent.ActJoinItem item = (ActDetailContent.ActJoinItem) pagerAdapter.currentItem();
		if (item == null) {
			return;
		}
		// Mirrors a successful vote without reloading: for example "12" becomes "13", and marking
		// the entry voted stops the vote button from sending it again.
		int count = AppInfo.parseInt(item.getVote_up(), 0) + 1;
		item.setVote_up(count + "");
		item.setVoted("1");
		refreshActionCounts();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default handling goes on, so it is in place when the screen
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnItemsResult();
		}
		return super.onKeyDown(keyCode, event);

	}
	
	private void returnItemsResult(){
		Intent i = new Intent();
		// Uses the same key the list arrived under, so the caller receives appended entries and
		// locally changed counts.
		i.putParcelableArrayListExtra("INTENT_ACT_ITEM_ARRAY_KEY", items);
		setResult(AppConstants.picBrowserResultCode, i);
	}

	// *******************************以下是用户拍摄*******************************************//

	public void startCameraCapture() {
		// A fresh path is stored before the camera starts, so onActivityResult and the saved state
		// can find the photo.
		this.photoPath = AppInfo.newPhotoPath();
		Uri imageUri = Uri.fromFile(new File(photoPath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		this.startActivityForResult(intent, AppConstants.cameraRequestCode);
	}

	public void startGalleryPick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, AppConstants.galleryRequestCode);
	}

	public void showPhotoDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_take_photo);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("选择图片");
		dialog.show();

		final Window window = dialog.getWindow();
		// The dialog takes 80% of the reported width; for example, 1080 gives 864.
		int width = (int) (AppInfo.getScreenWidth(this, 0) * 0.8f);
		final LinearLayout rootLayout = (LinearLayout) window.findViewById(R.id.photo_dialog_root);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
		params.width = width;
		rootLayout.setLayoutParams(params);

		final Button cameraBtn = (Button) window.findViewById(R.id.camera_btn);
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CrazyJoinDetaiActivity.this.startCameraCapture();
				dialog.dismiss();
			}
		});

		final Button galleryBtn = (Button) window.findViewById(R.id.gallery_btn);
		galleryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CrazyJoinDetaiActivity.this.startGalleryPick();
				dialog.dismiss();
			}
		});

		final Button dismissBtn = (Button) window.findViewById(R.id.dismiss_btn);
		dismissBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppConstants.cameraRequestCode && resultCode == RESULT_OK) {
			String path = this.photoPath;
			// If the photo reads as rotated, it is rotated and written back to the same path, so
			// the file that is sent holds the rotated image.
			Bitmap bitmap = AppInfo.decodeBitmap(path);
			int rotation = AppInfo.readPictureDegree(path);
			if(rotation != 0){
				bitmap = AppInfo.rotateBitmap(rotation, bitmap);
				AppInfo.saveBitmap(path, bitmap);
			}
			
			// Only a non-empty path opens the send screen.
			if (path != null && !path.equals("")) {

				ActivityRouter.startSendPic(this, this.actId, path);
			}
		} else if (requestCode == AppConstants.galleryRequestCode && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// A gallery pick arrives as a Uri and is turned into a file path; a null or empty path
			// opens nothing.
			String path = AppInfo.getPathFromUri(this, uri);

			if (path != null && !path.equals("")) {
				ActivityRouter.startSendPic(this, actId, path);
			}
		}
	}

}
