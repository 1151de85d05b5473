/*
 * Paints a pinned copy of a row of a chosen item class over the top of the list. onScroll takes
 * the first visible row whose adapter item has exactly itemClass as its class, copies it into a
 * bitmap keyed by its position as a decimal String, and records that row as stickyPosition and
 * stickyView. dispatchDraw picks which cached bitmap to paint and at what offset, remembering it
 * in drawnSection. dispatchTouchEvent then hit-tests presses against that bitmap and hands its
 * position to the TapListener. Until setItemClass is called no row matches, so nothing is cached
 * or drawn.
 */
package com.tornero.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * This class includes in it's ListView extension, a sticky header.
 * Visible rows of the item class are cached as bitmaps keyed by their
 * position, and the current one is drawn over the top of the list.
 * 
 * 
 */
public class UITableView extends ListView implements AbsListView.OnScrollListener{
	
	/**
	 * Looked up only through get, put and remove, so the TreeMap's String ordering ("10" before
	 * "9") is never relied on.
	 */
	private TreeMap<String, Bitmap> bitmapCache;
	/**
	 * Same keys in the order first cached, with no duplicates; dispatchDraw steps back one index
	 * from stickyPosition to find the previous header, and onScroll trims the last entry.
	 */
	private List<String> cachedKeys;
	private Paint paint;
	private int stickyPosition;
	private View stickyView;
	private String drawnSection = "";
	/**
	 * Zero or negative vertical shift of the painted header, set in dispatchDraw and reused by the
	 * tap test.
	 */
	int stickyOffset;
	int topOffset = 0;
	private Class<?> itemClass = null;
	private TapListener listener = null;
	private static final int MAX_ALPHA = 255;
	
	/**
	 * Receives taps on the sticky header: its position and the tap coordinates.
	 * 
	 */
	public interface TapListener {
		public void onTap(int key, int x, int y);
	}
	
