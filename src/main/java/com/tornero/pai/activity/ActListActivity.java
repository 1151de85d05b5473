/*
 * Shows a paged list of activity entries fetched through WebApi, under a title bar with buttons
 * for logging in or out, refreshing and opening the message box. Both loadNextPage and the refresh
 * button start a ContentLoadTask, and each starts one only while the loadTask field is null; the
 * task clears that field when it finishes. The page to fetch is worked out from how many entries
 * actContents already holds, and ContentAdapter reads that same list directly. Page 1 replaces the
 * list and later pages append to it, while a page that is not exactly full hides the load-more
 * footer.
 */
package com.tornero.pai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornero.base.ActivityRouter;
import com.tornero.base.AppConstants;
import com.tornero.base.AppInfo;
import com.tornero.base.PageLifecycleHelper;
import com.tornero.base.UserSession;
import com.tornero.content.ActContentList;
import com.tornero.custom.CircleAvatar;
import com.tornero.custom.LoadMoreFooter;
import com.tornero.image.ImageLoader;
import com.tornero.net.WebApi;
import com.tornero.pai.AppQuitHelper;
import com.tornero.pai.LookleBaseActivity;
import com.tornero.pai.R;
import com.tornero.util.DefaultBitmaps;

import java.util.ArrayList;

public class ActListActivity extends LookleBaseActivity {
	private ListView listView = null;
	private ContentAdapter adapter;
	private LoadMoreFooter loadMoreHelper;
	

	private CircleAvatar avatarView = null;
	/**
	 * Backing list for ContentAdapter; its size also decides which page loadNextPage requests
	 * next.
	 */
	private ArrayList<ActContentList.ActContent> actContents = new ArrayList<ActContentList.ActContent>();
	/**
	 * Non-null while a fetch is running; both load entry points check it so that two pages are
	 * never requested at once from them.
	 */
	private ContentLoadTask loadTask = null;
	private PageLifecycleHelper lifecycleHelper = new PageLifecycleHelper(this);

	private LinearLayout leftButton = null;
	private RelativeLayout rightButton1 = null;
	private ImageView rightIcon1 = null;

