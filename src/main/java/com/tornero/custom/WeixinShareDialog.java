/*
 * Shows a WeChat share dialog for one URL with two targets and a close icon. Tapping the layout
 * for the friends zone or the one for friends dismisses the dialog, passes the URL to
 * WeChatShare.shareScaledImage with true or false respectively, and logs a matching analytics
 * event. The close icon only dismisses.
 */
package com.tornero.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tornero.base.WeChatShare;
import com.tornero.pai.R;
import com.solmevia.utility.AnalyticsUtil;

public class WeixinShareDialog extends Dialog {
	
	private Context 					context 		= null;
	private LinearLayout 				friendsZoneLayout 	= null;
	private LinearLayout 				friendsLayout 	= null;
	private ImageView 					closeButton 	= null;
	private Window 						window 			= null;
	private String 						shareUrl 		= null;
	private String 						shareTitle 		= null;
	private String 						shareText 		= null;
	
	public WeixinShareDialog(Context context, String url, String title, String text) {
		// Uses the app's R.style.dialog theme rather than the default dialog theme.
		super(context, R.style.dialog);
		this.context = context;		
		this.shareUrl = url;
		this.shareTitle = title;
		this.shareText = text;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		// Views are bound last; the click handlers read the stored URL only when tapped.
		this.initView();
	}
	
	public void initView() {
		this.setContentView(R.layout.dialog_share_weixin);
		window = this.getWindow();
		this.bindViews();
	}
	
    public void bindViews() {
        this.friendsZoneLayout = (LinearLayout) window.findViewById(R.id.lookle_share_dialog_to_friendsZone);
        this.friendsZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dialog closes before the share starts, so it is gone whether or not the
            	// share succeeds.
            	dismiss();
                // A new WeChatShare is built from the dialog's context on every tap; nothing is
                // kept between shares.
                WeChatShare weixinShare = new WeChatShare(context);
                weixinShare.shareScaledImage(shareUrl, true);
                
                AnalyticsUtil.trackEvent(context, "SHARE_WEIXIN_GROUP");
            }
        });
        this.friendsLayout = (LinearLayout) window.findViewById(R.id.lookle_share_dialog_to_friends);
        this.friendsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
				WeChatShare weixinShare = new WeChatShare(context);
				// false here versus true in the friends-zone handler is the only difference
				// between the two share calls.
				weixinShare.shareScaledImage(shareUrl, false);
				
	            AnalyticsUtil.trackEvent(context, "SHARE_WEIXIN_FRIEND");
			}
		});
        this.closeButton = (ImageView) window.findViewById(R.id.lookle_share_dialog_close);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }
}
