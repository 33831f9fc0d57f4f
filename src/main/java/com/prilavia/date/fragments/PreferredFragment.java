/*
 * Shows recommended profiles one at a time from a server-supplied queue and lets the user like,
 * skip or report each one. loadSaturation reads or fetches the user's own profile completeness
 * into homeActivity.pendingValue and then calls loadPreferredList, which fills userQueue. Network
 * callbacks parse JSON on worker threads and post numbered messages to handler, which does the
 * view work on the main thread. For the head of the queue, loadProfileForCurrentUser resets
 * per-profile state, fills the photo pager, tab labels and profile module, and starts the
 * answer-page and match loads. sendLike reports the choice, polls the queue and either shows the
 * next profile or swaps a child fragment into the fragment area when no profiles remain.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragment;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.activity.PrilaviaAskAndAnswerActivity;
import com.prilavia.date.activity.DateUserAutonymCertificationActivity;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.PhotoBrowserActivity;
import com.prilavia.date.activity.PreferredRecordsActivity;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.been.ComparisonItem;
import com.prilavia.date.been.PageInfo;
import com.prilavia.date.been.PairGroup;
import com.prilavia.date.been.QuestionAnswer;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.listener.SwitchQueTagListener;
import com.prilavia.date.state.BitmapSlots;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.PrilaviaProgressDialog.Builder;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.AskInfoParentView;
import com.prilavia.date.view.MyRadioGroup;
import com.prilavia.date.view.PreferredFilterView;
import com.prilavia.date.view.PreferredMatchInfoView;
import com.prilavia.date.view.PreferredMatchProgressView;
import com.prilavia.date.view.PreferredMatchView;
import com.prilavia.date.view.PreferredProfileInfoView;
import com.prilavia.date.view.PreferredScrollView;
import com.prilavia.date.view.PreferredScrollView.AskLoadListener;
import com.prilavia.date.view.PreferredSuspendView;
import com.prilavia.date.view.PreferredTouchAlertView;
import com.prilavia.date.view.PreferredViewPager;
import com.prilavia.date.view.QuestionClassifyDialog;
import com.prilavia.date.view.ReportUserDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PreferredFragment extends BaseFragment implements OnClickListener {

	public static final String TAG = PreferredFragment.class.getSimpleName();
	/**
	 * Opened once, 200 ms after the first profile of a session is shown (message 100).
	 */
	private PreferredTouchAlertView touchAlertView;
	/**
	 * Shown while the recommendation list loads. It is hidden on a load error (101) or, after a
	 * 200 ms delay, once a result is shown.
	 */
	private PreferredFilterView filterView;
	/**
	 * Made visible by message 101 when loading fails. Its button hides it again, shows the filter
	 * view and restarts loadSaturation.
	 */
	private LinearLayout errorLayout;
	private Button errorButton;
	
	/**
	 * Photo pager for the current profile. onPageScrolled forwards scroll progress to its move
	 * method, and setSize is given the photo count per profile.
	 */
	PreferredViewPager viewPager;
	private PreferredProfileInfoView profileInfoView;
	/**
	 * Hosts the three tab bodies. setBottomHeight is always given the stored height of the visible
	 * tab (profileHeight, askHeight or matchHeight), and its AskLoadListener drives paging of the
	 * answer list.
	 */
	PreferredScrollView scrollView;
	/**
	 * Registered as an observer of photoIndexObservable, so it follows the selected photo index of
	 * the current profile.
	 */
	private PreferredSuspendView suspendView;
	
	/**
	 * The plain and "2" variants of the like and dislike icons behave the same: each pair sends
	 * "0" or "1" through sendLike.
	 */
	private ImageView notLikeIcon;
	private ImageView likeIcon;
	private ImageView notLike2Icon;
	private ImageView like2Icon;
	
	private TextView userNameText;
	private ImageView moreIcon;
	private TextView userIdText;
	private ImageView vipIcon;
	
	/**
	 * tabGroup and tabGroup2 are two copies of the same info / answers / match tab bar. Each
	 * listener checks the matching button on the other bar so that both show the same selection.
	 */
	MyRadioGroup tabGroup;
	private RadioButton infoRadio;
	private RadioButton askRadio;
	private RadioButton matchRadio;
	MyRadioGroup tabGroup2;
	private RadioButton info2Radio;
	private RadioButton ask2Radio;
	private RadioButton match2Radio;
	
	private TextView titleText;
	private TextView title2Text;
	private TextView title3Text;
	private ImageView titleIcon;
	
	/**
	 * Holds the answer-category button. It is visible only while the answers tab shows and at
	 * least one answer is loaded. Otherwise it is INVISIBLE, so it keeps its layout space.
	 */
	RelativeLayout classifyLayout;
	private ImageButton classifyButton;
	
	/**
	 * Container for the child fragment (preferred_fragment_fl) that replaces the profile view when
	 * the list is empty or used up. It starts GONE in onCreateView.
	 */
	private LinearLayout fragmentLayout;
	/**
	 * Hidden 200 ms after the first load result arrives (messages 98, 99, 100 and 111).
	 */
	private LinearLayout fragment2Layout;
	
	private TextView photoCountText;
	private LinearLayout photoCountLayout;

	private View statusView;
	private View statusView1;
	private View statusView2;
	private View statusView3;
	
	/**
	 * Shared by sendLike, reporting and the category request. Each result path dismisses it.
	 */
	PrilaviaProgressDialog.Builder progressDialog;
	private PhotoPagerAdapter photoAdapter;
	/**
	 * Gender code of the logged-in user. 0 selects the "他" wording for the other person's answers
	 * and the answer button, and any other value selects "她".
	 */
	private int gender;
	private String hisAnswerPrefix;
	/**
	 * Rebuilt for each profile with that profile's photo count. The pager updates its index, and
	 * image loads receive it so the suspend view can follow the selected photo.
	 */
	BitmapSlots photoIndexObservable;
	/**
	 * Content heights of the info, answers and match tabs, in pixels. Each one is recomputed when
	 * its data arrives and is reset to 0 for every new profile.
	 */
	int profileHeight;
	int askHeight;
	int matchHeight;
	/**
	 * Total answer pages reported by the last answer-page response. It is compared against page to
	 * decide whether a "more" footer appears and whether scrolling may load another page.
	 */
	int maxPage;
	AskAdapter askAdapter;
	/**
	 * Measured once from an unparented inflated item row and then reused for every height
	 * calculation.
	 */
	private int askItemHeight;
	/**
	 * Set to false while an answer-page request is outstanding, and back to true by messages 106,
	 * 107 and 1007. This stops the scroll listener from firing duplicate loads.
	 */
	boolean canLoadMore;
	
	HomeActivity homeActivity;
	int selectedTabId = R.id.preferred_info_rb;
	int selectedTab2Id = R.id.preferred_info2_rb;
	/**
	 * Answer-category filter sent with each answer-page request. "0" is restored for every new
	 * profile, and the category dialog replaces it.
	 */
	String queTag = "0";
	/**
	 * Next answer page to request. It starts at 1 and is incremented only after a page's results
	 * are applied (message 106).
	 */
	int page = 1;
	/**
	 * Answers loaded so far for the current profile and tag. AskAdapter reads this list directly.
	 */
	List<QuestionAnswer> askItems = new ArrayList<QuestionAnswer>();
	PreferredMatchInfoView matchInfoView;
	LinearLayout userInfoLayout;
	AskInfoParentView askInfoView;
	private ListView askListView;
	private LinearLayout askMoreLayout;
	private TextView askNoText;
	private LinearLayout askErrorLayout;
	private Button askErrorButton;
	private LinearLayout matchErrorLayout;
	private Button matchErrorButton;
	LinearLayout matchInfoLayout;
	private ImageView heHeadIcon;
	private ImageView meHeadIcon;
	PreferredMatchProgressView matchProgressView;
	TextView matchProgressText;
	private PreferredMatchView matchView;
	/**
	 * Paging info from the last recommendation response. Its count is the denominator in the title
	 * and identifies the final profile in sendLike.
	 */
	private PageInfo countInfo;
	/**
	 * Profiles still to review. The head is the one on screen, and it is polled only after the
	 * server accepts a like or dislike. Worker threads add to it while the main thread peeks at
	 * it.
	 */
	private Queue<UserProfile2> userQueue;
	/**
	 * Profile currently displayed. It is updated by peeking userQueue in messages 100 and 102, so
	 * after the final like it still refers to the profile just rated.
	 */
	UserProfile2 currentUser;
	/**
	 * Parsed from the profile's question count string, with 0 used when parsing fails. A value of
	 * 0 skips the answer request and shows the empty text.
	 */
	private int queCount;
	/**
	 * Flags computed by sendLike before its request and read by its response thread to choose the
	 * message to post.
	 */
	private boolean isLastUser;
	private boolean isLastBatch;
	/**
	 * True between onResume and onDestroyView. Both writes and the reads in messages 100 and 111
	 * hold homeActivity's monitor, and loadPreferredList drops responses while it is false.
	 */
	private boolean resumed;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			
			// The list or completeness load failed: the filter overlay gives way to the retry
			// layout.
			case 101:
				filterView.hide();
				errorLayout.setVisibility(View.VISIBLE);
				break;
			case 95:
				progressDialog.dismiss();
				ToastUtils.toastNetError();
				break;
			// The final profile was rated and the user's completeness is below 100. The fragment
			// area switches to PerfectInformationFragment, and the top-right title icon is shown.
			case 96:
				progressDialog.dismiss();
				// arg1 holds the "ret" field of the like response. 40020 first shows a full-screen
				// prompt that links to the identity-verification activity. Dismissing the prompt
				// by any route then performs the same fragment swap as the else branch.
				if(msg.arg1 == 40020) {
					MobclickAgent.onEvent(context, "RD_like_remind");
					// currentUser has not been advanced yet, so this is the profile just liked. At
					// least one photo is required, since get(0) on an empty list throws.
					String headUrl = currentUser.getPhotoList().get(0);
					final Dialog dialog = new Dialog(context,R.style.dialog);
					View dialogView = homeActivity.layoutInflater.inflate(R.layout.layout_verified_dialog, null);
					ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.dialog_close_iv);
					TextView title1Text = (TextView) dialogView.findViewById(R.id.title1_verified_tv);
					ImageView headIcon = (ImageView) dialogView.findViewById(R.id.head_verified_iv);
					TextView title2Text = (TextView) dialogView.findViewById(R.id.title2_verified_tv);
					Button verifiedButton = (Button) dialogView.findViewById(R.id.verified_btn);
					closeIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					title1Text.setText("你对 " + currentUser.getNickName() + " 表达了好感");
					title2Text.setText(new StringBuilder().append(currentUser.getNickName()).append(" 只查看完成实名认证的会员").toString());
					verifiedButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MobclickAgent.onEvent(context, "RD_like_remindfinish");
							Intent intent = new Intent();
							intent.setClass(homeActivity, DateUserAutonymCertificationActivity.class);
							startActivity(intent);
						}
					});
					ImageLoader2.getIntance(context).displayImage(headIcon, headUrl, 5, -1);
					dialog.setContentView(dialogView);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
					dialog.getWindow().setWindowAnimations(R.style.popupWindowAnim);
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							MobclickAgent.onEvent(getActivity(), "RD_cuvette");
							titleIcon.setVisibility(View.VISIBLE);
							fragmentLayout.setVisibility(View.VISIBLE);
							PerfectInformationFragment fragment2 = new PerfectInformationFragment();
							homeActivity.fragmentManager.beginTransaction().replace(R.id.preferred_fragment_fl, fragment2).commitAllowingStateLoss();
							PreferredFragment.this.title2Text.setText("优选");
						}
					});
					dialog.show();
				} else {
					MobclickAgent.onEvent(getActivity(), "RD_cuvette");
					titleIcon.setVisibility(View.VISIBLE);
					fragmentLayout.setVisibility(View.VISIBLE);
					PerfectInformationFragment fragment = new PerfectInformationFragment();
					homeActivity.fragmentManager.beginTransaction().replace(R.id.preferred_fragment_fl, fragment).commitAllowingStateLoss();
					title2Text.setText("优选");
				}
				break;
			// The final profile was rated and completeness is 100. The flow is the same as message
			// 96, but the fragment area shows Fragment_CountDown and the title icon is left
			// unchanged.
			case 97:
				progressDialog.dismiss();
				if(msg.arg1 == 40020) {
					MobclickAgent.onEvent(context, "RD_like_remind");
					String headUrl = currentUser.getPhotoList().get(0);
					final Dialog dialog = new Dialog(context,R.style.dialog);
					View dialogView = homeActivity.layoutInflater.inflate(R.layout.layout_verified_dialog, null);
					ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.dialog_close_iv);
					TextView title1Text = (TextView) dialogView.findViewById(R.id.title1_verified_tv);
					ImageView headIcon = (ImageView) dialogView.findViewById(R.id.head_verified_iv);
					TextView title2Text = (TextView) dialogView.findViewById(R.id.title2_verified_tv);
					Button verifiedButton = (Button) dialogView.findViewById(R.id.verified_btn);
					closeIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					title1Text.setText("你对 " + currentUser.getNickName() + " 表达了好感");
					title2Text.setText(new StringBuilder().append(currentUser.getNickName()).append(" 只查看完成实名认证的会员").toString());
					verifiedButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MobclickAgent.onEvent(context, "RD_like_remindfinish");
							Intent intent = new Intent();
							intent.setClass(homeActivity, DateUserAutonymCertificationActivity.class);
							startActivity(intent);
						}
					});
					ImageLoader2.getIntance(context).displayImage(headIcon, headUrl, 5, -1);
					dialog.setContentView(dialogView);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
					dialog.getWindow().setWindowAnimations(R.style.popupWindowAnim);
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							fragmentLayout.setVisibility(View.VISIBLE);
							homeActivity.fragmentManager.beginTransaction().replace(R.id.preferred_fragment_fl, new Fragment_CountDown()).commitAllowingStateLoss();
							PreferredFragment.this.title2Text.setText("优选");
						}
					});
					dialog.show();
				} else {
					fragmentLayout.setVisibility(View.VISIBLE);
					homeActivity.fragmentManager.beginTransaction().replace(R.id.preferred_fragment_fl, new Fragment_CountDown()).commitAllowingStateLoss();
					title2Text.setText("优选");
				}
				break;
			// The first recommendation batch was empty and completeness is below 100. The result
			// is shown as in message 96, and the loading overlay is removed 200 ms later.
			case 98:
				MobclickAgent.onEvent(getActivity(), "RD_cuvette");
				titleIcon.setVisibility(View.VISIBLE);
				fragmentLayout.setVisibility(View.VISIBLE);
				PerfectInformationFragment fragment = new PerfectInformationFragment();
				homeActivity.fragmentManager.beginTransaction().replace(R.id.preferred_fragment_fl, fragment).commitAllowingStateLoss();
				title2Text.setText("优选");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						filterView.hide();
						fragment2Layout.setVisibility(View.GONE);
					}
				}, 200);
				break;
			// The first batch was empty and completeness is 100. Fragment_CountDown is shown, and
			// the overlays are removed 200 ms later.
			case 99:
				fragmentLayout.setVisibility(View.VISIBLE);
				homeActivity.fragmentManager.beginTransaction().replace(R.id.preferred_fragment_fl, new Fragment_CountDown()).commitAllowingStateLoss();
				title2Text.setText("优选");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						filterView.hide();
						fragment2Layout.setVisibility(View.GONE);
					}
				}, 200);
				break;
			// The server reported a total count of 0. Fragment_Priority_Empty is shown only if the
			// view is still live. Commit errors are caught and logged, so a late message cannot
			// crash the handler.
			case 111:
				synchronized (homeActivity) {
					if(resumed) {
						title2Text.setText("优选");
						fragmentLayout.setVisibility(View.VISIBLE);
						Fragment_Priority_Empty fragment2 = new Fragment_Priority_Empty();
						try {
							homeActivity.fragmentManager.beginTransaction().replace(R.id.preferred_fragment_fl, fragment2).commitAllowingStateLoss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								filterView.hide();
								fragment2Layout.setVisibility(View.GONE);
							}
						}, 200);
					}
				}
				break;
			// The first batch has been queued: show its head and then reveal the profile. The
			// resumed check under homeActivity's lock skips this after onDestroyView.
			case 100:
				synchronized (homeActivity) {
					if(resumed) {
						classifyLayout.setVisibility(View.INVISIBLE);
						currentUser = userQueue.peek();
						loadProfileForCurrentUser();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								filterView.hide();
								fragment2Layout.setVisibility(View.GONE);
								touchAlertView.OpenTouchAlert();
							}
						}, 200);
					}
				}
				break;
			// Category list loaded. Choosing a tag clears the loaded answers, resets page to 1 and
			// the answer height to 0, scrolls back up and requests page 1 for that tag.
			case 109:
				progressDialog.dismiss();
				@SuppressWarnings("unchecked")
				List<Categary> queTags = (List<Categary>) msg.obj;
				SwitchQueTagListener queTagListener = new SwitchQueTagListener() {
					
					@Override
					public void OnSwitchTag(String tag) {
						askHeight = 0;
						scrollView.setBottomHeight(askHeight);
						askInfoView.setLoadStaet(true);
						askItems.clear();
						queTag = tag;
						page = 1;
						askMoreLayout.setVisibility(View.GONE);
						askNoText.setVisibility(View.GONE);
						askErrorLayout.setVisibility(View.GONE);
						scrollView.restScroll();
						loadAskPage(String.valueOf(currentUser.getUserId()), queTag);
					}
					
					@Override
					public void OnCancel() {
						
					}
				};
				new QuestionClassifyDialog(homeActivity, "问答分类", queTags, queTagListener);
				break;
			case 110:
				progressDialog.dismiss();
				ToastUtils.toast("问答分类列表获取失败");
				break;
			// A non-final profile was rated and the queue head is now the next profile, which is
			// displayed. With ret 40020 the verification prompt appears first, and dismissing it
			// advances to the next profile.
			case 102:
				progressDialog.dismiss();
				if(msg.arg1 == 40020) {
					MobclickAgent.onEvent(context, "RD_like_remind");
					String headUrl = currentUser.getPhotoList().get(0);
					final Dialog dialog = new Dialog(context,R.style.dialog);
					View dialogView = homeActivity.layoutInflater.inflate(R.layout.layout_verified_dialog, null);
					ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.dialog_close_iv);
					TextView title1Text = (TextView) dialogView.findViewById(R.id.title1_verified_tv);
					ImageView headIcon = (ImageView) dialogView.findViewById(R.id.head_verified_iv);
					TextView title2Text = (TextView) dialogView.findViewById(R.id.title2_verified_tv);
					Button verifiedButton = (Button) dialogView.findViewById(R.id.verified_btn);
					closeIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					title1Text.setText("你对 " + currentUser.getNickName() + " 表达了好感");
					title2Text.setText(new StringBuilder().append(currentUser.getNickName()).append(" 只查看完成实名认证的会员").toString());
					verifiedButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							MobclickAgent.onEvent(context, "RD_like_remindfinish");
							Intent intent = new Intent();
							intent.setClass(homeActivity, DateUserAutonymCertificationActivity.class);
							startActivity(intent);
						}
					});
					ImageLoader2.getIntance(context).displayImage(headIcon, headUrl, 5, -1);
					dialog.setContentView(dialogView);
					dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
					dialog.getWindow().setWindowAnimations(R.style.popupWindowAnim);
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							currentUser = userQueue.peek();
							loadProfileForCurrentUser();
						}
					});
					dialog.show();
				} else {
					currentUser = userQueue.peek();
					loadProfileForCurrentUser();
				}
				break;
			// The like was rejected with code non-zero; the server's "message" text is shown as a
			// toast.
			case 103:
				progressDialog.dismiss();
				String ret_msg = (String) msg.obj;
				ToastUtils.toast(ret_msg);
				break;
			// One page of answers arrived. Responses for a profile other than the current one are
			// dropped, because a slow reply could otherwise mix into a newer profile's list.
			case 106:
				if(!String.valueOf(currentUser.getUserId()).equals(msg.getData().getString("userId"))) {
					break;
				}
				canLoadMore = true;
				askInfoView.setLoadStaet(false);
				@SuppressWarnings("unchecked")
				List<QuestionAnswer> pageAnswers = (List<QuestionAnswer>) msg.obj;
				if(askInfoView.getVisibility() == View.VISIBLE && pageAnswers.size() > 0) {
					classifyLayout.setVisibility(View.VISIBLE);
				}
				askItems.addAll(pageAnswers);
				askAdapter.notifyDataSetChanged();
				// The first call inflates and measures an item row to get a fixed per-row height,
				// and later pages reuse it.
				if(askItemHeight == 0) {
					View view = homeActivity.layoutInflater.inflate(R.layout.layout_preferred_askinfo_item, null);
					view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					askItemHeight = view.getMeasuredHeight(); 
				}
				// page still holds the number of the page just loaded, so maxPage > page means
				// more pages exist and a 40 dp footer is added. Example: a 100 px row, 3 items,
				// dividers of 1 px and a footer of 80 px give 80 + 300 + 2 = 382.
				if(maxPage > page) {
					int footerHeight = Utils.dip2px(context, 40);
					int dividerHeight = Utils.dip2px(context, 0.5f);
					int count = askItems.size();
					askHeight = footerHeight + askItemHeight * count + dividerHeight * (count - 1);
				} else {
					int dividerHeight = Utils.dip2px(context, 0.5f);
					int count = askItems.size();
					askHeight = askItemHeight * askItems.size() + dividerHeight * (count - 1);
				}
				// Only the visible tab may resize the scroll view. When the answers tab is hidden,
				// the height is stored and applied later by the tab listener.
				if(askInfoView.getVisibility() == View.VISIBLE) {
					if(maxPage > page) {
						askMoreLayout.setVisibility(View.VISIBLE);
						scrollView.setBottomHeight(askHeight);
					} else {
						askMoreLayout.setVisibility(View.GONE);
						scrollView.setBottomHeight(askHeight);
					}
				} else {
					if(maxPage > page) {
						askMoreLayout.setVisibility(View.VISIBLE);
					} else {
						askMoreLayout.setVisibility(View.GONE);
					}
				}
				// The increment happens after the height checks, so the next loadAskPage requests
				// the following page. Example: maxPage 3 with page 1 just loaded leaves the footer
				// shown and sets page to 2.
				page++;
				break;
			// The server returned no answer list and 0 pages: loading stops and the "no answers"
			// text appears.
			case 1007:
				canLoadMore = true;
				askInfoView.setLoadStaet(false);
				askNoText.setVisibility(View.VISIBLE);
				break;
			// Answer loading failed. Only a first-page failure shows the retry layout, while a
			// later-page failure just re-enables scroll loading. The retry uses the userId and tag
			// carried in msg.obj as "userId,tag".
			case 107:
				canLoadMore = true;
				if(page == 1) {
					askInfoView.setLoadStaet(false);
					final String loadArgs = (String) msg.obj;
					askErrorLayout.setVisibility(View.VISIBLE);
					askErrorButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							String[] args = loadArgs.split(",");
							loadAskPage(args[0], args[1]);
							askInfoView.setLoadStaet(true);
						}
					});
				}
				break;
			// Match data arrived: both avatars are shown, and the similarity dial animates only if
			// a match tab is selected.
			case 113:
				matchInfoView.setLoadState(false);
				matchInfoLayout.setVisibility(View.VISIBLE);
				matchErrorLayout.setVisibility(View.GONE);
				ImageLoader2.getIntance(context).displayImage(heHeadIcon, currentUser.getMainPhoto(), 6, R.drawable.head_default);
				ImageLoader2.getIntance(context).displayImage(meHeadIcon, PrilaviaDateApplication.getInstance().getUser_info().getResult().getMainPhoto(), 6, R.drawable.head_default);
				if(selectedTabId == R.id.preferred_match_rb || selectedTab2Id == R.id.preferred_match2_rb)  {
					// The similarity score is a percent. For example, 73 gives a ratio of 0.73,
					// and each progress callback renders the value as "73%" with only the "%"
					// sized at 20 sp.
					float ratio = (float) currentUser.getSimilarity() / 100;
					matchProgressView.startProgress(ratio, new PreferredMatchProgressView.ProgressListener() {
						@Override
						public void progress(float value) {
							String progress = String.valueOf((int)(value * 100));
							String progressText = new StringBuilder().append(progress).append("%").toString();
							SpannableString spannableString = new SpannableString(progressText);
							int textSize = (int) Utils.sp2px(context, 20);
							int length = progressText.length();
							spannableString.setSpan(new AbsoluteSizeSpan(textSize), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							matchProgressText.setText(spannableString);
						}
					});
				}
				@SuppressWarnings("unchecked")
				List<ComparisonItem> itemList = (List<ComparisonItem>) msg.obj;
				// setSimilarityInfos lays out the comparison rows for the viewer's gender and
				// returns their height. 150 dp is added for the header above them.
				int matchItemHeight = matchView.setSimilarityInfos(PrilaviaDateApplication.getInstance().getUser_info().getResult().gender.getCode(), itemList);
				matchHeight = matchItemHeight + Utils.dip2px(context, 150);
				if(matchInfoView.getVisibility() == View.VISIBLE) {
					scrollView.setBottomHeight(matchHeight);
				}
				break;
			// Match loading failed: the error layout replaces the match info, and its button
			// reissues loadMatchInfo for the same profile id.
			case 114:
				final String oppId = (String) msg.obj;
				matchInfoView.setLoadState(false);
				matchErrorLayout.setVisibility(View.VISIBLE);
				matchInfoLayout.setVisibility(View.GONE);
				matchErrorButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						loadMatchInfo(oppId);
						matchInfoView.setLoadState(true);
					}
				});
				break;
			// ReportUserDialog sends the chosen reason index as msg.obj. The server code is that
			// index plus 1, so index 0 is sent as "1". The reported profile is currentUser.
			case 724:
				progressDialog.show();
				int type = (Integer) msg.obj;
				String urlString = ApiUrls.reportApi;
				HttpParams params = new HttpParams();
				String reportedUserId = String.valueOf(currentUser.getUserId());
				params.put("oppId", new StringBuilder().append(reportedUserId).toString());
				String reasonCode = String.valueOf(type + 1);
				params.put("reason", new StringBuilder().append(reasonCode).toString());
				HttpRequestUtils.sendRequestByGet(urlString, params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject object = JSON.parseObject(response);
							int code = object.getInteger("code");
							if(code == 0) {
								ToastUtils.toast("举报成功");
							} else {
								ToastUtils.toast("举报失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.toast("举报失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	public void initPreferredSettingInfo(UserProfile2 user) {
		if(tabGroup.getVisibility() == View.VISIBLE) {
			tabGroup.check(R.id.preferred_info_rb);
		}
		photoIndexObservable = new BitmapSlots(user.getPhotoList().size());
		photoIndexObservable.addObserver(suspendView);
		int photoCount = user.getPhotoList().size();
		viewPager.setSize(photoCount);
		// The photo counter is shown only when there is more than one photo.
		if(photoCount > 1) {
			photoCountLayout.setVisibility(View.VISIBLE);
		} else {
			photoCountLayout.setVisibility(View.GONE);
		}
		photoCountText.setText(new StringBuilder().append(photoCount).toString());
		
		profileHeight = 0;
		askHeight = 0;
		matchHeight = 0;
		scrollView.setBottomHeight(0);
		askInfoView.setLoadStaet(true);
		askMoreLayout.setVisibility(View.GONE);
		askNoText.setVisibility(View.GONE);
		askErrorLayout.setVisibility(View.GONE);
		askItems.clear();
		canLoadMore = true;
		page = 1;
		queTag = "0";
		matchInfoView.setLoadState(true);
		matchErrorLayout.setVisibility(View.GONE);
		matchProgressView.rest();
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (HomeActivity) activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preferred_user_isvip_iv:
			Intent intent = new Intent(context,UserServicePageActivity.class);
			startActivity(intent);
			break;
		case R.id.preferred_load_error_btn:
			errorLayout.setVisibility(View.INVISIBLE);
			filterView.show();
			loadSaturation();
			break;
		case R.id.preferred_not_like_iv:
			MobclickAgent.onEvent(homeActivity, "RD_dislike");
			sendLike("0");
			break;
		case R.id.preferred_like_iv:
			MobclickAgent.onEvent(homeActivity, "RD_like");
			sendLike("1");
			break;
		case R.id.preferred_not_like2_iv:
			MobclickAgent.onEvent(homeActivity, "RD_dislike");
			sendLike("0");
			break;
		case R.id.preferred_like2_iv:
			MobclickAgent.onEvent(homeActivity, "RD_like");
			sendLike("1");
			break;
		case R.id.preferred_more_iv:
			MobclickAgent.onEvent(context, "RD_report");
			new ReportUserDialog(homeActivity, handler, 724);
			break;
		case R.id.preferred_title_iv:
			MobclickAgent.onEvent(getActivity(), "RD_cuvette_review");
			intent = new Intent(homeActivity,PreferredRecordsActivity.class);
			homeActivity.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gets the user's profile completeness into homeActivity.pendingValue before loading
	 * recommendations. A cached value of exactly 100 skips the network call. Otherwise the server
	 * value is cached and used. Any failure posts message 101.
	 */
	private void loadSaturation() {
		homeActivity.pendingValue = DateUserPrefs.getUserIntegerValue("My_SATURATION");
		if(homeActivity.pendingValue == 100) {
			loadPreferredList();
		} else {
			String urlString = ApiUrls.saturationApi;
			HttpParams params = new HttpParams();
			params.put("userId",new StringBuilder().append(PrilaviaDateApplication.getInstance().getUser_info().getResult().userId).toString());
			HttpRequestUtils.sendRequestByGet(urlString, params, new Listener<String>() {

				@Override
				public void onResponse(final String response) {
					// JSON parsing and the following request run on a new thread, off the response
					// callback.
					new Thread() {
						public void run() {
							try {
							JSONObject obj = JSON.parseObject(response);
							homeActivity.pendingValue =  obj.getInteger("result");
							DateUserPrefs.saveUserIntegerValue("My_SATURATION", homeActivity.pendingValue);
							loadPreferredList();
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(101);
							}
						}
					}.start();
				}
				
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(101);
				}
			});
		}
	}
	
	/**
	 * Requests the first recommendation batch. The response is parsed on a worker thread and
	 * mapped to a message: 111 when the total count is 0, 100 when profiles were queued, 99 or 98
	 * when the list is empty (depending on completeness), and 101 on a non-zero code, exception or
	 * network error.
	 */
	private void loadPreferredList() {
		String url = ApiUrls.recomApi;
		HttpParams params = new HttpParams();
		HttpRequestUtils.sendRequestByGet(url, params, new Listener<String>() {

			@Override
			public void onResponse(final String response) {
				new Thread() {
					public void run() {
						// Responses that arrive while the fragment is not between onResume and
						// onDestroyView are dropped without any message.
						if(resumed) {
							try {
								JSONObject obj = JSON.parseObject(response);
								int code = obj.getIntValue("code");
								if(code == 0) {
									String other = obj.getString("other");
									String result = obj.getString("result");
									countInfo = JsonUtils.jsonToObject(other, PageInfo.class);
									if(countInfo.getCount() == 0) {
										handler.sendEmptyMessage(111);
									} else {
										List<UserProfile2> userList = JsonUtils.jsonToListObject(result, UserProfile2.class);
										if(userList != null && userList.size() > 0) {
											for (UserProfile2 user : userList) {
												userQueue.offer(user);
											}
											Message message = new Message();
											message.what = 100;
											handler.sendMessage(message);
										} else {
											if(homeActivity.pendingValue == 100) {
												Message message = new Message();
												message.what = 99;
												handler.sendMessage(message);
											} else {
												Message message = new Message();
												message.what = 98;
												handler.sendMessage(message);
											}
										}
									}
								} else {
									handler.sendEmptyMessage(101);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 101;
								handler.sendMessage(msg);
							}
						}
					}
				}.start();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(101);
			}
		});
	}
	
	/**
	 * Loads the comparison of the viewer and profile oppId. Success posts 113 with the item list.
	 * A parse exception or network error posts 114 with oppId so the error button can retry.
	 */
	private void loadMatchInfo(final String oppId) {
		String urlString = ApiUrls.similarityApi;
		HttpParams params = new HttpParams();
		params.put("oppid", oppId);
		HttpRequestUtils.sendRequestByGet(urlString, params, new Listener<String>() {

			@Override
			public void onResponse(final String response) {
				new Thread() {
					public void run() {
						try {
							JSONObject object = JSON.parseObject(response);
							int code = object.getInteger("code");
							if(code == 0) {
								String result = object.getString("result");
								List<ComparisonItem> itemsList = JSON.parseArray(result, ComparisonItem.class);
								// An empty list on the viewer's side gets a single "未填写" entry, so
								// the match view has something to render.
								for (ComparisonItem item : itemsList) {
									List<String> myValues = item.getMe();
									if(myValues == null) {
										myValues = new ArrayList<String>();
										myValues.add("未填写");
									} else if(myValues.size() == 0) {
										myValues.add("未填写");
									}
								}
								Message message = new Message();
								message.what = 113;
								message.obj = itemsList;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message message = new Message();
							message.what = 114;
							message.obj = oppId;
							handler.sendMessage(message);
						}
					}
				}.start();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = new Message();
				message.what = 114;
				message.obj = oppId;
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Requests one page of a profile's answers for a tag. canLoadMore is cleared at once to block
	 * duplicate scroll loads. The page number is read when the pool task runs, not when this
	 * method is called. Results come back as message 106, 1007 or 107, carrying userId so stale
	 * replies can be recognised.
	 */
	final void loadAskPage(final String userId, final String tag) {
		
		canLoadMore = false;
		ThreadUtils.getInstances().getPool().execute(new Thread() {
			@Override
			public void run() {
				String urlString = ApiUrls.showPersonDoneApi;
				HttpParams params = new HttpParams();
				params.put("userId", userId);
				params.put("tag", tag);
				params.put("page", String.valueOf(page) + "");
				HttpRequestUtils.sendRequestByGet(urlString, params, new Listener<String>() {

					@Override
					public void onResponse(final String response) {
						new Thread() {
							public void run() {
								try {
									JSONObject object = JSON.parseObject(response);
									JSONObject result = object.getJSONObject("result");
									maxPage = result.getInteger("maxPage");
									JSONArray queInfo = result.getJSONArray("queInfo");
									// The "no answers" case requires both an absent list and 0
									// pages. Any other response goes through 106, even with an
									// empty page.
									if(queInfo == null && maxPage == 0) {
										handler.sendEmptyMessage(1007);
									} else {
										@SuppressWarnings("unchecked")
										List<QuestionAnswer> addQuestionAnswerInfo = JsonUtils.jsonToListObject(queInfo, QuestionAnswer.class);
										Message msg = new Message();
										msg.what = 106;
										msg.obj = addQuestionAnswerInfo;
										Bundle data = new Bundle();
										data.putString("userId", userId);
										msg.setData(data);
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = 107;
									msg.obj = new StringBuilder().append(userId).append(",").append(tag).toString();
									handler.sendMessage(msg);
								}
							}
						}.start();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						msg.what = 107;
						msg.obj = new StringBuilder().append(userId).append(",").append(tag).toString();
						handler.sendMessage(msg);
					}
				});
			}
		});
	}

	/**
	 * Displays currentUser: it resets state, labels the three tabs with completeness, question
	 * count and similarity, sets the title and badge, installs a fresh photo adapter, and starts
	 * the answer and match loads. The profile module's height is applied last because the info tab
	 * is the active one.
	 */
	private void loadProfileForCurrentUser() {
		// Set before the new adapter is installed, so the first page selection for this profile
		// sends one swipe analytics event and then clears the flag.
		pageChanging = true;
		initPreferredSettingInfo(currentUser);
		
		int saturation = currentUser.getSaturation();
		String queCountString = currentUser.getQueCount();
		try {
			queCount = Integer.valueOf(queCountString);
		} catch (Exception e) {
			queCount = 0;
		}
		int similarity = currentUser.getSimilarity();
		String saturationString = "资料 " + saturation + "%";
		String queCountLabel = "问答 " + queCountString;
		String similarityString = "匹配度 " + similarity + "%";
		SpannableString saturationSpan = new SpannableString(saturationString);
		SpannableString queCountSpan = new SpannableString(queCountLabel);
		SpannableString similaritySpan = new SpannableString(similarityString);
		int textSize = (int) Utils.sp2px(context, 14);
		// The spans start after each label's prefix: "资料 " and "问答 " are 3 characters and "匹配度 "
		// is 4. For example, completeness 85 gives "资料 85%", with "85%" enlarged to 14 sp and
		// coloured.
		saturationSpan.setSpan(new AbsoluteSizeSpan(textSize), 3, saturationString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		saturationSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 91, 99)), 3, saturationString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		queCountSpan.setSpan(new AbsoluteSizeSpan(textSize), 3, queCountSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		queCountSpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 91, 99)), 3, queCountSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		similaritySpan.setSpan(new AbsoluteSizeSpan(textSize), 4, similaritySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		similaritySpan.setSpan(new ForegroundColorSpan(Color.rgb(255, 91, 99)), 4, similaritySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoRadio.setText(saturationSpan);
		info2Radio.setText(saturationSpan);
		askRadio.setText(queCountSpan);
		ask2Radio.setText(queCountSpan);
		matchRadio.setText(similaritySpan);
		match2Radio.setText(similaritySpan);
		int index = currentUser.getIndex();
		// The title shows the profile's index out of the server's total, for example "优选(3/25)".
		titleText.setText("优选(" + index + "/" + countInfo.getCount() + ")");
		title2Text.setText("优选(" + index + "/" + countInfo.getCount() + ")");
		userNameText.setText(currentUser.getNickName());
		userIdText.setText("ID:" + currentUser.getUserId());
		int accountType = currentUser.getAccountType();
		// accountType 1 and 2 select different badge drawables. Any other value hides the badge
		// but keeps its space.
		if(accountType == 1) {
			vipIcon.setVisibility(View.VISIBLE);
			vipIcon.setBackgroundResource(R.drawable.user_isvip);
		} else if(accountType == 2) {
			vipIcon.setVisibility(View.VISIBLE);
			vipIcon.setBackgroundResource(R.drawable.user_islinevip);
		} else {
			vipIcon.setVisibility(View.INVISIBLE);
		}
		photoAdapter = new PhotoPagerAdapter(currentUser.getPhotoList());
		viewPager.setAdapter(photoAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(pageChanging) {
					MobclickAgent.onEvent(getActivity(), "RD_scroll");
					pageChanging = false;
				}
				// Publishes the selected photo index to the observers of photoIndexObservable,
				// such as the suspend view.
				photoIndexObservable.setIndex(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				viewPager.move(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
		
		if(queCount > 0) {
			loadAskPage(new StringBuilder().append(currentUser.getUserId()).toString(),queTag);
		} else {
			askInfoView.setLoadStaet(false);
			askNoText.setVisibility(View.VISIBLE);
		}
		loadMatchInfo(new StringBuilder().append(currentUser.getUserId()).toString());
		
		List<PairGroup> groups = currentUser.getBasicGroup();
		int infoItemHeight = profileInfoView.setProfileModuleInfos(groups);
		// The info tab height is the module rows plus 80 dp of fixed content. It becomes the
		// scroll view's bottom height right away.
		profileHeight = infoItemHeight + Utils.dip2px(context, 80);
		scrollView.setBottomHeight(profileHeight);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout, binds the views, sizes the status-bar spacers, picks the
		// gender-specific wording, creates the queue and progress dialog, starts loadSaturation,
		// and then wires the click, tab, scroll-paging and category listeners.
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.layout_preferred, null);
		touchAlertView = (PreferredTouchAlertView) view.findViewById(R.id.preferred_ptav);
		filterView = (PreferredFilterView) view.findViewById(R.id.preferred_filter_pfv);
		errorLayout = (LinearLayout) view.findViewById(R.id.preferred_load_error_ll);
		errorButton = (Button) view.findViewById(R.id.preferred_load_error_btn);
		viewPager = (PreferredViewPager) view.findViewById(R.id.preferred_top_vp);
		profileInfoView = (PreferredProfileInfoView) view.findViewById(R.id.preferred_userinfo_ppiv);
		scrollView = (PreferredScrollView) view.findViewById(R.id.preferred_psv);
		suspendView = (PreferredSuspendView) view.findViewById(R.id.preferred_psupendv);
		notLikeIcon = (ImageView) view.findViewById(R.id.preferred_not_like_iv);
		likeIcon = (ImageView) view.findViewById(R.id.preferred_like_iv);
		notLike2Icon = (ImageView) view.findViewById(R.id.preferred_not_like2_iv);
		like2Icon = (ImageView) view.findViewById(R.id.preferred_like2_iv);
		userNameText = (TextView) view.findViewById(R.id.preferred_user_name_tv);
		moreIcon = (ImageView) view.findViewById(R.id.preferred_more_iv);
		tabGroup = (MyRadioGroup) view.findViewById(R.id.preferred_rg);
		infoRadio = (RadioButton) view.findViewById(R.id.preferred_info_rb);
		askRadio = (RadioButton) view.findViewById(R.id.preferred_ask_rb);
		matchRadio = (RadioButton) view.findViewById(R.id.preferred_match_rb);
		tabGroup2 = (MyRadioGroup) view.findViewById(R.id.preferred2_rg);
		info2Radio = (RadioButton) view.findViewById(R.id.preferred_info2_rb);
		ask2Radio = (RadioButton) view.findViewById(R.id.preferred_ask2_rb);
		match2Radio = (RadioButton) view.findViewById(R.id.preferred_match2_rb);
		titleText = (TextView)view.findViewById(R.id.preferred_title_tv);
		title2Text = (TextView)view.findViewById(R.id.preferred_title2_tv);
		title3Text = (TextView)view.findViewById(R.id.preferred_title3_tv);
		titleIcon = (ImageView)view.findViewById(R.id.preferred_title_iv);
		userIdText = (TextView) view.findViewById(R.id.preferred_userid_tv);
		vipIcon = (ImageView) view.findViewById(R.id.preferred_user_isvip_iv);
		userInfoLayout = (LinearLayout) view.findViewById(R.id.preferred_userinfo_ll);
		askInfoView = (AskInfoParentView) view.findViewById(R.id.preferred_askinfo_apv);
		askListView = (ListView) view.findViewById(R.id.preferred_askinfo_lv);
		askMoreLayout = (LinearLayout) view.findViewById(R.id.preferred_askinfo_more_ll);
		askNoText = (TextView) view.findViewById(R.id.preferred_askinfo_no_tv);
		askErrorLayout = (LinearLayout) view.findViewById(R.id.preferred_askinfo_error_ll);
		askErrorButton = (Button) view.findViewById(R.id.preferred_askinfo_error_btn);
		matchErrorLayout = (LinearLayout) view.findViewById(R.id.preferred_match_error_ll);
		matchErrorButton = (Button) view.findViewById(R.id.preferred_match_error_btn);
		matchInfoLayout = (LinearLayout) view.findViewById(R.id.preferred_matchinfo_ll);
		heHeadIcon = (ImageView) view.findViewById(R.id.preferred_match_he_head_iv);
		meHeadIcon = (ImageView) view.findViewById(R.id.preferred_match_me_head_iv);
		matchProgressView = (PreferredMatchProgressView) view.findViewById(R.id.preferred_match_pmpv);
		matchProgressText = (TextView) view.findViewById(R.id.preferred_match_progress_tv);
		matchView = (PreferredMatchView) view.findViewById(R.id.preferred_match_pmv);
		fragmentLayout = (LinearLayout) view.findViewById(R.id.preferred_fragment_ll);
		fragment2Layout = (LinearLayout) view.findViewById(R.id.preferred_fragment2_ll);
		classifyLayout = (RelativeLayout) view.findViewById(R.id.preferred_question_classify_rl);
		classifyButton = (ImageButton) view.findViewById(R.id.preferred_question_classify_ib);
		matchInfoView = (PreferredMatchInfoView) view.findViewById(R.id.preferred_matchinfo_pmif);
		photoCountText = (TextView) view.findViewById(R.id.preferred_photo_count_tv);
		photoCountLayout = (LinearLayout) view.findViewById(R.id.preferred_photo_count_ll);
		
		statusView = view.findViewById(R.id.preferred_statue_title_view);
		statusView1 = view.findViewById(R.id.preferred_statue_title1_view);
		statusView2 = view.findViewById(R.id.preferred_statue_title2_view);
		statusView3 = view.findViewById(R.id.preferred_statue_title3_view);
		// From KitKat on, the four spacer views are given the system bar's top inset as their
		// height, so content starts below the status bar.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			statusView.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
			statusView1.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
			statusView2.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
			statusView3.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
			statusView.setVisibility(View.VISIBLE);
			statusView1.setVisibility(View.VISIBLE);
			statusView2.setVisibility(View.VISIBLE);
			statusView3.setVisibility(View.VISIBLE);
		}
		titleIcon.setVisibility(View.GONE);
		title3Text.setText("优选");
		fragmentLayout.setVisibility(View.GONE);
		askAdapter = new AskAdapter();
		askListView.setAdapter(askAdapter);
		gender = PrilaviaDateApplication.getInstance().getUser_info().getResult().getGender().getCode();
		if(gender == 0) {
			hisAnswerPrefix = "他的回答：";
			askNoText.setText("他还没有回答问题");
		} else {
			hisAnswerPrefix = "她的回答：";
			askNoText.setText("她还没有回答问题");
		}
		
		// The queue is created before loadSaturation, because that method's callbacks add to it.
		userQueue = new LinkedList<UserProfile2>();
		
		progressDialog = new Builder(context);
		loadSaturation();
		
		vipIcon.setOnClickListener(this);
		filterView.setOnClickListener(this);
		errorButton.setOnClickListener(this);
		
		notLikeIcon.setOnClickListener(this);
		likeIcon.setOnClickListener(this);
		notLike2Icon.setOnClickListener(this);
		like2Icon.setOnClickListener(this);
		moreIcon.setOnClickListener(this);
		titleIcon.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Shows the chosen tab body, mirrors the choice onto tabGroup2, resizes the scroll
				// view to that tab's stored height, and moves the indicator. The classify button
				// appears only on the answers tab when answers exist.
				switch (checkedId) {
				case R.id.preferred_info_rb:
					if(selectedTabId != R.id.preferred_info_rb) {
						tabGroup2.check(R.id.preferred_info2_rb);
					}
					askInfoView.setVisibility(View.GONE);
					matchInfoView.setVisibility(View.GONE);
					userInfoLayout.setVisibility(View.VISIBLE);
					scrollView.setBottomHeight(profileHeight);
					scrollView.restScroll();
					classifyLayout.setVisibility(View.INVISIBLE);
					tabGroup.move(0, 0);
					break;
				case R.id.preferred_ask_rb:
					if(selectedTabId != R.id.preferred_ask_rb) {
						tabGroup2.check(R.id.preferred_ask2_rb);
					}
					MobclickAgent.onEvent(context, "RD_qa");
					userInfoLayout.setVisibility(View.GONE);
					matchInfoView.setVisibility(View.GONE);
					askInfoView.setVisibility(View.VISIBLE);
					scrollView.setBottomHeight(askHeight);
					scrollView.restScroll();
					if(askItems != null && askItems.size() > 0) {
						classifyLayout.setVisibility(View.VISIBLE);
					} else {
						classifyLayout.setVisibility(View.INVISIBLE);
					}
					if(askItems.size() == 0) {
						askAdapter.notifyDataSetChanged();
					}
					tabGroup.move(1, 0);
					break;
				case R.id.preferred_match_rb:
					if(selectedTabId != R.id.preferred_match_rb) {
						tabGroup2.check(R.id.preferred_match2_rb);
					}
					MobclickAgent.onEvent(context, "RD_match");
					userInfoLayout.setVisibility(View.GONE);
					askInfoView.setVisibility(View.GONE);
					matchInfoView.setVisibility(View.VISIBLE);
					scrollView.setBottomHeight(matchHeight);
					scrollView.restScroll();
					classifyLayout.setVisibility(View.INVISIBLE);
					tabGroup.move(2, 0);
					// Replays the similarity animation only when match data is already loaded
					// (load state false). Otherwise message 113 animates it once the data arrives.
					if(matchInfoLayout.getVisibility() == View.VISIBLE) {
						if(!matchInfoView.getLoadState()) {
							float ratio = (float) currentUser.getSimilarity() / 100;
							matchProgressView.startProgress(ratio, new PreferredMatchProgressView.ProgressListener() {
								@Override
								public void progress(float value) {
									String progress = String.valueOf((int)(value * 100));
									String progressText = new StringBuilder().append(progress).append("%").toString();
									SpannableString spannableString = new SpannableString(progressText);
									int textSize = (int) Utils.sp2px(context, 20);
									int length = progressText.length();
									spannableString.setSpan(new AbsoluteSizeSpan(textSize), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									matchProgressText.setText(spannableString);
								}
							});
						}
					}
					break;
				default:
					break;
				}
				selectedTabId = checkedId;
			}
		});
		
		tabGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Mirror of the first bar's listener for tabGroup2. Its info and answers cases do
				// not change the match view's visibility.
				switch (checkedId) {
				case R.id.preferred_info2_rb:
					if(selectedTab2Id != R.id.preferred_info_rb) {
						tabGroup.check(R.id.preferred_info_rb);
					}
					userInfoLayout.setVisibility(View.VISIBLE);
					askInfoView.setVisibility(View.GONE);
					scrollView.setBottomHeight(profileHeight);
					scrollView.restScroll();
					classifyLayout.setVisibility(View.INVISIBLE);
					tabGroup2.move(0, 0);
					break;
				case R.id.preferred_ask2_rb:
					if(selectedTab2Id != R.id.preferred_ask2_rb) {
						tabGroup.check(R.id.preferred_ask_rb);
					}
					MobclickAgent.onEvent(context, "RD_qa");
					userInfoLayout.setVisibility(View.GONE);
					askInfoView.setVisibility(View.VISIBLE);
					scrollView.setBottomHeight(askHeight);
					scrollView.restScroll();
					if(askItems != null && askItems.size() > 0) {
						classifyLayout.setVisibility(View.VISIBLE);
					} else {
						classifyLayout.setVisibility(View.INVISIBLE);
					}
					if(askItems.size() == 0) {
						askAdapter.notifyDataSetChanged();
					}
					tabGroup2.move(1, 0);
					break;
				case R.id.preferred_match2_rb:
					if(selectedTab2Id != R.id.preferred_match2_rb) {
						tabGroup.check(R.id.preferred_match_rb);
					}
					MobclickAgent.onEvent(context, "RD_match");
					userInfoLayout.setVisibility(View.GONE);
					askInfoView.setVisibility(View.GONE);
					scrollView.setBottomHeight(matchHeight);
					scrollView.restScroll();
					classifyLayout.setVisibility(View.INVISIBLE);
					tabGroup2.move(2, 0);
					if(matchInfoLayout.getVisibility() == View.VISIBLE) {
						if(!matchInfoView.getLoadState()) {
							float ratio = (float) currentUser.getSimilarity() / 100;
							matchProgressView.startProgress(ratio, new PreferredMatchProgressView.ProgressListener() {
								@Override
								public void progress(float value) {
									String progress = String.valueOf((int)(value * 100));
									String progressText = new StringBuilder().append(progress).append("%").toString();
									SpannableString spannableString = new SpannableString(progressText);
									int textSize = (int) Utils.sp2px(context, 20);
									int length = progressText.length();
									spannableString.setSpan(new AbsoluteSizeSpan(textSize), length - 1, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									matchProgressText.setText(spannableString);
								}
							});
						}
					}
					break;
				default:
					break;
				}
				selectedTab2Id = checkedId;
			}
		});
		
		// Called when scrolling nears the end of the answer list. It loads the next page only
		// while pages remain and no request is in flight. Example: with maxPage 2, once two pages
		// have loaded, page is 3 and loading stops.
		scrollView.setOnAskLoadListener(new AskLoadListener() {
			
			@Override
			public void askLoad() {
				if(maxPage >= page && canLoadMore) {
					loadAskPage(new StringBuilder().append(currentUser.getUserId()).toString(),queTag);
				}
			}
		});
		
		// Fetches the profile's answer categories. Success posts 109 with the parsed list, while a
		// non-zero code or parse error posts 110. A network error is handled directly in the
		// callback.
		classifyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(homeActivity, "U_qa_class");
				progressDialog.show();
				String urlString = ApiUrls.tagListApi;
				HttpParams params = new HttpParams();
				params.put("userId", new StringBuilder().append(currentUser.getUserId()).toString());
				HttpRequestUtils.sendRequestByGet(urlString, params, new Listener<String>() {

					@Override
					public void onResponse(final String response) {
						new Thread() {
							@Override
							public void run() {
								try {
								JSONObject object = JSON.parseObject(response);
								int code = object.getInteger("code");
								if(code == 0) {
									String result = object.getString("result");
									List<Categary> queTags = JSON.parseArray(result, Categary.class);
									Message message = new Message();
									message.what = 109;
									message.obj = queTags;
									handler.sendMessage(message);
								} else {
									handler.sendEmptyMessage(110);
								}
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(110);
								}
							}
						}.start();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						progressDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});
			}
		});
		
		return view;
	}
	
	/**
	 * Sends a like ("1") or dislike ("0") for the queue head. islastOne is "1" when only this
	 * profile is queued and it is not the final one overall, which asks the response to include
	 * the next batch. Example: a count of 25 with only index 10 queued sends "1", but index 25
	 * marks the last profile instead.
	 */
	private void sendLike(String like) {
		isLastUser = false;
		isLastBatch = false;
		String lastOne = "0";
		UserProfile2 user = userQueue.peek();
		if(user != null && user.getIndex() == countInfo.getCount()) {
			isLastUser = true;
		}
		if(userQueue.size() == 1 && !isLastUser) {
			lastOne = "1";
			isLastBatch = true;
		}
		if(user != null) {
			progressDialog.show();
			String oppId = String.valueOf(user.getUserId());
			String urlString = ApiUrls.ilikeApi;
			HttpParams params = new HttpParams();
			params.put("oppid", oppId);
			params.put("islike", like);
			params.put("islastOne", lastOne);
			params.put("isRecom", "1");
			HttpRequestUtils.sendRequestByGet(urlString, params, new Listener<String>() {

				@Override
				public void onResponse(final String response) {
					new Thread() {
						@Override
						public void run() {
							try {
							JSONObject object = JSON.parseObject(response);
							int code = object.getInteger("code");
							if(code == 0) {
								// The rated profile leaves the queue only after the server accepts
								// the choice. The handler then peeks at the next one.
								userQueue.poll();
								Message message = new Message();
								message.arg1 = object.getIntValue("ret");
								if(isLastUser) {
									if(homeActivity.pendingValue == 100) {
										message.what = 97;
										handler.sendMessage(message);
									} else {
										message.what = 96;
										handler.sendMessage(message);
									}
								} else {
									if(isLastBatch) {
										// For a final-batch request, the "other" field is itself a
										// JSON document holding the next page info ("other") and
										// profiles ("result"). These replace countInfo and refill
										// the queue.
										JSONObject obj = JSON.parseObject(object.getString("other"));
										String other = obj.getString("other");
										String result = obj.getString("result");
										countInfo = JsonUtils.jsonToObject(other, PageInfo.class);
										List<UserProfile2> userList = JsonUtils.jsonToListObject(result, UserProfile2.class);
										if(userList != null && userList.size() > 0) {
											for (UserProfile2 tempUser : userList) {
												userQueue.offer(tempUser);
											}
										} else {
											if(homeActivity.pendingValue == 100) {
												message.what = 97;
												handler.sendMessage(message);
											} else {
												message.what = 96;
												handler.sendMessage(message);
											}
											// No further profiles arrived, so the end-of-list
											// message (96 or 97) has already been sent and the
											// next-profile message is skipped.
											return;
										}
									}
									message.what = 102;
									handler.sendMessage(message);
								}
							} else {
								String ret_msg = object.getString("message");
								Message message = new Message();
								message.what = 103;
								message.obj = ret_msg;
								handler.sendMessage(message);
							}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(95);
							}
						}
					}.start();
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendEmptyMessage(95);
				}
			});
		} else {
			ToastUtils.toast("操作失败");
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		synchronized (homeActivity) {
			resumed = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		synchronized (homeActivity) {
			resumed = true;
		}
	}
	
	/**
	 * Pages the current profile's photo URLs. Each page is an inflated image view that opens the
	 * full photo browser at its position with request code 112.
	 */
	final class PhotoPagerAdapter extends PagerAdapter {
		
		private List<String> photoUrls;

		public PhotoPagerAdapter(List<String> photoUrls) {
			this.photoUrls = photoUrls;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photoUrls.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			View view = homeActivity.layoutInflater.inflate(R.layout.layout_preferred_top_item, null);
			ImageView infoIcon = (ImageView) view.findViewById(R.id.preferred_top_item_iv);
			
			ImageLoader2.getIntance(context).displayImageForSuspend(infoIcon, photoUrls.get(position), 1, R.drawable.bg_user_album_default,position, photoIndexObservable);
			
			// Sets the pager container's height to the screen width, which makes the photo area
			// square.
			container.getLayoutParams().height = DeviceInfo.getInstances().getSCREEN_WIDTH();
			infoIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "RD_coverphoto");
					Intent intent = new Intent(homeActivity, PhotoBrowserActivity.class);
					// The browser extra requires an ArrayList; the cast throws if the profile's
					// photo list is another List type.
					intent.putStringArrayListExtra("PhotoUrls", (ArrayList<String>) photoUrls);
					intent.putExtra("CurrentIndex", position);
					homeActivity.startActivityForResult(intent, 112);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	final class AskViewHolder {
		ImageView image;
		TextView contentText;
		TextView myAnswerText;
		TextView hisAnswerText;
		TextView hisAnswerTitleText;
		LinearLayout bottomLayout;
		Button answerButton;
	}
	
	/**
	 * Backs the answer list with askItems. An unanswered question (null or empty own answer) shows
	 * only the answer button, while an answered one shows both answers with the gender-specific
	 * prefix.
	 */
	final class AskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return askItems.size();
		}

		@Override
		public Object getItem(int position) {
			return askItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AskViewHolder viewHolder;
			
			if(convertView == null) {
				viewHolder = new AskViewHolder();
				convertView = homeActivity.layoutInflater.inflate(R.layout.layout_preferred_askinfo_item, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.preferred_askinfo_iv);
				viewHolder.contentText = (TextView) convertView.findViewById(R.id.preferred_askinfo_content_tv);
				viewHolder.myAnswerText = (TextView) convertView.findViewById(R.id.preferred_askinfo_my_answer_tv);
				viewHolder.hisAnswerText = (TextView) convertView.findViewById(R.id.preferred_askinfo_him_answer_tv);
				viewHolder.hisAnswerTitleText = (TextView) convertView.findViewById(R.id.preferred_askinfo_him_answer_title_tv);
				viewHolder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.preferred_askinfo_bottom_ll);
				viewHolder.answerButton = (Button) convertView.findViewById(R.id.preferred_askinfo_answer_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AskViewHolder) convertView.getTag();
			}
			
			final QuestionAnswer qa = askItems.get(position);
			String content = qa.getDiscription();
			String hisAnswer = qa.getHisAnswer();
			String myAnswer = qa.getMyAnswer();
			viewHolder.contentText.setText(content);
			if(gender == 0) {
				viewHolder.answerButton.setText("回答并查看他的答案");
			} else {
				viewHolder.answerButton.setText("回答并查看她的答案");
			}
			
			if(myAnswer == null || "".equals(myAnswer)){
				viewHolder.image.setBackgroundResource(R.drawable.icon_user_profile_ask_undone);
				viewHolder.bottomLayout.setVisibility(View.GONE);
				viewHolder.answerButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.image.setBackgroundResource(R.drawable.icon_user_profile_ask_done);
				viewHolder.myAnswerText.setText(myAnswer);
				viewHolder.hisAnswerText.setText(hisAnswer);
				viewHolder.hisAnswerTitleText.setText(hisAnswerPrefix);
				viewHolder.bottomLayout.setVisibility(View.VISIBLE);
				viewHolder.answerButton.setVisibility(View.GONE);
			}
			
			// The answer screen receives the question id, the prefixed other answer and the row
			// position, so updateAskItem can write the result back to the same row.
			viewHolder.answerButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					MobclickAgent.onEvent(homeActivity, "U_qa_answer");
					Intent intent = new Intent(homeActivity, PrilaviaAskAndAnswerActivity.class);
					intent.putExtra("question_key", qa.getQueid());
					intent.putExtra("his_answer", hisAnswerPrefix + qa.getHisAnswer());
					intent.putExtra("answer_index", position);
					homeActivity.startActivityForResult(intent, CommonUtils.REQUEST_ANSWER);
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Records the user's new answer for row index and redraws the list. An index of -1 means there
	 * is no row to update.
	 */
	public void updateAskItem(int index, String myAnswer) {
		if(index != -1) {
			askItems.get(index).setMyAnswer(myAnswer);
			askAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Jumps the pager to index without animation.
	 */
	public void updatePhotoSelect(int index) {
		viewPager.setCurrentItem(index, false);
	}
	
	/**
	 * True from the time a profile is loaded until its first page selection. It limits the swipe
	 * analytics event to once per profile.
	 */
	boolean pageChanging;
}
