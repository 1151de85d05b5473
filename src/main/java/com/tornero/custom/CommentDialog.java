/*
 * Shows a full-screen dialog listing the comments on one join item, with a band of voter avatars
 * above the list and an input box for posting a comment or a reply. The constructor runs setup,
 * which sizes the window and wires the views, then starts one voter load and one comment refresh
 * in the background. Comment pages come through LoadCommentsTask, and currentTask holds the
 * running one so a second load-more cannot start until handleComments clears it. Tapping reply
 * stores replyTarget and widens the input's left padding to fit the reply label; SendCommentTask
 * reads replyTarget, posts, prepends the new comment locally and then clears the reply state.
 */
package com.tornero.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornero.base.AppInfo;
import com.tornero.base.BitmapCache;
import com.tornero.base.UserSession;
import com.tornero.content.ActDetailContent;
import com.tornero.content.BaseContent;
import com.tornero.content.CommentContent;
import com.tornero.content.UserProfile;
import com.tornero.content.VotersContent;
import com.tornero.image.ImageLoader;
import com.tornero.net.WebApi;
import com.tornero.pai.R;
import com.tornero.util.DefaultBitmaps;
import com.tornero.util.AppUtils;

import java.util.ArrayList;

public class CommentDialog extends Dialog {
	/**
	 * Mode values passed to LoadCommentsTask: refresh replaces the list and uses the full-screen
	 * loading view, while load-more appends and uses the footer's spinner.
	 */
	private static final int MODE_REFRESH = 0;
	private static final int MODE_LOAD_MORE = 1;
	private Window window = null;
	private ActDetailContent.ActJoinItem joinItem;
	private BitmapCache imageHelper = new BitmapCache(); // 图片下载器
	private ImageView closeButton = null; // 点击关闭本对话框按钮
	private ListView commentList = null; // 分页列表
	private EditText commentEdit = null; // 评论输入框
	private RelativeLayout sendButton = null; // 点击发送输入的内容评论
	private TextView replyText = null; // 显示正在回复谁，该文本会内嵌在输入框左边
	private RelativeLayout likeRoot = null; // 点赞用户列表的父容器
	private LinearLayout loadingView = null; // 加载对话框
	private CommentAdapter adapter = null; // 主力列表Adapter
	/**
	 * Non-null while a comment load runs; handleComments resets it to null, which re-enables the
	 * footer click.
	 */
	private LoadCommentsTask currentTask = null; // 同时只能执行一个请求评论的任务
	private LoadMoreFooter loadMoreFooter = null; // 列表最底端的加载更多工具
	private Activity activity;
	/**
	 * Captured once in initViews before any reply changes the left padding, so clearReply can
	 * restore the box exactly.
	 */
	private int paddingLeft = 0; // 输入框左填充(必须在最开始获取好)；主要用于回复某个人时设置动态变化填充
	private int paddingRight = 0; // 输入框右填充值
	private int paddingTop = 0; // 输入框上填充值
	private int paddingBottom = 0; // 输入框下填充值
	private ArrayList<CommentContent.CommentContentData> comments = new ArrayList<CommentContent.CommentContentData>(); // 评论数据集合
	private ArrayList<VotersContent.Voter> voters = new ArrayList<VotersContent.Voter>(); // 点赞用户集合
	private CommentContent.CommentContentData replyTarget = null; // 用户选中的回复目标评论
	/**
	 * Set in beforeTextChanged and read by the length check and the backspace handler.
	 */
	private CharSequence lastText = ""; // 记录最后一次输入或输入前的内容
	private static final int MAX_CONTENT_LENGTH = 100; // 发布的评论的长度限制

	/**
	 * 构造器
	 * 
	 * @param activity
	 *            上下文
	 * @param joinItem
	 *            对应的活动回应
	 */
	public CommentDialog(Activity activity, ActDetailContent.ActJoinItem joinItem) {
		super(activity, R.style.dialog);
		this.activity = activity;
		this.joinItem = joinItem;
		setup(activity);
	}

	/**
	 * 发送成功评论会调用该监听
	 * 
	 * @param listener
	 */
	public void setListener(OnCommentSentListener listener) {
		// At most one listener is kept; setting a new one replaces the old.
		this.listener = listener;
	}

	/**
	 * 获取发送成功监听
	 */
	public OnCommentSentListener getListener() {
		return this.listener;
	}

	/**
	 * 最后使用的监听
	 */
	OnCommentSentListener listener = null;

