package com.tornero.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solmevia.utility.CustomImageButton;
import com.solmevia.utility.CustomProcessbarView;
import com.solmevia.utility.MarqueeText;
import com.solmevia.utility.PullToRefreshListView;
import com.solmevia.utility.TabWidgetUtil;
import com.solmevia.utility.UnpressLayout;
import com.tornero.base.UserGuideBase;
import com.tornero.custom.LoadMoreFooter;
import com.tornero.custom.QuickAlphabeticBar;
import com.tornero.custom.SteadyGallery;
import com.tornero.custom.TopAlignListView;
import com.tornero.custom.UITableView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The app's widgets, each built or inflated in an activity and used as its code says. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private Activity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	private void show(View view, int width, int height) {
		FrameLayout root = new FrameLayout(activity);
		root.addView(view, new FrameLayout.LayoutParams(width, height));
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> numbers(int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add("item " + i);
		}
		return list;
	}

	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void pullToRefreshRefreshesWhenPulledPastItsHeader() {
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		final int[] refreshes = { 0 };
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, numbers(5)));
		show(list, 300, 600);
		TextView text = (TextView) list.findViewById(R.id.pull_to_refresh_text);
		// a plain tap on a fresh list does not refresh
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 0));
		assertEquals(0, refreshes[0]);
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 5));
		assertEquals("下拉可以刷新", text.getText().toString());
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 400));
		assertEquals("松开即可刷新", text.getText().toString());
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 400));
		assertEquals(1, refreshes[0]);
		assertEquals("正在刷新…", text.getText().toString());
		list.onRefreshComplete();
		assertEquals("下拉可以刷新", text.getText().toString());
		// a short pull falls back without refreshing
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 5));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 5));
		assertEquals(1, refreshes[0]);
	}

	@Test
	public void topAlignListSnapsToTheNearestItemAfterRelease() {
		TopAlignListView list = new TopAlignListView(activity);
		final List<Integer> settled = new ArrayList<Integer>();
		list.setPositionListener(new TopAlignListView.PositionListener() {
			public void onPositionChanged(int id) {
				settled.add(id);
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, numbers(30)) {
			public View getView(int position, View convert, ViewGroup parent) {
				View row = super.getView(position, convert, parent);
				row.setMinimumHeight(100);
				return row;
			}
		});
		show(list, 300, 600);
		int height = list.getChildAt(0).getHeight();
		list.setSelectionFromTop(3, -height * 2 / 3);
		idle(50);
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
		list.onScroll(list, 3, 5, 30);
		idle(1500);
		assertEquals(Arrays.asList(4), settled);

		RelativeLayout holder = new RelativeLayout(activity);
		View top = new View(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
		params.topMargin = -20;
		holder.addView(top, params);
		list.setTopView(top);
		assertEquals(com.tornero.base.AppInfo.dpToPx(50) - 20, list.getTopOffset());
		// the top view's margin follows a scroll made while touching
		list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		list.onScroll(list, list.getFirstVisiblePosition(), 5, 30);
		list.scrollListBy(10);
		assertEquals(com.tornero.base.AppInfo.dpToPx(50) - 30, list.getTopOffset());
	}

	@Test
	public void tableViewReportsTapsOnItsStickyHeader() {
		List<Integer> taps = new ArrayList<Integer>();
		UITableView table = table(new ArrayList<Object>(Arrays.asList((Object) 2, "a", "b", 3, "c")), taps);
		table.onScroll(table, 0, 5, 5);
		table.draw(new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888)));
		table.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals(Arrays.asList(0), taps);
		table.removeCachedBitmap(0);
		table.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals(Arrays.asList(0, 0), taps);
	}

	/** A table whose Integer rows are its headers; an Integer row of 0 is laid out with no height. */
	private UITableView table(List<Object> rows, final List<Integer> taps) {
		UITableView table = new UITableView(activity);
		table.setItemClass(Integer.class);
		table.setTapListener(new UITableView.TapListener() {
			public void onTap(int key, int x, int y) {
				taps.add(key);
			}
		});
		table.setAdapter(new ArrayAdapter<Object>(activity, android.R.layout.simple_list_item_1, rows) {
			public View getView(int position, View convert, ViewGroup parent) {
				if (Integer.valueOf(0).equals(getItem(position))) {
					View empty = new View(activity);
					empty.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
					return empty;
				}
				return super.getView(position, null, parent);
			}
		});
		show(table, 300, 600);
		return table;
	}

	@Test
	public void tableViewHitTestsTheHeaderAsDrawnAndDrawsWithoutOne() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
		List<Object> rows = new ArrayList<Object>(Arrays.asList((Object) 2, "a", "b", 3));
		for (int i = 0; i < 20; i++) {
			rows.add("row " + i);
		}
		List<Integer> taps = new ArrayList<Integer>();
		UITableView table = table(rows, taps);
		table.setTopOffset(50);
		table.onScroll(table, 0, 5, rows.size());
		table.draw(canvas);
		int height = table.getChildAt(0).getHeight();
		// the header is drawn below the top offset, and only there it takes taps
		table.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 2));
		assertTrue(taps.isEmpty());
		table.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 50 + height - 2));
		assertEquals(Arrays.asList(0), taps);
		// the header at 3 comes in below while the one at 0 is still drawn on top
		table.setSelectionFromTop(1, 0);
		idle(10);
		table.onScroll(table, 1, 5, rows.size());
		table.draw(canvas);
		table.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 55));
		assertEquals(Arrays.asList(0, 0), taps);
		// a header row that could not be cached, below or at the top, and then an emptied list
		table(new ArrayList<Object>(Arrays.asList((Object) "a", 0, "b")), taps).draw(canvas);
		UITableView uncached = table(new ArrayList<Object>(Arrays.asList((Object) 0, "a")), taps);
		uncached.draw(canvas);
		((ArrayAdapter<?>) uncached.getAdapter()).clear();
		idle(10);
		uncached.draw(canvas);
		assertEquals(2, taps.size());
	}

	@Test
	public void steadyGalleryStepsOneItemAndReportsTouches() {
		SteadyGallery gallery = new SteadyGallery(activity, Robolectric.buildAttributeSet().build());
		gallery.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, numbers(5)));
		show(gallery, 300, 200);
		final List<Integer> messages = new ArrayList<Integer>();
		gallery.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		gallery.selectNext();
		assertEquals(1, gallery.getSelectedItemPosition());
		gallery.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
		gallery.onTouchEvent(touch(MotionEvent.ACTION_UP, 90, 10));
		idle(10);
		assertEquals(Arrays.asList(-2, -3), messages);
	}

	@Test
	public void alphabeticBarTurnsTouchesIntoLetterIndexes() {
		FrameLayout parent = new FrameLayout(activity);
		QuickAlphabeticBar bar = new QuickAlphabeticBar(activity);
		parent.addView(bar);
		activity.setContentView(parent, new ViewGroup.LayoutParams(100, 520));
		idle(10);
		final List<Integer> letters = new ArrayList<Integer>();
		bar.setHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				letters.add(msg.what);
			}
		});
		bar.setPadding(0, 20, 0, 20);
		bar.attachTo(parent);
		// 480 px between the paddings: the first letter starts at the top padding, the last ends at 500
		bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 20));
		bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 499));
		bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 500));
		bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 600));
		// a cancelled gesture ends like a release
		bar.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 100));
		bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 5, 100));
		idle(10);
		assertEquals(Arrays.asList(0, 25, -1, -1, -1, -1), letters);
	}

	@Test
	public void progressBarKeepsItsProgressWithinAHundred() {
		CustomProcessbarView bar = new CustomProcessbarView(activity);
		bar.setColor(0xff00ff00, 0);
		bar.setProgress(150);
		assertEquals(100, bar.getProgress());
		bar.setProgress(-3);
		assertEquals(0, bar.getProgress());
		bar.setProgress(40);
		show(bar, 200, 20);
		bar.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
		assertEquals(40, bar.getProgress());
	}

	@Test
	public void imageButtonDrawsItsTextWhereAsked() {
		CustomImageButton button = new CustomImageButton(activity, Robolectric.buildAttributeSet().build());
		show(button, 100, 40);
		button.setText("上传");
		button.setTextPosition(30, 12);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
		button.draw(canvas);
		ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) Shadow.extract(canvas);
		assertEquals("上传", shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text);
		assertEquals(30f, shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).x, 0.01);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageButtonDrawsBeforeItIsGivenText() {
		CustomImageButton button = new CustomImageButton(activity, Robolectric.buildAttributeSet().build());
		show(button, 100, 40);
		button.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void marqueeTextAlwaysRunsAndUnpressLayoutNeverLooksPressed() {
		MarqueeText marquee = new MarqueeText(activity);
		assertTrue(marquee.isFocused());
		UnpressLayout layout = new UnpressLayout(activity, Robolectric.buildAttributeSet().build());
		layout.setPressed(true);
		assertFalse(layout.isPressed());
	}

	@Test
	public void loadMoreFooterOffersLoadingOnlyWhenShown() {
		ListView list = new ListView(activity);
		final int[] clicks = { 0 };
		LoadMoreFooter footer = new LoadMoreFooter(activity, list, new View.OnClickListener() {
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, numbers(3)));
		View root = list.getAdapter().getView(3, null, list).findViewById(R.id.woniu_list_loadmore_root);
		assertEquals(0, root.getLayoutParams().height);
		root.performClick();
		footer.showLoadMore();
		assertEquals("点击加载更多", ((TextView) root.findViewById(R.id.woniu_list_load_text)).getText().toString());
		root.performClick();
		footer.showLoading();
		root.performClick();
		assertEquals(View.VISIBLE, root.findViewById(R.id.woniu_list_load_icon).getVisibility());
		assertEquals(1, clicks[0]);
	}

	@Test
	public void userGuideShowsEachImageThenCompletes() {
		final List<UserGuideBase.USER_GUIDE_TYPE> completed = new ArrayList<UserGuideBase.USER_GUIDE_TYPE>();
		UserGuideBase guide = new UserGuideBase(new ArrayList<Integer>(Arrays.asList(R.drawable.icon, R.drawable.avatar_null)),
				UserGuideBase.USER_GUIDE_TYPE.USER_GUIDE_HOME, activity);
		guide.setListener(new UserGuideBase.OnGuideListener() {
			public boolean shouldShow(UserGuideBase.USER_GUIDE_TYPE type) {
				return true;
			}

			public void onGuideComplete(UserGuideBase g, UserGuideBase.USER_GUIDE_TYPE type) {
				completed.add(type);
			}
		});
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int before = decor.getChildCount();
		guide.showIfNeeded();
		guide.showIfNeeded();
		assertEquals(before + 1, decor.getChildCount());
		View overlay = decor.getChildAt(before);
		overlay.performClick();
		assertTrue(completed.isEmpty());
		overlay.performClick();
		assertEquals(Arrays.asList(UserGuideBase.USER_GUIDE_TYPE.USER_GUIDE_HOME), completed);
		assertEquals(before, decor.getChildCount());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void tabStripsAreMadeTransparent() throws Exception {
		TabHost host = Robolectric.buildActivity(android.app.TabActivity.class).setup().get().getTabHost();
		TabWidget tabs = host.getTabWidget();
		TabWidgetUtil.hideTabStrips(host, activity);
		Field left = TabWidget.class.getDeclaredField("mLeftStrip");
		left.setAccessible(true);
		assertTrue(left.get(tabs) instanceof ColorDrawable);
		assertEquals(0, ((ColorDrawable) left.get(tabs)).getColor());
	}
}
