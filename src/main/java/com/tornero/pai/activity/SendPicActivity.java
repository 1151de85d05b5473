/*
 * Previews a picture picked for an activity, lets the user rotate it, replace it from the camera
 * or gallery, add a comment and choose share targets, then hands it to PicUploader. Every source
 * picture goes through loadPicFromPath, which writes a compressed copy to uploadPath, caches it
 * and decodes that file for display; rotatePic rewrites the same file, so the uploaded file is the
 * edited copy rather than the source. openCamera stores the target file in cameraPicPath and
 * onActivityResult reads the photo from that path rather than from the result intent.
 */
package com.tornero.pai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornero.base.AppConstants;
import com.tornero.base.AppInfo;
import com.tornero.base.BitmapCache;
import com.tornero.base.PicUploader;
import com.tornero.base.ShareSettings;
import com.tornero.pai.LookleBaseActivity;
import com.tornero.pai.R;

import java.io.File;

public class SendPicActivity extends LookleBaseActivity {

	private RelativeLayout titleLeftButton = null;
	private RelativeLayout titleRightButton = null;
	private ImageView titleRightIcon = null;
	private ImageView titleRightPocket = null;
	private RelativeLayout titleBar = null;
	private RelativeLayout picRoot = null;
	private ImageButton shareSina = null;
	private ImageButton shareTencent = null;
	private ImageButton shareQq = null;
	private ImageButton shareWeixin = null;
	
	private ImageView picView = null;
	private Button deleteButton = null;
	private Button rotateButton = null;
	private EditText commentEdit = null;
	
	private String actId = null;
	private String picPath = null;
	private String comment = null;
	
	/**
	 * Computed once per instance from the current millisecond count followed by upload_pic.jpg, so
	 * each screen compresses into its own file.
	 */
	private String uploadPath = AppInfo.getPicPath(System.currentTimeMillis() + "upload_pic.jpg");
	
	private Bitmap bitmap = null;
	private ShareSettings shareHelper = null;
	
	@Override
	public void onUserChanged(boolean changed) {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.send_pic_activity);
		
		actId = getIntent().getStringExtra("INTENT_JUMP_ACT_ID_KEY");
		picPath = getIntent().getStringExtra("INTENT_JUMP_PIC_PATH_KEY");
		comment = getIntent().getStringExtra("INTENT_JUMP_PIC_COMMENT_KEY");
		