	/**
	 * 初始化窗口，在构造器中调用
	 * 
	 * @param context
	 *            上下文
	 */
	private void setup(Activity context) {
		this.activity = context;
		// The layout must be set before initViews, which looks up every view by id.
		setContentView(R.layout.genfeng_join_detail_comment_dialog);
		window = getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		int screenWidth = AppInfo.getScreenWidth(activity, 0);
		int screenHeight = AppInfo.getScreenHeight(activity, 0);
		// Fills the screen width, and the height minus the status bar, e.g. 1920 - 72 = 1848 px.
		windowParams.width = screenWidth;
		windowParams.height = screenHeight - AppInfo.getStatusBarHeight(activity);
		window.setAttributes(windowParams);
		initViews();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// Voters and comments load in parallel; the voter task is not tracked in currentTask, so
		// it never blocks comment paging.
		new LoadVotersTask().execute();
		// An empty cursor asks the server for the first page.
		currentTask = new LoadCommentsTask(MODE_REFRESH, "");
		currentTask.execute();
	}

	/**
	 * 初始化视图，在setup()中调用
	 */
	private void initViews() {
		loadingView = (LinearLayout) findViewById(R.id.wait_loading);
		loadingView.setBackgroundColor(0);
		loadingView.setVisibility(View.INVISIBLE);
		TextView waitLoadingText = (TextView) findViewById(R.id.wait_loading_text);
		waitLoadingText.setTextColor(Color.WHITE);

		closeButton = (ImageView) findViewById(R.id.genfeng_join_detail_comment_dialog_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		replyText = (TextView) findViewById(R.id.genfeng_join_detail_comment_reply_text);
		commentList = (ListView) findViewById(R.id.genfeng_join_detail_comment_dialog_list);

		// Load-more runs only when no load is in progress and at least one comment is shown; the
		// last comment's created_microtime is the paging cursor for the next page.
		loadMoreFooter = new LoadMoreFooter(activity, commentList, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentTask == null && comments.size() > 0) {
					String lastMicrotime = comments.get(comments.size() - 1).getCreated_microtime();
					currentTask = new LoadCommentsTask(MODE_LOAD_MORE, lastMicrotime);
					currentTask.execute();
				}
			}

		});
		loadMoreFooter.setTextColor(Color.WHITE);

		adapter = new CommentAdapter();
		commentList.setAdapter(adapter);

		commentEdit = (EditText) findViewById(R.id.genfeng_join_detail_comment_dialog_edit);
		// Padding is read here, before any reply label has changed it.
		paddingLeft = commentEdit.getPaddingLeft();
		paddingRight = commentEdit.getPaddingRight();
		paddingTop = commentEdit.getPaddingTop();
		paddingBottom = commentEdit.getPaddingBottom(); // 记录编辑框的四边填充值

		// Gives the reply label the same left inset as the input text, so the label sits where
		// typed text would start.
		replyText.setPadding(paddingLeft, 0, 4, 0);

		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastText = s; // 记录输入前的内容
			}

			@Override
			public void afterTextChanged(Editable s) {// 输入后，这里可以对输入的内容长度进行判断
				// When over 100 characters, the text is cut to its first 100, set back into the
				// box, and the cursor moved to the end.
				if (lastText.length() > MAX_CONTENT_LENGTH) {
					AppUtils.showToast("内容不能超过100个字", 0);
					s.delete(MAX_CONTENT_LENGTH, s.length());
					int selection = s.length();
					commentEdit.setText(s);
					commentEdit.setSelection(selection);
				}
			}

		});

		commentEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Backspace on a blank (whitespace-only) input cancels an active reply; returning
				// false still lets the key delete normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) { // 用退格键删除空白时，关闭回复
					String content = lastText.toString().trim();
					if (content.equals("")) {
						if (replyText.getVisibility() == View.VISIBLE) {
							clearReply();
						}
					}
				}
				return false; // 按键事件继续交给系统处理
			}
		});

		sendButton = (RelativeLayout) findViewById(R.id.genfeng_join_detail_comment_dialog_send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user gets the login dialog and nothing is sent.
				UserProfile currentProfile = UserSession.getCurrentProfile();
				if (currentProfile == null) {
					showLoginDialog(); // 未登录
				} else {
					String content = commentEdit.getText().toString();
					// Whitespace-only input is rejected, but accepted text is sent untrimmed.
					if ("".equals(content.trim())) {
						AppUtils.showToast("请输入评论内容", 10);
					} else {
						AppUtils.hideKeyboard(activity, commentEdit); // 隐藏软键盘
						new SendCommentTask(content).execute(); // 发送评论
					}
				}
			}
		});
		likeRoot = ((RelativeLayout) findViewById(R.id.genfeng_comment_dialog_zan_root));
	}

	@Override
	public void cancel() {
		super.cancel();

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Releases the avatar cache after the dialog itself is dismissed.
		imageHelper.finalize(); // 释放图片缓存
	}

	/**
	 * 清除评论时对某人的回复
	 */
	public void clearReply() {
		// Undoes what the reply button set up: hides the label, restores the original padding and
		// forgets the target.
		replyText.setVisibility(View.GONE);
		commentEdit.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		replyTarget = null;

	}

	/**
	 * 负责加载用户点赞信息并显示它
	 */
	private class LoadVotersTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled by the background fetch and read on the UI thread in handleVoters.
		 */
		private VotersContent votersResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadVoters(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			handleVoters(result);
		}

		protected Void loadVoters(Void... params) {
			votersResult = WebApi.fetchVoters(joinItem.getId());
			return null;
		}

		protected void handleVoters(Void result) {
			super.onPostExecute(result);
			// Passing checkResult with an empty or null list leaves the voter area untouched.
			if (AppInfo.checkResult(votersResult, activity, false)) {
				if (votersResult.getData() == null || votersResult.getData().size() == 0) {
				} else {
					voters.addAll(votersResult.getData());
					showVoters();
				}
			}

		}
	}

	/**
	 * 显示点赞头像，会自动调整展示区域的大小,但必须进行了用户点赞加载成功后调用
	 */
	private void showVoters() {
		// Worked example: a 1080 px screen with 40 dp = 120 px gives 9 columns; 23 voters need 3
		// rows, capped at 2, so row 0 takes 9 (14 left), row 1 takes 9, and 18 avatars show in a
		// 240 px tall area.
		int totalVis = voters.size();
		int columnCount = AppInfo.getScreenWidth(activity, 0) / AppInfo.dpToPx(40);
		// Rows are ceil(voters / columns), limited to 2.
		int rowCount = totalVis / columnCount + (totalVis%columnCount > 0?1:0) >2?2:totalVis / columnCount + (totalVis%columnCount > 0?1:0); //限制只显示2排
		int lastRowRemain = columnCount;
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) likeRoot.getLayoutParams();
		lParams.height = AppInfo.dpToPx(40) * rowCount;
		likeRoot.setLayoutParams(lParams);
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			// Each row takes a full set of columns unless fewer voters remain, in which case it
			// takes the rest.
			if (columnCount < totalVis) {
				lastRowRemain = columnCount;
			} else {
				lastRowRemain = totalVis;
			}
			totalVis -= lastRowRemain;
			for (int colIndex = 0; colIndex < lastRowRemain; colIndex++) {
				// Row-major index into voters: row times columns plus column.
				final VotersContent.Voter voterData = voters.get((rowIndex * columnCount) + colIndex);
				final CircleAvatar voterView = new CircleAvatar(activity);
				voterView.setBackgroundColor(Color.WHITE);
				int padding = AppInfo.dpToPx(2);
				ImageLoader.getInstance().display(voterData.getAvatar(), voterView, DefaultBitmaps.getAvatarNullBitmap(), imageHelper);
				// A 35 dp avatar inside a 40 dp cell, offset 2 px from the cell's top-left corner.
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(AppInfo.dpToPx(35), AppInfo.dpToPx(35));
				rp.leftMargin = (AppInfo.dpToPx(40) * colIndex) + 2;
				rp.topMargin = (AppInfo.dpToPx(40) * rowIndex) + 2;
				voterView.setPadding(padding, padding, padding, padding);
				likeRoot.addView(voterView, rp);
			}
		}

	}

	/**
	 * 负责提交和发送评论
	 */
	private class SendCommentTask extends AsyncTask<String, Void, Void> {
		private String content = null; //评论内容
		private UserProfile user = null;  //评论用户
		private BaseContent response; //服务器响应
		/**
		 * Stay empty when no reply target is chosen, and are copied into the local comment built
		 * after a successful post.
		 */
		private String toUserId = "";  //若用户选择了某个评论进行回复，则 这个是被回复评论的用户id
		private  String toUserName = ""; //若用户选择了某个评论进行回复，则 这个是被回复评论的用户名
		private  String toUserAvatar = ""; //若用户选择了某个评论进行回复，则 这个是被回复评论的用户头像
		/**
		 * 显示准备发送的提示框
		 */
		private ProgressDialog progressDialog;

		/**
		 * 构造器
		 * 
		 * @param content
		 *            要发送的评论内容
		 */
		public SendCommentTask(String content) {
			this.content = content;
			// The user is captured when the task is built, so the post and the local comment use
			// this profile.
			this.user = UserSession.getCurrentProfile();  //记录下用户
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/**
			 * 显示提交数据到服务器的过渡等待框
			 */
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("提交中...");
			// Not cancelable, so the user waits for the server's answer.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			if (user != null) {
				// replyTarget is read at send time, on the background thread.
				if (replyTarget != null) {
					toUserId = replyTarget.getUser_id();
					toUserName = replyTarget.getNickname();
					toUserAvatar = replyTarget.getAvatar();
				}
				response = WebApi.postComment(user.getId(), user.getToken(), joinItem.getAct_id(), joinItem.getId(), content, toUserId, toUserName, toUserAvatar);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}

		protected void handleResult(Void result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			// On success the input is cleared and a local copy of the comment is inserted at the
			// top, marked as a text message so it can be replied to, avoiding a reload.
			if (AppInfo.checkResult(response, activity, false)) {//上传成功
				commentEdit.setText("");
				CommentContent.CommentContentData data = new CommentContent.CommentContentData();
				data.setUser_id(user.getId());
				data.setNickname(user.getNickname());
				data.setAvatar(user.getAvatar());
				data.setTo_user_id(toUserId);
				data.setTo_user_name(toUserName);
				data.setTo_user_avatar(toUserAvatar);
				data.setContent(content);
				data.setCreate_text("刚刚");
				data.setType("msg");
				CommentContent.CommentContentData.CommentContentParams p = new CommentContent.CommentContentData.CommentContentParams();
				p.setSub_type("text");
				data.setParams(p); // 可被回复
				comments.add(0, data);  //本地添加上评论，免得重新拉取
				adapter.notifyDataSetChanged();
				// Scrolls to the new comment at position 0.
				commentList.setSelection(0);
				if (listener != null) {
					listener.onCommentSent(content);
				}
				// The reply state is kept if the post fails, so the user can retry the same reply.
				if (replyTarget != null) {
					clearReply();  //如果之前点击了回复某人，则发送一次恢复后，准备下一次评论
				}
			}

		}

	}

	/**
	 * 显示登录对话框
	 */
	private void showLoginDialog() {
		new ThirdPartyLoginDialog(activity, null).show();
	}

	/**
	 * 负责向服务器拉取最新的跟帖列表
	 */
	private class LoadCommentsTask extends AsyncTask<Void, Void, Void> {
		private String lastMicrotime; //最后一个评论的创建时间，用于分页，拉取更多评论使用
		private int mode; //目前有0，1两种模式，0为刷新，1为加载更多
		private CommentContent result; //服务器拉取到的响应内容

		public LoadCommentsTask(int mode, String lastMicrotime) {
			this.lastMicrotime = lastMicrotime;
			this.mode = mode;
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadComments(params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handleComments(result);
			}

		/**
		 * When logged out an empty user id is sent instead.
		 */
		protected Void loadComments(Void... params) { //获取评论，须根据登录状态取得用户信息
			UserProfile current = UserSession.getCurrentProfile();
			String selfId = "";
			if (current != null) { //未登录时不传用户id
				selfId = current.getId();
			}
			result = WebApi.fetchComments(joinItem.getId(), lastMicrotime, selfId);
			return null;
		}

		protected void handleComments(Void result) {//处理评论响应内容
			// Cleared first so a later load-more can start whatever this result is.
			currentTask = null;
			if (mode == MODE_REFRESH) { //两种模式处理，0为刷新，1为加载更多
				loadingView.setVisibility(View.INVISIBLE);
			}
			if (AppInfo.checkResult(this.result, activity, false)) {//响应内容无错，
				ArrayList<CommentContent.CommentContentData> response = this.result.getData(); //获取评论数据列表
				if (response != null && response.size() > 0) {
					// An empty or null page leaves the current list as it is, even on refresh.
					if (mode == MODE_REFRESH) { //刷新，则清空评论，加入服务器拉取的json数据对象列表
						comments.clear();
						comments.addAll(response); //刷新则清空评论列表
					} else if (MODE_LOAD_MORE == mode) {
						comments.addAll(response); //加载更多，则追加评论
					}
				}
				// The server page size is 20: exactly 20 shows the load-more footer, while 7 or
				// none hides it, since no further page is expected.
				if (response == null || response.size() != 20) { //若本次拉取的记录没有达到该接口的分页限制，则隐藏对话框底部的加载更多的功能
					loadMoreFooter.hideFooter();
				} else {
					loadMoreFooter.showLoadMore(); // 显示更多评论
				}
			} else {
				loadMoreFooter.hideFooter(); // 服务器返回数据错误时,隐藏加载更多
			}
			// Runs on every outcome so the list matches comments even after an error.
			adapter.notifyDataSetChanged();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Refresh shows the overlay; load-more swaps the footer to its spinner, which also
			// drops its click listener.
			if (mode == MODE_REFRESH) {
				loadingView.setVisibility(View.VISIBLE);
			} else if (MODE_LOAD_MORE == mode) {
				loadMoreFooter.showLoading();
			}
			super.onPreExecute();
		}
	}

	/**
	 * 负责评论列表的显示
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change when the list is prepended or refreshed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder holder;
			// Views are inflated once and reused through the holder tag; every field is reset
			// below for the current item.
			if (convertView == null) {
				holder = new CommentViewHolder();
				convertView = activity.getLayoutInflater().inflate(R.layout.genfeng_join_detail_comment_list_item, null);
				holder.avatar = (CircleAvatar) convertView.findViewById(R.id.genfeng_join_detail_comment_dialog_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.genfeng_join_detail_comment_dialog_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.genfeng_join_detail_comment_dialog_time);
				holder.contentText = (TextView) convertView.findViewById(R.id.genfeng_join_detail_comment_dialog_content);
				holder.avatar.setBackgroundColor(Color.WHITE);
				holder.replyButton = (ImageView) convertView.findViewById(R.id.genfeng_join_detail_comment_reply);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			final CommentContent.CommentContentData item = (CommentContent.CommentContentData) getItem(position);
			ImageLoader.getInstance().display(item.getAvatar(), holder.avatar, DefaultBitmaps.getAvatarNullBitmap(), imageHelper);
			holder.nameText.setText(item.getNickname());
			holder.contentText.setText(item.getContent());
			holder.timeText.setText(item.getCreate_text());
			// Logged out, myId stays empty, so the reply button shows for every comment whose user
			// id is not empty.
			String myId = "";
			UserProfile p = UserSession.getCurrentProfile();
			if (p != null) {
				myId = p.getId();
			}
			// 只有当前用户id和评论者用户id不相同的情况下，才允许回复对方
			if (!myId.equals(item.getUser_id())) {
				holder.replyButton.setVisibility(View.VISIBLE);
				holder.replyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Measuring with 0,0 (unspecified) gives the label's natural width, which
						// becomes the input's left padding so typed text starts right after the
						// label.
						replyTarget = item; // 记录被选中的评论
						replyText.setText(buildReplyText(item.getNickname(), ""));
						replyText.measure(0, 0);
						replyText.setVisibility(View.VISIBLE);
						commentEdit.requestFocus();
						commentEdit.setPadding(replyText.getMeasuredWidth(), paddingTop, paddingRight, paddingBottom);
						AppInfo.showKeyboard(activity, commentEdit); // 显示键盘
					}
				});
			} else {
				holder.replyButton.setVisibility(View.GONE);
			}
			
			// A comment with a target user is shown as a reply label plus content, replacing the
			// plain content set above.
			if(!item.getTo_user_id().equals("")){
				holder.contentText.setText(buildReplyText(item.getTo_user_name(), item.getContent()));
			} else{
				holder.contentText.setText(item.getContent());
			}
			return convertView;
		}

		public final class CommentViewHolder {
			private TextView nameText;
			private TextView timeText;
			private TextView contentText;
			private CircleAvatar avatar;
			private ImageView replyButton;
		}
	}

	private Spanned buildReplyText(String name, String content) {
		StringBuilder sb = new StringBuilder();
		// Name and content are HTML-escaped, so only the coloured font tag is read as markup; a
		// name such as a<b shows as typed.
		sb.append("回复<font color='#eb5f00'>").append(TextUtils.htmlEncode(name)).append("</font>:").append(TextUtils.htmlEncode(content));
		return Html.fromHtml(sb.toString());
	}

	
	/**
	 * 评论完成监听器
	 */
	public interface OnCommentSentListener {
		/**
		 * 评论已完成，可以做一些UI改变
		 * 
		 * @param content
		 *            提交的评论内容
		 */
		void onCommentSent(String content);

	}
}
