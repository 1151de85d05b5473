/*
 * Shows one activity's banner and its joined pictures as a grid of three per row, fetched page by
 * page by JoinListTask on a background thread. The joinTask field is the in-flight guard: the
 * refresh button, the load-more footer and the upload broadcast each start a task only while it is
 * null, and onPostExecute sets it back to null. A first-page result replaces the header content
 * and joinItems, while a later page is appended. The camera button lets a logged-in user take or
 * pick a photo, whose path goes with actId to the send-picture screen.
 */
package com.tornero.pai.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornero.base.ActivityRouter;
import com.tornero.base.AppConstants;
import com.tornero.base.AppInfo;
import com.tornero.base.MedalRegistry;
import com.tornero.content.ActContentList;
import com.tornero.content.ActDetailContent;
import com.tornero.custom.LoadMoreFooter;
import com.tornero.image.ImageLoader;
import com.tornero.net.WebApi;
import com.tornero.pai.LookleBaseActivity;
import com.tornero.pai.R;
import com.tornero.util.DefaultBitmaps;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the pictures joined to an activity.
 * Normal mode pages by the created microtime of the last item,
 * award mode pages by page number; both load an ActDetailContent.
 */
public class ActDetailActivity extends LookleBaseActivity{

	/**
	 * Pictures per list row. The adapter's row count, the ViewHolder arrays and the three-entry id
	 * arrays in JoinPicAdapter all rely on this being 3.
	 */
	private static final int ROW_SIZE = 3;
	private static final int MODE_NORMAL = 0;
	private static final int MODE_AWARD = 1;
	
	/**
	 * Read from the intent once. It decides whether pages are keyed by the last item's created
	 * microtime (normal) or by page number (award).
	 */
	private boolean awardMode;
	
	private String actId;
		
	private ListView listView = null;
	private Button joinButton = null;
	private View headerView = null;
	
	private JoinPicAdapter adapter = null;	
	private LoadMoreFooter loadMoreHelper;

	private RelativeLayout titleBarRoot = null;
	private RelativeLayout picRoot = null;
	private ImageView bannerImage = null;
	private TextView nameText = null;	
	private TextView joinNumText = null;
	private TextView picTimeText = null;
	private LinearLayout loadingView = null;
	
	private RelativeLayout leftBackBtn = null;	
	private RelativeLayout rightBtn2 = null;//take picture
	private RelativeLayout rightBtn1 = null;//refresh
	private ImageView rightIcon1 = null;
	private ImageView rightIcon2 = null;
	
	private ActContentList.ActContent actContent = null;
	/**
	 * Flat list of every loaded picture, read by index in the adapter. It is changed on the UI
	 * thread in onPostExecute and onActivityResult.
	 */
	private ArrayList<ActDetailContent.ActJoinItem> joinItems = new ArrayList<ActDetailContent.ActJoinItem>();
	
	/**
	 * Target file for the camera. It is set just before capture and read back in onActivityResult.
	 */
	private String photoPath = "";
	
