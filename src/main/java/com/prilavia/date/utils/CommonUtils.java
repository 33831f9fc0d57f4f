package com.prilavia.date.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.prilavia.date.activity.BuyWebBrowserActivity;
import com.prilavia.date.activity.ChatActivity;
import com.prilavia.date.activity.DateUserAlarmChoiceActivity;
import com.prilavia.date.activity.DateUserProfilePageV3Activity;
import com.prilavia.date.activity.PrilaviaAskAndAnswerActivity;
import com.prilavia.date.activity.RegisterBindPhysicalCardActivity;
import com.prilavia.date.activity.SplashActivity;
import com.prilavia.date.activity.UserPhotoBrowseActivity;
import com.prilavia.date.activity.WebBrowseActivity;
import com.prilavia.date.been.admire.AdmirePhotoEntity;
import com.prilavia.date.been.alarm.AlarmRingtoneItem;
import com.prilavia.date.been.common.AlbumItem;
import com.prilavia.date.been.common.AlbumPhotoList;
import com.prilavia.date.been.priority.PriorityUser;
import com.umeng.message.entity.UMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Navigation between the screens (the leaveTo* helpers and the extra keys they use), the push
 * click handler and a few lookups.
 */
public class CommonUtils {

	/** Where the screen was opened from; it selects what the screen offers. */
	public static final String KEYOFLEAVETAG = "leave_tag";
	public static final String KEYOFUSERID = "user_id";
	/** Index of the first photo shown by the photo browser. */
	public static final String KEYOFCURRENIDX = "current_index";
	/** Position of the user in the list the profile was opened from. */
	public static final String KEYOFPOSITION = "position";
	/** A monologue still waiting for review, shown on one's own profile. */
	public static final String KEYOFMONO = "monologue";

	private static final String KEY_PHOTO_LIST = "com.prilavia.date.dateuserprofile.photolist";

	/** Request code of the question screen, for the caller to update the answered row. */
	public static final int REQUEST_ANSWER = 4660;

	/** The chat (EaseMob) account name of a date user id. */
	public static String getEMChatUserNameByDateId(String dateId) {
		return "xq" + dateId;
	}

