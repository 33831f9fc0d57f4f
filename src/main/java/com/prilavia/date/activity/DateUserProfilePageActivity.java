/*
 * Shows one member's profile page: a header photo, basic facts, a monologue text, a swipeable
 * photo album and up to eight blocks of name/value intro rows. onCreate reads the profile type and
 * user id from the intent, binds the views and builds the intro-row holders on a pool thread. It
 * then starts a homepage request and, for every type except 5, a profile request. Their callbacks
 * store the results in fields and post message codes to the shared handler, which updates the
 * views on the main thread. The global loading dialog closes only after both userInfoPending and
 * albumPending are cleared. For type 5, onResume fills the same fields from the cached user, and
 * onActivityResult runs an avatar pick, filter, crop and upload chain.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ActivityStack;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.adapter.UserAlbumAdapter;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.common.AlbumItem;
import com.prilavia.date.been.common.AlbumPhotoList;
import com.prilavia.date.been.common.WindowLocation;
import com.prilavia.date.been.user.PhotoInfoEntity;
import com.prilavia.date.been.userprofile.StoreBlock;
import com.prilavia.date.been.userprofile.UserProfileResponse;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.HeadUploadUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SeachListUtils;
import com.prilavia.date.utils.StringDealwith;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.ReportUserDialog;
import com.prilavia.date.view.UploadResultDialog;
import com.prilavia.date.widgets.EditMonologueBtn;
import com.prilavia.date.widgets.MonologueContent;
import com.prilavia.date.widgets.MyScrollView;
import com.prilavia.date.widgets.MyViewPager;
import com.prilavia.date.widgets.ShowMonologueBtn;
import com.prilavia.date.widgets.TopTransparentLayout;
import com.prilavia.date.widgets.UserProfileHead;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch on view ids serves the title bar, the monologue area, the like and dislike
 * buttons and the send-message button. The custom widgets instead reach the page by posting
 * messages to handler.
 */
