/*
 * Keeps four share-target toggle buttons in step with the logged-in profile and with stored on/off
 * flags. A target counts as on when a profile exists, the flag is set, and, for every target but
 * Weixin, the profile has a non-empty nickname for that service. Tapping a button flips its flag.
 * If the user has not yet bound that service, the tap opens an authorize dialog instead. That
 * dialog's login callback reloads the profile and repaints every button. The static checks read
 * the session directly, so other code can ask without a ShareSettings instance.
 */
package com.tornero.base;

import android.view.View;
import android.widget.ImageButton;

import com.tornero.content.UserProfile;
import com.tornero.custom.WeiboAuthorizeDialog;
import com.tornero.pai.LookleBaseActivity;
import com.tornero.pai.R;

public class ShareSettings implements WeiboAuthorizeDialog.OnLoginListener{
	private LookleBaseActivity activity = null;
	private ImageButton sinaButton = null;
	private ImageButton tencentButton = null;
	private ImageButton weixinButton = null;
	private ImageButton qqZoneButton = null;
	private UserProfile profile = null;
	/**
	 * Icon arrays hold the disabled icon at index 0 and the enabled icon at index 1. These two
	 * constants pick between them.
	 */
	private final int enabledIndex = 1;
	private final int disabledIndex = 0;
	private int[] sinaIcons = {
			R.drawable.icon_sina_disable, R.drawable.icon_sina_enalbe
	};
	private int[] tencentIcons = {
			R.drawable.icon_tencent_disable, R.drawable.icon_tencent_enable
	};
	private int[] qqZoneIcons = {
			R.drawable.icon_qzong_disable, R.drawable.icon_qzong_enable
	};
	private int[] weixinIcons = {
			R.drawable.icon_weixin_disable, R.drawable.icon_weixin_enable
	};
	/**
	 * Replaces the pair in place. Call updateButtons or reloadState afterwards, because the
	 * current background is not repainted here.
	 */
	public void setSinaIcons(int disableIcon,int enableIcon){
		sinaIcons[disabledIndex] = disableIcon;
		sinaIcons[enabledIndex] = enableIcon;
	}
	public void setTencentIcons(int disableIcon,int enableIcon){
		tencentIcons[disabledIndex] = disableIcon;
		tencentIcons[enabledIndex] = enableIcon;
	}
	public void setWeixinIcons(int disableIcon,int enableIcon){
		weixinIcons[disabledIndex] = disableIcon;
		weixinIcons[enabledIndex] = enableIcon;
	}
	public void setQqZoneIcons(int disableIcon,int enableIcon){
		qqZoneIcons[disabledIndex] = disableIcon;
		qqZoneIcons[enabledIndex] = enableIcon;
	}
	public static boolean isSinaShared(){
		UserProfile profile = UserSession.getCurrentProfile();
		// All three must hold. For example, with a profile whose Sina nickname is empty the result
		// is false even if the stored flag is true.
		return (profile!=null) && (!profile.getSina_nickname().equals("")) && AppPreferences.getConfigBoolean("SHARE_SINA_STATE_TAG");
	}
	public static boolean isTencentShared(){
		UserProfile profile = UserSession.getCurrentProfile();
		return (profile!=null) &&( !profile.getTencent_nickname().equals("") )&& AppPreferences.getConfigBoolean("SHARE_TENCENT_STATE_TAG");
	}
	public static boolean isQqZoneShared(){
		UserProfile profile = UserSession.getCurrentProfile();
		return (profile!=null) &&( !profile.getQq_nickname().equals("") )&& AppPreferences.getConfigBoolean("SHARE_QQZONE_STATE_TAG");
	}
	public static boolean isWeixinShared(){
		UserProfile profile = UserSession.getCurrentProfile();
		// Unlike the other three checks, no nickname is required. A profile plus the stored flag
		// is enough.
		return (profile!=null) &&( AppPreferences.getConfigBoolean("SHARE_WEIXIN_STATE_TAG"));
	}
	// type 1: Tencent, 2: Sina, 3: QQ Zone
	public void showShareDialog(int type){
		
		// Values 21, 22 and 24 lead to the same dialogs as 1, 2 and 3. Any other value opens
		// nothing.
		if (type == 1  || type == 21) {
			WeiboAuthorizeDialog dialog = new WeiboAuthorizeDialog(activity, 1, this);
			dialog.show();
		}else if (type == 2 || type == 22) {
			WeiboAuthorizeDialog dialog = new WeiboAuthorizeDialog(activity, 2, this);
			dialog.show();
		}else if (type == 3  || type == 24) {
			WeiboAuthorizeDialog dialog = new WeiboAuthorizeDialog(activity, 3, this);
			dialog.show();
		}
	}
	/**
	 * Re-reads the session profile into the cached field, which the click handling uses to decide
	 * between binding and enabling.
	 */
	public void reloadState(){
		profile = UserSession.getCurrentProfile();
		updateButtons();
	}
	/**
	 * Buttons passed in as null are skipped. The tag string is set alongside the icon so the view
	 * itself carries ENABLE or DISABLE.
	 */
	public void updateButtons(){
		if (sinaButton!=null) {
			if (profile!=null && (!profile.getSina_nickname().equals("")) && AppPreferences.getConfigBoolean("SHARE_SINA_STATE_TAG")) {
				sinaButton.setBackgroundResource(sinaIcons[enabledIndex]);
				sinaButton.setTag("ENABLE");
			}else {
				sinaButton.setBackgroundResource(sinaIcons[disabledIndex]);
				sinaButton.setTag("DISABLE");
			}
		}
		if (tencentButton!=null) {
			if (profile!=null && (!profile.getTencent_nickname().equals("")) && AppPreferences.getConfigBoolean("SHARE_TENCENT_STATE_TAG")) {
				tencentButton.setBackgroundResource(tencentIcons[enabledIndex]);
				tencentButton.setTag("ENABLE");
			}else {
				tencentButton.setBackgroundResource(tencentIcons[disabledIndex]);
				tencentButton.setTag("DISABLE");
			}
		}
		
		if (qqZoneButton!=null) {
			if (profile!=null && (!profile.getQq_nickname().equals("")) && AppPreferences.getConfigBoolean("SHARE_QQZONE_STATE_TAG")) {
				qqZoneButton.setBackgroundResource(qqZoneIcons[enabledIndex]);
				qqZoneButton.setTag("ENABLE");
			}else {
				qqZoneButton.setBackgroundResource(qqZoneIcons[disabledIndex]);
				qqZoneButton.setTag("DISABLE");
			}
		}
		if (weixinButton!=null) {
			if (profile!=null && AppPreferences.getConfigBoolean("SHARE_WEIXIN_STATE_TAG")) {
				weixinButton.setBackgroundResource(weixinIcons[enabledIndex]);
				weixinButton.setTag("ENABLE");
			}else {
				weixinButton.setBackgroundResource(weixinIcons[disabledIndex]);
				weixinButton.setTag("DISABLE");
			}
		}
	}
	public ShareSettings(LookleBaseActivity activity,ImageButton sinaButton,ImageButton tencentButton,ImageButton weixinButton,ImageButton qqZoneButton){
		this.activity = activity;
		this.sinaButton = sinaButton;
		this.tencentButton = tencentButton;
		this.weixinButton = weixinButton;
		this.qqZoneButton = qqZoneButton;
		// clickListener is a field initializer, so it is already built before this body runs. One
		// listener serves all four buttons and tells them apart by identity.
		if (this.tencentButton != null) {
			this.tencentButton.setOnClickListener(clickListener);
		}
		if (this.sinaButton != null) {
			this.sinaButton.setOnClickListener(clickListener);
		}
		if(this.weixinButton != null){
			this.weixinButton.setOnClickListener(clickListener);
		}
		if(this.qqZoneButton != null){
			this.qqZoneButton.setOnClickListener(clickListener);
		}
		// Paints the initial state so the buttons match the stored flags as soon as the object
		// exists.
		reloadState();
	}
	private void onNotLoggedIn(){}
	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == tencentButton) {
				// isTencentShared reads the session's current profile. The branches below use the
				// profile cached at the last reloadState or onLoginComplete.
				if (isTencentShared()) {
					tencentButton.setBackgroundResource(tencentIcons[disabledIndex]);
					tencentButton.setTag("DISABLE");
					AppPreferences.setConfigBoolean("SHARE_TENCENT_STATE_TAG", false);
				} else {
					if (profile == null) {
						// no account 
						onNotLoggedIn();
					} else if (profile.getTencent_nickname().equals("")||profile.getTencent_nickname().equals("null")) {
						showShareDialog(1);
					} else {
						tencentButton.setBackgroundResource(tencentIcons[enabledIndex]);
						tencentButton.setTag("ENABLE");
						AppPreferences.setConfigBoolean("SHARE_TENCENT_STATE_TAG", true);
					}
				}
			} else if (v == sinaButton) {
				if (isSinaShared()) {
					sinaButton.setBackgroundResource(sinaIcons[disabledIndex]);
					sinaButton.setTag("DISABLE");
					AppPreferences.setConfigBoolean("SHARE_SINA_STATE_TAG", false);
				} else {
					if (profile == null) {
						onNotLoggedIn();
					} else if (profile.getSina_nickname().equals("") || profile.getSina_nickname().equals("null")) {
						showShareDialog(2);
					} else {
						sinaButton.setBackgroundResource(sinaIcons[enabledIndex]);
						sinaButton.setTag("ENABLE");
						AppPreferences.setConfigBoolean("SHARE_SINA_STATE_TAG", true);
					}
				}
			}else if( v == weixinButton){
				if(isWeixinShared()){
					weixinButton.setBackgroundResource(weixinIcons[disabledIndex]);
					weixinButton.setTag("DISABLE");
					AppPreferences.setConfigBoolean("SHARE_WEIXIN_STATE_TAG", false);
				}else{
					// Weixin needs no binding step. Any cached profile lets the flag be switched
					// on.
					if(profile == null){
						onNotLoggedIn();
					}else{
							weixinButton.setBackgroundResource(weixinIcons[enabledIndex]);
							weixinButton.setTag("ENABLE");
							AppPreferences.setConfigBoolean("SHARE_WEIXIN_STATE_TAG", true);
					}
				}
			}else if( v == qqZoneButton){
				if(isQqZoneShared()){
					qqZoneButton.setBackgroundResource(qqZoneIcons[disabledIndex]);
					qqZoneButton.setTag("DISABLE");
					AppPreferences.setConfigBoolean("SHARE_QQZONE_STATE_TAG", false);
				}else{
					if(profile == null){
						onNotLoggedIn();
					}else if(profile.getQq_nickname().equals("") || profile.getQq_nickname().equals("null")){
						showShareDialog(3);
					}else{
							qqZoneButton.setBackgroundResource(qqZoneIcons[enabledIndex]);
							qqZoneButton.setTag("ENABLE");
							AppPreferences.setConfigBoolean("SHARE_QQZONE_STATE_TAG", true);
					}
				}
			}
		}
	};
	
	
	@Override
	public void onLoginComplete() {
		profile = UserSession.getCurrentProfile();
		updateButtons();
	}
}
