/*
 * Shows the user's notice list, fetched page by page from WebApi, and lets the user clear all
 * notices. LoadMessagesTask fetches a page in the background and, on a refresh, also starts a
 * MessageActionTask that asks the server to mark all notices read; MessageActionTask sends clear,
 * mark-read, delete or mark-all-read requests and then updates the shared messages list in place.
 * Both tasks and the adapter share the messages list and the page counter, and loadTask doubles as
 * a guard: it is non-null while a fetch runs, so load-more clicks are ignored until onPostExecute
 * clears it. Creating the screen calls AlarmService.cancelReminder and zeroes ActListActivity's
 * message count.
 */
package com.tornero.pai.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornero.base.ActivityRouter;
import com.tornero.base.AppConstants;
import com.tornero.base.AppInfo;
import com.tornero.content.ActDetailContent;
import com.tornero.content.BaseContent;
import com.tornero.content.MessageBoxContent;
import com.tornero.content.MessageBoxItemContent;
import com.tornero.custom.LoadMoreFooter;
import com.tornero.image.ImageLoader;
import com.tornero.net.WebApi;
import com.tornero.pai.IKanApplication;
import com.tornero.pai.LookleBaseActivity;
import com.tornero.pai.R;
import com.tornero.service.AlarmService;
import com.tornero.util.AppUtils;
import com.tornero.util.DefaultBitmaps;

import java.util.ArrayList;

public class MessageBoxActivity extends LookleBaseActivity {

	/**
	 * Modes for LoadMessagesTask: refresh replaces the list starting from page 1, load more
	 * appends the next page.
	 */
	private static final int MODE_REFRESH = 0;
	private static final int MODE_LOAD_MORE = 1;
	
	private RelativeLayout titleLeftButton = null;
	private RelativeLayout titleRightButton = null;
	private ImageView titleRightIcon = null;
	private ImageView titleRightPocket = null;
	private ListView messageList = null;
	private LinearLayout waitLoading = null;
	private TextView emptyHint = null;
	private LoadMessagesTask loadTask = null;
	private LoadMoreFooter loadMoreFooter = null;
	
	private MessageAdapter adapter = null;
	private ArrayList<MessageBoxItemContent> messages = new ArrayList<MessageBoxItemContent>();
	/**
	 * 1-based number of the page most recently requested; LoadMessagesTask moves it up before a
	 * load-more and back down if that load fails.
	 */
	private int page = 1;
	
	/**
	 * Action codes that each phase of MessageActionTask branches on.
	 */
	private final int ACTION_CLEAR_ALL = 1;
	private final int ACTION_MARK_READ = 2;
	private final int ACTION_DELETE = 3;
	private final int ACTION_MARK_ALL_READ = 4;
	
	@Override
	public void onUserChanged(boolean changed) {
		// Starts a refresh only while nothing is loaded, so a profile change after messages are
		// shown keeps the current list.
		if (messages == null || messages.isEmpty()) {
			loadTask = new LoadMessagesTask(MODE_REFRESH);
			loadTask.execute();
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.message_box_activity);
		initViews();
		
		/* Cancel reminders. */
		AlarmService.cancelReminder();
		ActListActivity.setMessageCount(0);
	}
	