public class DateUserProfilePageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values for uploadMode. UPLOAD_HEAD sets modeAvatar, and onActivityResult checks for it
	 * before cropping a filtered image to a circle and uploading the result.
	 */
	public static int modeNone = 0;
	public static int modeAvatar = 1;
	public static int modeOther = 2;
	/**
	 * Containers for intro blocks 2 to 8, plus the hint row that type 5 sees in place of an empty
	 * monologue.
	 */
	private RelativeLayout pageRootLayout,introIndex2Layout,introIndex3Layout,introIndex4Layout,introIndex5Layout,introIndex6Layout ,introIndex7Layout,introIndex8Layout, emptyMonologueWarning;
	private LinearLayout introTopLayout,introMiddleLayout,introLowLayout,introBottomLayout,bottomButtonLayout;
	private MyScrollView scrollView;

	private TopTransparentLayout topLayout;

	private ImageView headPhotoView, genderIcon, locationIcon, likeButton, dislikeButton, titlePhotoIcon;

	private ShowMonologueBtn showMonologueButton;
	private EditMonologueBtn editMonologueButton;

	/**
	 * Receives forwarded touch events from message 712 when touchTarget is 2, and is given handler
	 * in onCreate.
	 */
	private UserProfileHead userProfileHead;
	private MonologueContent monologueContent;

	private TextView nicknameView, ageView, locationView, monologueView;
	TextView albumCountView;

	// 如果用户信息部分数据不存在，则隐藏该行
	TextView intro1Title,intro2Title, intro3Title,intro4Title,intro5Title,intro6Title ,intro7Title,intro8Title,
	// 第一栏左1
			intro1LeftTopName, intro1LeftTopValue, intro1LeftMiddleName, intro1LeftMiddleValue, intro1LeftBottomName, intro1LeftBottomValue,
			// 第一栏右1
			intro1RightTopName, intro1RightTopValue, intro1RightMiddleName, intro1RightMiddleValue, intro1RightBottomName, intro1RightBottomValue,
	// 第二栏
	intro2TopName, intro2TopValue, intro2MiddleName, intro2MiddleValue, intro2BottomName, intro2BottomValue,
	// 第三栏
	intro3TopName, intro3TopValue, intro3MiddleName, intro3MiddleValue, intro3BottomName, intro3BottomValue,
	// 第四栏
	intro4TopName, intro4TopValue, intro4MiddleName, intro4MiddleValue, intro4BottomName, intro4BottomValue,
	// 第五栏
	intro5TopName, intro5TopValue, intro5MiddleName, intro5MiddleValue, intro5BottomName, intro5BottomValue,
	// 第六栏
	intro6TopName, intro6TopValue, intro6MiddleName, intro6MiddleValue, intro6BottomName, intro6BottomValue,
	// 第七栏
	intro7TopName, intro7TopValue, intro7MiddleName, intro7MiddleValue, intro7BottomName, intro7BottomValue,
	// 第八栏
	intro8TopName, intro8TopValue, intro8MiddleName, intro8MiddleValue, intro8BottomName, intro8BottomValue;;

	/**
	 * Parsed homepage response. The request callback writes it, and the updateIntroMessage case
	 * reads it to fill the intro blocks.
	 */
	private UserProfileResponse userProfileResponse;

	private TextView titleMessageView;

	private Button sendMessageButton;// 发消息按钮

	/**
	 * Codes for the page's own data flow. The two request callbacks post the first three, and
	 * onResume posts resetMonologueMessage with a 3000 ms delay.
	 */
	private final int updateIntroMessage = 750, showBasicInfoMessage = 751, showAlbumMessage = 752,
			resetMonologueMessage = 753;

	/**
	 * Codes that objects given this handler can post: the widgets wired in onCreate,
	 * ReportUserDialog (which gets REPORT_USER) and the upload callback. PHOTO_ADDED has no case
	 * of its own, so it falls to the default branch.
	 */
	private final int COVER_CLICK = 720, UPLOAD_HEAD = 721, EDIT_CLICK = 722, UNUSED = 723, openMonologueEditMessage = 726,
			REPORT_USER = 724, PHOTO_ADDED = 725,setPageMessage = 930;

	/**
	 * Closes the shared loading dialog, but only once both pending flags are false. Every load
	 * path posts it when it ends, so whichever request finishes last does the closing.
	 */
	private final int DismissDialog = 727;
	
	private RelativeLayout rootLayout;

	private LinearLayout introContentRoot;

	/**
	 * Eight block containers; index i is block i+1. updateIntroMessage hides the entry at the
	 * index equal to the result count when that count is 3, 5 or 7.
	 */
	private RelativeLayout[] introBlockLayouts;
	/**
	 * Four rows, two blocks each. showUserInfo reveals one row per two result blocks, rounded up:
	 * 1–2 blocks show one row, 3–4 show two, 5–6 show three, and 7 or more show four.
	 */
	private LinearLayout[] introLayouts;
	private RelativeLayout albumCountLayout;

	/**
	 * Tracks whether monologueView shows the full monologue or the 70-character preview; the
	 * show-more click flips it.
	 */
	private boolean monologueExpanded = false;

	/**
	 * URLs the album pager shows. The profile response fills it with status-1 photos; for type 5,
	 * onResume refills it with every cached photo. COVER_CLICK does nothing but toast when it is
	 * empty.
	 */
	private List<String> photoUrls = new ArrayList<String>();
	/**
	 * Passed whole to the photo browser on COVER_CLICK. It carries the main and cover photo URLs
	 * and one AlbumItem per status-1 photo.
	 */
	private AlbumPhotoList albumPhotoList = new AlbumPhotoList();
	UserAlbumAdapter albumAdapter;
	private MyViewPager albumPager;

	private List<Integer> pendingIds = new ArrayList<Integer>();

	/**
	 * Eight StoreBlocks built on a pool thread in onCreate. Entry i receives result block i in
	 * showUserInfo. The first holds six name/value rows and the rest hold three each, and
	 * updateIntroMessage drops the first when the first result is not the basic-info block.
	 */
	List<StoreBlock> storeBlocks = new ArrayList<StoreBlock>();

	/**
	 * Set only by onPageSelected, as the page index plus one, and shown as "current/total" in
	 * albumCountView.
	 */
	int currentPhotoIndex = 1;// index base = 1

	/**
	 * Read from the KEYOFLEAVETAG extra and -1 until then. Type 5 enables the editor, album
	 * editing and avatar upload. Types 3 and 7 show the like/dislike bar once the intro loads,
	 * type 4 shows it unless enjoyStatus is "1", and type 1 shows the send-message button.
	 */
	private int profileType = -1;

	/**
	 * When the profile response lacks a key, these string fields hold "empty". The views treat
	 * "empty" and "" the same way.
	 */
	private String userId = "", monologue = "", nickname = "", city = "";
	private int gender = -1;

	private String birthday = "";
	private String mainPhotoUrl = "";
	/**
	 * "empty" means nothing is pending. Any other value makes onResume schedule
	 * resetMonologueMessage, which copies it into monologue and resets it to "empty".
	 */
	private String pendingMonologue = "empty";
	private int mainPhotoStatus = 0;

	/**
	 * Comes from the profile response and is compared with "1" for type 4 to decide whether the
	 * like/dislike bar appears.
	 */
	private String enjoyStatus = "empty";

	/**
	 * Public setter for pendingMonologue. A value other than "empty" makes the next onResume
	 * schedule resetMonologueMessage.
	 */
	public void setCHANGE_MONOLOGUE(String mono) {
		this.pendingMonologue = mono;
	}

	/**
	 * Birthday strings are cut to their first ten characters before parsing, which matches the
	 * length of this yyyy-MM-dd pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * profileLoaded turns true after showBasicInfoMessage binds the views. It turns false when a
	 * profile response arrives and on each type-5 resume. hasPendingMonologue is set in onCreate
	 * from the KEYOFMONO extra.
	 */
	private boolean profileLoaded = false, hasPendingMonologue = false;

	private long lastRequestTime = -1;
	/**
	 * True while the homepage or report request is in flight; cleared in both the success and the
	 * error callback. onResume reads it for type 5.
	 */
	private boolean requesting = false;
	/**
	 * Both start true. Each turns false when its load path ends, whether it succeeds or fails, and
	 * DismissDialog closes the dialog only after both are false.
	 */
	private boolean userInfoPending = true, albumPending = true;

	/**
	 * Returns the view's on-screen position. getLocationOnScreen fills index 0 with x and index 1
	 * with y.
	 */
	public static WindowLocation getLocationOfWidget(View v) {
		WindowLocation location = new WindowLocation();
		int[] location_wh = new int[2];
		v.getLocationOnScreen(location_wh);
		location.setX(location_wh[0]);
		location.setY(location_wh[1]);
		Logger.d("getLocationOfWidget", "x is" + location.getX() + "~~y is:" + location.getY());
		return location;
	}

	/**
	 * Starts the monologue editor and finishes this page, so leaving the editor does not return to
	 * this instance.
	 */
	private void openMonologueEditor() {
		startActivity(new Intent(this, PrilaviaUserEditMonologueActivity.class));
		finish();
	}

	/**
	* 顶部布局正在拖动时，事件直接交给顶部布局处理，否则按默认方式分发
	*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = true;
		int action = ev.getAction();
		// A drag counts as live when topLayout has seen down and move but not up. During a live
		// drag, the event goes only to topLayout and the method returns false, so the scroll view
		// and children never receive it.
		if (topLayout.isDown_start() && topLayout.isMove_start() && !topLayout.isUp_start()) {
			topLayout.onTouchEvent(ev);
			handled = false;
		} else {
            handled = super.dispatchTouchEvent(ev);
        }
		return handled;
	}


	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so every
	 * case below runs on the main thread. Pool threads and request callbacks reach the views only
	 * by posting here.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COVER_CLICK:
					Logger.d("DateUserProfilePageActivity", "VP_CLICK");
					// isFastDoubleClick drops rapid repeat taps, so a double tap opens the browser
					// once.
					if (CommonMethod.isFastDoubleClick()) return;
					if (photoUrls.size() > 0) {
						MobclickAgent.onEvent(getApplicationContext(), "U_coverphoto");
                        // Opens the photo browser at the pager's current page. Storing this
                        // handler in the app-wide profileHandler lets code outside the activity
                        // post back to this page; onDestroy clears it.
                        CommonUtils.leaveToPhotoBrowser(DateUserProfilePageActivity.this,userId ,profileType,albumPager.getCurrentItem(), albumPhotoList);
						PrilaviaDateApplication.profileHandler = this;
					} else {
						ToastUtils.toast("该用户相册中无图片");
					}
					break;
				case UPLOAD_HEAD:
					// Only the own-page type may upload an avatar. Setting modeAvatar here makes
					// onActivityResult crop the filtered image and upload it.
					if (profileType == 5) {
						uploadMode = modeAvatar;
						HeadUploadUtils.showImageuploadPopwindow(DateUserProfilePageActivity.this, "上传头像", handler);
					}
					break;
				case EDIT_CLICK:// 编辑
					if (!CommonMethod.isFastDoubleClick()) {
						Logger.d("DateUserProfilePageActivity", "EDIT_CLICK");
						Intent intent = new Intent();
						intent.setClass(DateUserProfilePageActivity.this, UserSettingProflieActivity.class);
						DateUserProfilePageActivity.this.startActivity(intent);
					}
					break;
				case REPORT_USER: {// 举报
					Logger.d("REPORT_USER", "receive");
					// msg.obj is the zero-based index picked in ReportUserDialog. The server reason is
					// one-based, so index 0 is sent as "1".
					final int position = (Integer) msg.obj;
					Logger.d("REPORT_USER", position + "");

					// Offline, or without a user id: the shared dialog is closed and a network
					// error shown, and no request is sent.
					if (!CommonMethod.isNet(DateUserProfilePageActivity.this) || userId.equals("")) {
						if (PrilaviaDateApplication.dialog != null) {
							PrilaviaDateApplication.dialog.dismiss();
							PrilaviaDateApplication.dialog = null;
						}
						ToastUtils.toastNetError();
						return;
					}
					String url = ApiUrls.reportApi;
					HttpParams params = new HttpParams();
					params.put("oppId", userId);
					params.put("reason", (position + 1) + "");
					// Marks the report request as in flight; both callbacks clear it.
					requesting = true;
					HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Logger.d("report_user", response);
							JSONObject responseObject;
							try {
								responseObject = new JSONObject(response);
								int resultCode = responseObject.getInt("code");
								// A code of 0 counts as success. Any other code, unparsable JSON
								// or a Volley error shows the failure toast.
								if (resultCode == 0) {
									ToastUtils.toast("举报成功");
								} else {
									ToastUtils.toast("举报失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.toast("举报失败");
							}
							requesting = false;
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.toast("举报失败");
							requesting = false;
						}
					});
					break;
				}
				case setPageMessage:
					// msg.obj must be an Integer page index. Any exception, such as a wrong type,
					// is swallowed and the page stays put.
					try {
						int position = (Integer) msg.obj;
						albumPager.setCurrentItem(position);
					} catch (Exception e) {
					}

					break;
				case resetMonologueMessage:
					// The view text changes only when the current monologue is non-empty.
					// monologue itself always takes the pending text, and resetting pending to
					// "empty" keeps onResume from scheduling this again.
					if (!monologue.equals("empty") && !monologue.equals("")) {
						if (profileType == 5) {
							monologueView.setVisibility(View.VISIBLE);
							emptyMonologueWarning.setVisibility(View.GONE);
						}
						monologueView.setText(pendingMonologue);
					}
					monologue = pendingMonologue;
					pendingMonologue = "empty";
					break;
				case updateIntroMessage:
					if (userProfileResponse != null) {
						Logger.d("UPDATE_USER_INTRO", userProfileResponse.getResult().size() + "");
						// For an odd count, the last row's second slot would be empty. The block
						// at the index equal to the count is set INVISIBLE, so it keeps its space.
						// For example, 5 results fill indexes 0–4, and index 5 is hidden.
						if (userProfileResponse.getResult().size() == 7) {
							introBlockLayouts[7].setVisibility(View.INVISIBLE);
						} else if (userProfileResponse.getResult().size() == 5) {
							introBlockLayouts[5].setVisibility(View.INVISIBLE);
							;
						} else if (userProfileResponse.getResult().size() == 3) {
							introBlockLayouts[3].setVisibility(View.INVISIBLE);
						}

						// 如果第一个模块不是基本数据
						if (!userProfileResponse.getResult().get(0).getName().equals("基本信息")) {
							storeBlocks.remove(0);
						}
						showUserInfo(userProfileResponse);

						Logger.e("DateUserProfilePageActivity",
								"tag is" + profileType + "**ENJOY_STATUS is" + enjoyStatus);

						// The bottom bar or the send button is shown only after the intro data has
						// been bound.
						if (profileType == 3 || profileType == 7) {
							bottomButtonLayout.setVisibility(View.VISIBLE);
						} else if (profileType == 1) {
							Logger.d("DateUserProfilePageActivity","打开发送按钮btn");
							sendMessageButton.setVisibility(View.VISIBLE);
						}
					}

					// Cleared even when no response was stored, so this path never holds the
					// dialog open.
					userInfoPending = false;
					handler.sendEmptyMessage(DismissDialog);

					break;
				case showBasicInfoMessage:
					try {
						// Gender 0 gets the female icon and 1 the male icon; any other value,
						// including -1 for a missing key, falls back to the female icon.
						if (gender == 0) {
							genderIcon.setBackgroundResource(R.drawable.date_user_profilr_gender_female);
						} else {
							if (gender == 1) {
								genderIcon.setBackgroundResource(R.drawable.date_user_profilr_gender_male);
							} else {
								genderIcon.setBackgroundResource(R.drawable.date_user_profilr_gender_female);
							}
						}
						// A missing nickname shows a placeholder in the name view and leaves the
						// title text as set in onCreate.
						if (nickname.equals("empty") || nickname.equals("")) {
							nicknameView.setText("相亲会员");
						} else {
							nicknameView.setText(nickname);
							titleMessageView.setText(nickname);
						}
						if (city.equals("empty") || city.equals("")) {
							locationView.setText("");
						} else {
							// Cities longer than 8 characters are cut to 8 plus "..."; for
							// example, a 10-character name shows its first 8 characters and "...".
							if (city.length() > 8) {
								locationView.setText(city.subSequence(0, 8) + "...");
							} else {
								locationView.setText(city);
							}
						}
						if (birthday.equals("empty") || birthday.equals("")) {
							ageView.setText("");
						} else {
							// An unparsable or future birthday leaves the age text unchanged.
							try {
								Date dateOfBirth = dateFormat.parse(birthday);
								int ageOfDate = getAgeByBirthday(dateOfBirth);
								ageView.setText(ageOfDate + "岁");

							} catch (ParseException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
							}

						}

						// With no monologue, only type 5 swaps the text for the empty-monologue
						// hint; other types leave the views as they are.
						if (monologue.equals("empty") || monologue.equals("")) {
							if (profileType == 5) {
								monologueView.setVisibility(View.GONE);
								emptyMonologueWarning.setVisibility(View.VISIBLE);
							}
						} else {
							// Over 70 characters: the view shows the first 70 plus "...", and the
							// show-more button is revealed and given the handler. A 100-character
							// monologue therefore starts at 70 characters, and onClick toggles it.
							if (monologue.length() > 70) {
								monologueView.setText(monologue.substring(0, 70) + "...");
								showMonologueButton.setVisibility(View.VISIBLE);
								showMonologueButton.setHandler(handler);
							} else {
								monologueView.setText(monologue);
							}
						}
						// mainPhotoUrl is "empty" when the profile response lacks it. Otherwise
						// ImageLoader2 loads it into the head view, with the round drawable as
						// fallback.
						if (!mainPhotoUrl.equals("empty")) {
							Logger.d("DateUserProfilePageActivity", "head photo load url" + mainPhotoUrl);
							ImageLoader2.getIntance(DateUserProfilePageActivity.this).displayImage(headPhotoView,
									mainPhotoUrl, 7,R.drawable.bg_round_menu_head);
						} else {
							Logger.d("DateUserProfilePageActivity", "head photo not exist");
							headPhotoView.setImageResource(R.drawable.bg_round_menu_head);
						}

						introContentRoot.invalidate();

						profileLoaded = true;
						handler.sendEmptyMessage(DismissDialog);

						break;
					} catch (NullPointerException nullex) {
						profileLoaded = true;
						handler.sendEmptyMessage(DismissDialog);
						break;
					}

				case showAlbumMessage:
					// A fresh adapter is built for each post, so the pager reflects photoUrls as
					// it is now. An empty album shows "0/0" and the default background.
					albumAdapter = new UserAlbumAdapter(DateUserProfilePageActivity.this, photoUrls);
					albumPager.setAdapter(albumAdapter);
					if (albumAdapter.getCount() == 0) {
						albumCountView.setText("0/" + albumAdapter.getCount());
						defaultBgView.setVisibility(View.VISIBLE);
					} else {
						// currentPhotoIndex starts at 1, so a first load of 4 photos reads "1/4".
						albumCountView.setText(currentPhotoIndex + "/" + albumAdapter.getCount());
						defaultBgView.setVisibility(View.GONE);
					}
					break;
				case DismissDialog:
					Logger.d("DateUserProfilePageActivity", userInfoPending + "!~~!" + albumPending);
					// Dismisses and nulls the shared dialog, so the next page's onCreate sees none
					// and shows a new one.
					if (!userInfoPending && !albumPending && PrilaviaDateApplication.dialog != null) {
						PrilaviaDateApplication.dialog.dismiss();
						PrilaviaDateApplication.dialog = null;
					}
					break;

				// Result codes from SeachListUtils.likeStatusChoice, which onClick gives this
				// handler.
				case SeachListUtils.COMMON_HTTP_REQUEST_ERROR:
					ToastUtils.toast("操作失败");
					break;

				case SeachListUtils.COMMON_HTTP_REQUEST_NET_ERROR:
					ToastUtils.toastNetError();
					break;

				// A completed like or dislike hides the bar, so the choice cannot be sent twice
				// from this page.
				case SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE:
					bottomButtonLayout.setVisibility(View.GONE);
					ToastUtils.toastFinish("操作成功");
					break;
				case openMonologueEditMessage:
					if (profileType == 5) {
						openMonologueEditor();
					}
					break;

				// Sends the MotionEvent in msg.obj to the widget chosen by the last 713 message: 0
				// is topLayout, 1 the edit button, 2 the head, 3 the show-more button. Any other
				// value, including the initial -1, drops the event.
				case 712:// 按当前触摸目标转发触摸事件

					switch (touchTarget) {
						case 0:
							topLayout.onTouchEvent((MotionEvent) msg.obj);
							break;
						case 1:
							editMonologueButton.onTouchEvent((MotionEvent) msg.obj);
							break;
						case 2:
							userProfileHead.onTouchEvent((MotionEvent) msg.obj);
							break;
						case 3:
							showMonologueButton.onTouchEvent((MotionEvent) msg.obj);
							break;
					}
					break;
				// Passes the MotionEvent in msg.obj straight to the album pager's touch handling.
				case 710:// 相册触摸事件
					MotionEvent event = (MotionEvent) msg.obj;
					albumPager.onTouchEvent(event);
					break;
				case 713:// 记录触摸目标
					// msg.obj must be an Integer; it decides where later 712 messages go.
					touchTarget = (Integer) msg.obj;
					break;
				case 711:// 相册拦截事件
					MotionEvent ev = (MotionEvent) msg.obj;
					albumPager.onInterceptTouchEvent(ev);
					break;
				default:
					break;
			}

		}

	};

	/**
	 * Reveals the needed intro rows, then copies each result block's title and name/value pairs
	 * into the matching StoreBlock. It depends on the pool task in onCreate having filled
	 * storeBlocks first.
	 */
	private void showUserInfo(UserProfileResponse user_info) {
		Logger.d("showUserInfo", user_info.getResult().size() + "");
		// Row count follows block count in pairs; for example, 6 results fall in the "< 7" branch
		// and show rows 0–2.
		if (user_info.getResult().size() < 3) {
			introLayouts[0].setVisibility(View.VISIBLE);
		} else if (user_info.getResult().size() < 5) {
			introLayouts[0].setVisibility(View.VISIBLE);
			introLayouts[1].setVisibility(View.VISIBLE);
		} else if (user_info.getResult().size() < 7) {
			introLayouts[0].setVisibility(View.VISIBLE);
			introLayouts[1].setVisibility(View.VISIBLE);
			introLayouts[2].setVisibility(View.VISIBLE);
		} else {
			introLayouts[0].setVisibility(View.VISIBLE);
			introLayouts[1].setVisibility(View.VISIBLE);
			introLayouts[2].setVisibility(View.VISIBLE);
			introLayouts[3].setVisibility(View.VISIBLE);
		}
		int introHeight = introContentRoot.getMeasuredHeight();

		// Result block i writes its title to storeBlocks i and its j-th entry to row j. The first
		// holder has six rows and the others three, so a block's entries must fit its holder's row
		// count.
		for (int i = 0; i < user_info.getResult().size(); i++) {

			storeBlocks.get(i).getTitle().setText(user_info.getResult().get(i).getName());
			for (int j = 0; j < user_info.getResult().get(i).getValue().size(); j++) {
				storeBlocks.get(i).getNamelist().get(j).setText(user_info.getResult().get(i).getValue().get(j).getName());
				storeBlocks.get(i).getValuelist().get(j)
						.setText(user_info.getResult().get(i).getValue().get(j).getValue());
			}

		}
	}

	/**
	 * Age is the year difference, minus one if this year's birthday has not come yet. With a
	 * 30-year gap and today in month 3 day 10, birth month 3 day 15 gives 29, birth month 5 gives
	 * 29, and birth month 2 gives 30.
	 */
	public int getAgeByBirthday(Date birthday) {
		Calendar cal = Calendar.getInstance();
		// Rejects a birthday later than now; showBasicInfoMessage catches this and leaves the age
		// text unchanged.
		if (cal.getTime().before(birthday)) {
			throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		// Calendar months are zero-based. Adding one on both sides keeps the comparison
		// consistent.
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthday);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		int age = yearNow - yearBirth;
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth)
					age--;
			} else {
				age--;
			}
		}
		return age;
	}

	/******************* 上传头像部分 **************************/
	private Bitmap cropBitmap = null;
	/**
	 * Set to modeAvatar by UPLOAD_HEAD; the filter and crop steps act only in that mode.
	 */
	public int uploadMode = modeNone;

 	/**
 	 * Avatar chain: gallery or camera result goes to FilterActivity under request 31232. The
 	 * filtered path is stored and, in avatar mode, cropped to a circle. The crop result arrives
 	 * under REQUEST_CODE_CUT and is uploaded, and the cached photo list is rebuilt from the
 	 * server's answer.
 	 */
 	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		switch (requestCode) {
			case HeadUploadUtils.TAKE_FROM_PHOTO:// 相册选图
				// A gallery pick needs both a result intent and a content URI. If the URI yields
				// no path, the chain stops here.
				if (resultCode == RESULT_OK && data != null && data.getData() != null) {
					path = CommonMethod.getPathFromPhoto(this, data.getData(), false);
					if (!StringDealwith.isEmpty(path)) {
						Intent intent = new Intent(DateUserProfilePageActivity.this, FilterActivity.class);
						intent.putExtra("path", path);
						this.startActivityForResult(intent, 31232);
					}
				}
				break;
			case HeadUploadUtils.TAKE_FROM_CAMERA:// 拍照
				if (resultCode == RESULT_OK) {
					try {
						// The camera writes to DEFAULT_IMAGE_PATH. The compressed copy's path goes
						// to the filter step, and an IOException just ends the chain.
						String image_path = CommonMethod.compressImage(this,HeadUploadUtils.DEFAULT_IMAGE_PATH, 100);

						if (!StringDealwith.isEmpty(image_path)) {
							Intent intent = new Intent(DateUserProfilePageActivity.this, FilterActivity.class);
							intent.putExtra("path", image_path);
							this.startActivityForResult(intent, 31232);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				break;
			case HeadUploadUtils.REQUEST_CODE_CUT:// 裁剪
				if (resultCode == RESULT_OK) {
					try {
						// The previous crop bitmap is recycled before a new one is decoded, so
						// repeated crops do not keep old bitmaps alive.
						if (cropBitmap != null && !cropBitmap.isRecycled()) {
							cropBitmap.recycle();
							cropBitmap = null;
						}
						cropBitmap = CommonMethod.compressHeadBitmap(this,HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH);
						if (!StringDealwith.isEmpty(HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH)) {
							String[] sourceList = new String[1];
							sourceList[0] = HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH;
							if (uploadMode == modeAvatar) {
									Logger.e("DateUserProfilePageActivity", "裁剪完圆形头像后返回");
                                    // The uploaded file is the path stored under
                                    // "field_crop_photo", not DEFAULT_CROP_IMAGE_PATH; with no
                                    // stored path the default is "".
                                    String cropfile = PreferenceHolder.getInstance().getPhoneSP().getString("field_crop_photo", "");
                                    Logger.e("DateUserProfilePageActivity", "cropFile url is" + cropfile);
									HttpRequestUtils.uploadPhotoByAsync(ApiUrls.upPhotoApi, new HttpParams(), cropfile, new AsyncHttpResponseHandler() {

                                        @Override
                                        public void onFailure(int statusCode, Throwable error, String responseBody) {
                                            // Failure and success each open an UploadResultDialog,
                                            // differing only in the second argument.
                                            super.onFailure(statusCode, error, responseBody);
                                            Logger.d("sendUserHeadPhoto", "onFailure" + responseBody);
                                            new UploadResultDialog(DateUserProfilePageActivity.this, 1);
                                        }

                                        @Override
                                        public void onProgress(int currentBytes, int totalBytes) {
                                            super.onProgress(currentBytes, totalBytes);
                                            Logger.d("sendUserHeadPhoto", (currentBytes / totalBytes * 100) + "");
                                        }

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            Logger.d("sendUserHeadPhoto", "onstart");
                                        }

                                        // The cached user's photo list is cleared and rebuilt from
                                        // result.photoInfo. If parsing throws partway, the list
                                        // keeps the photos added so far.
                                        @Override
                                        public void onSuccess(int statusCode, String resultJason) {
                                            super.onSuccess(statusCode, resultJason);
                                            new UploadResultDialog(DateUserProfilePageActivity.this, 0);
                                            try {
                                                JSONObject responseJson = new JSONObject(resultJason);
                                                JSONObject resultObj = responseJson.getJSONObject("result");
                                                JSONArray photoArray = resultObj.getJSONArray("photoInfo");
                                                PrilaviaDateApplication.getUser_info().getResult().getPhotoInfo().clear();
                                                for (int i = 0; i < photoArray.length(); i++) {
                                                    JSONObject object = photoArray.getJSONObject(i);
                                                    PhotoInfoEntity photo = new PhotoInfoEntity();
                                                    try {
                                                        // A photo without userId or status is skipped; any
                                                        // other missing key just leaves that property unset.
                                                        photo.setId(object.getString("id"));
                                                    } catch (JSONException ex) {
                                                    }
                                                    try {
                                                        photo.setUserid(object.getString("userId"));
                                                    } catch (JSONException ex) {
                                                        continue;
                                                    }
                                                    try {
                                                        photo.setStatus(object.getString("status"));
                                                    } catch (JSONException ex) {
                                                        continue;
                                                    }

                                                    try {
                                                        photo.setTitle(object.getString("title"));
                                                    } catch (JSONException ex) {
                                                    }
                                                    try {
                                                        photo.setPhotoUrl(object.getString("photoUrl"));
                                                    } catch (JSONException ex) {
                                                    }

                                                    PrilaviaDateApplication.getUser_info().getResult().getPhotoInfo()
                                                            .add(photo);
                                                    // Posted once per stored photo; the handler has no
                                                    // case for it.
                                                    handler.sendEmptyMessage(PHOTO_ADDED);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            Logger.d("sendUserHeadPhoto", "onSuccess" + resultJason);
                                        }

                                    });
							}

						}
					} catch (Exception ex) {
						// Any exception in the crop branch is printed, and nothing is uploaded.
						ex.printStackTrace();
					}
				}
				break;
			case 31232:// 滤镜处理后返回
				if (resultCode == RESULT_OK && data != null) {
					// The filter result's "path" extra is saved as "field_src_photo" in every
					// mode, but only avatar mode goes on to the circular crop.
					String filteredPath = data.getStringExtra("path");
					PreferenceHolder.getInstance().getPhoneSP().edit().putString("field_src_photo", filteredPath).commit();
					if (uploadMode == modeAvatar) {
						CommonMethod.cropImage(this, filteredPath, "crop_circle");
					}
				}
				break;
		}
	}

	/**
	 * Shown when the album is empty and hidden otherwise. onCreate sizes it to a square as wide as
	 * the screen.
	 */
	private ImageView defaultBgView;

	/**
	 * -1 until a 713 message arrives, so early 712 messages are dropped.
	 */
	private int touchTarget = -1;


	/**
	 * View ids map to actions. Like, dislike, the report dialog and the editor are guarded by
	 * isFastDoubleClick; back, the monologue toggle and send-message are not.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_user_profile_page_title_back:
					Logger.d("DateUserProfilePageActivity", "返回键被点击");
				finish();
				break;
			case R.id.iv_user_profile_page_title_photo:
					Logger.d("DateUserProfilePageActivity", "相册按钮被点击");
				// On the own page, this title icon opens album editing. Otherwise it opens the
				// report dialog, which posts REPORT_USER with the picked index in msg.obj.
				if (profileType == 5) {
					Intent intentEdit = new Intent(this,DateUserAlbumActivity.class);
					startActivity(intentEdit);
					break;
				}
				if (!CommonMethod.isFastDoubleClick()) {
					new ReportUserDialog(this, handler, REPORT_USER);
					MobclickAgent.onEvent(getApplicationContext(), "U_report");
				}
				break;
			case R.id.iv_user_profile_edit_profile:
					Logger.d("DateUserProfilePageActivity", "编辑按钮被点击");
				// Opens the editor, which also finishes this page.
				if (!CommonMethod.isFastDoubleClick())
					openMonologueEditor();

				break;
			case R.id.rl_user_profile_monologue:
				// The monologue area acts as a shortcut to the editor only on the own page and
				// only while no monologue exists.
				if (profileType == 5 && (monologue.equals("empty") || monologue.equals(""))) {
					openMonologueEditor();
					MobclickAgent.onEvent(getApplicationContext(), "MP_editprofile");
				}
				break;

			case R.id.iv_user_profile_monologue_btn:
					Logger.d("DateUserProfilePageActivity", "显示全部内心独白");
				// substring(0, 70) needs at least 70 characters. showBasicInfoMessage makes this
				// button visible only for monologues longer than 70.
				if (monologueExpanded)
					monologueView.setText(monologue.substring(0, 70) + "...");
				else
					monologueView.setText(monologue);
				monologueExpanded = !monologueExpanded;
				break;
			case R.id.iv_date_user_profile_btn_like:
				if (!CommonMethod.isFastDoubleClick()) {
					MobclickAgent.onEvent(this, "RD_profile_like");
					Logger.d("DateUserProfilePageActivity", "喜欢按钮被点击");
					// Like sends "1" and dislike sends "0". The outcome comes back to handler as
					// one of the SeachListUtils request codes.
					SeachListUtils.likeStatusChoice(this, userId, "1", handler);
				}

				break;
			case R.id.iv_date_user_profile_btn_dislike:

				if (!CommonMethod.isFastDoubleClick()) {
					MobclickAgent.onEvent(this, "RD_profile_dislike");
					Logger.d("DateUserProfilePageActivity", "不喜欢按钮被点击");
					SeachListUtils.likeStatusChoice(this, userId, "0", handler);
				}

				break;

			case R.id.btn_send_msg_to_user:
					Logger.d("DateUserProfilePageActivity", "发消息");
				// The chat id is derived from the date user id and passed with the nickname and
				// main photo URL for the chat screen.
				CommonUtils.leaveToChatActivity(this, CommonUtils.getEMChatUserNameByDateId(userId), nickname, mainPhotoUrl, userId);
				break;
		}
	}



	/**
	 * Sets up the page and starts loading. getExtras must be non-null; a missing type extra reads
	 * as 0 through Bundle.getInt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_user_profile_page);

				Bundle bundle = getIntent().getExtras();
				profileType = bundle.getInt(CommonUtils.KEYOFLEAVETAG);

				userId = bundle.getString(CommonUtils.KEYOFUSERID);
				// A missing monologue extra makes getString return null, and the equals call
				// throws. The catch keeps hasPendingMonologue false and pendingMonologue "empty".
				try {
					String mono = bundle.getString(CommonUtils.KEYOFMONO);
					if(mono.equals("")){
						hasPendingMonologue = false;
					}else{
						hasPendingMonologue = true;
						pendingMonologue = mono;
					}
				} catch (Exception ex) {
				}

				Logger.d("DateUserProfilePageActivity", "USERID" + userId);
				Logger.d("DateUserProfilePageActivity", "TAG IS" + profileType);

				// A new loading dialog is shown only when no shared dialog exists; DismissDialog
				// later closes the shared one.
				if (PrilaviaDateApplication.dialog == null) {
					Logger.d("DateUserProfilePageActivity", "彈出dialog");
					CommonMethod.createLoadingDialog(this, "加载中...").show();
				}

				// 前景大头像框
				RelativeLayout.LayoutParams head_layout_params = new RelativeLayout.LayoutParams(
						DeviceInfo.getInstances().getSCREEN_WIDTH(),DeviceInfo.getInstances().getSCREEN_WIDTH());

				// The default background is pinned to the top-left corner and covers the same
				// square as the album.
				head_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				head_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				defaultBgView = (ImageView) findViewById(R.id.iv_default_bg);
				defaultBgView.setLayoutParams(head_layout_params);

				titleMessageView = (TextView) findViewById(R.id.tv_user_profile_page_title_msg);
				titlePhotoIcon = (ImageView) findViewById(R.id.iv_user_profile_page_title_photo);
				
				// The own page shows its title and the album icon. Other pages show the member
				// title and reuse the icon as a report button.
				if (profileType == 5) {
					titleMessageView.setText("我的主页");
					titlePhotoIcon.setVisibility(View.VISIBLE);
				} else {
					titleMessageView.setText("相亲会员");
					titlePhotoIcon.setBackgroundResource(R.drawable.selector_btn_report_user);
				}

				introContentRoot = (LinearLayout) findViewById(R.id.ll_intro_content_root);

				rootLayout = (RelativeLayout) findViewById(R.id.rl_user_profile_root);
				emptyMonologueWarning = (RelativeLayout) findViewById(R.id.rl_user_profile_page_empty_monologue_warning);
				monologueContent = (MonologueContent) findViewById(R.id.rl_user_profile_monologue);
				monologueContent.setHandler(handler);
				pageRootLayout = (RelativeLayout) findViewById(R.id.rl_user_profile_page_root);
				albumPager = (MyViewPager) findViewById(R.id.vp_date_user_profile_album);
				albumCountLayout = (RelativeLayout) findViewById(R.id.rl_user_profile_album_count);
				albumCountView = (TextView) findViewById(R.id.tv_user_profile_album_count);

				// topLayout and scrollView share the same handler, and the scroll view is also
				// told which top layout to coordinate with.
				topLayout = (TopTransparentLayout) findViewById(R.id.toplayout);
				topLayout.setHandler(handler);
				scrollView = (MyScrollView) findViewById(R.id.sv_prilavia_user_profile);
				scrollView.registeTopLayout(topLayout);
				scrollView.registerHandler(handler);
				headPhotoView = (ImageView) findViewById(R.id.nriv_user_profile_head_photo);
				userProfileHead = (UserProfileHead) findViewById(R.id.rl_user_profile_head_photo);
				userProfileHead.setHandler(handler);
				nicknameView = (TextView) findViewById(R.id.tv_user_profile_nickname);
				locationView = (TextView) findViewById(R.id.tv_user_profile_location);
				genderIcon = (ImageView) findViewById(R.id.iv_user_profile_icon_gender);

				editMonologueButton = (EditMonologueBtn) findViewById(R.id.iv_user_profile_edit_profile);
				// The edit button is shown and wired only on the own page.
				if (profileType == 5) {
					editMonologueButton.setVisibility(View.VISIBLE);
					editMonologueButton.setHandler(handler);
				}

				locationIcon = (ImageView) findViewById(R.id.iv_user_profile_icon_location);
				ageView = (TextView) findViewById(R.id.tv_user_profile_age);
				monologueView = (TextView) findViewById(R.id.tv_user_profile_monologue_content);
				showMonologueButton = (ShowMonologueBtn) findViewById(R.id.iv_user_profile_monologue_btn);

				// The arrays alias the individual fields so the intro code can pick blocks and
				// rows by index.
				introBlockLayouts = new RelativeLayout[8];
				introBlockLayouts[0] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_1);
				introBlockLayouts[1] = introIndex2Layout = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_2);
				introBlockLayouts[2] = introIndex3Layout = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_3);
				introBlockLayouts[3] = introIndex4Layout = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_4);
				introBlockLayouts[4] = introIndex5Layout = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_5);
				introBlockLayouts[5] = introIndex6Layout = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_6);
				introBlockLayouts[6] = introIndex7Layout = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_7);
				introBlockLayouts[7] = introIndex8Layout = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_8);

				introLayouts = new LinearLayout[4];
				introLayouts[0] = introTopLayout = (LinearLayout) findViewById(R.id.ll_user_profile_intro_top);
				introLayouts[1] = introMiddleLayout = (LinearLayout) findViewById(R.id.ll_user_profile_intro_middle);
				introLayouts[2] = introLowLayout = (LinearLayout) findViewById(R.id.ll_user_profile_intro_low);
				introLayouts[3] = introBottomLayout = (LinearLayout) findViewById(R.id.ll_user_profile_intro_bottom);

				intro1Title = (TextView) findViewById(R.id.tv_intro_index_1_title);

				intro1LeftTopName = (TextView) findViewById(R.id.tv_intro_index_1_left_top_name);
				intro1LeftTopValue = (TextView) findViewById(R.id.tv_intro_index_1_left_top_value);

				intro1LeftMiddleName = (TextView) findViewById(R.id.tv_intro_index_1_left_middle_name);
				intro1LeftMiddleValue = (TextView) findViewById(R.id.tv_intro_index_1_left_middle_value);
				intro1LeftBottomName = (TextView) findViewById(R.id.tv_intro_index_1_left_bottom_name);
				intro1LeftBottomValue = (TextView) findViewById(R.id.tv_intro_index_1_left_bottom_value);
				// 初始化第一栏右边的信息
				intro1RightTopName = (TextView) findViewById(R.id.tv_intro_index_1_right_top_name);
				intro1RightTopValue = (TextView) findViewById(R.id.tv_intro_index_1_right_top_value);
				intro1RightMiddleName = (TextView) findViewById(R.id.tv_intro_index_1_right_middle_name);
				intro1RightMiddleValue = (TextView) findViewById(R.id.tv_intro_index_1_right_middle_value);
				intro1RightBottomName = (TextView) findViewById(R.id.tv_intro_index_1_right_bottom_name);
				intro1RightBottomValue = (TextView) findViewById(R.id.tv_intro_index_1_right_bottom_value);

				// 初始化第二栏的信息
				intro2Title = (TextView) findViewById(R.id.tv_intro_index_2_title);

				intro2TopName = (TextView) findViewById(R.id.tv_intro_index_2_top_name);
				intro2MiddleName = (TextView) findViewById(R.id.tv_intro_index_2_middle_name);
				intro2BottomName = (TextView) findViewById(R.id.tv_intro_index_2_bottom_name);

				intro2TopValue = (TextView) findViewById(R.id.tv_intro_index_2_top_value);
				intro2MiddleValue = (TextView) findViewById(R.id.tv_intro_index_2_middle_value);
				intro2BottomValue = (TextView) findViewById(R.id.tv_intro_index_2_bottom_value);

				// 初始化第三栏的信息
				intro3Title = (TextView) findViewById(R.id.tv_intro_index_3_title);

				intro3TopName = (TextView) findViewById(R.id.tv_intro_index_3_top_name);
				intro3MiddleName = (TextView) findViewById(R.id.tv_intro_index_3_middle_name);
				intro3BottomName = (TextView) findViewById(R.id.tv_intro_index_3_bottom_name);

				intro3TopValue = (TextView) findViewById(R.id.tv_intro_index_3_top_value);
				intro3MiddleValue = (TextView) findViewById(R.id.tv_intro_index_3_middle_value);
				intro3BottomValue = (TextView) findViewById(R.id.tv_intro_index_3_bottom_value);

				// 初始化第四栏的信息
				intro4Title = (TextView) findViewById(R.id.tv_intro_index_4_title);

				intro4TopName = (TextView) findViewById(R.id.tv_intro_index_4_top_name);
				intro4MiddleName = (TextView) findViewById(R.id.tv_intro_index_4_middle_name);
				intro4BottomName = (TextView) findViewById(R.id.tv_intro_index_4_bottom_name);

				intro4TopValue = (TextView) findViewById(R.id.tv_intro_index_4_top_value);
				intro4MiddleValue = (TextView) findViewById(R.id.tv_intro_index_4_middle_value);
				intro4BottomValue = (TextView) findViewById(R.id.tv_intro_index_4_bottom_value);

				// 初始化第五栏的信息
				intro5Title = (TextView) findViewById(R.id.tv_intro_index_5_title);

				intro5TopName = (TextView) findViewById(R.id.tv_intro_index_5_top_name);
				intro5MiddleName = (TextView) findViewById(R.id.tv_intro_index_5_middle_name);
				intro5BottomName = (TextView) findViewById(R.id.tv_intro_index_5_bottom_name);

				intro5TopValue = (TextView) findViewById(R.id.tv_intro_index_5_top_value);
				intro5MiddleValue = (TextView) findViewById(R.id.tv_intro_index_5_middle_value);
				intro5BottomValue = (TextView) findViewById(R.id.tv_intro_index_5_bottom_value);

				// 初始化第六栏的信息
				intro6Title = (TextView) findViewById(R.id.tv_intro_index_6_title);

				intro6TopName = (TextView) findViewById(R.id.tv_intro_index_6_top_name);
				intro6MiddleName = (TextView) findViewById(R.id.tv_intro_index_6_middle_name);
				intro6BottomName = (TextView) findViewById(R.id.tv_intro_index_6_bottom_name);

				intro6TopValue = (TextView) findViewById(R.id.tv_intro_index_6_top_value);
				intro6MiddleValue = (TextView) findViewById(R.id.tv_intro_index_6_middle_value);
				intro6BottomValue = (TextView) findViewById(R.id.tv_intro_index_6_bottom_value);

				// 初始化第七栏的信息
				intro7Title = (TextView) findViewById(R.id.tv_intro_index_7_title);

				intro7TopName = (TextView) findViewById(R.id.tv_intro_index_7_top_name);
				intro7MiddleName = (TextView) findViewById(R.id.tv_intro_index_7_middle_name);
				intro7BottomName = (TextView) findViewById(R.id.tv_intro_index_7_bottom_name);

				intro7TopValue = (TextView) findViewById(R.id.tv_intro_index_7_top_value);
				intro7MiddleValue = (TextView) findViewById(R.id.tv_intro_index_7_middle_value);
				intro7BottomValue = (TextView) findViewById(R.id.tv_intro_index_7_bottom_value);

				// 初始化第八栏的信息
				intro8Title = (TextView) findViewById(R.id.tv_intro_index_8_title);

				intro8TopName = (TextView) findViewById(R.id.tv_intro_index_8_top_name);
				intro8MiddleName = (TextView) findViewById(R.id.tv_intro_index_8_middle_name);
				intro8BottomName = (TextView) findViewById(R.id.tv_intro_index_8_bottom_name);

				intro8TopValue = (TextView) findViewById(R.id.tv_intro_index_8_top_value);
				intro8MiddleValue = (TextView) findViewById(R.id.tv_intro_index_8_middle_value);
				intro8BottomValue = (TextView) findViewById(R.id.tv_intro_index_8_bottom_value);

				bottomButtonLayout = (LinearLayout) findViewById(R.id.ll_date_user_profile_bottom_btn);
				likeButton = (ImageView) findViewById(R.id.iv_date_user_profile_btn_like);
				dislikeButton = (ImageView) findViewById(R.id.iv_date_user_profile_btn_dislike);

				sendMessageButton = (Button) findViewById(R.id.btn_send_msg_to_user);

				// Builds the eight StoreBlocks off the main thread. The add order fixes which
				// result block each holder receives.
				ThreadUtils.getInstances().getPool().execute(new Thread() {
					@Override
					public void run() {
								// Name and value lists are added in the same order so row j's name
								// and value line up. In block 1, result entries 0–2 fill the left
								// column and 3–5 the right.
								StoreBlock block1 = new StoreBlock();
								block1.setTitle(intro1Title);
								block1.getNamelist().add(intro1LeftTopName);
								block1.getNamelist().add(intro1LeftMiddleName);
								block1.getNamelist().add(intro1LeftBottomName);

								block1.getNamelist().add(intro1RightTopName);
								block1.getNamelist().add(intro1RightMiddleName);
								block1.getNamelist().add(intro1RightBottomName);

								block1.getValuelist().add(intro1LeftTopValue);
								block1.getValuelist().add(intro1LeftMiddleValue);
								block1.getValuelist().add(intro1LeftBottomValue);

								block1.getValuelist().add(intro1RightTopValue);
								block1.getValuelist().add(intro1RightMiddleValue);
								block1.getValuelist().add(intro1RightBottomValue);

								StoreBlock block2 = new StoreBlock();
								block2.setTitle(intro2Title);
								block2.getNamelist().add(intro2TopName);
								block2.getNamelist().add(intro2MiddleName);
								block2.getNamelist().add(intro2BottomName);

								block2.getValuelist().add(intro2TopValue);
								block2.getValuelist().add(intro2MiddleValue);
								block2.getValuelist().add(intro2BottomValue);

								StoreBlock block3 = new StoreBlock();
								block3.setTitle(intro3Title);
								block3.getNamelist().add(intro3TopName);
								block3.getNamelist().add(intro3MiddleName);
								block3.getNamelist().add(intro3BottomName);
								block3.getValuelist().add(intro3TopValue);
								block3.getValuelist().add(intro3MiddleValue);
								block3.getValuelist().add(intro3BottomValue);

								StoreBlock block4 = new StoreBlock();
								block4.setTitle(intro4Title);
								block4.getNamelist().add(intro4TopName);
								block4.getNamelist().add(intro4MiddleName);
								block4.getNamelist().add(intro4BottomName);
								block4.getValuelist().add(intro4TopValue);
								block4.getValuelist().add(intro4MiddleValue);
								block4.getValuelist().add(intro4BottomValue);

								StoreBlock block5 = new StoreBlock();
								block5.setTitle(intro5Title);
								block5.getNamelist().add(intro5TopName);
								block5.getNamelist().add(intro5MiddleName);
								block5.getNamelist().add(intro5BottomName);
								block5.getValuelist().add(intro5TopValue);
								block5.getValuelist().add(intro5MiddleValue);
								block5.getValuelist().add(intro5BottomValue);

								StoreBlock block6 = new StoreBlock();
								block6.setTitle(intro6Title);
								block6.getNamelist().add(intro6TopName);
								block6.getNamelist().add(intro6MiddleName);
								block6.getNamelist().add(intro6BottomName);
								block6.getValuelist().add(intro6TopValue);
								block6.getValuelist().add(intro6MiddleValue);
								block6.getValuelist().add(intro6BottomValue);

								StoreBlock block7 = new StoreBlock();
								block7.setTitle(intro7Title);
								block7.getNamelist().add(intro7TopName);
								block7.getNamelist().add(intro7MiddleName);
								block7.getNamelist().add(intro7BottomName);
								block7.getValuelist().add(intro7TopValue);
								block7.getValuelist().add(intro7MiddleValue);
								block7.getValuelist().add(intro7BottomValue);

								StoreBlock block8 = new StoreBlock();
								block8.setTitle(intro8Title);
								block8.getNamelist().add(intro8TopName);
								block8.getNamelist().add(intro8MiddleName);
								block8.getNamelist().add(intro8BottomName);
								block8.getValuelist().add(intro8TopValue);
								block8.getValuelist().add(intro8MiddleValue);
								block8.getValuelist().add(intro8BottomValue);

								storeBlocks.add(block1);
								storeBlocks.add(block2);
								storeBlocks.add(block3);
								storeBlocks.add(block4);
								storeBlocks.add(block5);
								storeBlocks.add(block6);
								storeBlocks.add(block7);
								storeBlocks.add(block8);
							}
						});

				// Homepage request for the intro blocks. Its outcome ends the userInfoPending half
				// of the dialog wait.
				ThreadUtils.getInstances().getPool().execute(new Thread() {
							@Override
							public void run() {
								// Offline or without a user id, the dialog is closed at once and
								// no request is made, leaving both pending flags set.
								if (!CommonMethod.isNet(DateUserProfilePageActivity.this) || userId.equals("")) {
									try {
										if (PrilaviaDateApplication.dialog != null) {
											PrilaviaDateApplication.dialog.dismiss();
											PrilaviaDateApplication.dialog = null;
										}
									} catch (Exception ex) {
									}
									ToastUtils.toastNetError();
									return;
								}
								String url = ApiUrls.homepageApi;
								HttpParams params = new HttpParams();
								params.put("userId", userId);
								requesting = true;
								HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										Logger.d("DateUserProfilePageActivity", response);
										try {
											Gson mGson = new Gson();
											userProfileResponse = mGson.fromJson(response, UserProfileResponse.class);
											// A code of 0 with at least one block posts
											// updateIntroMessage, which clears the flag itself.
											// Every other outcome clears it here and asks for the
											// dialog to close.
											if (userProfileResponse.getCode() == 0) {// (code=0是正确返回值,)
												Logger.d("DATE_USER_PROFILE_BLOCK", userProfileResponse.getResult().size() + "");
												if (userProfileResponse.getResult().size() > 0) {
													handler.sendEmptyMessage(updateIntroMessage);
												} else {
													userInfoPending = false;
													handler.sendEmptyMessage(DismissDialog);
												}
											} else {
												userInfoPending = false;
												handler.sendEmptyMessage(DismissDialog);
											}
										} catch (Exception ex) {
											userInfoPending = false;
											handler.sendEmptyMessage(DismissDialog);
										}
										requesting = false;
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										requesting = false;
										userInfoPending = false;
										handler.sendEmptyMessage(DismissDialog);
									}
								});
							}
							});
						
				// The own page skips the profile request; onResume supplies the same fields and
				// clears albumPending.
				if(profileType!=5){
					//相册
					ThreadUtils.getInstances().getPool().execute(new Thread() {
						@Override
						public void run() {
									if (!CommonMethod.isNet(DateUserProfilePageActivity.this) || userId.equals("")) {
										try {
											if (PrilaviaDateApplication.dialog != null) {
												PrilaviaDateApplication.dialog.dismiss();
												PrilaviaDateApplication.dialog = null;
											}
										} catch (Exception ex) {
										}
										ToastUtils.toastNetError();
										return;
									}
									String photo_url = ApiUrls.profileApi;
									HttpParams photo_params = new HttpParams();
									photo_params.put("userId", userId);
									HttpRequestUtils.sendRequestByGet(photo_url, photo_params, new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {
											Logger.d("DateUserProfilePageActivity访问用户通用接口", response);
											try {
												// Marks the profile as not yet bound, until
												// showBasicInfoMessage runs.
												profileLoaded = false;
												// An empty body ends the album wait without changing
												// any field.
												if (response == null || response.length() <= 0) {
													albumPending = false;
													handler.sendEmptyMessage(DismissDialog);
													return;
												}
												JSONObject responseObject = new JSONObject(response);
												JSONObject resultObject = responseObject.getJSONObject("result");

												// Each key is read in its own try, so a missing key
												// only sets that field's fallback: "empty" for
												// strings, -1 for gender and 0 for photo status.
												try{
													nickname = resultObject.getString("nickName");
												}catch (JSONException e){
													nickname = "empty";
												}
												try{
													city = resultObject.getString("cityZh");
												}catch (JSONException e){
													city = "empty";
												}
												try{
													String birthdayStr = resultObject.getString("birthday");
													// Keeps the leading yyyy-MM-dd part for dateFormat.
													birthday = birthdayStr.substring(0, 10);
												}catch (JSONException ex1){
													birthday = "empty";
												}
												try{
													monologue = resultObject.getString("familyDescr");
												}catch (JSONException ex1){
													monologue = "empty";
												}
												try{
													gender = resultObject.getInt("gender");
												}catch (JSONException ex1){
													gender = -1;
												}
												try{
													mainPhotoUrl = resultObject.getString("mainPhoto");
													albumPhotoList.setMain_photo_url(mainPhotoUrl);
												}catch (JSONException ex1){
													mainPhotoUrl = "empty";
												}
												try{
													String cover_photo = resultObject.getString("coverPhoto");
													albumPhotoList.setCover_photo_url(cover_photo);
												}catch (JSONException ex1){
													// A missing cover photo leaves mainPhotoUrl as
													// read above.
												}
												try{
													mainPhotoStatus = resultObject.getInt("mainPhotoStatus");
												}catch (JSONException ex1){
													mainPhotoStatus = 0;
												}
												try{
													enjoyStatus = resultObject.getString("enjoyStatus");
												}catch (Exception ex1){
													enjoyStatus = "empty";
												}

												Logger.e("DateUserProfilePageActivity", enjoyStatus);
												// For type 4, the like/dislike bar appears unless
												// enjoyStatus is "1".
												if (profileType == 4 && !enjoyStatus.equals("1")) {
													bottomButtonLayout.setVisibility(View.VISIBLE);
												}
												// The album flag is cleared before the photos are
												// parsed, so the dialog can close before
												// showAlbumMessage runs.
												albumPending = false;
												handler.sendEmptyMessage(showBasicInfoMessage);

												try {
													// Each field of a photo is read separately and keeps
													// its sentinel if missing, and setters skip sentinel
													// values. showAlbumMessage is posted only when the
													// array is non-empty.
													JSONArray photoArray = resultObject.getJSONArray("photoInfo");
													if (photoArray.length() > 0) {
														for (int i = 0; i < photoArray.length(); i++) {
															JSONObject object = (JSONObject) photoArray.get(i);
															AlbumItem item = new AlbumItem();
															String url = "";
															try {
																url = object.getString("photoUrl");
															} catch (Exception e) {
																Logger.e("DateUserProfilePageActivity", "图片地址出错");
															}

															String title = "";
															try {
																title = object.getString("title");
															} catch (Exception e) {
																Logger.e("DateUserProfilePageActivity", "title出错");
															}

															int status = -1;
															try {
																status = object.getInt("status");
															} catch (Exception e) {
																Logger.e("DateUserProfilePageActivity", "status出错");
															}

															int resultuserId = -1;
															try {
																resultuserId = object.getInt("userId");
															} catch (Exception e) {
																Logger.e("DateUserProfilePageActivity", "userid出错");
															}

															int id = -1;
															try {
																id = object.getInt("id");
															} catch (Exception e) {
																Logger.e("DateUserProfilePageActivity", "id出错");
															}

															// Only status-1 photos reach photoUrls and
															// albumPhotoList, so pager indexes match the items
															// handed to the photo browser.
															if (status == 1) { // 只显示状态为1的图片
																photoUrls.add(object.getString("photoUrl"));
																
																if (!url.equals(""))
																	item.setPhotoUrl(url);
																if (!title.equals(""))
																	item.setTitle(title);
																if (status != -1)
																	item.setStatus(status);
																if (resultuserId != -1)
																	item.setUserid(resultuserId);
																if (id != -1)
																	item.setId(id + "");

																albumPhotoList.getItem_list().add(item);
															}

														}
														handler.sendEmptyMessage(showAlbumMessage);
													} else {
														Logger.e("DateUserProfilePageActivity","无图片信息");
													}
												} catch (JSONException e) {
													Logger.e("DateUserProfilePageActivity", "图片信息加载出错");
												}
											} catch (Exception e1) {
												Logger.e("DateUserProfilePageActivity", "Gson转换出错");
												e1.printStackTrace();
												albumPending = false;
												handler.sendEmptyMessage(DismissDialog);
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											albumPending = false;
											handler.sendEmptyMessage(DismissDialog);
										}
									});
								}
						});
				}
				
				// Updates the counter as pages change. With an empty adapter, the counter stays at
				// the "0/0" set by showAlbumMessage.
				albumPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int index) {
						if (albumAdapter.getCount() > 0) {
							currentPhotoIndex = index + 1;
							albumCountView.setText(currentPhotoIndex + "/" + albumAdapter.getCount());
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

				// These views report through onClick; the edit button, head and top layout report
				// through handler instead.
				showMonologueButton.setOnClickListener(this);
				dislikeButton.setOnClickListener(this);
				likeButton.setOnClickListener(this);
				monologueContent.setOnClickListener(this);

				findViewById(R.id.iv_user_profile_page_title_back).setOnClickListener(this);
				findViewById(R.id.iv_user_profile_page_title_photo).setOnClickListener(this);
				sendMessageButton.setOnClickListener(this);

	}

	/**
	 * 键盘
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs and leaves key handling to the base class.
        Logger.d("DateUserProfilePageActivity", "onkeydown");
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back finishes the page when the key is released and consumes the event; other keys go to the
     * base class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.d("DateUserProfilePageActivity", "onkeyup");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

	/**
	 * The page joins ActivityStack while paused; onStop removes it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ActivityStack.getInstance().addActivity(this);
	}

	/**
	 * On the own page, each resume re-reads the cached user, rebinds the basic views and rebuilds
	 * the album, so changes made elsewhere show on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (profileType == 5) {
			profileLoaded = false;
			nickname = PrilaviaDateApplication.getUser_info().getResult().getNickName();
			city = PrilaviaDateApplication.getUser_info().getResult().getCity().getDetails();
			String fullBD = PrilaviaDateApplication.getUser_info().getResult().getBirthday();
			birthday = fullBD.substring(0, 10);
			
			// While a request is in flight, the monologue is taken from the pending text instead
			// of the cache.
			if(requesting){
				monologue = pendingMonologue;
			}else{
				monologue = PrilaviaDateApplication.getUser_info().getResult().getFamilyDescr();
			}
			gender = PrilaviaDateApplication.getUser_info().getResult().getGender().getCode();
			mainPhotoUrl = PrilaviaDateApplication.getUser_info().getResult().getMainPhoto();
			mainPhotoStatus = PrilaviaDateApplication.getUser_info().getResult().getMainphotoStatus();
			monologue = PrilaviaDateApplication.getUser_info().getResult().getFamilyDescr();
			// No profile request runs for type 5, so these fields stand in for its answer and the
			// loading dialog need not wait for it.
			albumPending = false;

			handler.sendEmptyMessage(showBasicInfoMessage);
			// The album is rebuilt from every cached photo, without the status filter used for
			// other members.
			photoUrls.clear();
			for (int i = 0; i < PrilaviaDateApplication.getUser_info().getResult().getPhotoInfo().size(); i++) {
				PhotoInfoEntity photo = PrilaviaDateApplication.getUser_info().getResult().getPhotoInfo().get(i);
				photoUrls.add(photo.getPhotoUrl());
			}
			handler.sendEmptyMessage(showAlbumMessage);
		}
		// A pending monologue is applied after a 3000 ms delay, and the page leaves ActivityStack.
		if(!pendingMonologue.equals("empty")){
			handler.sendEmptyMessageDelayed(resetMonologueMessage, 3000);
			ActivityStack.getInstance().removeActivity(this);
		}
	}

	/**
	 * Removes the page from ActivityStack; onPause adds it back.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		ActivityStack.getInstance().removeActivity(this);
	}

	/**
	 * Clears the app-wide handler only when it still points to this page, so a newer page's
	 * handler is not wiped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (PrilaviaDateApplication.profileHandler == handler) {
			PrilaviaDateApplication.profileHandler = null;
		}
	}
}
