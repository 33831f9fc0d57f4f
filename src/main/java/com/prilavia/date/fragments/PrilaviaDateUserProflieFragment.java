/*
 * Shows the signed-in user's own profile page. It has a square photo pager with a page counter,
 * the avatar, nickname, location, gender and age, a monologue that collapses at 70 characters, and
 * up to eight blocks of name/value profile entries. onCreateView reads everything except the
 * blocks from the application-wide user info, wires the custom widgets to one shared Handler, then
 * fetches the blocks with a GET request. The parsed response is stored in a field and drawn when
 * the handler receives introUpdateCode. That handler is also the hub for touch forwarding between
 * the transparent top layer and the album pager, for photo taps, page jumps and album reloads
 * after deletion. onResume refreshes the monologue, avatar and photo status, and onDestroy clears
 * the static references this fragment set.
 */
package com.prilavia.date.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.activity.PrilaviaUserEditMonologueActivity;
import com.prilavia.date.activity.DateUserAlbumActivity;
import com.prilavia.date.activity.UserSettingProflieActivity;
import com.prilavia.date.adapter.DateUserAlbumAdapter;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.user.PhotoInfoEntity;
import com.prilavia.date.been.userprofile.StoreBlock;
import com.prilavia.date.been.userprofile.UserProfileResponse;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.manager.NewMsgManager;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.EditMonologueBtn;
import com.prilavia.date.widgets.MonologueContent;
import com.prilavia.date.widgets.MyScrollView;
import com.prilavia.date.widgets.MyViewPager;
import com.prilavia.date.widgets.ShowMonologueBtn;
import com.prilavia.date.widgets.TopTransparentLayout;
import com.prilavia.date.widgets.UserProfileHead;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener for the title buttons, the edit button, the monologue area and the
 * expand button. Every branch except the menu toggle and the avatar log is guarded by
 * CommonMethod.isFastDoubleClick, so a quick second tap does not open a screen twice.
 */