	private RelativeLayout rightButton2 = null;
	/**
	 * Static so setMessageCount can be called without an instance; the fields point at the views
	 * of the most recently created instance until it is destroyed.
	 */
	private static ImageView messageIcon = null;// 消息图标
	private static TextView messageNumView = null;// 消息数量
	private ImageView titleLogo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list_activity);

		initViews();
		// With the list still empty, this works out to page 1.
		loadNextPage();

		lifecycleHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onUserChanged(boolean isLogin) {
		lifecycleHelper.onSyncDone();

		// Logged out: show the default avatar and hide the unread badge. Logged in: load the
		// profile avatar, falling back to the default bitmap.
		if (userProfile == null) {
			avatarView.setImageBitmap(DefaultBitmaps.getAvatarNullBitmap());
			messageNumView.setVisibility(View.INVISIBLE);
		} else {
			ImageLoader.getInstance().display(userProfile.getAvatar(),
					avatarView, DefaultBitmaps.getAvatarNullBitmap(), loader);
		}
	}

	public void initViews() {
		listView = (ListView) findViewById(R.id.act_list);
		adapter = new ContentAdapter();
		loadMoreHelper = new LoadMoreFooter(this, listView,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadNextPage();
					}
				});
		listView.setAdapter(adapter);
		
		avatarView = (CircleAvatar) findViewById(R.id.title_bar_avatar);
		avatarView.setImageResource(R.drawable.avatar_null);
		avatarView.setBackgroundColor(Color.WHITE);
		
		leftButton = (LinearLayout) findViewById(R.id.title_bar_left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Tapping the avatar asks a logged-out user through showDialog, and asks a
                // logged-in user to confirm logging out.
                if (userProfile == null) {
                    showDialog();
                } else {
                    confirmLogout();
                }
			}
		});
		
		rightButton1 = (RelativeLayout) findViewById(R.id.title_bar_right_btn_1);
		rightButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh always asks for page 1, which replaces the list in onPostExecute and
				// scrolls back to the top; taps are ignored while any load is running.
				if (loadTask == null) {
					loadTask = new ContentLoadTask(1);
					loadTask.execute();
				}
			}
		});
		rightIcon1 = (ImageView)findViewById(R.id.title_bar_right_btn_icon_1);
		rightButton2 = (RelativeLayout)findViewById(R.id.title_bar_right_btn_2);
		rightButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userProfile == null) {
					showDialog();
				}else{
					ActivityRouter.startMessageBox(ActListActivity.this);
				}
			}
		});
		messageIcon = (ImageView) findViewById(R.id.title_bar_right_btn_icon_2);
		messageNumView = (TextView) findViewById(R.id.title_bar_right_message_num);
		titleLogo = (ImageView)findViewById(R.id.title_bar_logo);
		// Starts with the badge hidden until a real count arrives.
		setMessageCount(0);
	}
	
	/**
	 * 为未读的通知消息数量赋值并显示
	 */
	public static void setMessageCount(int count){
		// The static views are null before any instance has built its views and after onDestroy
		// clears them, so the call then does nothing; a count of zero or less hides the badge.
		if(null != messageNumView){
			if(count>0){
				messageNumView.setText(count+"");
				AppInfo.showMessageBadge(messageIcon, messageNumView);
			}else{
				messageNumView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void loadNextPage() {
		if (loadTask == null) {
			// 每页20条
			int page = actContents.size() / AppConstants.listPageSize + 1;
			loadTask = new ContentLoadTask(page);
			loadTask.execute();
		}
	}

	//---------------------点击头像退出登录--------------------//
	public void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("确认退出登录?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logging out clears the session profile and then lets refreshUserProfile bring
                // the screen up to date.
                UserSession.setCurrentProfile(null);
                refreshUserProfile();
            }
        });
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
		builder.show();
    }

	@Override
	protected void onResume() {
		super.onResume();
		AppInfo.animateLogo(titleLogo);
	}

	@Override
	protected void onDestroy() {
		// Clears the static views only when they belong to this instance, so destroying an older
		// instance does not clear the badge views of a newer one.
		if (messageNumView != null && messageNumView.getContext() == this) {
			messageIcon = null;
			messageNumView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleHelper.stopPolling();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly; it asks through the quit dialog and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppQuitHelper.showQuitDialog(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	/**
	 * Caches the row's child views on the row through setTag, so recycled rows skip the
	 * findViewById calls.
	 */
	public class ViewHolder {
		private RelativeLayout picRoot;
		private ImageView banner;
		private TextView nameText;
		private TextView picNumText;
		private TextView timeText;
	}
	
	public class ContentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return actContents == null ? 0 : actContents.size();
		}

		@Override
		public Object getItem(int position) {
			return actContents == null ? null : actContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			final ActContentList.ActContent content;
			// A recycled row already has its holder and banner size; only newly inflated rows look
			// up views and size the banner.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.act_listarray, null);
				viewHolder.picRoot = (RelativeLayout) convertView.findViewById(R.id.act_pic_root);
				viewHolder.banner = (ImageView) convertView.findViewById(R.id.act_banner);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.act_name);
				viewHolder.picNumText = (TextView) convertView.findViewById(R.id.act_pic_num);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.act_pic_time);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.picRoot.getLayoutParams();
				// 按固定宽高比计算横幅高度
				params.height = (int)(AppInfo.getScreenWidth(ActListActivity.this, 20) / 2.36);

				viewHolder.picRoot.setLayoutParams(params);
				
				convertView.setTag(viewHolder);
			}

			content = (ActContentList.ActContent) getItem(position);

			// Set again on every bind because a recycled row may now show a different entry.
			viewHolder.picRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean awarded = false;
					// Only the string "1" counts as awarded; null or any other value opens the
					// detail as not awarded.
					if(content.getIs_awarded()!=null && content.getIs_awarded().equals("1")){
						awarded = true;
					}
					ActivityRouter.startActDetail(ActListActivity.this, content.getId(), awarded);
				}
			});

			ImageLoader.getInstance().display(content.getPic(),
					viewHolder.banner,
					DefaultBitmaps.getPicDefault2Bitmap(), loader);
			viewHolder.nameText.setText(content.getName());
			viewHolder.picNumText.setText(content.getJoin_num());
			viewHolder.timeText.setText(content.getCreated_text());
			return convertView;
		}

	}

	/**
	 * Fetches one page on a background thread, then merges it into actContents on the UI thread.
	 */
	public class ContentLoadTask extends AsyncTask<Void, Void, Void> {
		private int page = 1;
		private ActContentList result = null;

		ContentLoadTask(int page) {
			this.page = page;
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = WebApi.fetchActList(page);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A page-1 load spins the refresh icon, and later pages show the footer's loading
			// state instead.
			if (page == 1) {
				AppInfo.startRefreshAnimation(rightIcon1);
			}
			if (page > 1) {
				loadMoreHelper.showLoading();
			}
		}

		@Override
		protected void onPostExecute(Void res) {
			if (page == 1) {
				rightIcon1.clearAnimation();
			}
			if (AppInfo.checkResult(result, ActListActivity.this, false)
					&& result.getData() != null) {

				if (page == 1) {
					actContents.clear();
				}
				actContents.addAll(result.getData());
				adapter.notifyDataSetChanged();
				if (page == 1) {
					listView.setSelection(0);
				}

				// Exactly a full page means more may follow, so the load-more button is shown; any
				// other size hides the footer.
				if (result.getData().size() != AppConstants.listPageSize) {
					// 已经到最后一页
					loadMoreHelper.hideFooter();
				} else {
					loadMoreHelper.showLoadMore();
				}

			} else if (page > 1) {
				loadMoreHelper.showLoadMore();
			}
			// Cleared on success and on failure alike, so the next load can start.
			loadTask = null;
			super.onPostExecute(res);
		}

	}
}
