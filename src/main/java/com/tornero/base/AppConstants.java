/*
 * Holds the constants the app shares: message and share type strings, numeric type and code
 * values, intent extra keys, broadcast action strings, activity request codes, page sizes, and
 * folder paths under external storage. The class has no state or behaviour beyond static field
 * initialisation. The storage paths are built once, when the class is first loaded, from the
 * external storage root.
 */
package com.tornero.base;

import android.os.Environment;

public class AppConstants {

	/**
	 * Type strings for message and share content; the entries marked 分享 are share targets, and
	 * vote, vote_up and vote_down are separate values.
	 */
	public static final String musicType = "music";
	public static final String firstMsgType = "first_msg";
	public static final String voteType = "vote"; // 赞
	/**
	 * voteUpType holds the same text as voteUpTag further down, so either constant matches the
	 * same incoming value.
	 */
	public static final String voteUpType = "vote_up";
	public static final String voteDownType = "vote_down";
	public static final String defaultType = "default";
	public static final String tencentWeiboType = "tencent_weibo"; // 分享
	public static final String sinaWeiboType = "sina_weibo"; // 分享
	public static final String renrenType = "renren"; // 分享
	public static final String qqType = "qq"; // 分享
	public static final String doubanType = "douban"; // 分享

	/*************************************************************************************/

	public static final int typeOne = 1;
	public static final int typeTwo = 2;
	public static final int typeThree = 3;
	public static final int typeFour = 4;
	public static final int typeFive = 5;
	public static final int typeSix = 6;
	public static final int typeZero = 0;

	public static final int codeTwentyOne = 21;
	public static final int codeTwentyTwo = 22;
	public static final int codeTwentyThree = 23;
	public static final int codeTwentyFour = 24;
	public static final int codeTwentyFive = 25;
	
	/**
	 * Message category tags; they are plain string values with no link to the numeric type or code
	 * constants above.
	 */
	public static final String chatTag = "chat"; // 消息：聊天
	public static final String followTag = "follow"; // 消息：关注
	public static final String commentTag = "comment"; // 消息：评论
	
	public static final int actionOne = 1;
	
	public static final String voteUpTag = "vote_up";
	
	/**
	 * Action names used as string values here, not as Android intent action strings in package
	 * form like uploadSuccessAction.
	 */
	public static final String toHomeAction = "to_home";
	public static final String toLiveRoomAction = "to_liveroom";
	public static final String scoreTag = "score";
	public static final String svcFromRetweetTag = "SVC_from_retweet";

	
	/**
	 * Activity request codes, and the picture browser's result code. The picture browser's
	 * request and result code are both 100.
	 */
	public static final int downloadPageRequestCode = 102;
	public static final int picBrowserRequestCode = 100;
	public static final int galleryRequestCode = 11;
	public static final int cameraRequestCode = 8;
	public static final int weiboSsoRequestCode = 110;
	public static final int picBrowserResultCode = 100;

	/**
	 * Intent extra keys; the sender and receiver of an extra must use the same constant, or the
	 * receiver reads nothing for that key.
	 */
	public static final String intentAlarmLaunchKey = "INTENT_ALARM_LAUNCH_KEY";
	public static final String intentNotifyContentKey = "INTENT_NOTIFY_CONTENT_KEY";
	public static final String intentInitActPageKey = "INTENT_INIT_ACT_PAGE_KEY";
	public static final String intentActItemArrayKey = "INTENT_ACT_ITEM_ARRAY_KEY";
	public static final String intentJumpActIdKey = "INTENT_JUMP_ACT_ID_KEY";
	public static final String intentJumpActAwardKey = "INTENT_JUMP_ACT_AWARD_KEY";
	
	public static final String intentJumpPicIdKey = "INTENT_JUMP_PIC_ID_KEY";
	public static final String intentJumpPicPathKey = "INTENT_JUMP_PIC_PATH_KEY";
	public static final String intentJumpPicCommentKey = "INTENT_JUMP_PIC_COMMENT_KEY";
	public static final String intentActDetailSortKey = "INTENT_ACT_DETAIL_SORT_KEY";
	public static final String intentActDetailContentKey = "INTENT_ACT_DETAIL_CONTENT_KEY";
	

	/**
	 * Broadcast and intent action names; a receiver that filters on one of these only fires when
	 * the sender uses this exact string.
	 */
	public static final String uploadSuccessAction = "com.dremix.uploadsuccess";
	public static final String seeCommentAction = "SEE_COMMENT";
	public static final String shareWeixinFriendAction = "SHARE_WEIXIN_FRIEND";
	public static final String shareWeixinGroupAction = "SHARE_WEIXIN_GROUP";

	public static final int size1024 = 1024;
	public static final int size2048 = 2048;

	/**
	 * Calls Environment.getExternalStorageDirectory() once at class load, so later storage changes
	 * are not picked up. Every directory value ends in "/" so names can be joined by plain
	 * concatenation.
	 */
	public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CrazyPai/";
	public static final String imageDirName = "ImageDir/";
	public static final String imageDir = rootDir + imageDirName;
	/**
	 * Because it includes imageDirName, the version folder sits inside the image folder:
	 * imageVersionDir is rootDir + "ImageDir/Version/".
	 */
	public static final String imageVersionDirName = imageDirName + "Version/";
	public static final String imageVersionDir = rootDir + imageVersionDirName;
	public static final String xmlDirName = "XmlDir/";
	public static final String videoDirName = "VideoDir/";
	public static final String videoDir = rootDir + videoDirName;
	/**
	 * Each derived path follows rootDir in the source, since static fields are set in textual
	 * order; xmlDir only needs rootDir and xmlDirName, which are both already set.
	 */
	public static final String xmlDir = rootDir + xmlDirName;
	public static final String audioDirName = "AudioDir/";
	public static final String audioDir = rootDir + audioDirName;

	public static final String cameraDirName = "Camera/";
	/**
	 * Bare file names, not paths; a caller joins them with one of the directories above.
	 */
	public static final String tempUploadFileName = "temp_upload.jpg";
	public static final String tmpApkFileName = "Tmp.apk";
	public static final String imageMimeType = "image/*";

	/** Page sizes: activities and notices come 20 a page, an activity's pictures 18. */
	public static final int listPageSize = 20;
	public static final int picPageSize = 18;
	public static final int size30 = 30;
	public static final int size21 = 21;

	/**
	 * Type strings that tell text, voice and picture content apart within a message.
	 */
	public static final String msgType = "msg";
	public static final String textType = "text";
	public static final String voiceType = "voice";
	public static final String picType = "pic";

}
