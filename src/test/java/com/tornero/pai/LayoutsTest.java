/*
 * Inflates each layout named in LAYOUTS and checks every listed id against it, then checks that
 * the share dialog keeps a positive width when inflated against a parent. Layout names and ids are
 * R field names and class names are simple names; all are resolved by reflection at run time. A
 * renamed resource or widget therefore fails the test with the layout and id in its message, and a
 * missing R field fails with NoSuchFieldException before any assertion.
 */
package com.tornero.pai;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout the code inflates holds each view the code looks up on it, of the class the code
 * casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * Each row is one layout: its R.layout field name first, then id:ClassName pairs. Class names
	 * are simple and are resolved by viewClass, so only classes in its package list can be named
	 * here.
	 */
	private static final String[][] LAYOUTS = {
			{ "act_detail_activity", "title_bar_root:RelativeLayout", "title_bar_left_btn:RelativeLayout", "title_bar_right_btn_2:RelativeLayout", "title_bar_right_btn_icon_2:ImageView", "title_bar_right_btn_1:RelativeLayout", "title_bar_right_btn_icon_1:ImageView", "act_detail_list:ListView", "act_detail_join_btn:Button", "wait_loading:LinearLayout", "wait_loading_text:TextView" },
			{ "act_detail_list_header", "act_pic_root:RelativeLayout", "act_banner:ImageView", "act_name:TextView", "act_pic_num:TextView", "act_pic_time:TextView" },
			{ "act_detail_pic_listarray", "pic_row_root:LinearLayout", "pic_root_1:RelativeLayout", "pic_1:ImageView", "pic_award_1:ImageView", "pic_root_2:RelativeLayout", "pic_2:ImageView", "pic_award_2:ImageView", "pic_root_3:RelativeLayout", "pic_3:ImageView", "pic_award_3:ImageView" },
			{ "act_info_activity", "title_bar_left_btn:RelativeLayout", "title_bar_right_btn:RelativeLayout", "title_bar_right_btn_icon:ImageView", "genfeng_crazy_join_detail_name:TextView", "genfeng_crazy_join_detail_create_time:TextView", "genfeng_crazy_join_detail_default_image:ImageView", "genfeng_crazy_join_detail_image:ImageView", "genfeng_crazy_join_detail_describe:TextView" },
			{ "act_list_activity", "title_bar_left_btn:LinearLayout", "title_bar_avatar:CircleAvatar", "title_bar_logo:ImageView", "title_bar_right_btn_2:RelativeLayout", "title_bar_right_btn_icon_2:ImageView", "title_bar_right_message_num:TextView", "title_bar_right_btn_1:RelativeLayout", "title_bar_right_btn_icon_1:ImageView", "act_list:ListView" },
			{ "act_listarray", "act_pic_root:RelativeLayout", "act_banner:ImageView", "act_name:TextView", "act_pic_num:TextView", "act_pic_time:TextView" },
			{ "auto_update_progress_dialog", "auto_update_progress_bar:ProgressBar", "auto_update_progress_text:TextView" },
			{ "dialog_share_weixin", "lookle_share_dialog_close:ImageView", "lookle_share_dialog_to_friends:LinearLayout", "lookle_share_dialog_to_friendsZone:LinearLayout" },
			{ "dialog_take_photo", "photo_dialog_root:LinearLayout", "camera_btn:Button", "gallery_btn:Button", "dismiss_btn:Button" },
			{ "genfeng_join_detail_activity", "title_bar_left_btn:RelativeLayout", "title_bar_right_btn:RelativeLayout", "title_bar_right_btn_icon:ImageView", "genfeng_crazy_join_detail_pageview:ViewPager", "genfeng_crazy_join_detail_zan_btn:LinearLayout", "genfeng_crazy_join_detail_zan_icon:ImageView", "genfeng_crazy_join_detail_zan_num:TextView", "genfeng_crazy_join_detail_comment_btn:LinearLayout", "genfeng_crazy_join_detail_comment_num:TextView", "genfeng_crazy_join_detail_share_btn:LinearLayout", "genfeng_crazy_join_detail_more_btn:LinearLayout" },
			{ "genfeng_join_detail_comment_dialog", "genfeng_join_detail_comment_dialog_close:ImageView", "genfeng_comment_dialog_zan_root:RelativeLayout", "genfeng_join_detail_comment_dialog_list:ListView", "wait_loading:LinearLayout", "wait_loading_text:TextView", "genfeng_join_detail_comment_dialog_send_btn:RelativeLayout", "genfeng_join_detail_comment_dialog_edit:EditText", "genfeng_join_detail_comment_reply_text:TextView" },
			{ "genfeng_join_detail_comment_list_item", "genfeng_join_detail_comment_dialog_avatar:CircleAvatar", "genfeng_join_detail_comment_dialog_name:TextView", "genfeng_join_detail_comment_dialog_content:TextView", "genfeng_join_detail_comment_dialog_time:TextView", "genfeng_join_detail_comment_reply:ImageView" },
			{ "genfeng_join_detail_menu_dialog", "report_btn:Button" },
			{ "genfeng_join_detail_page", "genfeng_join_detail_scrollview:ScrollView", "genfeng_crazy_join_detail_user_avatar:CircleAvatar", "genfeng_crazy_join_detail_user_name:TextView", "genfeng_crazy_join_detail_create_time:TextView", "genfeng_crazy_join_detail_default_image:ImageView", "genfeng_crazy_join_detail_image:ImageView", "genfeng_crazy_join_detail_describe:TextView", "genfeng_crazy_join_detail_award_root:LinearLayout", "genfeng_crazy_join_detail_medal_image:ImageView", "genfeng_crazy_join_detail_medal_name:TextView", "genfeng_crazy_join_detail_award_comment:TextView", "genfeng_crazy_join_detail_award_jury:TextView", "wait_loading:LinearLayout", "wait_loading_text:TextView" },
			{ "init", "init_login_root:LinearLayout" },
			{ "list_loadmore", "woniu_list_loadmore_root:RelativeLayout", "woniu_list_load_icon:ImageView", "woniu_list_load_text:TextView" },
			{ "login_third_site_dialog", "login_third_sina_btn:Button", "login_third_tencent_btn:Button", "login_third_qq_btn:Button", "login_third_renren_btn:Button", "login_third_douban_btn:Button" },
			{ "message_box_activity", "title_bar_left_btn:RelativeLayout", "title_bar_right_btn:RelativeLayout", "title_bar_right_btn_icon:ImageView", "title_bar_right_btn_pocket:ImageView", "message_list:ListView", "message_box_empty_hint:TextView", "wait_loading:LinearLayout", "wait_loading_text:TextView" },
			{ "message_box_listarray", "message_content:TextView", "message_pic_root:RelativeLayout", "message_pic:ImageView" },
			{ "notification_upload_pic", "upload_progress_text:TextView", "upload_progress_bar:ProgressBar" },
			{ "pull_to_refresh_header", "pull_to_refresh_image:ImageView", "pull_to_refresh_progress:ProgressBar", "pull_to_refresh_text:TextView", "pull_to_refresh_updated_at:TextView" },
			{ "send_pic_activity", "title_bar_root:RelativeLayout", "title_bar_left_btn:RelativeLayout", "title_bar_right_btn:RelativeLayout", "title_bar_right_btn_icon:ImageView", "title_bar_right_btn_pocket:ImageView", "pic_root:RelativeLayout", "pic:ImageView", "delete_btn:Button", "rotate_btn:Button", "send_pic_edit:EditText", "share_sina:ImageButton", "share_tencent:ImageButton", "share_qq:ImageButton", "share_weixin:ImageButton" },
			{ "weibo_authorize_web_view", "weibo_wv:WebView", "wait_loading:LinearLayout", "wait_loading_text:TextView" },
	};

	/**
	 * Tries the four packages in order and returns the first class found, so a simple name present
	 * in two of them resolves to the earlier one. For example, WebView is not in android.widget
	 * and is found in android.webkit.
	 */
	private static Class<?> viewClass(String name) throws ClassNotFoundException {
		for (String pkg : new String[] { "android.widget.", "android.webkit.", "android.support.v4.view.",
				"com.tornero.custom." }) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		// No package holds the name, so the exception carries only the bare name.
		throw new ClassNotFoundException(name);
	}

	@Test
	public void everyLookedUpViewIsThereWithItsClass() throws Exception {
		// Roots are inflated with no parent, which drops their own layout params; that is why the
		// width check below passes a parent.
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		for (String[] layout : LAYOUTS) {
			// getInt(null) reads the static int resource id from the generated class.
			View root = inflater.inflate(R.layout.class.getField(layout[0]).getInt(null), null);
			for (int i = 1; i < layout.length; i++) {
				// split gives the id name at index 0 and the class name at index 1.
				String[] idAndClass = layout[i].split(":");
				View view = root.findViewById(R.id.class.getField(idAndClass[0]).getInt(null));
				assertNotNull(layout[0] + " lacks " + idAndClass[0], view);
				// isInstance also accepts subclasses, so a view of a derived widget class passes.
				assertTrue(layout[0] + "/" + idAndClass[0], viewClass(idAndClass[1]).isInstance(view));
			}
		}
		// With a FrameLayout parent but not attached, the root receives layout params built from
		// its own attributes. A width above zero means a fixed size, since match_parent and
		// wrap_content are negative constants.
		assertTrue("share dialog width", inflater.inflate(R.layout.dialog_share_weixin, new FrameLayout(RuntimeEnvironment.getApplication()), false).getLayoutParams().width > 0);
	}
}