	public static void leaveToChatActivity(Context context, String chatUserName, String nickName,
			String photoUrl, String userId) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("username_chat", chatUserName);
		intent.putExtra("nickname_chat", nickName);
		intent.putExtra("opp_photo_chat", photoUrl);
		intent.putExtra("opp_user_id", userId);
		context.startActivity(intent);
	}

	public static void leaveToUserProfilePage(Context context, String userId, int leaveTag) {
		Intent intent = new Intent(context, DateUserProfilePageV3Activity.class);
		intent.putExtra(KEYOFUSERID, userId);
		intent.putExtra(KEYOFLEAVETAG, leaveTag);
		context.startActivity(intent);
	}

	public static void leaveToUserProfilePage(Context context, String userId, int leaveTag, int position) {
		Intent intent = new Intent(context, DateUserProfilePageV3Activity.class);
		intent.putExtra(KEYOFUSERID, userId);
		intent.putExtra(KEYOFLEAVETAG, leaveTag);
		intent.putExtra(KEYOFPOSITION, position);
		context.startActivity(intent);
	}

	/** Opens the profile of users.get(position). */
	public static void leaveToUserProfilePage(Context context, List<PriorityUser> users, int position,
			int leaveTag) {
		leaveToUserProfilePage(context, String.valueOf(users.get(position).getUserId()), leaveTag, position);
	}

	/**
	 * Opens the photo browser at photo currentIdx. Entrance (leaveTag) 5 shows the user's own
	 * album and needs no photoList.
	 */
	public static void leaveToPhotoBrowser(Context context, String userId, int leaveTag, int currentIdx,
			AlbumPhotoList photoList) {
		Intent intent = new Intent(context, UserPhotoBrowseActivity.class);
		intent.putExtra(KEYOFUSERID, userId);
		intent.putExtra(KEYOFLEAVETAG, leaveTag);
		intent.putExtra(KEYOFCURRENIDX, currentIdx);
		intent.putExtra(KEY_PHOTO_LIST, photoList);
		context.startActivity(intent);
	}

	/** Opens the photo browser on the album of users.get(position). */
	public static void leaveToPhotoBrowser(Context context, List<PriorityUser> users, int position,
			int leaveTag, int currentIdx) {
		PriorityUser user = users.get(position);
		AlbumPhotoList photoList = new AlbumPhotoList();
		photoList.setMain_photo_url(user.getUserHeadUrl());
		photoList.setCover_photo_url(user.getUserCoverPhoto());
		for (AdmirePhotoEntity photo : user.getPhotolist()) {
			AlbumItem item = new AlbumItem();
			item.setId(photo.getId());
			item.setUserid(Integer.parseInt(photo.getUserId()));
			item.setStatus(Integer.parseInt(photo.getStatus()));
			item.setTitle(photo.getTitle());
			item.setPhotoUrl(photo.getPhotoUrl());
			photoList.getItem_list().add(item);
		}
		leaveToPhotoBrowser(context, String.valueOf(user.getUserId()), leaveTag, currentIdx, photoList);
	}

	/**
	 * Opens the purchase page for buytag (0 half-year, 1 one-year, 2 one-month, 3 card pack, ...);
	 * the result comes back with buytag as the request code.
	 */
	public static void leaveToBuyActivity(Activity activity, int buytag) {
		Intent intent = new Intent(activity, BuyWebBrowserActivity.class);
		intent.putExtra("buytag", buytag);
		activity.startActivityForResult(intent, buytag);
	}

	/** Opens the physical membership card binding; comeFrom 0 is the registration flow. */
	public static void leaveToCertification(Activity activity, int comeFrom) {
		Intent intent = new Intent(activity, RegisterBindPhysicalCardActivity.class);
		intent.putExtra("comefrom", comeFrom);
		activity.startActivity(intent);
	}

	/** Shows url in the host's browser (tag 1, leaving the app) or in the in-app browser (other tags). */
	public static void leaveToWebBrowser(Activity activity, String url, int tag) {
		Intent intent = new Intent(activity, WebBrowseActivity.class);
		intent.putExtra("reuqestUrl", url);
		activity.startActivity(tag == 1 ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : intent);
	}

	/** Answers the question queId, comparing with the other user's answer hisAnswer. */
	public static void leaveToAskAndAnswer(Activity activity, String queId, String hisAnswer) {
		Intent intent = new Intent(activity, PrilaviaAskAndAnswerActivity.class);
		intent.putExtra("question_key", queId);
		intent.putExtra("his_answer", hisAnswer);
		activity.startActivityForResult(intent, REQUEST_ANSWER);
	}

	/** Changes one's own answer myAnswer (record doneId) to question queId of category tag. */
	public static void leaveToAskAndAnswer(Activity activity, String tag, String queId, String myAnswer,
			String doneId) {
		Intent intent = new Intent(activity, PrilaviaAskAndAnswerActivity.class);
		intent.putExtra("tag_key", tag);
		intent.putExtra("question_key", queId);
		intent.putExtra("my_answer", myAnswer);
		intent.putExtra("doneid_key", doneId);
		activity.startActivityForResult(intent, REQUEST_ANSWER);
	}

	/**
	 * Opens the ringtone list. tag "0" makes it write the choice back to DateUserAlarmActivity,
	 * any other tag to DateUserSetAlarmActivity.
	 */
	public static void leavetToAlarmList(Activity activity, String tag, String alarmName, String alarmUri) {
		Intent intent = new Intent(activity, DateUserAlarmChoiceActivity.class);
		intent.putExtra("Tag", tag);
		intent.putExtra("AlarmName", alarmName);
		intent.putExtra("AlarmUri", alarmUri);
		activity.startActivity(intent);
	}

	/** Fills item with the phone's default alarm sound. */
	public static void getDefaultRingTong(Context context, AlarmRingtoneItem item) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		String title = RingtoneManager.getRingtone(context, uri).getTitle(context);
		item.setUri(uri);
		item.setName(title);
		item.setTitle(title);
	}

	/** A system property (as "getprop" prints it), or "" when it is not set. */
	public static String getSystemProperty(String name) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "getprop", name });
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String line = reader.readLine();
				return line == null ? "" : line;
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * A tapped push notification opens the app at the tab it is about: a "200" message with value
	 * "1" (mutual like) or "2" (likes me) opens that page of the like tab, anything else the
	 * recommendation tab.
	 */
	public static void analysisPushMsg(Context context, UMessage message) {
		int pushTag = 100;
		if (message.extra != null && "200".equals(message.extra.get("messageType"))) {
			String value = message.extra.get("messageValue");
			if ("1".equals(value)) {
				pushTag = 203;
			} else if ("2".equals(value)) {
				pushTag = 202;
			} else {
				pushTag = 100;
			}
		}
		Intent intent = new Intent(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PushTag", pushTag);
		context.startActivity(intent);
	}
}