	public UITableView(Context context) {
		super(context);
		init(context);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public UITableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 
	 * @param offset calculated offset from top of screen
	 */
	public void setTopOffset(int offset) {
		topOffset = offset;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null  && isPastHeaders()) {
			int iX = (int) event.getX();
			int iY = (int) event.getY();
			// The header last drawn is tested for a tap, at the y it was drawn at.
			if (cachedKeys.size() >= 1) {
				String key = drawnSection;
				Bitmap bMap = bitmapCache.get(key);
				if (bMap != null) {
					float w = bMap.getWidth();
					float h = bMap.getHeight();
					if (iX >= 0 && iX <= w) {
						// For example, with topOffset 0, stickyOffset -20 and a 60px bitmap,
						// presses at y from -20 to 40 count as hits.
						if (iY >= topOffset + stickyOffset && iY <= (h + topOffset + stickyOffset)) {
							// No bitmap is ever stored under "", so when drawnSection is "" the
							// null check above skips this parse.
							int keyValue = Integer.parseInt(key);
							listener.onTap(keyValue, iX, iY);
							return true;
						}
					}
				}
			}
		}
		// Exceptions from the normal dispatch are printed and reported as unhandled.
		try {
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public void setTapListener(TapListener listener) {
		this.listener = listener;
	}
	
	public void setItemClass(Class<?> clazz) {
		itemClass = clazz;
	}
	
	protected void init(Context context) {
		stickyPosition = 0;
		bitmapCache = new TreeMap<String, Bitmap>();
		cachedKeys = new ArrayList<String>();
		paint = new Paint();
		setVerticalFadingEdgeEnabled(false);
		setOnScrollListener(this);
	}
	
	private boolean isPastHeaders() {
		ListAdapter adapter = getAdapter();
		boolean past = true;
		if (adapter instanceof HeaderViewListAdapter) {
			int headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
			// getFirstVisiblePosition counts header views: with 2 headers and position 1 first,
			// the sticky header is neither drawn nor tapped.
			if (getFirstVisiblePosition() < headers)
				past = false;
		}
		return past;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (stickyView != null) {
			canvas.save();
			if (isPastHeaders() && getChildCount() > 0) {
				int first = getPositionForView(getChildAt(0));
				String section = "";
				String stickyKey = "" + stickyPosition;
				stickyOffset = 0;
				paint.setAlpha(MAX_ALPHA);
				// The sticky row is still below the top, so the header cached before it is shown
				// instead.
				if (first < stickyPosition) {
					if (cachedKeys.contains(stickyKey)
							&& cachedKeys.indexOf(stickyKey) > 0) {
						section = cachedKeys.get(cachedKeys.indexOf(stickyKey) - 1);
					} else if (!cachedKeys.isEmpty()) {
						section = cachedKeys.get(0);
					}
	
					if (topOffset == 0 && stickyView.getTop() <= stickyView.getHeight()) {
						// The previous header is pushed up and faded as the sticky row arrives: a
						// top of 30 with height 60 gives offset -30 and alpha 127.
						stickyOffset -= stickyView.getHeight() - stickyView.getTop();
						int alpha = (int) (MAX_ALPHA * ((stickyView.getTop() * 1.0f) / stickyView.getHeight()));
						paint.setAlpha(alpha);
					}
				} else if (first == stickyPosition) {
					section = stickyKey;
					stickyOffset = 0;
				} else if (first > stickyPosition  && cachedKeys.indexOf(stickyKey) == cachedKeys.size() - 1) {
					section = cachedKeys.get(cachedKeys.size() - 1);
					stickyOffset = 0;
				}
	
				if (bitmapCache.get(section) != null) {
					int w = bitmapCache.get(section).getWidth();
					int h = bitmapCache.get(section).getHeight();
					// Although named src, this Rect is passed as the destination, placing the
					// bitmap at y = topOffset + stickyOffset.
					Rect src = new Rect(0, topOffset + stickyOffset, w, h + topOffset + stickyOffset);
					canvas.drawBitmap(bitmapCache.get(section), null, src, paint);
				}
				drawnSection = section;
			}
			canvas.restore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Stays MAX_VALUE when no matching row is visible, so the trimming below never fires then.
		int vertical = Integer.MAX_VALUE;
		for (int i = 0; i < visibleItemCount; i++) {
			Object object = this.getAdapter().getItem(firstVisibleItem + i);
			if (object != null && object.getClass() != null) {
				Class<?> clazz = object.getClass();
				if (clazz == itemClass) {
					vertical = firstVisibleItem + i;
					// A position is copied only once; createBitmap copies the drawing cache before
					// caching is turned off again.
					if (bitmapCache.get(""+ (firstVisibleItem + i)) == null) {
						getChildAt(i).setDrawingCacheEnabled(true);
						if (getChildAt(i).getDrawingCache() != null) {
							Bitmap image = Bitmap.createBitmap(getChildAt(i).getDrawingCache());
							if (image != null && !image.isRecycled()) {
								bitmapCache.put("" + (firstVisibleItem + i), image);
								if (!cachedKeys .contains(""+ (firstVisibleItem + i))) {
									cachedKeys.add("" + (firstVisibleItem + i));
								}
							}
						}
						getChildAt(i).setDrawingCacheEnabled(false);
					}
					stickyPosition = firstVisibleItem + i;
					stickyView = getChildAt(i);
					// Only the first matching visible row is cached and becomes sticky.
					break;
				}
			}
		}
		// Drop the newest cached header once the list is scrolled back above it
		if (cachedKeys.size() > 1) {
			String key = cachedKeys.get(cachedKeys.size() - 1);
			int topKey = Integer.parseInt(key);
			// For example, with keys "3" and "12" and row 3 the first match again, "12" is dropped
			// and recopied when it comes back into view.
			if (vertical < topKey) {
				bitmapCache.remove(key);
				cachedKeys.remove(key);
			}
		}
	}
	
	// Removes the cached bitmap for the given position, unless it is the only one cached
	public void removeCachedBitmap(int id) {
		// At least one entry is kept, so that dispatchDraw has a header to fall back to.
		if (cachedKeys.size() > 1) {
			// An id that is not cached leaves both collections unchanged.
			String key = Integer.toString(id);
			bitmapCache.remove(key);
			cachedKeys.remove(key);
		}
	}
}
