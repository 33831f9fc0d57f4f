/*
 * Shows another member's profile page and lets the signed-in user like, dislike, message or report
 * that member and answer the member's questions. onCreate binds the views, fills storeBlocks on a
 * pool thread and, when online, starts background requests. Their replies are parsed off the main
 * thread into userProfile and profileResponse and posted as what codes to messageHandler, which
 * applies the results to the views on the main thread. The profile reply fills the header, photo
 * row, monologue and up to eight info blocks, then showAskList builds the question rows, and later
 * pages come from loadAskPage as the scroll reaches the bottom. Like and dislike go through
 * handleLikeChoice, whose outcome comes back to messageHandler and updates lists held in static
 * fields of other classes. leaveTag, read from the starting intent, decides which bottom bar is
 * shown and how a successful choice is applied.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.adapter.UserAskAdapter;
import com.prilavia.date.adapter.UserProfilePhotoAdapter;
import com.prilavia.date.been.priority.PriorityUser;
import com.prilavia.date.been.priority.UserAsk;
import com.prilavia.date.been.priority.UserProfile;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.been.userprofile.StoreBlock;
import com.prilavia.date.been.userprofile.UserProfileResponse;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.listener.LikeStatusResultListener;
import com.prilavia.date.listener.SwitchQuePositionListener;
import com.prilavia.date.parser.UserServiceParser;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ProfilePageBgUtil;
import com.prilavia.date.utils.SeachListUtils;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.ReportUserDialog;
import com.prilavia.date.widgets.AskLinearLayout;
import com.prilavia.date.widgets.ObservableScrollView;
import com.prilavia.date.widgets.ScrollViewListener;
import com.prilavia.date.widgets.UserPhotoWallView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DateUserProfilePageV3Activity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Filled by the profile parser on a worker thread. The handler reads its result list as one
	 * entry per info section, each with a name and a list of name/value properties.
	 */
	UserProfileResponse profileResponse = new UserProfileResponse();// 用户资料
	/**
	 * Shared model of the viewed member: the profile parser and the question page parser both
	 * write into this same object, and the handler, both adapters and the scroll logic read it.
	 * onCreate sets its user id before any request starts.
	 */
	UserProfile userProfile = new UserProfile();	
	UserServiceParser userAskParser = UserServiceParser.getInstance();

	@SuppressLint("SimpleDateFormat")
	private DateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Read from the intent in onCreate. It decides which bottom bar onCreate and onResume show,
	 * and what the 857 success branch does to the shared lists. It stays -1 only until onCreate
	 * runs.
	 */
	int leaveTag = -1;
	String userId = "";
	/**
	 * True while the profile tab is showing; handleScroll fetches further question pages only
	 * while it is false.
	 */
	boolean profileShown = true;
	/**
	 * State of the monologue toggle. The profile handler sets it according to whether the text was
	 * cut, and every tap on the more row flips it.
	 */
	private boolean monologueExpanded = false;

	/**
	 * Set when handleScroll starts a page request, so repeated scroll events at the bottom start
	 * only one. showAskList clears it once the rows are rebuilt.
	 */
	boolean askLoadingMore = false;

	/**
	 * While true, like and dislike taps are ignored. switchTab replays the push-down-in animation
	 * and clears it.
	 */
	boolean selectorAnimating = false;
	/**
	 * Set in onResume for leave tags 1 and 8, where the send-message bar replaces the choice bar;
	 * switchTab then animates that bar instead.
	 */
	boolean selectorFromBottom = false;
	/**
	 * Sent as the tag parameter of each question page request made from handleScroll.
	 */
	String askTag = "0";

	/**
	 * Status bar height plus title height in pixels, computed on the first scroll and then cached;
	 * 0 means not computed yet.
	 */
	int titleOffset = 0;

	/**
	 * Photo size plus margin in pixels, computed on the first onResume.
	 */
	private int photoItemSpacing = 0;

	/**
	 * Scroll position recorded by switchTab when it switches to the question tab, and scrolled
	 * back to when it switches to the profile tab.
	 */
	private int askScrollY = 0;

	/**
	 * Scroll position recorded by switchTab when it switches to the profile tab; message 10010
	 * scrolls back to it after a switch to the question tab.
	 */
	private int profileScrollY = 0;

	/**
	 * Row index set by the question adapter callback as the answer screen opens. onActivityResult
	 * writes the answer into this row; -1 means no row.
	 */
	int answerPosition = -1;// 回答的问题在列表中的位置

	/**
	 * List position passed in the intent for leave tag 3. It is -1 when the read failed, and the
	 * 857 branch then skips the like-list scan.
	 */
	private int considerPosition = 0;// 考虑的用户在列表中的位置
	
	 /**
	  * Top of the question list in scroll coordinates. It is taken from the first scroll that pins
	  * the tab bar, or from the layout when an answer screen opens.
	  */
	 int askScrollStart=0;

	/**
	 * The four rows that each hold two info blocks; the profile handler shows as many rows as the
	 * section count needs.
	 */
	private LinearLayout introLayouts[] = new LinearLayout[4];// 用户资料4个块的layout

	/**
	 * The eight info block containers in display order. The handler hides the unused right-hand
	 * one when there are 3, 5 or 7 sections.
	 */
	private RelativeLayout introItems[] = new RelativeLayout[8];

	/**
	 * Eight blocks in display order, indexed like the sections of the profile reply. The first
	 * block has six name/value rows and each of the others has three.
	 */
	List<StoreBlock> storeBlocks = new ArrayList<StoreBlock>();// 存储详情的八项详细信息
	ArrayList<Categary> profileSections;
	/**
	 * Tab bar inside the scrolling content. Its on-screen position decides when the pinned copy
	 * appears.
	 */
	LinearLayout middleSelectorRoot;// 普通状态的选项

	/**
	 * Pinned copy of the tab bar, shown at the top once the inline bar scrolls under the title.
	 */
	LinearLayout topSelectorRoot;// 置顶状态的选项父视图

	private RelativeLayout monologueRootLayout;// 独白预览 根Layout

	/**
	 * Holds one row per loaded question; showAskList rebuilds it from a new adapter.
	 */
	private AskLinearLayout askLayout;// 有问答根布局

	private LinearLayout bottomEmptyBlock;
	private LinearLayout profileTabRoot;
	private LinearLayout askRoot;
	/**
	 * Shown while the server has more question pages.
	 */
	LinearLayout askLoadMoreLayout;// 显示加载更多
	private GridView photoGridView;// 显示图片列表
	/** 用户问题列表 适配器 */
	private UserAskAdapter askAdapter;
	/** 用户相册适配器 */
	private UserProfilePhotoAdapter photoAdapter;
	RelativeLayout sendMsgLayout;
	/**
	 * Like/dislike bar. The profile handler shows it for leave tags 3 and 7; it is hidden for tags
	 * 1, 2, 8, 9, 10 and 11 and after a successful choice.
	 */
	LinearLayout bottomChoiceSelector;
	private LinearLayout introTopLayout;
	private LinearLayout introMiddleLayout;
	private LinearLayout introLowLayout;
	private LinearLayout introBottomLayout;
	/**
	 * Prefix of the question tab label, chosen by the signed-in user's gender. The label adds the
	 * total question count, so a count of 12 gives the prefix followed by (12).
	 */
	private String askTitle = "";

	// 首页块基本信息
	TextView introIndex1Title;
	TextView introIndex1LeftTopName;
	TextView introIndex1LeftMiddleName;
	TextView introIndex1LeftBottomName;
	TextView introIndex1LeftTopValue;
	TextView introIndex1LeftMiddleValue;
	TextView introIndex1LeftBottomValue;
	TextView introIndex1RightTopName;
	TextView introIndex1RightMiddleName;
	TextView introIndex1RightBottomName;
	TextView introIndex1RightTopValue;
	TextView introIndex1RightMiddleValue;
	TextView introIndex1RightBottomValue;

	TextView intro5MiddleValue;
	TextView intro5BottomValue;
	TextView intro6Title;
	TextView intro6TopName;
	TextView intro6MiddleName;
	TextView intro6BottomName;
	TextView intro6TopValue;
	TextView intro6MiddleValue;
	TextView intro6BottomValue;
	TextView intro7Title;
	TextView intro7TopName;
	TextView intro7MiddleName;
	TextView intro7BottomName;
	TextView intro7TopValue;
	TextView intro7MiddleValue;
	TextView intro7BottomValue;
	TextView intro8Title;
	TextView intro8TopName;
	TextView intro8MiddleName;
	TextView intro8BottomName;
	TextView intro8TopValue;
	TextView intro8MiddleValue;
	TextView intro8BottomValue;

	// 用户账号认证状态
	private RelativeLayout authenNameLayout;

	private RelativeLayout authenPhoneLayout;

	private RelativeLayout authenVideoLayout;

	// 动画
	Animation pushDownOutAnim;
	Animation pushDownInAnim;

	TextView introIndex2Title;
	TextView introIndex2TopName;
	TextView introIndex2MiddleName;
	TextView introIndex2BottomName;
	TextView introIndex2TopValue;
	TextView introIndex2MiddleValue;
	TextView introIndex2BottomValue;
	TextView introIndex3Title;
	TextView introIndex3TopName;
	TextView introIndex3MiddleName;
	TextView introIndex3BottomName;
	TextView introIndex3TopValue;
	TextView introIndex3MiddleValue;
	TextView introIndex3BottomValue;
	TextView introIndex4Title;
	TextView introIndex4TopName;
	TextView introIndex4MiddleName;
	TextView introIndex4BottomName;
	TextView introIndex4TopValue;
	TextView introIndex4MiddleValue;
	TextView introIndex4BottomValue;
	TextView introIndex5Title;
	TextView introIndex5TopName;
	TextView introIndex5MiddleName;
	TextView introIndex5BottomName;
	TextView introIndex5TopValue;
	TextView introIndex5MiddleValue;
	TextView introIndex5BottomValue;
	TextView introIndex6Title;
	TextView introIndex6TopName;
	TextView introIndex6MiddleName;
	TextView introIndex6BottomName;
	TextView introIndex6TopValue;
	TextView introIndex6MiddleValue;
	TextView introIndex6BottomValue;
	TextView introIndex7Title;
	TextView introIndex7TopName;
	TextView introIndex7MiddleName;
	TextView introIndex7BottomName;
	TextView introIndex7TopValue;
	TextView introIndex7MiddleValue;
	TextView introIndex7BottomValue;
	TextView introIndex8Title;
	TextView introIndex8TopName;
	TextView introIndex8MiddleName;
	TextView introIndex8BottomName;
	TextView introIndex8TopValue;
	TextView introIndex8MiddleValue;
	TextView introIndex8BottomValue;
	private TextView authenTopText;// 详细信息display块的头文字，上方是否验证 头像等文字
	private TextView livingLocationText;// 首页活动位置信息文字
	private TextView ageText;// 年纪
	private TextView titleCenterText;// 标题文字
	private TextView photoCountText;// 照片数量文字
	private TextView monologueContentText;
	private ImageView headPhotoImage;// 首页用户头像

	private ImageView genderImage;// 性别图标
	private Button topProfileButton;
	private Button topAskButton;
	private Button middleProfileButton;
	private Button middleAskButton;

	private UserPhotoWallView photoWallView;
	private Button likeButton;
	private Button dislikeButton;
	private ImageButton categoryButton;
	private ImageView locationIcon;
	private ImageView monologueSwitcher;
	private RelativeLayout monologueMoreLayout;

	private RelativeLayout topRootLayout;
	ObservableScrollView scrollView;
	LinearLayout scrollContentRoot;

	/**
	 * Created and shown in onCreate only when the fetch starts. The handler's profile, question,
	 * error and report-done branches dismiss it.
	 */
	PrilaviaProgressDialog.Builder progressDialogBuilder;

	// 消息常量
	private final int msgNetError = 728;

	/**
	 * Posted after a question page parses; arg1 is 1 when the existing rows must be removed first.
	 */
	private final int msgAskLoaded = 750;

	/**
	 * Posted when the profile reply parses with result 0.
	 */
	private final int msgProfileLoaded = 7501;

	/** 举报用户 */
	private final int msgReport = 724;

	/**
	 * Its branch only closes the progress dialog.
	 */
	private final int msgReportDone = 729;

	/**
	 * Hides both the like/dislike bar and the spacer block below it. It runs after a successful
	 * choice and, in onResume, for leave tags 2, 9 and 10.
	 */
	private void hideBottomSelector() {
		bottomChoiceSelector.setVisibility(View.GONE);
		bottomEmptyBlock.setVisibility(View.GONE);
	}

	/**
	 * Receives every result that background requests, user choices and tab switches post by what
	 * code, and applies it to the views on the main thread. Besides the named constants it handles
	 * the literals 855, 857 and 10010.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgProfileLoaded:// 异步数据加载完毕，显示数据
				// The profile reply has arrived, so the progress dialog from onCreate can close.
				progressDialogBuilder.dismiss();
				if (profileResponse != null) {
					Logger.d("UPDATE_USER_INTRO",
							profileResponse.getResult().size() + "");
					// Blocks sit two per row, so an odd count of 3, 5 or 7 hides the unused
					// right-hand block of the last row. For example, 5 sections hide
					// introItems[5], the sixth block.
					if (profileResponse.getResult().size() == 7) {
						introItems[7].setVisibility(View.INVISIBLE);
					} else if (profileResponse.getResult().size() == 5) {
						introItems[5].setVisibility(View.INVISIBLE);
					} else if (profileResponse.getResult().size() == 3) {
						introItems[3].setVisibility(View.INVISIBLE);
					}

					// When the first section is not the basic-information one, the six-row block
					// is dropped. Section 0 then lands in a three-row block and every later block
					// index shifts down by one.
					if (profileResponse.getResult().size() > 0
							&& !profileResponse.getResult().get(0).getName()
									.equals("基本信息")) {
						storeBlocks.remove(0);
					}

					Logger.d("showUserInfo",
							profileResponse.getResult().size() + "");
					// Rows shown equal sections divided by two, rounded up and capped at four: 1–2
					// sections show one row, 3–4 two, 5–6 three, and 7 or more four. For example,
					// 6 sections show introLayouts[0] to [2].
					if (profileResponse.getResult().size() < 3) {
						introLayouts[0].setVisibility(View.VISIBLE);
					} else if (profileResponse.getResult().size() < 5) {
						introLayouts[0].setVisibility(View.VISIBLE);
						introLayouts[1].setVisibility(View.VISIBLE);
					} else if (profileResponse.getResult().size() < 7) {
						introLayouts[0].setVisibility(View.VISIBLE);
						introLayouts[1].setVisibility(View.VISIBLE);
						introLayouts[2].setVisibility(View.VISIBLE);
					} else {
						introLayouts[0].setVisibility(View.VISIBLE);
						introLayouts[1].setVisibility(View.VISIBLE);
						introLayouts[2].setVisibility(View.VISIBLE);
						introLayouts[3].setVisibility(View.VISIBLE);
					}
					// Copies each section title and its property names and values into the block
					// with the same index. A section must not hold more properties than its block
					// has rows, and the reply must not hold more sections than there are blocks.
					for (int blockIndex = 0; blockIndex < profileResponse
							.getResult().size(); blockIndex++) {
						storeBlocks.get(blockIndex).getTitle()
								.setText(
										profileResponse.getResult()
												.get(blockIndex).getName());
						for (int propertyIndex = 0; propertyIndex < profileResponse
								.getResult().get(blockIndex).getValue().size(); propertyIndex++) {
							storeBlocks.get(blockIndex)
									.getNamelist().get(propertyIndex)
									.setText(profileResponse.getResult()
											.get(blockIndex).getValue()
											.get(propertyIndex).getName());
							storeBlocks.get(blockIndex)
									.getValuelist().get(propertyIndex)
									.setText(profileResponse.getResult()
											.get(blockIndex).getValue()
											.get(propertyIndex).getValue());

						}

					}

					// Leave tags 3 and 7 get the like/dislike bar once the profile is on screen.
					if (leaveTag == 3 || leaveTag == 7) {// 喜欢程列表用的操作栏
						bottomChoiceSelector.setVisibility(View.VISIBLE);
					} else if (leaveTag == 1) {
						Logger.d("DateUserProfilePageV3Activity", "打开发送按钮btn");
					}
				}

				// Each verification code in the list reveals one badge: 10 shows the phone badge,
				// 15 or 20 the name badge and 25 the video badge. Other codes show nothing.
				for (int authenIndex = 0; authenIndex < userProfile
						.getUser_authen().size(); authenIndex++) {
					if (userProfile.getUser_authen().get(authenIndex) == 10) {// 手机

						authenPhoneLayout.setVisibility(View.VISIBLE);
					} else if (userProfile.getUser_authen().get(authenIndex) == 20
							|| userProfile.getUser_authen().get(authenIndex) == 15) {// 实名

						authenNameLayout.setVisibility(View.VISIBLE);
					} else if (userProfile.getUser_authen().get(authenIndex) == 25) {// 视频

						authenVideoLayout.setVisibility(View.VISIBLE);
					}
				}
				// A nickname equal to the literal string empty gets the fixed fallback title.
				if (userProfile.getUser_nick_name().equals("empty")) {// 昵称
					titleCenterText.setText("相亲会员");
				} else {
					titleCenterText.setText(userProfile.getUser_nick_name());
				}
				// 如果有头像
				String mainPhotoUrlString = userProfile.getUser_photo()
						.getMain_photo_url();
				// The head photo loads only when the reply carried a main photo URL; otherwise the
				// layout's default image stays.
				if (mainPhotoUrlString != null) {
					ImageLoader2.getIntance(DateUserProfilePageV3Activity.this)
							.displayImage(headPhotoImage, mainPhotoUrlString,
									7,
									-1);
				}
				// The birthday must be yyyy-MM-dd. If it does not parse or lies in the future, the
				// age text is left unchanged.
				try {
					Date birthDay = birthdayFormat.parse(userProfile
							.getBirthday());
					ageText.setText(getAgeByBirthday(birthDay) + "岁");
				} catch (ParseException pe) {
				} catch (IllegalArgumentException e) {
				}
				// A city equal to the literal string empty hides both the pin icon and the
				// location text.
				if (userProfile.getCity_str().equals("empty")) {// 位置 非空 判断
					locationIcon.setVisibility(View.INVISIBLE);
					livingLocationText.setVisibility(View.INVISIBLE);
				} else {
					livingLocationText.setText(userProfile.getCity_str());
				}
				// Only gender 1 swaps in the male icon; any other value keeps the icon set in the
				// layout.
				if (userProfile.getGender() == 1) {
					genderImage
							.setBackgroundResource(R.drawable.icon_user_profile_male);
				}
				photoCountText.setText("("
						+ userProfile.getUser_photo().getItem_list().size()
						+ ")");

				// A new adapter over the shared userProfile is built on each profile load.
				photoAdapter = new UserProfilePhotoAdapter(
						DateUserProfilePageV3Activity.this, userProfile);
				if (photoAdapter.getCount() != 0) {
					// One column per photo makes the grid a single horizontal row as wide as the
					// photo count times size plus margin. For example, 4 photos of 80 px with a 10
					// px margin give a 360 px grid with 90 px columns.
					photoGridView.setNumColumns(userProfile.getUser_photo()
							.getItem_list().size());
					int itemAndMargin = (int) (getResources().getDimension(
							R.dimen.user_profile_photo_item_margin) + getResources()
						.getDimension(R.dimen.user_profile_photo_item_size));

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							itemAndMargin
									* userProfile.getUser_photo()
											.getItem_list().size(), (int) getResources()
									.getDimension(R.dimen.user_profile_photo_item_size));
					photoGridView.setLayoutParams(params);
					photoGridView.setColumnWidth(itemAndMargin);

					photoGridView.setAdapter(photoAdapter);
					photoGridView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapter,
										View view, int position, long itemId) {
									// Opens the photo browser on the whole album at the tapped index.
									CommonUtils.leaveToPhotoBrowser(DateUserProfilePageV3Activity.this,
											userId, leaveTag, position, userProfile.getUser_photo());
								}
							});
				} else {
					// With no photos, the whole photo wall is hidden.
					photoWallView.setVisibility(View.GONE);
				}
				// An empty monologue, or one equal to the literal empty, hides the monologue
				// block.
				if (userProfile.getMonologue().equals("")
						|| userProfile.getMonologue().equals("empty")) {
					monologueRootLayout.setVisibility(View.GONE);
				} else {
					// 独白判断 预览展开
					if (!userProfile.getMonologue().equals("")
							&& userProfile.getMonologue().length() > 70) {
						// Texts over 70 characters show their first 67 characters plus three dots,
						// 70 in all, so a 100-character monologue shows 67 characters followed by
						// the dots. Shorter texts are shown whole and the more row is hidden.
						monologueContentText.setText(userProfile.getMonologue()
								.substring(0, 67)
								+ "...");
						monologueExpanded = false;
					} else {
						monologueExpanded = true;
						monologueContentText
								.setText(userProfile.getMonologue());
						monologueMoreLayout.setVisibility(View.INVISIBLE);
					}
				}

				// The labels follow the gender code of the signed-in user from
				// PrilaviaDateApplication, not the profile being viewed. Code 1 selects the female
				// wording.
				if (PrilaviaDateApplication.getUser_info().getResult()
						.getGender().getCode() == 1) {
					askTitle = "她的问答";
				} else {
					askTitle = "他的问答";
				}
				// Both tab bars get the same label so the pinned and inline copies match.
				topAskButton
						.setText(askTitle + "(" + userProfile.getUser_ask_total_count() + ")");
				middleAskButton
						.setText(askTitle + "(" + userProfile.getUser_ask_total_count() + ")");
				// 按用户性别设置文字
				if (PrilaviaDateApplication.getUser_info().getResult()
						.getGender().getCode() == 1) {// 女
					authenTopText
							.setText(getResources()
									.getString(
											R.string.activity_user_profile_authen_title_female));
					topProfileButton
							.setText(getResources()
									.getString(
											R.string.activity_user_profile_tab_profile_female));
					middleProfileButton
							.setText(getResources()
									.getString(
											R.string.activity_user_profile_tab_profile_female));
				} else {// 男
					authenTopText
							.setText(getResources()
									.getString(
											R.string.activity_user_profile_authen_title_male));
					topProfileButton
							.setText(getResources()
									.getString(
											R.string.activity_user_profile_tab_profile_male));
					middleProfileButton
							.setText(getResources()
									.getString(
											R.string.activity_user_profile_tab_profile_male));
				}
				// Builds question rows from whatever questions userProfile holds when the profile
				// finishes showing.
				showAskList();
				break;
			case msgAskLoaded:
				// arg1 of 1 comes from a reset load, and the old rows are removed before the
				// rebuild.
				if (msg.arg1 == 1) {
					askLayout.removeAllViews();
				}
				// The rebuild is posted to run 10 ms later on this handler. It closes the dialog,
				// sets the gender-based labels again and rebuilds the rows through showAskList.
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressDialogBuilder.dismiss();
						if (PrilaviaDateApplication.getUser_info().getResult()
								.getGender().getCode() == 1) {// 女
							authenTopText
									.setText(getResources()
											.getString(
													R.string.activity_user_profile_authen_title_female));
							topProfileButton
									.setText(getResources()
											.getString(
													R.string.activity_user_profile_tab_profile_female));
							middleProfileButton
									.setText(getResources()
											.getString(
													R.string.activity_user_profile_tab_profile_female));
						} else {// 男
							authenTopText
									.setText(getResources()
											.getString(
													R.string.activity_user_profile_authen_title_male));
							topProfileButton
									.setText(getResources()
											.getString(
													R.string.activity_user_profile_tab_profile_male));
							middleProfileButton
									.setText(getResources()
											.getString(
													R.string.activity_user_profile_tab_profile_male));
						}
						showAskList();
					}
				}, 10L);
				break;
			case msgReport:
				Logger.d("REPORT_USER", "receive");

				// msg.obj must be the Integer index chosen in ReportUserDialog. The server reason is
				// that index plus one, so the first option sends "1".
				int index = (Integer) msg.obj;

				Logger.d("REPORT_USER", index + "");
				// A report is sent only when online and the viewed user's id is known. Otherwise
				// the application's shared dialog is closed and cleared, and a network error toast
				// is shown.
				if (CommonMethod.isNet(DateUserProfilePageV3Activity.this)
						&& !DateUserProfilePageV3Activity.this.userId
								.equals("")) {

					String url = ApiUrls.reportApi;
					HttpParams params = new HttpParams();
					params.put("oppId",
							DateUserProfilePageV3Activity.this.userId);
					params.put("reason", (index + 1) + "");
					HttpRequestUtils.sendRequestByGet(url, params,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {

									Logger.d("report_user", response);
									try {

										JSONObject responseObj = new JSONObject(
												response);

										// The reply is JSON whose code 0 means success. Any other
										// code, or a reply that fails to parse, shows the failure
										// toast.
										if (responseObj.getInt("code") == 0) {
											// 成功
											ToastUtils.toast("举报成功");

										} else {
											ToastUtils.toast("举报失败");
										}

									} catch (JSONException eJsonException) {

										eJsonException.printStackTrace();
										ToastUtils.toast("举报失败");

									}

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									ToastUtils.toastNetError();

								}
							});

				} else {// 无网络或用户id为空
					if (PrilaviaDateApplication.dialog != null) {
						PrilaviaDateApplication.dialog.dismiss();
						PrilaviaDateApplication.dialog = null;
					}
					ToastUtils.toastNetError();
				}

				break;

			case msgNetError:
				progressDialogBuilder.dismiss();

				ToastUtils.toastNetError();
				break;

			case msgReportDone:
				progressDialogBuilder.dismiss();
				break;

			// The like or dislike request reported failure: only a toast is shown and the bar
			// stays.
			case 855:

				Logger.d("DateUserProfilePageV3Activity", leaveTag + "<<--");
				ToastUtils.toast("操作失败");
				break;

			// The like or dislike request succeeded. likeStatus still holds the 1 or 0 set in
			// handleLikeChoice.
			case 857:
				ToastUtils.toast("操作成功");
				Logger.d("DateUserProfilePageV3Activity", leaveTag + "<<--"
						+ likeStatus + "<<--");
				// From the daily pick, the head of the display list is stamped with the choice and
				// moved to the records. The heads of the priority and display lists are then dropped
				// and priorityHandler is notified. The display list must not be empty here.
				if (leaveTag == 6) {// 每日一恋
					PriorityUser priorityuser = PrilaviaDateApplication
							.getDisplay_list().get(0);

					priorityuser.setEnjoyStatus(likeStatus + "");
					PrilaviaDateApplication.getRecords_list().add(priorityuser);
					if (PrilaviaDateApplication.getPriority_list().size() > 0) {
						PrilaviaDateApplication.getPriority_list().remove(0);
					}
					if (PrilaviaDateApplication.getDisplay_list().size() > 0) {
						PrilaviaDateApplication.getDisplay_list().remove(0);
					}
					if (PrilaviaDateApplication.priorityHandler != null) {
						PrilaviaDateApplication.priorityHandler
								.sendEmptyMessage(721);
					}

				} else if (leaveTag == 3) {// 考虑
					likeStatus.equals("1");
					// Scans the like list held statically in FindLoveActivity and removes each
					// entry whose opponent id equals this user's id. The scan is skipped when the
					// position is -1 or the list is not loaded.
					if (considerPosition != -1 && FindLoveActivity.likeListResult != null)

					{
						for (int i = 0; i < FindLoveActivity.likeListResult.getResult()
								.getList().size(); i++) {
							Logger.d("DateUserProfilePageV3Activity", "i==="
									+ i + "considerPos==="
									+ considerPosition + "userid"
									+ FindLoveActivity.likeListResult.getResult().getList()
											.get(i).getOppId());
							if (FindLoveActivity.likeListResult.getResult().getList().get(i)
									.getOppId().equals(userId)) {
								Logger.d("DateUserProfilePageV3Activity",
										"remove_" + i);

								Logger.d("DateUserProfilePageV3Activity",
										"current_user_id" + userId
												+ "<<---delete"
												+ FindLoveActivity.likeListResult.getResult()
														.getList()
														.get(considerPosition)
														.getOppId());
								FindLoveActivity.likeListResult.getResult().getList()
										.remove(i);
							}
						}
					}
				} else if (leaveTag == 4 && likeStatus.equals("1")) {
					Logger.d("DateUserProfilePageV3Activity",
							"tag___4___status___1");
				}
				// Every success path ends by hiding the choice bar and its spacer, so no second
				// choice can be sent from this page.
				hideBottomSelector();

				break;
			case 10010:
				// switchTab posts this 10 ms after switching to the question tab, so the scroll
				// runs after that call's visibility changes.
				scrollView.scrollTo(0, profileScrollY);
				break;
			default:
				break;
			}
		}

		;
	};

	/**
	 * 问答列表显示
	 */
	private void showAskList() {
		// With no questions both tab bars stay hidden, and only the profile tab is ever shown.
		if (userProfile.getUser_ask_total_count() > 0) {

			middleSelectorRoot.setVisibility(View.VISIBLE);

			// Each call builds a new adapter over the shared userProfile, so questions added by a
			// page load appear at the next rebuild.
			askAdapter = new UserAskAdapter(
					DateUserProfilePageV3Activity.this, userProfile,
					new SwitchQuePositionListener() {

						@Override
						public void OnSwitchPosition(Integer position) {
							// The adapter has opened the answer screen (request code CommonUtils.REQUEST_ANSWER). This
							// records where the list starts and which row was tapped, so
							// onActivityResult can write the answer into that row.
							askScrollStart = askLayout.getTop();
							answerPosition = position;
						}
					});

			// the new adapter holds every question loaded so far: its rows replace the ones shown
			askLayout.removeAllViews();
			askLayout.setAskLayoutAdapter(askAdapter);

			// Each row gets a fixed height of root height plus top and bottom padding, and the
			// list height is that times the row count. For example, 100 px rows with 10 px padding
			// and 5 questions give a 600 px list.
			int askItemHeight = (int) (getResources().getDimension(
					R.dimen.item_profile_ask_root_height)
					+ getResources().getDimension(
							R.dimen.item_profile_ask_root_padding) + getResources()
					.getDimension(R.dimen.item_profile_ask_root_padding));

			int total_height = 0;
			for (int i = 0; i < askAdapter.getCount(); i++) {
				View listItem = askAdapter.getView(i, null, askLayout);
				listItem.measure(0, 0);
				total_height += listItem.getMeasuredHeight();
				Log.e("DateUserProfilePageV3Activity", "total_height"
						+ total_height);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, askItemHeight
							* askAdapter.getCount());

			askLayout.setLayoutParams(params);

			// The rows are rebuilt, so handleScroll may start the next page request.
			askLoadingMore = false;

			// Page numbers are compared as strings. The footer hides only when the current page
			// equals the page count, such as 3 of 3; an empty current page keeps it visible.
			if (!TextUtils.isEmpty(userProfile.getCurrentPage())
					&& userProfile.getCurrentPage().equals(
							userProfile.getUser_ask_page_count())) {
				askLoadMoreLayout.setVisibility(View.GONE);
			} else {

				askLoadMoreLayout.setVisibility(View.VISIBLE);
			}

		} else {
			middleSelectorRoot.setVisibility(View.GONE);
			topSelectorRoot.setVisibility(View.GONE);
		}
	}

	/**
	 * 把首页八个资料块的标题、项目名和项目值存入 storeBlocks
	 */
	private void initStoreBlocks() {
		// Names and values are added in the same order, so name i and value i form one row. Block
		// 1 runs down the left column and then the right. The blocks are added in the order of the
		// reply's section indexes.
		StoreBlock block1 = new StoreBlock();
		block1.setTitle(introIndex1Title);
		block1.getNamelist().add(introIndex1LeftTopName);
		block1.getNamelist().add(introIndex1LeftMiddleName);
		block1.getNamelist().add(introIndex1LeftBottomName);
		block1.getNamelist().add(introIndex1RightTopName);
		block1.getNamelist().add(introIndex1RightMiddleName);
		block1.getNamelist().add(introIndex1RightBottomName);
		block1.getValuelist().add(introIndex1LeftTopValue);
		block1.getValuelist().add(introIndex1LeftMiddleValue);
		block1.getValuelist().add(introIndex1LeftBottomValue);
		block1.getValuelist().add(introIndex1RightTopValue);
		block1.getValuelist().add(introIndex1RightMiddleValue);
		block1.getValuelist().add(introIndex1RightBottomValue);
		StoreBlock block2 = new StoreBlock();
		block2.setTitle(introIndex2Title);
		block2.getNamelist().add(introIndex2TopName);
		block2.getNamelist().add(introIndex2MiddleName);
		block2.getNamelist().add(introIndex2BottomName);
		block2.getValuelist().add(introIndex2TopValue);
		block2.getValuelist().add(introIndex2MiddleValue);
		block2.getValuelist().add(introIndex2BottomValue);
		StoreBlock block3 = new StoreBlock();
		block3.setTitle(introIndex3Title);
		block3.getNamelist().add(introIndex3TopName);
		block3.getNamelist().add(introIndex3MiddleName);
		block3.getNamelist().add(introIndex3BottomName);
		block3.getValuelist().add(introIndex3TopValue);
		block3.getValuelist().add(introIndex3MiddleValue);
		block3.getValuelist().add(introIndex3BottomValue);
		StoreBlock block4 = new StoreBlock();
		block4.setTitle(introIndex4Title);
		block4.getNamelist().add(introIndex4TopName);
		block4.getNamelist().add(introIndex4MiddleName);
		block4.getNamelist().add(introIndex4BottomName);
		block4.getValuelist().add(introIndex4TopValue);
		block4.getValuelist().add(introIndex4MiddleValue);
		block4.getValuelist().add(introIndex4BottomValue);
		StoreBlock block5 = new StoreBlock();
		block5.setTitle(introIndex5Title);
		block5.getNamelist().add(introIndex5TopName);
		block5.getNamelist().add(introIndex5MiddleName);
		block5.getNamelist().add(introIndex5BottomName);
		block5.getValuelist().add(introIndex5TopValue);
		// Block 5 takes its middle and bottom values from the intro5 fields, which onCreate binds
		// to the index-5 views.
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

	/**
	 * 滚动时根据中部选项栏的位置切换置顶选项栏，滑到底部时加载下一页问答
	 */
	void handleScroll(View view) {
		// Runs on every scroll change with the inline tab bar. It pins or unpins the top tab bar
		// and, on the question tab, asks for the next page once the bottom is reached. titleOffset
		// is the visible frame top plus the title height, e.g. 48 + 96 = 144 px.
		if (titleOffset == 0) {
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int statusBarHeight = rect.top;
			int titleHeight = (int) getResources().getDimension(
					R.dimen.user_profile_title_height);
			titleOffset = statusBarHeight + titleHeight;
			Logger.d("DateUserProfilePageV3Activity", statusBarHeight + "%%"
					+ titleHeight + "%%" + titleOffset);
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// When the inline bar's on-screen y is above that offset it sits under the title, so the
		// pinned copy shows, but only when questions exist. The first such scroll also records
		// askScrollStart.
		if (location[1] < titleOffset && userProfile.getUser_ask().size() > 0) {
			Logger.e("DateUserProfilePageV3Activity", "<----"
					+ scrollView.getScrollY());
			if (askScrollStart == 0) {
				askScrollStart = scrollView.getScrollY();
			}
			topSelectorRoot.setVisibility(View.VISIBLE);
		} else {
			topSelectorRoot.setVisibility(View.GONE);
		}
		// The bottom is reached when scrollY is at least the content height minus the viewport
		// height. For example, 3000 px of content in an 1800 px view is at the bottom from scrollY
		// 1200.
		if (scrollView.getScrollY()
				- (scrollContentRoot.getHeight() - scrollView.getHeight()) >= 0) {
			// Acts only on the question tab with no request pending. When the current page is
			// empty or already the last, the footer is hidden instead and askLoadingMore stays
			// set.
			if (!askLoadingMore && !profileShown) {
				askLoadingMore = true;
				if (!userProfile.getCurrentPage().equals("")
						&& !userProfile.getCurrentPage().equals(
								userProfile.getUser_ask_page_count())) {
					// Asks for the page after the current one with reset false, so the existing
					// rows are not removed before the rebuild.
					loadAskPage(Integer.parseInt(userProfile.getCurrentPage()) + 1,
							askTag, false);
				} else {
					askLoadMoreLayout.setVisibility(View.GONE);
				}
			}
			Logger.e("DateUserProfilePageV3Activity", "滑动到底部_加载新数据");
		}
	}
	
	/**
	 * Fetches one page of questions for the viewed user under a tag, starting the request from a
	 * pool thread. The reply is parsed into userProfile on a new thread: a parser result of 0
	 * posts msgAskLoaded, with arg1 1 when reset is set, and any other result or an exception
	 * posts msgNetError. A Volley error closes the dialog and shows a toast directly.
	 */
	final void loadAskPage(final int page ,final String tag,final boolean reset)
	{
		ThreadUtils.getInstances().getPool().execute(new Thread(){

			@Override
			public void run() {
				
				super.run();
				
				final String url=ApiUrls.showPersonDoneApi;
				HttpParams params=new HttpParams();
				params.put("userId", userId);
				params.put("tag", tag);
				params.put("page", page+"");								
				HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
					@Override
					public void onResponse(final String response) {
						
						// The footer is hidden as soon as any reply arrives, before parsing
						// starts.
						askLoadMoreLayout.setVisibility(View.GONE);
						// Parsing runs off the main thread and reports back only through
						// messageHandler.
						new Thread()
						{
							public void run() {
								Logger.e("DateUserProfilePageV3Activity", response);
								Logger.d("DateUserProfilePageV3Activity", "onResponse__#4");
								try
								{
									if (userAskParser.userAskInfoParser(response, reset, userProfile) == 0) {
										Message msg = new Message();
										msg.what = msgAskLoaded;
										if(reset)
										{
											msg.arg1=1;
										}
										messageHandler.sendMessage(msg);
									} else {
										messageHandler.sendEmptyMessage(msgNetError);
									}
								} catch (Exception e) {
									messageHandler.sendEmptyMessage(msgNetError);
								}
					
							};
						}.start();
						
					}
				}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.d("DateUserProfilePageV3Activity", "ask_info_error"+error.getMessage());
						progressDialogBuilder.dismiss();
						ToastUtils.toastNetError();
						
					}});
			}});		
		
	}

	/**
	 * 提交当前选择的喜欢或不喜欢
	 * 
	 * @param isLike
	 *            是否是喜欢
	 */
	private void handleLikeChoice(boolean isLike) {
		// The gates run in order: profile completeness, then verification and network. A complete,
		// verified, online user sends the choice. A complete, online but unverified user triggers
		// a verification check, an offline user gets an error, and an incomplete profile opens the
		// completion screen.
		if (DateUserPrefs.isDateUserNoNeedComplete()) {
			if (DateUserPrefs.getDateUserAuthentication() && CommonMethod.isNet(this)) {
				if (isLike) {// 喜欢按钮 点击

					MobclickAgent.onEvent(this, "RD_profile_like");


					// likeStatus keeps the choice as 1 or 0 for the 857 branch of the handler.
					likeStatus = "1";
				} else {// 不喜欢按钮 点击

					MobclickAgent.onEvent(this, "RD_profile_dislike");

					likeStatus = "0";
				}
				// The three outcomes map to handler codes 857 for success, 855 for failure and
				// msgNetError.
				SeachListUtils.likeStatusChoice(DateUserProfilePageV3Activity.this, userId, likeStatus, new LikeStatusResultListener() {

							@Override
							public void onResultSucces() {
								messageHandler
										.sendEmptyMessage(857);
							}

							@Override
							public void onResultFailure() {
								messageHandler
										.sendEmptyMessage(855);
							}

							@Override
							public void onNetError() {
								messageHandler
										.sendEmptyMessage(msgNetError);
							}
						});

			} else if (CommonMethod.isNet(this)) {

				// Asks the server which verifications the signed-in user has.
				final String s_url = ApiUrls.userCreditedApi;

				HttpParams httpParams = new HttpParams();

				httpParams.put("userId",
						PrilaviaDateApplication.getUser_info().getResult()
								.getUserId() + "");
				HttpRequestUtils.sendRequestByGet(s_url, httpParams,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {

								try {

									JSONObject responseJSONObject = new JSONObject(
											response);

									String resultStr = responseJSONObject
											.getString("result");

									// The result is a comma-separated list of codes, and a 15
									// anywhere marks the user verified: 10,15 splits into 10 and
									// 15 and matches. A reply that fails to parse is ignored, and
									// the saved flag decides what follows.
									String[] split = resultStr.split(",");
									for (int i = 0; i < split.length; i++) {
										if (split[i].equals("15")) {
											DateUserPrefs.setDateUserAuthentication(true);
											break;
										}
									}

								} catch (Exception e) {

								}

								// Once verified, handleLikeChoice runs again and, with the flag
								// now set, goes past this check instead of repeating it. If the
								// user is still unverified, the certification screen opens.
								if (DateUserPrefs.getDateUserAuthentication()) {
									if (DateUserPrefs.isDateUserNoNeedComplete()) {
										Logger.d("DateUserProfilePageV3Activity", "passComplete");
										handleLikeChoice(isLike);
									} else {
										openCompleteProfile();
									}
								}else{
									try {

										Intent intent = new Intent();
										intent.setClass(DateUserProfilePageV3Activity.this,
												DateUserAutonymCertificationActivity.class);
										startActivity(intent);
										
									} catch (Exception e) {

									}
								}								
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								
							}
						});

			} else {// 无网络
				// Offline: the application's shared dialog is closed and cleared before the toast.
				if (PrilaviaDateApplication.dialog != null) {
					PrilaviaDateApplication.dialog.dismiss();
					PrilaviaDateApplication.dialog = null;
				}
				ToastUtils.toastNetError();

			}
		} else {
			openCompleteProfile();
		}
	}
	private void openCompleteProfile() {
		Intent intent = new Intent();
		intent.setClass(DateUserProfilePageV3Activity.this,
				UserCompleteProfileActivity.class);
		startActivity(intent);
	}

	/**
	 * Last choice sent, 1 for like and 0 for dislike; empty until handleLikeChoice sets it.
	 */
	private String likeStatus = "";

	/**
	 * Swaps the profile and question tabs, recolouring the inline and pinned copies of each tab
	 * button the same way.
	 */
	private void switchTab(boolean toProfile) {
		if (!toProfile) {// 切换到问答列表
			MobclickAgent.onEvent(DateUserProfilePageV3Activity.this, "U_qa");
			topAskButton.setTextColor(getResources().getColor(
					R.color.user_profile_tab_text_selected_color_red));
			topAskButton
					.setBackgroundResource(R.drawable.btn_user_prfile_bg_selected);
			middleAskButton.setTextColor(getResources().getColor(
					R.color.user_profile_tab_text_selected_color_red));
			middleAskButton
					.setBackgroundResource(R.drawable.btn_user_prfile_bg_selected);

			middleProfileButton.setTextColor(getResources().getColor(
					R.color.user_profile_tab_text_selected_color_black));
			middleProfileButton
					.setBackgroundResource(R.drawable.btn_user_prfile_bg_default);

			topProfileButton.setTextColor(getResources().getColor(
					R.color.user_profile_tab_text_selected_color_black));
			topProfileButton
					.setBackgroundResource(R.drawable.btn_user_prfile_bg_default);

			// Switching to questions: the current scroll is saved in askScrollY and the question
			// root is shown. Message 10010 then scrolls to profileScrollY 10 ms later.
			profileShown = false;
			askScrollY = scrollView.getScrollY();
			// switch visibility of viewgroups
			categoryButton.setVisibility(View.VISIBLE);
			profileTabRoot.setVisibility(View.GONE);
			askRoot.setVisibility(View.VISIBLE);

			Logger.d("DateUserProfilePageV3Activity", "ask_s_y"
					+ profileScrollY + "^^" + askScrollY);
			messageHandler.sendEmptyMessageDelayed(10010, 10);

		} else {// 切换到资料列表
			topAskButton.setTextColor(getResources().getColor(
					R.color.user_profile_tab_text_selected_color_black));
			topAskButton
					.setBackgroundResource(R.drawable.btn_user_prfile_bg_default);
			middleAskButton.setTextColor(getResources().getColor(
					R.color.user_profile_tab_text_selected_color_black));
			middleAskButton
					.setBackgroundResource(R.drawable.btn_user_prfile_bg_default);

			middleProfileButton.setTextColor(getResources().getColor(
					R.color.user_profile_tab_text_selected_color_red));
			middleProfileButton
					.setBackgroundResource(R.drawable.btn_user_prfile_bg_selected);

			topProfileButton.setTextColor(getResources().getColor(
					R.color.user_profile_tab_text_selected_color_red));
			topProfileButton
					.setBackgroundResource(R.drawable.btn_user_prfile_bg_selected);

			// Switching to profile: the current scroll is saved in profileScrollY, and the view
			// jumps to the top and then to askScrollY.
			profileShown = true;

			// switch visibility of viewgroups
			profileScrollY = scrollView.getScrollY();
			categoryButton.setVisibility(View.GONE);
			profileTabRoot.setVisibility(View.VISIBLE);
			askRoot.setVisibility(View.GONE);
			scrollView.scrollTo(0, 0);
			Logger.d("DateUserProfilePageV3Activity", "profile_s_y"
					+ askScrollY + "^^" + profileScrollY);
			scrollView.scrollTo(0, askScrollY);

			// Replays the push-down-in animation on the bar this leave tag uses, then clears the
			// flag so like and dislike taps work again.
			if (selectorAnimating) {
				if (selectorFromBottom) {// 来自发消息,就播放发消息栏的动画
					sendMsgLayout.startAnimation(pushDownInAnim);
				} else {// 否则 播放 喜欢列表操作栏的动画
					bottomChoiceSelector.startAnimation(pushDownInAnim);
				}
				selectorAnimating = false;
			}
		}
	}

	/**
	 * Counts whole years: the year difference, minus one if this year's birthday has not come yet.
	 * Born in month 6 on day 20 and viewed thirty calendar years later in month 6 on day 10 gives
	 * 30, then 29 because the day is earlier; viewed in month 7 it stays 30. A birthday after now
	 * throws IllegalArgumentException.
	 */
	public int getAgeByBirthday(Date birthday) {
		Calendar now = Calendar.getInstance();
		if (now.getTime().before(birthday)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		} else {// 现在 大于 出生 日
			int yearNow = now.get(Calendar.YEAR);
			// Calendar months count from 0, so one is added to both months before they are
			// compared.
			int monthNow = now.get(Calendar.MONTH) + 1;// 1-12
			int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH);
			// The same Calendar is reused to read the birthday's fields after today's fields have
			// been taken.
			now.setTime(birthday);
			int yearBirth = now.get(Calendar.YEAR);
			int monthBirth = now.get(Calendar.MONTH) + 1;
			int dayOfMonthBirth = now.get(Calendar.DAY_OF_MONTH);
			int age = yearNow - yearBirth;
			if (monthNow <= monthBirth) {
				if (monthNow == monthBirth) {
					if (dayOfMonthNow < dayOfMonthBirth) {
						age--;
					}
				} else {
					age--;
				}
			}
			return age;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The answer comes back from PrilaviaAskAndAnswerActivity under "answer_key".
		if (resultCode == RESULT_OK
				&& requestCode == CommonUtils.REQUEST_ANSWER) {// 回复问题
			String quesitonAnswerResult = data
					.getStringExtra("answer_key");
			Logger.d("DateUserProfilePageV3Activity", "-->"
					+ quesitonAnswerResult);
			// An answer is stored only when it is non-empty and a row is known. The rows are then
			// cleared, and msgAskLoaded without arg1 rebuilds them from userProfile 10 ms later.
			if (answerPosition != -1 && !quesitonAnswerResult.equals("")) {
				userProfile.getUser_ask().get(answerPosition)
						.setMyAnswer(quesitonAnswerResult);
				askAdapter.notifyDataSetChanged();
				askLayout.removeAllViews();
				Message message = new Message();
				message.what = msgAskLoaded;
				messageHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches taps by view id. Most actions are guarded by isFastDoubleClick, so a quick
		// second tap is ignored.
		switch (view.getId()) {
		case R.id.btn_middle_user_profile:// 点击显示属性

			Logger.d("DateUserProfilePageV3Activity", "middle_profile");
			switchTab(true);
			break;
		case R.id.btn_middle_user_ask:// 点击显示问题答案

			Logger.d("DateUserProfilePageV3Activity", "middle_ask");
			switchTab(false);
			break;
		case R.id.tv_user_monologue_content:// 点击独白内容

			Logger.d("DateUserProfilePageV3Activity", "monologue_click");
			break;
		case R.id.rl_user_monologue_more:// 独白点击显示更多

			// Branches on the flag and then flips it. True shows the full text with the close
			// icon; false shows the text cut at 70 characters, its first 67 plus dots, with the
			// show icon.
			if (monologueExpanded) {// 选择显示更多

				monologueContentText.setText(userProfile.getMonologue());
				monologueSwitcher
						.setBackgroundResource(R.drawable.icon_monologue_close);
			} else {// 关闭

				if (userProfile.getMonologue().equals("")
						|| userProfile.getMonologue().length() <= 70) {
					monologueContentText.setText(userProfile.getMonologue());
				} else {
					monologueContentText.setText(userProfile.getMonologue()
							.substring(0, 67) + "...");
				}
				monologueSwitcher
						.setBackgroundResource(R.drawable.icon_monologue_show);
			}
			monologueExpanded = !monologueExpanded;
			break;
		case R.id.btn_top_user_profile:// 点击显示属性

			Logger.d("DateUserProfilePageV3Activity", "top_profile");
			switchTab(true);
			break;
		case R.id.btn_top_user_ask:// 点击显示问题答案

			Logger.d("DateUserProfilePageV3Activity", "top_ask");
			switchTab(false);
			break;

		case R.id.rl_bottom_send_msg:// 发消息按钮点击

			// Opens the chat screen with a chat user name derived from this user's id, plus the
			// nickname and head photo URL.
			if (!CommonMethod.isFastDoubleClick()) {

				Logger.d("DateUserProfilePageV3Activity", "发消息给这个用户" + userId);
				CommonUtils.leaveToChatActivity(
						DateUserProfilePageV3Activity.this,
						CommonUtils.getEMChatUserNameByDateId(userId),
						userProfile.getUser_nick_name(), userProfile
								.getUser_photo().getMain_photo_url(), userId);
			}
			break;
		case R.id.btn_bottom_choice_dislike:// 点击不喜欢按钮
			if (!CommonMethod.isFastDoubleClick() && !selectorAnimating) {// 非快速不重复点击
				// 禁止动画未结束的情况下进行点击

				Logger.d("DateUserProfilePageV3Activity", "choice_dislike");
				handleLikeChoice(false);
			}
			break;
		case R.id.btn_bottom_choice_like:// 点击喜欢按钮

			if (!CommonMethod.isFastDoubleClick() && !selectorAnimating) {
				Logger.d("DateUserProfilePageV3Activity", "choice_like");
				handleLikeChoice(true);
			}
			break;
		case R.id.btn_show_catagerys:// 话题类型 选择

			
			// The categories are offered in a TagSelectDialog; picking one reloads the questions.
			if(!CommonMethod.isFastDoubleClick())
			{


				Logger.d("DateUserProfilePageV3Activity", "更換題目類型");
				MobclickAgent.onEvent(this, "U_qa_class");
				final String s_url = ApiUrls.tagListApi;
				HttpParams params = new HttpParams();
				params.put("userId", userId + "");
				// Offline the tap does nothing. When online, the reply goes to
				// TagListResponseListener, which is given this activity.
				if (CommonMethod.isNet(this)) {
					HttpRequestUtils.sendRequestByGet(s_url, params,
							new TagListResponseListener(DateUserProfilePageV3Activity.this),
							new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {

									ToastUtils.toastNetError();
								}
							});
				}
			}
			break;
		case R.id.rl_common_user_profile_title_back:// 返回按钮点击
			if (!CommonMethod.isFastDoubleClick()) {

				finish();
			}
			break;
		case R.id.rl_common_user_profile_title_more:// 请选择举报类型菜单
			if (!CommonMethod.isFastDoubleClick()) {

				// The dialog gets messageHandler and msgReport, and the chosen reason index comes
				// back through that message.
				new ReportUserDialog(this, messageHandler, msgReport);
				MobclickAgent.onEvent(getApplicationContext(), "U_report");

			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile_page_ver3);

		// The starting intent must carry extras with the leave tag and user id. The user id is
		// copied into userProfile before any request.
		Bundle userInfoBundle = getIntent().getExtras();
		leaveTag = userInfoBundle.getInt(CommonUtils.KEYOFLEAVETAG);
		userId = userInfoBundle.getString(CommonUtils.KEYOFUSERID);
		userProfile.setUser_id(userId);
		// Only leave tag 3 carries a list position; a failed read stores -1.
		if (leaveTag == 3) {

			try {
				considerPosition = userInfoBundle
						.getInt(CommonUtils.KEYOFPOSITION);

			} catch (Exception e) {
				considerPosition = -1;
			}
		}

		Logger.d("DateUserProfilePageV3Activity", "USERID" + userId);
		Logger.d("DateUserProfilePageV3Activity", "TAG IS" + leaveTag);

		topRootLayout = (RelativeLayout) findViewById(R.id.rl_userprofile_top_root);
		authenTopText = (TextView)findViewById(R.id.tv_user_profile_top_authen);
		authenNameLayout = (RelativeLayout) findViewById(R.id.rl_user_authen_name);
		authenPhoneLayout = (RelativeLayout)findViewById(R.id.rl_user_authen_phone);
		authenVideoLayout = (RelativeLayout) findViewById(R.id.rl_user_authen_video);
		askLoadMoreLayout = (LinearLayout)findViewById(R.id.rl_tab_ask_load_more_root);
		monologueRootLayout = (RelativeLayout)findViewById(R.id.rl_user_monologue_root);
		headPhotoImage = (ImageView) findViewById(R.id.niv_user_profile_head_photo);
		genderImage = (ImageView) findViewById(R.id.iv_user_profile_top_gender);
		livingLocationText = (TextView) findViewById(R.id.tv_user_profile_living_location);
		ageText = (TextView) findViewById(R.id.tv_user_profile_age);
		titleCenterText = (TextView) findViewById(R.id.tv_suer_profile_common_title_center_msg);
		middleProfileButton = (Button) findViewById(R.id.btn_middle_user_profile);
		middleAskButton = (Button) findViewById(R.id.btn_middle_user_ask);

		topProfileButton = (Button)findViewById(R.id.btn_top_user_profile);
		topAskButton = (Button)findViewById(R.id.btn_top_user_ask);
		photoWallView = (UserPhotoWallView) findViewById(R.id.pv_user_photowall);
		photoCountText = (TextView) findViewById(R.id.tv_user_profile_photo_count);
		photoGridView = (GridView) findViewById(R.id.gv_user_profile_photo_list);
		monologueContentText = (TextView) findViewById(R.id.tv_user_monologue_content);
		scrollView = (ObservableScrollView) findViewById(R.id.sv_user_profile_page);
		bottomChoiceSelector = (LinearLayout) findViewById(R.id.ll_bottom_choice_selector);
		introTopLayout = (LinearLayout) findViewById(R.id.ll_user_profile_intro_top);
		introMiddleLayout = (LinearLayout) findViewById(R.id.ll_user_profile_intro_middle);
		introLowLayout = (LinearLayout)findViewById(R.id.ll_user_profile_intro_low);
		introBottomLayout = (LinearLayout)findViewById(R.id.ll_user_profile_intro_bottom);
		// The four two-block rows, top to bottom, in the order the profile handler indexes them.
		introLayouts[0] = introTopLayout;
		introLayouts[1] = introMiddleLayout;
		introLayouts[2] = introLowLayout;
		introLayouts[3] = introBottomLayout;
		monologueSwitcher = (ImageView)findViewById(R.id.tv_monologue_switcher);
		monologueMoreLayout = (RelativeLayout) findViewById(R.id.rl_user_monologue_more);
		middleSelectorRoot = (LinearLayout) findViewById(R.id.ll_middle_selector_root);// 普通用户 操作栏父视图
		topSelectorRoot = (LinearLayout) findViewById(R.id.ll_top_selector_root);// 置顶状态的选项父视图
		profileTabRoot = (LinearLayout) findViewById(R.id.ll_user_profile_tab_root);
		askRoot = (LinearLayout) findViewById(R.id.ll_user_ask_root);
		scrollContentRoot = (LinearLayout) findViewById(R.id.ll_sv_content_root);
		likeButton = (Button) findViewById(R.id.btn_bottom_choice_like);
		dislikeButton = (Button) findViewById(R.id.btn_bottom_choice_dislike);
		categoryButton = (ImageButton) findViewById(R.id.btn_show_catagerys);
		locationIcon = (ImageView)findViewById(R.id.iv_location_icon);
		bottomEmptyBlock = (LinearLayout) findViewById(R.id.profile_bottom_empty_block);
		sendMsgLayout = (RelativeLayout) findViewById(R.id.rl_bottom_send_msg);
		introIndex1Title = (TextView) findViewById(R.id.tv_intro_index_1_title);
		introIndex1LeftTopName = (TextView)findViewById(R.id.tv_intro_index_1_left_top_name);
		introIndex1LeftTopValue = (TextView) findViewById(R.id.tv_intro_index_1_left_top_value);
		introIndex1LeftMiddleName = (TextView) findViewById(R.id.tv_intro_index_1_left_middle_name);
		introIndex1LeftMiddleValue = (TextView) findViewById(R.id.tv_intro_index_1_left_middle_value);
		introIndex1LeftBottomName = (TextView) findViewById(R.id.tv_intro_index_1_left_bottom_name);
		introIndex1LeftBottomValue = (TextView)findViewById(R.id.tv_intro_index_1_left_bottom_value);

		introIndex1RightTopName = (TextView)findViewById(R.id.tv_intro_index_1_right_top_name);
		introIndex1RightTopValue = (TextView)findViewById(R.id.tv_intro_index_1_right_top_value);
		introIndex1RightMiddleName = (TextView)findViewById(R.id.tv_intro_index_1_right_middle_name);
		introIndex1RightMiddleValue = (TextView) findViewById(R.id.tv_intro_index_1_right_middle_value);
		introIndex1RightBottomName = (TextView) findViewById(R.id.tv_intro_index_1_right_bottom_name);
		introIndex1RightBottomValue = (TextView)findViewById(R.id.tv_intro_index_1_right_bottom_value);

		introIndex2Title = (TextView)findViewById(R.id.tv_intro_index_2_title);
		introIndex2TopName = (TextView)findViewById(R.id.tv_intro_index_2_top_name);
		introIndex2MiddleName = (TextView)findViewById(R.id.tv_intro_index_2_middle_name);
		introIndex2BottomName = (TextView) findViewById(R.id.tv_intro_index_2_bottom_name);
		introIndex2TopValue = (TextView)findViewById(R.id.tv_intro_index_2_top_value);
		introIndex2MiddleValue = (TextView) findViewById(R.id.tv_intro_index_2_middle_value);
		introIndex2BottomValue = (TextView)findViewById(R.id.tv_intro_index_2_bottom_value);
		introIndex3Title = (TextView) findViewById(R.id.tv_intro_index_3_title);
		introIndex3TopName = (TextView) findViewById(R.id.tv_intro_index_3_top_name);
		introIndex3MiddleName = (TextView)findViewById(R.id.tv_intro_index_3_middle_name);
		introIndex3BottomName = (TextView)findViewById(R.id.tv_intro_index_3_bottom_name);
		introIndex3TopValue = (TextView) findViewById(R.id.tv_intro_index_3_top_value);
		introIndex3MiddleValue = (TextView) findViewById(R.id.tv_intro_index_3_middle_value);
		introIndex3BottomValue = (TextView) findViewById(R.id.tv_intro_index_3_bottom_value);
		introIndex4Title = (TextView) findViewById(R.id.tv_intro_index_4_title);
		introIndex4TopName = (TextView)findViewById(R.id.tv_intro_index_4_top_name);
		introIndex4MiddleName = (TextView) findViewById(R.id.tv_intro_index_4_middle_name);
		introIndex4BottomName = (TextView) findViewById(R.id.tv_intro_index_4_bottom_name);
		introIndex4TopValue = (TextView)findViewById(R.id.tv_intro_index_4_top_value);
		introIndex4MiddleValue = (TextView) findViewById(R.id.tv_intro_index_4_middle_value);
		introIndex4BottomValue = (TextView) findViewById(R.id.tv_intro_index_4_bottom_value);
		introIndex5Title = (TextView) findViewById(R.id.tv_intro_index_5_title);
		introIndex5TopName = (TextView) findViewById(R.id.tv_intro_index_5_top_name);
		introIndex5MiddleName = (TextView) findViewById(R.id.tv_intro_index_5_middle_name);
		introIndex5BottomName = (TextView) findViewById(R.id.tv_intro_index_5_bottom_name);
		introIndex5TopValue = (TextView) findViewById(R.id.tv_intro_index_5_top_value);
		intro5MiddleValue = (TextView) findViewById(R.id.tv_intro_index_5_middle_value);
		intro5BottomValue = (TextView) findViewById(R.id.tv_intro_index_5_bottom_value);
		intro6Title = (TextView) findViewById(R.id.tv_intro_index_6_title);
		intro6TopName = (TextView) findViewById(R.id.tv_intro_index_6_top_name);
		intro6MiddleName = (TextView)findViewById(R.id.tv_intro_index_6_middle_name);
		intro6BottomName = (TextView) findViewById(R.id.tv_intro_index_6_bottom_name);
		intro6TopValue = (TextView) findViewById(R.id.tv_intro_index_6_top_value);
		intro6MiddleValue = (TextView)findViewById(R.id.tv_intro_index_6_middle_value);
		intro6BottomValue = (TextView) findViewById(R.id.tv_intro_index_6_bottom_value);

		intro7Title = (TextView) findViewById(R.id.tv_intro_index_7_title);
		intro7TopName = (TextView) findViewById(R.id.tv_intro_index_7_top_name);
		intro7MiddleName = (TextView) findViewById(R.id.tv_intro_index_7_middle_name);

		intro7BottomName = (TextView)findViewById(R.id.tv_intro_index_7_bottom_name);
		intro7TopValue = (TextView)findViewById(R.id.tv_intro_index_7_top_value);
		intro7MiddleValue = (TextView)findViewById(R.id.tv_intro_index_7_middle_value);
		intro7BottomValue = (TextView)findViewById(R.id.tv_intro_index_7_bottom_value);
		intro8Title = (TextView)findViewById(R.id.tv_intro_index_8_title);
		intro8TopName = (TextView) findViewById(R.id.tv_intro_index_8_top_name);
		intro8MiddleName = (TextView) findViewById(R.id.tv_intro_index_8_middle_name);
		intro8BottomName = (TextView) findViewById(R.id.tv_intro_index_8_bottom_name);
		intro8TopValue = (TextView) findViewById(R.id.tv_intro_index_8_top_value);
		intro8MiddleValue = (TextView) findViewById(R.id.tv_intro_index_8_middle_value);
		intro8BottomValue = (TextView) findViewById(R.id.tv_intro_index_8_bottom_value);
		// introItems index i holds the layout block numbered i + 1, so indexes 0 to 7 cover blocks
		// 1 to 8.
		introItems[0] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_1);
		introItems[1] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_2);
		introItems[2] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_3);
		introItems[3] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_4);
		introItems[4] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_5);
		introItems[5] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_6);
		introItems[6] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_7);
		introItems[7] = (RelativeLayout) findViewById(R.id.rl_user_profile_intro_index_8);
		// storeBlocks is filled on a pool thread, and the profile handler reads it once the
		// profile reply has arrived.
		ThreadUtils.getInstances().getPool().execute(new Runnable() {
			@Override
			public void run() {
				initStoreBlocks();
			}
		});
		// 问答列表
		askLayout = (AskLinearLayout) findViewById(R.id.ask_layout);

		// Both tab bars stay hidden until showAskList finds questions.
		middleSelectorRoot.setVisibility(View.GONE);
		topSelectorRoot.setVisibility(View.GONE);

		// Leave tag 11 hides the choice bar and its spacer from the start.
		if (leaveTag == 11) {
			bottomChoiceSelector.setVisibility(View.GONE);
			bottomEmptyBlock.setVisibility(View.GONE);
		}

		middleProfileButton.setOnClickListener(this);
		middleAskButton.setOnClickListener(this);
		topProfileButton.setOnClickListener(this);
		topAskButton.setOnClickListener(this);

		likeButton.setOnClickListener(this);
		dislikeButton.setOnClickListener(this);
		sendMsgLayout.setOnClickListener(this);
		findViewById(R.id.rl_common_user_profile_title_back).setOnClickListener(
				this);
		findViewById(R.id.rl_common_user_profile_title_more).setOnClickListener(
				this);
		monologueMoreLayout.setOnClickListener(this);
		// Every scroll change runs handleScroll again with the inline tab bar as the reference
		// view.
		scrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x,
					int y, int oldX, int oldY) {
				handleScroll(middleSelectorRoot);
			}

		});

		monologueContentText.setOnClickListener(this);
		categoryButton.setOnClickListener(this);

		// setFillAfter keeps each bar at the animation's end position once the animation finishes.
		pushDownOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_down_out);

		// 终点状态
		pushDownOutAnim.setFillAfter(true);

		pushDownInAnim = AnimationUtils.loadAnimation(this, R.anim.push_down_in);

		// 终点状态
		pushDownInAnim.setFillAfter(true);

		// 资料列表页数据获取

		if (CommonMethod.isNet(getApplicationContext())
				&& !userId.equals("")) {
			// Reached only when online with a user id. The dialog stays up until the profile
			// branch, the question branch or an error branch closes it.
			progressDialogBuilder = new PrilaviaProgressDialog.Builder(this);
			progressDialogBuilder.show();
			// the member's verifications and first page of questions come in beside the profile
			ThreadUtils.getInstances().getPool().execute(new AuthenInfoFetchThread(this));
			ThreadUtils.getInstances().getPool().execute(new UserAskFetchThread(this));
			
							// Requests this user's profile. The reply is parsed on a new thread
							// into userProfile and profileResponse; a parser result of 0 posts
							// msgProfileLoaded, and any other result or an exception posts
							// msgNetError.
							ThreadUtils.getInstances().getPool().execute(new Runnable() {
								@Override
								public void run() {
									
									final String  urlString=ApiUrls.homepageApi;
									HttpParams params=new HttpParams();
									params.put("userId", userId);
									HttpRequestUtils.sendRequestByGet(urlString, params,new Response.Listener<String>() {
												@Override
												public void onResponse(final String response) {
													new Thread()
													{
														public void run() {
															// 资料解析

															try
															{
																if (userAskParser.userProfileDetailParser(response, userProfile,profileResponse) == 0) {

																	messageHandler
																			.sendEmptyMessage(msgProfileLoaded);
																} else {
																	messageHandler
																			.sendEmptyMessage(msgNetError);
																}
															} catch (Exception e) {
																messageHandler
																		.sendEmptyMessage(msgNetError);
															}

													};
												}.start();
									
												}
											}, new Response.ErrorListener(){

												@Override
												public void onErrorResponse(
														VolleyError error) {

													progressDialogBuilder.dismiss();
													ToastUtils.toastNetError();
												}});
							};
						});
			
		} else {
			// With no network or no user id, only a toast is shown and nothing is loaded.
			ToastUtils.toastNetError();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.d("DateUserProfilePageActivity", "onkeyup");
		boolean handled = false;
		// Back finishes the page on key release and reports the key as handled; other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;

	}

	@Override
	protected void onResume() {
		super.onResume();

		// photoItemSpacing is computed on the first resume only, while it is still 0.
		if (photoItemSpacing == 0) {
			photoItemSpacing = (int) (getResources()
					.getDimension(
							R.dimen.user_profile_photo_item_size)
					+ getResources().getDimension(
							R.dimen.user_profile_photo_item_margin));
		}

		// The header is the full screen width and 418/720 of it tall: a 1080 px screen gives 1080
		// × 418 / 720 = 627 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DeviceInfo.getInstances().getSCREEN_WIDTH(),
				(DeviceInfo.getInstances().getSCREEN_WIDTH() * 418) / 720);
		topRootLayout.setLayoutParams(params);
		ProfilePageBgUtil.setBackGroundOf(topRootLayout, this);
		// Runs on every resume. Leave tags 2, 9 and 10 hide the choice bar and spacer; tags 1 and
		// 8 swap it for the send-message bar and set selectorFromBottom.
		if(leaveTag==2||leaveTag==9||leaveTag==10)
		{
			hideBottomSelector();
		}else if((leaveTag==1)||(leaveTag==8)){
			
			bottomChoiceSelector.setVisibility(View.GONE);
			sendMsgLayout.setVisibility(View.VISIBLE);
			
			selectorFromBottom=true;
			
		}


	}


}
