/*
 * Shows the details of one activity taken from the intent's parcelable ActContent: the picture
 * sized to its stored width and height, plus name, creation text and memo. The title-bar button
 * gives a logged-in user a camera-or-gallery choice, and the chosen path goes with the activity's
 * id to the send-picture screen. Logged-out users get the third-party login dialog instead.
 * photoPath is saved and restored so the camera's file is found again if the screen is recreated.
 */
package com.tornero.pai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.tornero.content.ActContentList;
import com.tornero.custom.ThirdPartyLoginDialog;
import com.tornero.image.ImageLoader;
import com.tornero.pai.LookleBaseActivity;
import com.tornero.pai.R;

import java.io.File;

public class ActInfoActivity extends LookleBaseActivity {
	/**
	 * Comes from the intent extra; bindContent closes the screen when it is missing.
	 */
	private ActContentList.ActContent actContent = null;
	
	private RelativeLayout leftBackBtn = null;
	private RelativeLayout rightBtn = null;
	private ImageView rightIcon = null;
	private ImageView detailImage = null;
	private ImageView defaultImage = null;
	private TextView createTimeText = null;
	private TextView describeText = null;
	private TextView nameText = null;
	
	// 上传图片相关
	private String photoPath = "";

	@Override
	public void onUserChanged(boolean isLogin) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_info_activity);
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		
		actContent = (ActContentList.ActContent)getIntent().getParcelableExtra("INTENT_ACT_DETAIL_CONTENT_KEY");
		initViews();
		bindContent();
	}
	
	public void initViews() {
		leftBackBtn = (RelativeLayout)findViewById(R.id.title_bar_left_btn);
		leftBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActInfoActivity.this.finish();				
			}
		});
		
		rightBtn = (RelativeLayout)findViewById(R.id.title_bar_right_btn);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no userProfile, a ThirdPartyLoginDialog opens instead of the photo choice.
				if(userProfile == null) {
					showJoinDialog();
				} else {
					AppInfo.playClickAnimation(rightIcon);
					showPhotoDialog();
				}
			}
		});
		rightIcon = (ImageView)findViewById(R.id.title_bar_right_btn_icon);
		
		detailImage = (ImageView)findViewById(R.id.genfeng_crazy_join_detail_image);
		defaultImage = (ImageView)findViewById(R.id.genfeng_crazy_join_detail_default_image);
		createTimeText = (TextView)findViewById(R.id.genfeng_crazy_join_detail_create_time);
		describeText = (TextView)findViewById(R.id.genfeng_crazy_join_detail_describe);
		nameText = (TextView)findViewById(R.id.genfeng_crazy_join_detail_name);
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void bindContent(){
		// Without content there is nothing to show, so the activity closes before any view is
		// filled.
		if (actContent == null){
			finish();
			return;
		}
		int w = AppInfo.getScreenWidth(this,20);
		// An unparseable size falls back to w, so if both fail the picture is square. For example,
		// 800×600 with w 1060 gives a rate of 0.75 and a height of 795.
		int width = AppInfo.parseInt(actContent.getPic_width(), w);
		int height = AppInfo.parseInt(actContent.getPic_height(), w);
		float rate = (float)height/width;
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)detailImage.getLayoutParams();
		lp.width  = w;
		lp.height = (int)(w*rate);
		detailImage.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lpDe = (RelativeLayout.LayoutParams)defaultImage.getLayoutParams();
		// The placeholder is 8dp narrower and 8dp shorter than the sized picture.
		lpDe.width = lp.width - AppInfo.dpToPx(8.0F);
		lpDe.height = lp.height - AppInfo.dpToPx(8.0F);
		defaultImage.setLayoutParams(lpDe);
		
		// No default bitmap is given here, unlike the banner in the list screen.
		ImageLoader.getInstance().display(actContent.getPic(),detailImage,null,loader);
		createTimeText.setText(actContent.getCreated_text());
		nameText.setText(actContent.getName());
		describeText.setText(actContent.getMemo());
		
	}
	
	private void showJoinDialog() {
		new ThirdPartyLoginDialog(this, null).show();
	}
	
	public void takePhoto() {
		// The path is stored before the camera starts, so onActivityResult reads the same file.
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
		
		int winWidth = (int)(AppInfo.getScreenWidth(this, 0) * 0.8F);
		LinearLayout rootLayout = (LinearLayout)window.findViewById(R.id.photo_dialog_root);
		LinearLayout.LayoutParams dlgParams = (LinearLayout.LayoutParams)rootLayout.getLayoutParams();
		dlgParams.width = winWidth;
		rootLayout.setLayoutParams(dlgParams);
	    
	    Button cameraBtn = (Button)window.findViewById(R.id.camera_btn);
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

			
			// A non-zero angle from readPictureDegree rotates the bitmap and overwrites the file
			// before it is sent.
			int degree = AppInfo.readPictureDegree(photo);
			if(degree != 0) {
				bmpImage = AppInfo.rotateBitmap(degree, bmpImage);			
				AppInfo.saveBitmap(photo, bmpImage);				
			}
			if(photo != null && !photo.equals("")) {
				// The activity id comes from actContent, which bindContent guarantees is present
				// while this screen is open.
				ActivityRouter.startSendPic(ActInfoActivity.this, actContent.getId(), photo);
			}
			return;
		}
		
		if((requestCode == AppConstants.galleryRequestCode) && (resultCode == RESULT_OK)){
			// The gallery Uri is turned into a path, and a null or empty path is not sent.
			String photo = AppInfo.getPathFromUri(ActInfoActivity.this, data.getData());
			if(photo != null && !photo.equals("")) {
				ActivityRouter.startSendPic(ActInfoActivity.this, actContent.getId(), photo);
			}
			return;
		}
	}	
}