	/**
	 * Non-null while a fetch is running and cleared as the last step of onPostExecute, so at most
	 * one fetch runs at a time.
	 */
	private JoinListTask joinTask = null;
	private BroadcastReceiver uploadReceiver = null;
	/**
	 * Set when an upload for this act is broadcast and cleared in onPause. While it is true, the
	 * list handed back by the picture browser is not applied, so it cannot overwrite the fresh
	 * fetch.
	 */
	private boolean pendingRefresh = false;
	
	
	@Override
	public void onUserChanged(boolean isLogin) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail_activity);
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		actId = getIntent().getStringExtra("INTENT_JUMP_ACT_ID_KEY");
		awardMode = getIntent().getBooleanExtra("INTENT_JUMP_ACT_AWARD_KEY", false);
		initViews();
		
		// An empty microtime or page 1 is what isFirstPage treats as the first page. The task is
		// not silent here, so the full loading view shows.
		if(getJoinMode() == MODE_NORMAL){
			joinTask = new JoinListTask(MODE_NORMAL, "");
		} else if(getJoinMode() == MODE_AWARD) {
			joinTask = new JoinListTask(MODE_AWARD, 1);
		}
		// The receiver lives from here until onDestroy, so it also hears uploads while this screen
		// is paused behind another.
		registerUploadReceiver();
		joinTask.execute();
	}
	
	public int getJoinMode() {
		return awardMode ? MODE_AWARD : MODE_NORMAL;
	}
	
	/**
	 * Fills the list header. The click listener reads the actContent field at click time, not the
	 * parameter.
	 */
	public void showActContent(ActContentList.ActContent content) {
		ImageLoader.getInstance().display(content.getPic(),
				bannerImage, DefaultBitmaps.getPicDefault3Bitmap(), loader);
		nameText.setText(content.getName());
		joinNumText.setText(content.getJoin_num());
		picTimeText.setText(content.getCreated_text());
		picRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityRouter.startActInfo(ActDetailActivity.this, actContent);				
			}
		});
	}

	public void initViews() {
		loadingView = (LinearLayout)findViewById(R.id.wait_loading);
		
		leftBackBtn = (RelativeLayout)findViewById(R.id.title_bar_left_btn);
		leftBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActDetailActivity.this.finish();				
			}
		});
		
		rightBtn2 = (RelativeLayout)findViewById(R.id.title_bar_right_btn_2);
		rightIcon2 = (ImageView)findViewById(R.id.title_bar_right_btn_icon_2);
		rightBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a userProfile, the base class's showDialog is shown instead of the photo
				// choice.
				if(userProfile == null) {
					ActDetailActivity.this.showDialog();
				} else {
					AppInfo.playClickAnimation(rightIcon2);
					showPhotoDialog();
				}
			}
		});
		
		rightBtn1 = (RelativeLayout)findViewById(R.id.title_bar_right_btn_1);
		rightBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A refresh tap does nothing while any fetch, including a load-more, is running.
				// silent = true keeps loadingView hidden, so only the icon spins.
				if(joinTask == null) {
					if(getJoinMode() == MODE_NORMAL){
						joinTask = new JoinListTask(MODE_NORMAL, "", true);
					} else if(getJoinMode() == MODE_AWARD) {
						joinTask = new JoinListTask(MODE_AWARD, 1, true);
					}
					joinTask.execute();
				}
			}
		});
		rightIcon1 = (ImageView)findViewById(R.id.title_bar_right_btn_icon_1);
		
		listView = (ListView)findViewById(R.id.act_detail_list);
		joinButton = (Button)findViewById(R.id.act_detail_join_btn);
		
		headerView = getLayoutInflater().inflate(R.layout.act_detail_list_header, null);
		picRoot = (RelativeLayout)headerView.findViewById(R.id.act_pic_root);
		bannerImage = (ImageView)headerView.findViewById(R.id.act_banner);
		nameText = (TextView)headerView.findViewById(R.id.act_name);
		joinNumText = (TextView)headerView.findViewById(R.id.act_pic_num);
		picTimeText = (TextView)headerView.findViewById(R.id.act_pic_time);
				
		listView.addHeaderView(headerView);		
		adapter = new JoinPicAdapter();
		loadMoreHelper = new LoadMoreFooter(this, listView,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (joinTask == null) {
							if(getJoinMode() == MODE_NORMAL){
								// In normal mode the created microtime of the last loaded item is
								// the cursor for the next page.
								String microtime = joinItems.get(joinItems.size() - 1).getCreated_microtime();
								joinTask = new JoinListTask(MODE_NORMAL, microtime);
								joinTask.execute();
							} else if(getJoinMode() == MODE_AWARD) {
								// In award mode the page is derived from the item count. For
								// example, with picPageSize 20 and 40 items this gives 40/20+1 =
								// 3. onPostExecute offers load more only after a full page.
								int nextPage = joinItems.size() / AppConstants.picPageSize + 1;
								joinTask = new JoinListTask(MODE_AWARD, nextPage);
								joinTask.execute();
							}
						}
					}
				});
		listView.setAdapter(adapter);
		
		titleBarRoot = (RelativeLayout)findViewById(R.id.title_bar_root);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)titleBarRoot.getLayoutParams();
		// The title bar is the banner height (the screen width value for 20, divided by 1.79) plus
		// 70dp. For example, 1060 px gives 592 px plus 70dp.
		params1.height = (int)(AppInfo.getScreenWidth(this, 20)/1.79 + AppInfo.dpToPx(70.0F));
		titleBarRoot.setLayoutParams(params1);
		
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)picRoot.getLayoutParams();
		// Same height without the 70dp, so the header picture keeps the 1.79 width-to-height ratio
		// of the title bar's banner part.
		params2.height = (int)(AppInfo.getScreenWidth(this, 20)/1.79);
		picRoot.setLayoutParams(params2);
	}

	
	public void takePhoto() {
		// A fresh path is stored before the camera starts, so onActivityResult and
		// onSaveInstanceState can find the file.
		photoPath = AppInfo.newPhotoPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(intent, AppConstants.cameraRequestCode);
	}
	
	public void pickPhoto() {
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
		
	    Window window = dialog.getWindow();		
		
		// The dialog root is made 80% of the screen width value for 0, after show().
		int winWidth = (int)(AppInfo.getScreenWidth(this, 0) * 0.8F);
		LinearLayout rootLayout = (LinearLayout)window.findViewById(R.id.photo_dialog_root);
		LinearLayout.LayoutParams dlgParams = (LinearLayout.LayoutParams)rootLayout.getLayoutParams();
		dlgParams.width = winWidth;
		rootLayout.setLayoutParams(dlgParams);
	    
	    Button cameraBtn = (Button)window.findViewById(R.id.camera_btn);
	    // Each button starts its action and then dismisses the dialog; the third only dismisses.
	    cameraBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePhoto();			
				dialog.dismiss();
			}
		});
	    
	    Button galleryBtn = (Button)window.findViewById(R.id.gallery_btn);
	    galleryBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		pickPhoto();
	    		dialog.dismiss();
	    	}
		});
	    
	    Button dismissBtn = (Button)window.findViewById(R.id.dismiss_btn);
	    dismissBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its file is found again by this path
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if((requestCode == AppConstants.cameraRequestCode) && (resultCode == RESULT_OK)){
			String photo = photoPath;
			Bitmap bmpImage = AppInfo.decodeBitmap(photo);	
			
			// When readPictureDegree reports a non-zero angle, the bitmap is rotated and saved
			// over the same file before the path is passed on.
			int degree = AppInfo.readPictureDegree(photo);
			if(degree != 0) {
				bmpImage = AppInfo.rotateBitmap(degree, bmpImage);			
				AppInfo.saveBitmap(photo, bmpImage);				
			}
			if(photo != null && !photo.equals("")) {
				ActivityRouter.startSendPic(ActDetailActivity.this, actId, photo);
			}
			return;
		}
		
		if((requestCode == AppConstants.galleryRequestCode) && (resultCode == RESULT_OK)){
			// The returned content Uri is turned into a file path. A null or empty path means
			// nothing is sent.
			String photo = AppInfo.getPathFromUri(ActDetailActivity.this, data.getData());
			if(photo != null && !photo.equals("")) {
				ActivityRouter.startSendPic(ActDetailActivity.this, actId, photo);
			}
			return;
		}
		
		 // The picture browser hands back its list of items, which replaces joinItems unless an
		 // upload refresh is pending.
		 if(requestCode == AppConstants.picBrowserRequestCode && resultCode == AppConstants.picBrowserResultCode){
			 ArrayList<ActDetailContent.ActJoinItem> tempItems = data
						.getParcelableArrayListExtra("INTENT_ACT_ITEM_ARRAY_KEY");
			 if(pendingRefresh == false){
				joinItems = tempItems;
				adapter.notifyDataSetChanged();
				// If the footer still offers more but the count is not a whole number of pages, it
				// is hidden. For example, 45 items with picPageSize 20 leaves 5, so the footer
				// hides.
				if (loadMoreHelper.canLoadMore()) {
					if (joinItems.size() % AppConstants.picPageSize != 0) {
						loadMoreHelper.hideFooter();
					}
				}
			 }
		}
	}
	
	/**
	 * One fetch. Only the cursor field for its type is set: normal tasks leave page at 0 and award
	 * tasks leave microtime null.
	 */
	public class JoinListTask extends AsyncTask<Void, Void, Void> {
		private int type;
		private int page;
		private String microtime;
		private ActDetailContent result;
		private boolean silent = false;
		
		JoinListTask(int type, int page) {
			this.type = type;
			this.page = page;
		}
		
		JoinListTask(int type, int page, boolean silent) {
			this.type = type;
			this.page = page;
			this.silent = silent;
		}
		
		JoinListTask(int type, String microtime) {
			this.type = type;
			this.microtime = microtime;
		}
		
		JoinListTask(int type, String microtime, boolean silent) {
			this.type = type;
			this.microtime = microtime;
			this.silent = silent;
		}

		public boolean isFirstPage() {
			// Examples: a normal task with "" is first, an award task with page 1 is first.
			// microtime is only read in normal mode, so its null value in award tasks is never
			// touched.
			return (type == MODE_NORMAL)?(microtime.equals("")):(type == MODE_AWARD)?(page == 1):false;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// A logged-out user is sent as an empty userId.
			String userId = "";
			if (userProfile != null) {
				userId = userProfile.getId();
			}
			if(type == MODE_NORMAL){
				result = WebApi.fetchActItemsByTime(actId, microtime, userId);
			} else if(type == MODE_AWARD){
				result = WebApi.fetchActItems(actId, page, userId);
			}
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			// A first page shows the full loading view (unless silent) and spins the refresh icon.
			// A later page puts the footer into its loading state.
			if (isFirstPage()) {
				if(!silent){
					loadingView.setVisibility(View.VISIBLE);
				}
				AppInfo.startRefreshAnimation(rightIcon1);
			} else {
				loadMoreHelper.showLoading();
			}
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);	
			// These run on every outcome, so the loading view and spinning icon never stay up
			// after a fetch ends.
			loadingView.setVisibility(View.GONE);
			rightIcon1.clearAnimation();
			
			if (AppInfo.checkResult(this.result, ActDetailActivity.this, false)
					&& (this.result.getData() != null)) {
				int fetchSize = this.result.getData()
						.getItems().size();				
				if (isFirstPage()) {
					actContent = this.result.getData().getAct();
					showActContent(actContent);
					// The header is replaced and the list cleared before appending, so a refresh
					// replaces rather than duplicates.
					joinItems.clear();
				}
				
				joinItems.addAll(this.result.getData().getItems());
			
				// Only an exactly full page suggests more exist. For example, 20 of 20 shows load
				// more, while 7 hides the footer.
				if (fetchSize == AppConstants.picPageSize) {
					loadMoreHelper.showLoadMore();
				} else {
					loadMoreHelper.hideFooter();
				}
				adapter.notifyDataSetChanged();
				if (isFirstPage()) {
					// After a first page the list jumps back to the top.
					listView.setSelection(0);
				}
			} else {
				// A failed later page restores the load-more button so the user can retry.
				if (!isFirstPage()) {
					loadMoreHelper.showLoadMore();
				}
			}
			// Clearing the guard last lets the refresh button, the footer and the receiver start a
			// new fetch.
			joinTask = null;
		}
	}
	
	/**
	 * Groups joinItems into rows of ROW_SIZE pictures.
	 */
	public class JoinPicAdapter extends BaseAdapter {
		private int[] rowIds = new int[] { R.id.pic_root_1, R.id.pic_root_2, R.id.pic_root_3 };
		private int[] itemIds = new int[] { R.id.pic_1, R.id.pic_2, R.id.pic_3 };
		private int[] picIds = new int[] { R.id.pic_award_1, R.id.pic_award_2,
				R.id.pic_award_3 };

		@Override
		public int getCount() {
			int itemCount = getJoinCount();
			// Row count rounds up. For example, 7 items give 7/3 = 2 remainder 1, so 3 rows, and 6
			// items give 2.
			return (itemCount % ROW_SIZE == 0)? (itemCount/ROW_SIZE): (itemCount/ROW_SIZE + 1);
		}

		public int getJoinCount() {
			return joinItems.size();
		}
		
		public ActDetailContent.ActJoinItem getJoinItem(int position) {
			return joinItems.get(position);
		}

		/**
		 * Rows have no item object of their own; pictures are reached through getJoinItem by
		 * index.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view gets its holder and height once; recycled rows reuse both.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.act_detail_pic_listarray, null);
				holder.row = (LinearLayout) convertView
						.findViewById(R.id.pic_row_root);
				for (int i = 0; i < ROW_SIZE; i++) {
					holder.itemRoots[i] = (RelativeLayout) convertView
							.findViewById(rowIds[i]);
					holder.picViews[i] = (ImageView) convertView
							.findViewById(itemIds[i]);
					holder.awardViews[i] = (ImageView) convertView
							.findViewById(picIds[i]);
				}

				LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) holder.row
						.getLayoutParams();
				// Row height is the screen width value for 10, divided by 3 and by 1.05. For
				// example, 1070 gives 356.67/1.05, which is 339.
				itemParams.height = (int) (AppInfo.getScreenWidth(ActDetailActivity.this,
						10)
						/ ROW_SIZE / 1.05);

				holder.row.setLayoutParams(itemParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			for (int i = 0; i < ROW_SIZE; i++) {
				// Flat index of this slot. For example, row 2, slot 1 gives 2*3+1 = 7.
				final int itemIndex = position * ROW_SIZE + i;
				if (itemIndex < getJoinCount()) {
					final ActDetailContent.ActJoinItem item = getJoinItem(itemIndex);

					holder.itemRoots[i].setVisibility(View.VISIBLE);
					// The listener is rebuilt on every bind because recycled views move between
					// positions. It passes the whole list and the index to the detail screen.
					holder.itemRoots[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ActivityRouter.startCrazyJoinDetail(ActDetailActivity.this,
									joinItems, itemIndex, actId, getJoinMode());							
						}
					});
					
					ImageLoader.getInstance().display(item.getPic_s(),
							holder.picViews[i], DefaultBitmaps.getPicDefault1Bitmap(), loader);

					MedalRegistry.MedalInfo mInfo = MedalRegistry.getMedal(item.getAward_type());
					// An award type with no registered medal hides the badge but keeps its space.
					if (mInfo == null) {
						holder.awardViews[i].setVisibility(View.INVISIBLE);
					} else {
						holder.awardViews[i].setVisibility(View.VISIBLE);
						holder.awardViews[i].setImageResource(mInfo
								.getSmallIcon());
					}
				} else {
					// Slots past the end of the list go INVISIBLE rather than GONE, so the empty
					// space keeps the last row's layout.
					holder.itemRoots[i].setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		public class ViewHolder {
			private LinearLayout row;
			private RelativeLayout[] itemRoots = new RelativeLayout[ROW_SIZE];
			private ImageView[] picViews = new ImageView[ROW_SIZE];
			private ImageView[] awardViews = new ImageView[ROW_SIZE];
		}

	}
	
	public void registerUploadReceiver() {
		uploadReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String uploadActId = intent.getStringExtra("INTENT_JUMP_ACT_ID_KEY");
				// Only uploads for this act count. If a fetch is already running, just
				// pendingRefresh is set; otherwise a silent first-page refresh starts.
				if (uploadActId.equals(ActDetailActivity.this.actId)) {
					pendingRefresh = true;
					if (joinTask == null) {
						if(getJoinMode() == MODE_NORMAL){
							joinTask = new JoinListTask(MODE_NORMAL, "", true);
						} else if(getJoinMode() == MODE_AWARD) {
							joinTask = new JoinListTask(MODE_AWARD, 1, true);
						}
						joinTask.execute();
					}
				}
				return;
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dremix.uploadsuccess");
		registerReceiver(uploadReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(uploadReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen clears the pending flag, so a later picture-browser result is applied
		// again.
		pendingRefresh = false;
		super.onPause();
	}
}