public class PrilaviaDateUserProflieFragment extends Fragment implements
		View.OnClickListener {

	private static final String TAG = "PrilaviaDateUserProflieFragment";

	private RelativeLayout pageRoot;

	private UserProfileHead profileHead;

	private EditMonologueBtn editProfileBtn;

	private ShowMonologueBtn showMonologueBtn;

	private MonologueContent monologueContent;

	/**
	 * Parses the stored birthday string. SimpleDateFormat is lenient by default, so an
	 * out-of-range month or day rolls over into a later date instead of raising ParseException.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Full monologue text, kept so the expand button can switch between it and its 70-character
	 * cut. It stays null when the stored description is blank or "empty".
	 */
	private String monologueText;

	private ImageView leftMenuButton;

	private ImageView rightAlbumButton;

	private ImageView headPhoto;

	private Activity activity;

	private TextView titleCenterText;

	private LayoutInflater mInflater;

	/**
	 * Shows "current/total" for the album pager, rewritten on each page change and after an album
	 * reload.
	 */
	TextView albumCountText;

	private TopTransparentLayout topTransparentLayout;

	private MyViewPager albumPager;

	DateUserAlbumAdapter dateUserAlbumAdapter;

	/**
	 * Photo URLs for the pager, cleared and refilled in place by loadAlbumPhotos from the user
	 * info's photo list.
	 */
	private List<String> photoUrls = new ArrayList<String>();

	private MyScrollView scrollView;

	private LinearLayout introContentRoot;

	private LinearLayout introMiddleLayout;
	private LinearLayout introLowLayout;
	private LinearLayout introBottomLayout;

	private ImageView headStatusIcon;

	private ImageView genderIcon;

	private ImageView locationIcon;

	private TextView nicknameText;

	private TextView locationText;

	private TextView ageText;

	/**
	 * True while the full monologue is shown; flipped by the expand button in onClick.
	 */
	private boolean isMonologueExpanded = false;

	private TextView monologueContentText;

	/**
	 * Set when the monologue exceeds 70 characters; it decides whether the expand button is shown.
	 */
	private boolean isMonologueLong = false;

	private RelativeLayout rootLayout;

	private RelativeLayout emptyMonologueWarning;

	private boolean hasPendingUpdate = false;

	/**
	 * One-based number of the selected album page, set by the page change listener.
	 */
	int currentPage = 0;

	/**
	 * These codes are final fields with constant initializers, which is what lets them serve as
	 * case labels in the handler's switch. A non-constant value would stop that switch compiling,
	 * and any new code must not clash with 710, 711, 712 or the other codes.
	 */
	private final int introUpdateCode = 750;

	private final int photoClickCode = 720;

	/**
	 * The four rows holding the profile blocks; the handler makes the first one to four of them
	 * visible, depending on how many blocks the server returns.
	 */
	private LinearLayout[] introLayouts = new LinearLayout[4];

	private RelativeLayout introIndex2Layout;

	private RelativeLayout introIndex3Layout;

	private RelativeLayout introIndex4Layout;

	private RelativeLayout introIndex5Layout;

	private RelativeLayout introIndex6Layout;

	private RelativeLayout introIndex7Layout;

	private RelativeLayout introIndex8Layout;

	/**
	 * Slot layouts for the eight profile blocks, in the same order as introBlocks, so index i in
	 * both refers to the same block.
	 */
	private RelativeLayout[] introIndexLayouts = new RelativeLayout[8];

	private TextView intro1Title;

	private TextView intro1LeftTopName;

	private TextView intro1LeftMiddleName;

	private TextView intro1LeftBottomName;

	private TextView intro1LeftTopValue;

	private TextView intro1LeftMiddleValue;

	private TextView intro1LeftBottomValue;

	private TextView intro1RightTopName;

	private TextView intro1RightMiddleName;

	private TextView intro1RightBottomName;

	private TextView intro1RightTopValue;

	private TextView intro1RightMiddleValue;

	private TextView intro1RightBottomValue;

	private TextView intro2Title;

	private TextView intro2TopName;

	private TextView intro2MiddleName;

	private TextView intro2BottomName;

	private TextView intro2TopValue;

	private TextView intro2MiddleValue;

	private TextView intro2BottomValue;

	private TextView intro3Title;

	private TextView intro3TopName;

	private TextView intro3MiddleName;

	private TextView intro3BottomName;

	private TextView intro3TopValue;

	private TextView intro3MiddleValue;

	private TextView intro3BottomValue;

	private TextView intro4Title;

	private TextView intro4TopName;

	private TextView intro4MiddleName;

	private TextView intro4BottomName;

	private TextView intro4TopValue;

	private TextView intro4MiddleValue;

	private TextView intro4BottomValue;

	private TextView intro5Title;

	private TextView intro5TopName;

	private TextView intro5MiddleName;

	private TextView intro5BottomName;

	private TextView intro5TopValue;

	private TextView intro5MiddleValue;

	private TextView intro5BottomValue;

	private TextView intro6Title;

	private TextView intro6TopName;

	private TextView intro6MiddleName;

	private TextView intro6BottomName;

	private TextView intro6TopValue;

	private TextView intro6MiddleValue;

	private TextView intro6BottomValue;

	private TextView intro7Title;

	private TextView intro7TopName;

	private TextView intro7MiddleName;

	private TextView intro7BottomName;

	private TextView intro7TopValue;

	private TextView intro7MiddleValue;

	private TextView intro7BottomValue;

	private TextView intro8Title;

	private TextView intro8TopName;

	private TextView intro8MiddleName;

	private TextView intro8BottomName;

	private TextView intro8TopValue;

	private TextView intro8MiddleValue;

	private TextView intro8BottomValue;

	/**
	 * Parsed profile-block response, written by the request listener and read by the handler on
	 * introUpdateCode. It is null until a reply has been parsed.
	 */
	private UserProfileResponse response;

	/**
	 * Eight StoreBlock holders, each grouping a title view with parallel lists of name and value
	 * views. The handler fills them by position.
	 */
	private List<StoreBlock> introBlocks = new ArrayList<StoreBlock>();

	public int selectedIndex = 0;

	public final int setPageCode = 930;

	private ImageView emptyAlbumImage;

	private final int deleteAlbumCode = 931;

	private final int changeHeadCode = 932;

	/**
	 * Rebuilds photoUrls from the application's user info and creates a fresh adapter over it.
	 * Callers must then set the new adapter on albumPager themselves, as the deleteAlbumCode
	 * branch does, because the pager keeps whatever adapter it was last given.
	 */
	private void loadAlbumPhotos() {
		Logger.d(TAG, "initRes");
		// Clearing first keeps repeated calls from appending the same photos again.
		photoUrls.clear();
		ArrayList<PhotoInfoEntity> photoInfo = PrilaviaDateApplication
		.getUser_info().getResult().getPhotoInfo();
		for (int i = 0; i < photoInfo.size(); i++) {
			// Keeps the order of the user info's photo list, which becomes the order of the pager
			// pages.
			photoUrls.add(photoInfo.get(i).getPhotoUrl());
		}
		dateUserAlbumAdapter = new DateUserAlbumAdapter(getActivity(), photoUrls);
		
	}

	/**
	 * Shared by every custom widget wired in onCreateView and, through the static profileHandler,
	 * reachable from outside this fragment. All updates to this page arrive here as message codes.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 710-712 forward touch events from the transparent top layer
			case 710:
				MotionEvent ev0 = (MotionEvent) msg.obj;
				Logger.e(TAG, "710 send" + ev0.getX() + "~~" + ev0.getY());
				// The event travels in msg.obj, and the pager handles it as if it had been touched
				// directly.
				albumPager.onTouchEvent(ev0);

				break;

			case 711:
				MotionEvent ev = (MotionEvent) msg.obj;
				// Passes the event only through the pager's intercept hook, so the pager can
				// decide whether to claim the gesture without handling it as a touch.
				albumPager.onInterceptTouchEvent(ev);

				break;

			case 712:
				MotionEvent ev1 = (MotionEvent) msg.obj;
				// Routes the event back into the top layer itself.
				topTransparentLayout.onTouchEvent(ev1);
				break;

			case photoClickCode:
				// Taps on an empty album are ignored, since there is no current photo to open.
				if (photoUrls.size() > 0) {

					MobclickAgent.onEvent(getActivity(), "MP_coverphoto");
					Logger.d(TAG, "图片被点击");
					// Publishes this handler application-wide before leaving, so code outside this
					// fragment can post back to it. The pager's current index is passed along with
					// the user id.
					PrilaviaDateApplication.profileHandler = messageHandler;
					CommonUtils.leaveToPhotoBrowser(getActivity(), userId,
							5, albumPager.getCurrentItem(), null);
				}
				break;

			case introUpdateCode:
				// Does nothing if no response has been parsed yet.
				if (response != null) {

					Logger.d("UPDATE_USER_INTRO", response
							.getResult().size()
							+ "");
					// For an odd count of 3, 5 or 7, the slot right after the last filled block is
					// hidden so that it does not sit empty in its row. For example, 5 blocks shows
					// three rows and hides slot 5.
					if (response.getResult().size() == 7) {
						introIndexLayouts[7].setVisibility(View.INVISIBLE);
					} else if (response.getResult().size() == 5) {
						introIndexLayouts[5].setVisibility(View.INVISIBLE);

					} else if (response.getResult().size() == 3) {
						introIndexLayouts[3].setVisibility(View.INVISIBLE);

					}
					Logger.d("showUserInfo", response.getResult().size() + "");

					// Each visible row holds two slots. Below 3 blocks one row is shown, below 5
					// two rows, below 7 three rows, and otherwise all four.
					if (response.getResult().size() < 3) {
						introLayouts[0].setVisibility(View.VISIBLE);
					} else {
						if (response.getResult().size() < 5) {
							introLayouts[0].setVisibility(View.VISIBLE);
							introLayouts[1].setVisibility(View.VISIBLE);
						} else {
							if (response.getResult().size() < 7) {
								introLayouts[0].setVisibility(View.VISIBLE);
								introLayouts[1].setVisibility(View.VISIBLE);
								introLayouts[2].setVisibility(View.VISIBLE);
							} else {
								introLayouts[0].setVisibility(View.VISIBLE);
								introLayouts[1].setVisibility(View.VISIBLE);
								introLayouts[2].setVisibility(View.VISIBLE);
								introLayouts[3].setVisibility(View.VISIBLE);
							}
						}
					}

					// Copies server entries into views by position. Block i takes entry i's name
					// as its title, and its value pair j goes to the j-th name and value views.
					// The first block has six view pairs and the others three, so the order of the
					// server's values must match the order in which onCreateView added the views.
					for (int i = 0; i < response.getResult().size(); i++) {
						introBlocks.get(i).getTitle()
								.setText(response.getResult().get(i).getName());
						for (int j = 0; j < response.getResult().get(i)
								.getValue().size(); j++) {
							introBlocks
									.get(i)
									.getNamelist()
									.get(j)
									.setText(
											response.getResult().get(i)
													.getValue().get(j).getName());
							introBlocks
									.get(i)
									.getValuelist()
									.get(j)
									.setText(
											response.getResult().get(i)
													.getValue().get(j).getValue());
						}
					}
					// Once the blocks are drawn, the application-wide dialog, if one is showing,
					// is dismissed and the field cleared.
					if(PrilaviaDateApplication.dialog != null) {
						PrilaviaDateApplication.dialog.dismiss();
						PrilaviaDateApplication.dialog = null;
					}
				 }

				break;

			case setPageCode:
				try {
					// The page index arrives boxed in msg.obj. A missing or non-Integer object
					// throws, and the empty catch drops the message.
					int index = (Integer) msg.obj;
					albumPager.setCurrentItem(index);

				} catch (Exception e) {

				}
				break;

			case deleteAlbumCode:
				Logger.d(TAG, "ALBUN_DELETE");
				// Any exception during the reload, including a missing or non-Integer index
				// object, is swallowed by the empty catch.
				try {

					int index = (Integer) msg.obj;
					// Reloads the album from user info after a deletion, then clamps the requested
					// index into the new range. Example: with three photos and index 2, one
					// deletion leaves two photos, so index 2 becomes 1 and the counter reads
					// "2/2".
					loadAlbumPhotos();
					albumPager.setAdapter(dateUserAlbumAdapter);
					if (index > dateUserAlbumAdapter.getCount() - 1)
						index = dateUserAlbumAdapter.getCount() - 1;
					else if (index < 0)
						index = 0;
					Logger.d(TAG, "INDEX IS "+index);
					albumPager.setCurrentItem(index);
					// An empty album shows "0/0" and the placeholder image.
					if (dateUserAlbumAdapter.getCount() == 0) {
						albumCountText.setText("0/0");
						emptyAlbumImage.setVisibility(View.VISIBLE);
					}
					else {
						int photoCount = dateUserAlbumAdapter.getCount();
						albumCountText.setText((index + 1) + "/" + photoCount);
						emptyAlbumImage.setVisibility(View.GONE);
					}
					

				} catch (Exception e) {

				}
				break;

			case changeHeadCode:
				Logger.d("更CHANGE_HEAD头像", "更改头像");
				// Only logs here; the avatar itself is reloaded in onResume.
				if (headPhoto != null) {
					Logger.d("更改头像", "更改头像");
				}
				break;
			}
		}
	};

	/**
	 * Id of the signed-in user as a string, set in onCreateView. It is sent with the profile
	 * request and passed to the photo browser.
	 */
	private String userId;

	/**
	 * Computes whole years as the year difference, minus one if this year's birthday has not been
	 * reached. Example: with a year difference of 30, today at month 3 day 10 and a birthday at
	 * month 3 day 15, the result is 29; a birthday at month 3 day 10 keeps 30. A birthday after
	 * the current moment throws IllegalArgumentException.
	 */
	public int getAgeByBirthday(Date birthDay) {
		Calendar cal = Calendar.getInstance();

		if (cal.getTime().before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}

		int yearNow = cal.get(Calendar.YEAR);
		// Calendar months are zero-based; adding one on both sides keeps the comparison
		// consistent.
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		// Reuses the same Calendar for the birthday, after the current date's fields have been
		// read out.
		cal.setTime(birthDay);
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The cast requires this fragment to be hosted by PrilaviaDateHomeActivity.
		case R.id.iv_common_title_left_button:

			((PrilaviaDateHomeActivity) getActivity()).toggleMenu();

			break;

		case R.id.iv_common_title_right_button:

			if (!(CommonMethod.isFastDoubleClick())) {
				Logger.d(TAG, "打开相册");
				// Publishes the handler before opening the album screen, so code there can post
				// messages back to this page.
				PrilaviaDateApplication.profileHandler = messageHandler;
				startActivity(new Intent(getActivity(),
						DateUserAlbumActivity.class));

				MobclickAgent.onEvent(getActivity(), "MP_album");
			}

			break;


		case R.id.nriv_user_profile_head_photo:

			Logger.d(TAG, "头像被点击");

			break;

		case R.id.iv_user_profile_edit_profile:

			if (!(CommonMethod.isFastDoubleClick())) {
				Logger.d(TAG, "编辑资料点击");
				startActivity(new Intent(getActivity(),
						UserSettingProflieActivity.class));

				MobclickAgent.onEvent(getActivity(), "MP_editprofile");
			}

			break;

		case R.id.rl_user_profile_monologue:

			if (!(CommonMethod.isFastDoubleClick())) {
				Logger.d(TAG, "内心独白被点击");
				startActivity(new Intent(getActivity(),
						PrilaviaUserEditMonologueActivity.class));
				MobclickAgent.onEvent(getActivity(), "MP_monologue");
			}

			break;

		case R.id.iv_user_profile_monologue_btn:

			if (!(CommonMethod.isFastDoubleClick())) {

				// Collapsing reuses the same 70-character cut plus "..." as the initial display.
				if (isMonologueExpanded)
					monologueContentText.setText(monologueText.substring(0, 70)
							+ "...");
				else
					monologueContentText.setText(monologueText);
				isMonologueExpanded = !isMonologueExpanded;

			}

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the ImageLoader2 calls in onCreateView and onResume.
		activity = this.getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view = inflater
				.inflate(R.layout.fragment_date_user_profile, null);
			// loadAlbumPhotos must run before albumPager is given dateUserAlbumAdapter below,
			// because it creates that adapter.
			userId = PrilaviaDateApplication.getUser_info().getResult().getUserId() + "";
		loadAlbumPhotos();
		// Makes the empty-album placeholder a square as wide as the screen, pinned to the top
		// left.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				DeviceInfo.getInstances().getSCREEN_WIDTH(),
				DeviceInfo.getInstances().getSCREEN_WIDTH());
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		emptyAlbumImage = (ImageView) view.findViewById(R.id.iv_default_bg);
		emptyAlbumImage.setLayoutParams(lp);

		titleCenterText = (TextView) view
				.findViewById(R.id.tv_common_title_center_msg);
		titleCenterText
				.setText("我的主页");

		leftMenuButton = (ImageView) view
				.findViewById(R.id.iv_common_title_left_button);
		// Registers the menu button with NewMsgManager and picks its background now. The "have"
		// variant is used when there is a new message or a positive unread count, otherwise the
		// "empty" variant.
		NewMsgManager.getInstance().addCurrentImageView(leftMenuButton);
		if (NewMsgManager.getInstance().haveNewMsg()
				|| DateUserPrefs.getDateUserUnReadItemCount() > 0) {
			leftMenuButton
					.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_have);
		} else {
			leftMenuButton
					.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_empty);
		}

		rightAlbumButton = (ImageView) view
				.findViewById(R.id.iv_common_title_right_button);
		rightAlbumButton.setVisibility(View.VISIBLE);
		rightAlbumButton.setBackgroundResource(R.drawable.selector_btn_user_album);

		albumPager = (MyViewPager) view
				.findViewById(R.id.vp_date_user_profile_album);
		albumPager.setAdapter(dateUserAlbumAdapter);

		albumCountText = (TextView) view
				.findViewById(R.id.tv_user_profile_album_count);
		
		// A non-empty album starts its counter at "1/n", since the pager opens on its first page.
		if (dateUserAlbumAdapter.getCount() == 0) {
			albumCountText.setText("0/0");
			emptyAlbumImage.setVisibility(View.VISIBLE);
		}
		else {
			int photoCount = dateUserAlbumAdapter.getCount();
			albumCountText.setText("1/"+ photoCount);
			emptyAlbumImage.setVisibility(View.GONE );
		}
		

		topTransparentLayout = (TopTransparentLayout) view
				.findViewById(R.id.toplayout);

		// The overlay, the scroll view and the widgets below all get the same handler, which is
		// how their events reach handleMessage.
		topTransparentLayout.setHandler(messageHandler);
		scrollView = (MyScrollView) view
				.findViewById(R.id.sv_date_user_profile);
		scrollView.registeTopLayout(topTransparentLayout);
		scrollView.registerHandler(messageHandler);

		headStatusIcon = (ImageView) view.findViewById(R.id.iv_user_head_status);
		// A main photo status of 0 or 1 hides the status icon, 5 or 6 shows the in-progress
		// drawable, and any other value shows the failure drawable. onResume repeats this check.
		if (PrilaviaDateApplication.getUser_info().getResult().getMainphotoStatus() == 1
				|| PrilaviaDateApplication.getUser_info().getResult()
						.getMainphotoStatus() == 0) {
			headStatusIcon.setVisibility(View.GONE);
		} else {
			if (PrilaviaDateApplication.getUser_info().getResult()
					.getMainphotoStatus() == 5
					|| PrilaviaDateApplication.getUser_info().getResult()
					.getMainphotoStatus() == 6) {
				headStatusIcon.setBackgroundResource(R.drawable.user_monologue_status_ing);
			} else {
				headStatusIcon
						.setBackgroundResource(R.drawable.user_monologue_status_failure);
			}

		}
		introContentRoot = (LinearLayout) view.findViewById(R.id.ll_intro_content_root);
		rootLayout = (RelativeLayout) view.findViewById(R.id.rl_user_profile_root);
		emptyMonologueWarning = (RelativeLayout) view.findViewById(R.id.rl_user_profile_page_empty_monologue_warning);

		monologueContent = (MonologueContent) view.findViewById(R.id.rl_user_profile_monologue);
		monologueContent.setHandler(messageHandler);
		pageRoot = (RelativeLayout) view.findViewById(R.id.rl_user_profile_page_root);
		headPhoto = (ImageView) view.findViewById(R.id.nriv_user_profile_head_photo);
		// onResume reloads the avatar the same way, so a changed main photo appears on return.
		ImageLoader2.getIntance(activity).displayImage(headPhoto, PrilaviaDateApplication.getUser_info().getResult().getMainPhoto(), 7, -1);


		profileHead = (UserProfileHead) view.findViewById(R.id.rl_user_profile_head_photo);
		profileHead.setHandler(messageHandler);

		nicknameText = (TextView) view.findViewById(R.id.tv_user_profile_nickname);
		
		// A blank or "empty" nickname falls back to a fixed placeholder label.
		if (PrilaviaDateApplication.getUser_info().getResult()
				.getNickName().equals("")
				|| PrilaviaDateApplication.getUser_info().getResult()
						.getNickName().equals("empty")
				|| PrilaviaDateApplication.getUser_info().getResult()
						.getNickName().length() == 0) {
			nicknameText
					.setText("相亲会员");
		} else {
			nicknameText.setText(PrilaviaDateApplication.getUser_info()
					.getResult().getNickName());
		}

		locationText = (TextView) view.findViewById(R.id.tv_user_profile_location);
		// A null, blank or "empty" city detail shows a fixed unknown label.
		if (PrilaviaDateApplication.getUser_info().getResult()
				.getCity().getDetails() == null
				|| PrilaviaDateApplication.getUser_info().getResult()
				.getCity().getDetails().equals("")
				|| PrilaviaDateApplication.getUser_info().getResult()
						.getCity().getDetails().equals("empty")) {
			locationText.setText("未知");
		} else {
			
			String details = PrilaviaDateApplication.getUser_info()
					.getResult().getCity().getDetails();
			// A detail longer than six characters is cut to five plus "...". A six-character
			// detail is shown whole, and a seven-character one becomes its first five characters
			// followed by "...".
			if (details.length() > 6) {
				locationText.setText(details.substring(0, 5) + "...");
			} else {
				locationText.setText(details);
			}
			
		}

		genderIcon = (ImageView) view.findViewById(R.id.iv_user_profile_icon_gender);
		// Gender code 0 picks the female icon; every other code picks the male one.
		if (PrilaviaDateApplication.getUser_info().getResult().getGender().getCode() == 0)
			genderIcon.setBackgroundResource(R.drawable.date_user_profilr_gender_female);
		else
			genderIcon.setBackgroundResource(R.drawable.date_user_profilr_gender_male);
		
		editProfileBtn = (EditMonologueBtn) view
				.findViewById(R.id.iv_user_profile_edit_profile);
		editProfileBtn.setHandler(messageHandler);

		locationIcon = (ImageView) view
				.findViewById(R.id.iv_user_profile_icon_location);

		ageText = (TextView) view.findViewById(R.id.tv_user_profile_age);
		// An "empty" or blank birthday leaves the age text empty; otherwise the age in years is
		// shown with a suffix.
		if (PrilaviaDateApplication.getUser_info().getResult().getBirthday()
				.equals("empty")
				|| PrilaviaDateApplication.getUser_info().getResult()
				.getBirthday().equals("")) {
			ageText.setText("");
		} else {
			try {
				String birthday = PrilaviaDateApplication.getUser_info()
				.getResult().getBirthday();
				// A malformed birthday, or one after now, only prints a stack trace, and ageText
				// keeps whatever text the layout gave it.
				Date dt = format.parse(birthday);
				ageText.setText(getAgeByBirthday(dt) + "岁");
			} catch (ParseException e) {

				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		monologueContentText = (TextView) view
				.findViewById(R.id.tv_user_profile_monologue_content);

		// A blank or "empty" description shows the warning and leaves monologueText null. A longer
		// text over 70 characters shows its cut and marks it as long.
		if (PrilaviaDateApplication.getUser_info().getResult()
				.getFamilyDescr().equals("")
				|| PrilaviaDateApplication.getUser_info().getResult()
						.getFamilyDescr().equals("empty")) {

			emptyMonologueWarning.setVisibility(View.VISIBLE);

		} else {
			monologueText = PrilaviaDateApplication.getUser_info().getResult()
					.getFamilyDescr();
			if (monologueText.length() > 70) {
				monologueContentText.setText(monologueText.substring(0, 70)
						+ "...");
				isMonologueLong = true;
			} else {
				monologueContentText.setText(monologueText);
			}

		}
		showMonologueBtn = (ShowMonologueBtn) view
				.findViewById(R.id.iv_user_profile_monologue_btn);

		// The expand button is made visible only for long text.
		if (isMonologueLong == true) {
			showMonologueBtn.setVisibility(View.VISIBLE);
			showMonologueBtn.setHandler(messageHandler);
		}

		

		showMonologueBtn.setHandler(messageHandler);
		// Chained assignments fill both the arrays and the named fields with the same views.
		introLayouts[0] = (LinearLayout) view.findViewById(R.id.ll_user_profile_intro_top);
		introLayouts[1] = introMiddleLayout = (LinearLayout) view.findViewById(R.id.ll_user_profile_intro_middle);
		introLayouts[2] = introLowLayout = (LinearLayout) view.findViewById(R.id.ll_user_profile_intro_low);
		introLayouts[3] = introBottomLayout = (LinearLayout) view.findViewById(R.id.ll_user_profile_intro_bottom);
		introIndexLayouts[0] = (RelativeLayout) view.findViewById(R.id.rl_user_profile_intro_index_1);
		introIndexLayouts[1] = introIndex2Layout = (RelativeLayout) view.findViewById(R.id.rl_user_profile_intro_index_2);
		introIndexLayouts[2] = introIndex3Layout = (RelativeLayout) view.findViewById(R.id.rl_user_profile_intro_index_3);
		introIndexLayouts[3] = introIndex4Layout = (RelativeLayout) view.findViewById(R.id.rl_user_profile_intro_index_4);
		introIndexLayouts[4] = introIndex5Layout = (RelativeLayout) view.findViewById(R.id.rl_user_profile_intro_index_5);
		introIndexLayouts[5] = introIndex6Layout = (RelativeLayout) view.findViewById(R.id.rl_user_profile_intro_index_6);
		introIndexLayouts[6] = introIndex7Layout = (RelativeLayout) view.findViewById(R.id.rl_user_profile_intro_index_7);
		introIndexLayouts[7] = introIndex8Layout = (RelativeLayout) view.findViewById(R.id.rl_user_profile_intro_index_8);

		intro1Title = (TextView) view
				.findViewById(R.id.tv_intro_index_1_title);
		intro1LeftTopName = (TextView) view
				.findViewById(R.id.tv_intro_index_1_left_top_name);
		intro1LeftMiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_1_left_middle_name);
		intro1LeftBottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_1_left_bottom_name);
		intro1LeftTopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_1_left_top_value);
		intro1LeftMiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_1_left_middle_value);
		intro1LeftBottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_1_left_bottom_value);
		intro1RightTopName = (TextView) view
				.findViewById(R.id.tv_intro_index_1_right_top_name);
		intro1RightMiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_1_right_middle_name);
		intro1RightBottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_1_right_bottom_name);
		intro1RightTopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_1_right_top_value);
		intro1RightMiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_1_right_middle_value);
		intro1RightBottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_1_right_bottom_value);

		intro2Title = (TextView) view
				.findViewById(R.id.tv_intro_index_2_title);
		intro2TopName = (TextView) view
				.findViewById(R.id.tv_intro_index_2_top_name);
		intro2MiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_2_middle_name);
		intro2BottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_2_bottom_name);
		intro2TopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_2_top_value);
		intro2MiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_2_middle_value);
		intro2BottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_2_bottom_value);

		intro3Title = (TextView) view
				.findViewById(R.id.tv_intro_index_3_title);
		intro3TopName = (TextView) view
				.findViewById(R.id.tv_intro_index_3_top_name);
		intro3MiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_3_middle_name);
		intro3BottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_3_bottom_name);
		intro3TopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_3_top_value);
		intro3MiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_3_middle_value);
		intro3BottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_3_bottom_value);

		intro4Title = (TextView) view
				.findViewById(R.id.tv_intro_index_4_title);
		intro4TopName = (TextView) view
				.findViewById(R.id.tv_intro_index_4_top_name);
		intro4MiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_4_middle_name);
		intro4BottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_4_bottom_name);
		intro4TopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_4_top_value);
		intro4MiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_4_middle_value);
		intro4BottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_4_bottom_value);

		intro5Title = (TextView) view
				.findViewById(R.id.tv_intro_index_5_title);
		intro5TopName = (TextView) view
				.findViewById(R.id.tv_intro_index_5_top_name);
		intro5MiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_5_middle_name);
		intro5BottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_5_bottom_name);
		intro5TopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_5_top_value);
		intro5MiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_5_middle_value);
		intro5BottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_5_bottom_value);

		intro6Title = (TextView) view
				.findViewById(R.id.tv_intro_index_6_title);
		intro6TopName = (TextView) view
				.findViewById(R.id.tv_intro_index_6_top_name);
		intro6MiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_6_middle_name);
		intro6BottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_6_bottom_name);
		intro6TopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_6_top_value);
		intro6MiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_6_middle_value);
		intro6BottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_6_bottom_value);

		intro7Title = (TextView) view
				.findViewById(R.id.tv_intro_index_7_title);
		intro7TopName = (TextView) view
				.findViewById(R.id.tv_intro_index_7_top_name);
		intro7MiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_7_middle_name);
		intro7BottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_7_bottom_name);
		intro7TopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_7_top_value);
		intro7MiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_7_middle_value);
		intro7BottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_7_bottom_value);

		intro8Title = (TextView) view
				.findViewById(R.id.tv_intro_index_8_title);
		intro8TopName = (TextView) view
				.findViewById(R.id.tv_intro_index_8_top_name);
		intro8MiddleName = (TextView) view
				.findViewById(R.id.tv_intro_index_8_middle_name);
		intro8BottomName = (TextView) view
				.findViewById(R.id.tv_intro_index_8_bottom_name);
		intro8TopValue = (TextView) view
				.findViewById(R.id.tv_intro_index_8_top_value);
		intro8MiddleValue = (TextView) view
				.findViewById(R.id.tv_intro_index_8_middle_value);
		intro8BottomValue = (TextView) view
				.findViewById(R.id.tv_intro_index_8_bottom_value);

		// Block 1 takes six name/value pairs: the left column top to bottom, then the right
		// column. The order of these add calls decides which server entry each view shows.
		StoreBlock block = new StoreBlock();
		block.setTitle(intro1Title);
		block.getNamelist().add(intro1LeftTopName);
		block.getNamelist().add(intro1LeftMiddleName);
		block.getNamelist().add(intro1LeftBottomName);
		block.getNamelist().add(intro1RightTopName);
		block.getNamelist().add(intro1RightMiddleName);
		block.getNamelist().add(intro1RightBottomName);
		block.getValuelist().add(intro1LeftTopValue);
		block.getValuelist().add(intro1LeftMiddleValue);
		block.getValuelist().add(intro1LeftBottomValue);
		block.getValuelist().add(intro1RightTopValue);
		block.getValuelist().add(intro1RightMiddleValue);
		block.getValuelist().add(intro1RightBottomValue);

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

		// Cleared first so that a recreated view does not leave the previous view's blocks in the
		// list. The handler indexes this list by position, so the blocks must stay in order 1
		// through 8.
		introBlocks.clear();
		introBlocks.add(block);

		introBlocks.add(block2);

		introBlocks.add(block3);

		introBlocks.add(block4);

		introBlocks.add(block5);

		introBlocks.add(block6);

		introBlocks.add(block7);

		introBlocks.add(block8);

		leftMenuButton.setOnClickListener(this);

		rightAlbumButton.setOnClickListener(this);

		monologueContent.setOnClickListener(this);

		albumPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int pos) {

				// Page positions are zero-based, so position 0 shows as "1/n".
				currentPage = pos + 1;
				albumCountText.setText(currentPage + "/"
						+ dateUserAlbumAdapter.getCount());

			}



			public void onPageScrollStateChanged(int state) {

			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
		});

		editProfileBtn.setOnClickListener(this);

		showMonologueBtn.setOnClickListener(this);

		// Publishes the overlay application-wide; onDestroy resets it to null.
		PrilaviaDateApplication.topTransparentLayout = topTransparentLayout;

		// The profile blocks come from the same request as DateUserProfilePageActivity's.
		HttpParams params = new HttpParams();
		params.put("userId", userId);
		// Any reply is parsed into response, but only a reply with code 0 sends introUpdateCode,
		// so the blocks are drawn through the handler rather than inside this listener.
		HttpRequestUtils.sendRequestByGet(ApiUrls.homepageApi, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				response = new Gson().fromJson(json, UserProfileResponse.class);
				if (response.getCode() == 0) {
					messageHandler.sendEmptyMessage(introUpdateCode);
				}
			}
		}, null);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the photo list.
		photoUrls.clear();
		PrilaviaDateApplication.topTransparentLayout = null;
		// profileHandler is cleared only if it still points at this fragment's handler, so a
		// handler published by another screen in the meantime is left alone.
		if (PrilaviaDateApplication.profileHandler == messageHandler) {
			PrilaviaDateApplication.profileHandler = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart");

	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "ONRESUME");
		
		// monologueChanged is an application-wide flag. The null check skips the refresh before
		// the view exists, and the flag is reset only after a refresh has run.
		if (PrilaviaDateApplication.monologueChanged && monologueContentText != null) {

			// Applies the same 70-character rule as onCreateView, but here the expand button and
			// isMonologueLong are updated both ways, and the text view is hidden for an empty
			// description.
			if (PrilaviaDateApplication.getUser_info().getResult().getFamilyDescr()
				.equals("") || 
				PrilaviaDateApplication.getUser_info().getResult().getFamilyDescr()
				.equals("empty")) {

				monologueContentText.setText("");
				monologueContentText.setVisibility(View.INVISIBLE);
				emptyMonologueWarning.setVisibility(View.VISIBLE);
				showMonologueBtn.setVisibility(View.INVISIBLE);
				Logger.d(TAG, "MONOLOGUE_EMPTY");
			} else {
				emptyMonologueWarning.setVisibility(View.INVISIBLE);
				monologueContentText.setVisibility(View.VISIBLE);
				monologueText = PrilaviaDateApplication.getUser_info().getResult()
						.getFamilyDescr();
				if (monologueText.length() > 70) {
					monologueContentText.setText(monologueText.substring(0, 70)
							+ "...");
					showMonologueBtn.setVisibility(View.VISIBLE);
					isMonologueLong = true;
					Logger.d(TAG, "MONOLOGUE_EMPTY>70");
				} else {
					monologueContentText.setText(monologueText);
					showMonologueBtn.setVisibility(View.INVISIBLE);
					isMonologueLong = false;
					Logger.d(TAG, "MONOLOGUE_EMPTY_SETCONTENT");
				}

			}
			PrilaviaDateApplication.monologueChanged = false;

		}
		Logger.d(TAG, PrilaviaDateApplication.getUser_info().getResult()
				.getMainPhoto());
		
		// Reloads the avatar on every resume, so a main photo changed elsewhere appears.
		ImageLoader2.getIntance(activity).displayImage(headPhoto, PrilaviaDateApplication.getUser_info().getResult().getMainPhoto(), 7, -1);

		// The status is re-evaluated only while the icon is visible; once hidden for status 0 or
		// 1, it stays hidden for the life of this view.
		if (headStatusIcon.getVisibility() == View.VISIBLE) {
			if (PrilaviaDateApplication.getUser_info().getResult().getMainphotoStatus() == 1
					|| PrilaviaDateApplication.getUser_info().getResult()
					.getMainphotoStatus() == 0) {
				headStatusIcon.setVisibility(View.GONE);
			} else {
				if (PrilaviaDateApplication.getUser_info().getResult()
						.getMainphotoStatus() == 5
						|| PrilaviaDateApplication.getUser_info().getResult()
						.getMainphotoStatus() == 6) {
					headStatusIcon
							.setBackgroundResource(R.drawable.user_monologue_status_ing);
				} else {
					headStatusIcon
							.setBackgroundResource(R.drawable.user_monologue_status_failure);
				}

			}
		} 

	}

}