	public void initViews() {
		titleLeftButton = (RelativeLayout) findViewById(R.id.title_bar_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When finishIfDialogPending returns false this finishes directly; onKeyDown uses
				// the same check but leaves the false case to the default back handling.
				if (!AppUtils.finishIfDialogPending(MessageBoxActivity.this)) {
					finish();
				}
			}
		});
		titleRightButton = (RelativeLayout) findViewById(R.id.title_bar_right_btn);
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing is offered only when messages are loaded; with an empty list a toast is
				// shown instead of the confirmation dialog.
				if (messages != null && !messages.isEmpty()) {
					AppInfo.playClickAnimation(titleRightIcon);
					showClearDialog();
				} else {
					AppUtils.showToast("你还没有任何消息", 10);
				}
			}
		});
		titleRightIcon = (ImageView) findViewById(R.id.title_bar_right_btn_icon);
		titleRightIcon.setImageResource(R.drawable.icon_clear_message);
		titleRightPocket = (ImageView) findViewById(R.id.title_bar_right_btn_pocket);
		titleRightPocket.setVisibility(View.INVISIBLE);
		
		messageList = (ListView) findViewById(R.id.message_list);
		
		waitLoading = (LinearLayout) findViewById(R.id.wait_loading);
		emptyHint = (TextView) findViewById(R.id.message_box_empty_hint);
		emptyHint.setVisibility(View.INVISIBLE);
		
		loadMoreFooter = new LoadMoreFooter(this, messageList, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Load more starts only when no fetch is in flight and at least one page is
				// loaded, so it cannot overlap a refresh or request page 2 before page 1 exists.
				if (loadTask == null && messages.size() != 0) {
					loadTask = new LoadMessagesTask(MODE_LOAD_MORE);
					loadTask.execute();
				}
			}
		});
		
		adapter = new MessageAdapter();
		messageList.setAdapter(adapter);
		// The same adapter object also receives item clicks.
		messageList.setOnItemClickListener(adapter);
	}

	protected void onResume() {
		super.onResume();
	}
	
	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AppUtils.finishIfDialogPending(this)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle("确认清除所有消息?");
        builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Passes the live messages list; on success MessageActionTask clears it, hides the
            	// footer and shows the empty hint.
            	new MessageActionTask(ACTION_CLEAR_ALL, messages).execute();
            }
        });

        builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
	}
	
	public class MessageAdapter
	extends BaseAdapter
	implements AdapterView.OnItemClickListener {
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Builds a one-element list whose only entry carries the notice's item id and act id,
			// and opens the join-detail screen at index 0 of it.
			MessageBoxItemContent item = (MessageBoxItemContent) getItem(position);
			ArrayList<ActDetailContent.ActJoinItem> photos = new ArrayList<ActDetailContent.ActJoinItem>();
			ActDetailContent.ActJoinItem jitem = new ActDetailContent.ActJoinItem();
			jitem.setId(item.getParams().getItem_id());
			jitem.setAct_id(item.getParams().getAct_id());
			photos.add(jitem);
			ActivityRouter.startCrazyJoinDetail(
					MessageBoxActivity.this, 
					photos, 
					0, 
					item.getParams().getAct_id(),
					0);
		}
	
		@Override
		public int getCount() {
			return messages.size();
		}
	
		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; every position reports 0.
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
	        // Rows are recycled: a holder is created and stored as the tag once per inflated view,
	        // then read back from the tag when the view is reused.
	        if (convertView == null) {
	        	holder = new ViewHolder();
	        	convertView = getLayoutInflater().inflate(R.layout.message_box_listarray, null);
	        	holder.contentText = (TextView) convertView.findViewById(R.id.message_content);
	        	holder.picView = (ImageView) convertView.findViewById(R.id.message_pic);
	        	holder.container = (RelativeLayout) convertView.findViewById(R.id.message_pic_root);
	        	convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        
	        MessageBoxItemContent data = (MessageBoxItemContent) getItem(position);
	        holder.contentText.setText(data.getContent());
	        // Shows the notice's pic_s image through ImageLoader, passing a bitmap from
	        // DefaultBitmaps and the inherited loader.
	        ImageLoader.getInstance().display(data.getParams().getPic_s(), holder.picView, DefaultBitmaps.getPicDefault1Bitmap(), loader);
			return convertView;
		}
		
		public class ViewHolder {
			private RelativeLayout container = null;
			private ImageView picView = null;
			private TextView contentText = null;
		}
	}
	
	/**
	 * Fetches one page of notices for the current profile; onPreExecute adjusts page and the
	 * loading UI, doInBackground makes the request, onPostExecute merges the result and settles
	 * the footer and empty hint.
	 */
	private class LoadMessagesTask
	extends AsyncTask<Void, Void, Void> {
		
		private int mode = 0;
		private MessageBoxContent response = null;
		
		public LoadMessagesTask(int mode) {
			this.mode = mode;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mode == MODE_REFRESH) {
				// Refresh restarts at page 1; load more bumps page before the request, and a failed
				// load steps it back.
				page = 1;
				waitLoading.setVisibility(View.VISIBLE);
				messageList.setVisibility(View.INVISIBLE);
			} else if (mode == MODE_LOAD_MORE) {
				++page;
				loadMoreFooter.showLoading();
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Without a profile no request is made and response stays null when it reaches
			// checkResult.
			if (userProfile != null) {
				response = WebApi.fetchUserNotices(userProfile.getId(), userProfile.getToken(), page);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared before anything else so the load-more footer accepts clicks again whatever
			// the outcome.
			loadTask = null;
			if (mode == MODE_REFRESH) {
				waitLoading.setVisibility(View.INVISIBLE);
				messageList.setVisibility(View.VISIBLE);
				// Every refresh, successful or not, also asks the server to mark all notices read,
				// and this starts before the response is checked.
				new MessageActionTask(ACTION_MARK_ALL_READ, null).execute();
			}
			if (AppInfo.checkResult(response, MessageBoxActivity.this, true)) {
				ArrayList<MessageBoxItemContent> nData = response.getData();
				if (mode == MODE_REFRESH) {
					messages.clear();
				}
				if (!nData.isEmpty()) {
					messages.addAll(nData);
					// A full page of listPageSize items means more may follow, so the load-more
					// footer is shown; a shorter page hides it. For example, with a page size of
					// 20, a page of 20 shows it and a page of 7 hides it.
					if (nData.size() == AppConstants.listPageSize) {
						loadMoreFooter.showLoadMore();
					} else {
						loadMoreFooter.hideFooter();
					}
				} else {
					loadMoreFooter.hideFooter();
				}
				adapter.notifyDataSetChanged();
				// Decided on the whole list rather than the new page, so an empty load-more page
				// keeps the existing rows visible.
				if (messages.isEmpty()) {
					emptyHint.setVisibility(View.VISIBLE);
					messageList.setVisibility(View.INVISIBLE);
				} else {
					emptyHint.setVisibility(View.INVISIBLE);
					messageList.setVisibility(View.VISIBLE);
				}
			} else {
				// A failed refresh closes the screen through finishDelayed. A failed load-more
				// undoes the increment from onPreExecute: after page 2 loads, page is 2; a failing
				// attempt raises it to 3 and this sets it back to 2, so the next click asks for
				// page 3 again.
				if (mode == MODE_REFRESH) {
					IKanApplication.finishDelayed(MessageBoxActivity.this);
				} else {
					--page;
					loadMoreFooter.showLoadMore();
				}
			}
		}
	}
	
	/**
	 * Sends one notice action for the current profile; items is the list the action applies to, or
	 * null for mark-all-read. Clear-all is given the messages list but its request takes only the
	 * user id and token.
	 */
	private class MessageActionTask
	extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog progressDialog = null;
		
		private int action = 0;
		private BaseContent result = null;
		private ArrayList<MessageBoxItemContent> items = null;
		
		public MessageActionTask(
				int action, 
				ArrayList<MessageBoxItemContent> items) {
			this.action = action;
			this.items = items;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only clear-all and delete block the screen with a non-cancelable progress dialog;
			// the mark-read actions run without one.
			if (action == ACTION_CLEAR_ALL || action == ACTION_DELETE) {
				progressDialog = new ProgressDialog(MessageBoxActivity.this);
				progressDialog.setMessage("提交中...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (userProfile != null) {
				if (action == ACTION_CLEAR_ALL) {
					result = WebApi.cleanNotices(userProfile.getId(), userProfile.getToken());
				} else if (action == ACTION_MARK_READ) {
					result = WebApi.markNoticesRead(userProfile.getId(), userProfile.getToken(), items);
				} else if (action == ACTION_DELETE) {
					result = WebApi.deleteNotices(userProfile.getId(), userProfile.getToken(), items);
				} else if (action == ACTION_MARK_ALL_READ) {
					result = WebApi.markAllNoticesRead(userProfile.getId(), userProfile.getToken());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void ignored) {
			super.onPostExecute(ignored);
			// The dialog exists only for clear-all and delete, hence the null check.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// On success the local list is brought in line with the server; mark-all-read changes
			// no local item and only refreshes the adapter.
			if (AppInfo.checkResult(result, MessageBoxActivity.this, false)) {
				if (action == ACTION_CLEAR_ALL) {
					messages.clear();
					loadMoreFooter.hideFooter();
					emptyHint.setVisibility(View.VISIBLE);
				} else if (action == ACTION_MARK_READ) {
					for (int i = 0; i < items.size(); ++i) {
						// Sets isnew to "0" on each passed item in place.
						items.get(i).setIsnew("0");
					}
				} else if (action == ACTION_DELETE) {
					for (int i = 0; i < items.size(); ++i) {
						// remove matches with equals and drops the first matching entry for each
						// passed item; items not in messages are skipped.
						messages.remove(items.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			} 
		}
	}
}