		initViews();
		loadPicFromPath(picPath);
		// Records the original source path, not uploadPath.
		AppInfo.recordPicPath(this, picPath);
	}
	
	public void showBitmap(Bitmap bmp) {
		// A null bitmap leaves the view and share buttons untouched; otherwise the share buttons
		// and ShareSettings are created again on every call, including after each rotation.
		if (bmp != null) {
			int bmpWidth = bmp.getWidth();
			int bmpHeight = bmp.getHeight();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picRoot.getLayoutParams();
			// Scales the container height to keep the bitmap's aspect ratio at the width
			// getScreenWidth(this, 20) returns, multiplying before dividing so integer division
			// loses little: an 800x600 bitmap at width 400 gives 600 * 400 / 800 = 300.
			params.height = bmpHeight * AppInfo.getScreenWidth(this, 20) / bmpWidth;
			picRoot.setLayoutParams(params);
			picView.setImageBitmap(bmp);
			
			/* Init share buttons */
			shareSina = (ImageButton) findViewById(R.id.share_sina);
			shareTencent = (ImageButton) findViewById(R.id.share_tencent);
			shareQq = (ImageButton) findViewById(R.id.share_qq);
			shareWeixin = (ImageButton) findViewById(R.id.share_weixin);
			shareHelper = new ShareSettings(this, shareSina, shareTencent, shareWeixin, shareQq);
		}
	}
	
	public void initViews() {
		titleLeftButton = (RelativeLayout) findViewById(R.id.title_bar_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commentEdit = (EditText) findViewById(R.id.send_pic_edit);
		if (comment != null) commentEdit.setText(comment);
		titleRightButton = (RelativeLayout) findViewById(R.id.title_bar_right_btn);
		titleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = commentEdit.getText().toString().trim();
				// The upload reads uploadPath, not picPath, so it sends the compressed and
				// possibly rotated copy; the screen closes right after starting it.
				new PicUploader(SendPicActivity.this, actId, uploadPath, txt).startUpload();
				finish();
			}
		});
		titleRightIcon = (ImageView) findViewById(R.id.title_bar_right_btn_icon);
		titleRightIcon.setImageResource(R.drawable.icon_confirm);
		titleRightPocket = (ImageView) findViewById(R.id.title_bar_right_btn_pocket);
		titleRightPocket.setVisibility(View.INVISIBLE);
		
		titleBar = (RelativeLayout) findViewById(R.id.title_bar_root);
		RelativeLayout.LayoutParams tbParam = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		// Fixes the title bar at 106 dp converted to pixels, overriding the layout's height.
		tbParam.height = AppInfo.dpToPx(106.0F);
		titleBar.setLayoutParams(tbParam);
		
		picRoot = (RelativeLayout) findViewById(R.id.pic_root);
		picView = (ImageView) findViewById(R.id.pic);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		rotateButton = (Button) findViewById(R.id.rotate_btn);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotatePic();
			}
		});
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
	
	public void loadPicFromPath(String path) {
		// Writes a compressed copy of path to uploadPath and caches the returned bitmap under
		// uploadPath in the inherited loader; the bitmap shown is decoded from the file that was
		// written.
		Bitmap bmp = AppInfo.compressPic(
				path, uploadPath, 80);
		loader.putBitmap(uploadPath, bmp);
		bitmap = BitmapCache.decodeFile(uploadPath);
		showBitmap(bitmap);
	}
	
	public void rotatePic() {
		// The rotated bitmap is created before the old one is recycled, and the view is cleared
		// first so it never draws a recycled bitmap. The result is then saved over uploadPath so
		// the upload matches the preview.
		Bitmap bmp = rotateBitmap(bitmap, 90);
		picView.setImageBitmap(null);
		bitmap.recycle();
		bitmap = bmp;
		showBitmap(bitmap);
		AppInfo.saveBitmap(uploadPath, bitmap);
	}
	
	Bitmap rotateBitmap(Bitmap source, int degree) {
		Matrix matrix = new Matrix();
		// Rotates about the centre, then shifts the result to the origin of a bitmap with width
		// and height swapped. For 90 degrees on a 400x300 source, values[2] and values[5] come out
		// as 350 and -50, so postTranslate moves by (-50, 50), leaving x' = 300 - y and y' = x,
		// which covers 0..300 by 0..400.
		matrix.setRotate(degree, (float) source.getWidth() / 2, (float) source.getHeight() / 2);
		float translateX = 0;
		float translateY = 0;
		if (degree == 90) {
			translateX = source.getHeight();
		} else {
			translateX = source.getHeight();
			translateY = source.getWidth();
		}
		float[] values = new float[9];
		matrix.getValues(values);
		// Move the rotated image back into the bounds of the new bitmap.
		matrix.postTranslate(translateX - values[2], translateY - values[5]);
		Bitmap out = null;
		// If createBitmap throws, null is returned.
		try {
			out = Bitmap.createBitmap(
					source.getHeight(),
					source.getWidth(), 
					Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			Canvas canvas = new Canvas(out);
			canvas.drawBitmap(source, matrix, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
	
	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, AppConstants.galleryRequestCode);
	}
	
	/**
	 * Holds the camera's target file between openCamera and onActivityResult; empty until
	 * openCamera runs.
	 */
	private String cameraPicPath = "";
	public void openCamera() {
		cameraPicPath = AppInfo.newPhotoPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPicPath)));
        startActivityForResult(intent, AppConstants.cameraRequestCode);
	}
	
	public void showPhotoDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_take_photo);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("选择图片");
		dialog.show();
		Window window = dialog.getWindow();
		int screenWidth = AppInfo.getScreenWidth(this, 0);
		// The dialog root is 80% of the width getScreenWidth(this, 0) returns, e.g. 720 px gives
		// 576.
		int pixelWidth = (int) (screenWidth * 0.8F);
		LinearLayout dialogRoot = (LinearLayout) window.findViewById(R.id.photo_dialog_root);
		LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) dialogRoot.getLayoutParams();
		rootParams.width = pixelWidth;
		dialogRoot.setLayoutParams(rootParams);
		
		Button cameraBtn = (Button) window.findViewById(R.id.camera_btn);
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				dialog.dismiss();
			}
		});
		
		Button galleryBtn = (Button) window.findViewById(R.id.gallery_btn);
		galleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openGallery();
				dialog.dismiss();
			}
		});
		
		Button dismissBtn = (Button) window.findViewById(R.id.dismiss_btn);
		dismissBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppConstants.cameraRequestCode && resultCode == RESULT_OK) {
			String tempPath = cameraPicPath;
			Bitmap bmp = AppInfo.decodeBitmap(tempPath);
			// When readPictureDegree reports a non-zero angle, the decoded photo is rotated by it
			// and written back over the same file, so loadPicFromPath reads the rotated version.
			int degree = AppInfo.readPictureDegree(tempPath);
			if (degree != 0) {
				AppInfo.saveBitmap(tempPath, AppInfo.rotateBitmap(degree, bmp));
			}
			// Only a non-empty path replaces picPath; otherwise the current picture stays.
			if (tempPath != null && !tempPath.equals("")) {
				picPath = tempPath;
				loadPicFromPath(picPath);
			}
		} else if (requestCode == AppConstants.galleryRequestCode && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// The gallery returns a content Uri that is resolved to a file path because
			// loadPicFromPath works on paths; a null or empty result leaves the current picture.
			String tempPath = AppInfo.getPathFromUri(this, uri);
			if (tempPath != null && !tempPath.equals("")) {
				picPath = tempPath;
				loadPicFromPath(picPath);
			}
		}
	}
}
