/*
 * Drives the priority-pick screen. A candidate card fragment fills frag_center_content, and a
 * counter shows picks made against the configured pay limit. Like, dislike and head taps pass
 * profile-completeness and authentication checks before submitChoice records the answer.
 * submitChoice sends the choice on a pool thread, moves the shared lists' head into the records
 * list, and calls updateFragments, which loads another Fragment_Priority_User or, once the
 * priority list is empty, usually a Fragment_CountDown. A Handler, also reachable through
 * PrilaviaDateApplication.priorityHandler, opens pages, clears the busy flag and runs deferred
 * refreshes. The requesting and sendingStatus flags keep a second submit from changing the lists
 * while one is pending.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import com.prilavia.date.AppConfig;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.activity.DateUserAutonymCertificationActivity;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.SplashActivity;
import com.prilavia.date.activity.UserCompleteProfileActivity;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.priority.PriorityUser;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.listener.CertificationResultListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.CertificationDialog;
import com.prilavia.date.view.PayPromptDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the current priority candidate with like and dislike buttons. Works on shared lists in
 * PrilaviaDateApplication: the priority and display lists hold the candidate at index 0, and the records
 * list holds users already answered.
 */
public class Fragment_Priority extends Fragment {
	private TextView picNumText;
	private ImageView headIcon;
	private ImageButton likeButton;
	private ImageButton dislikeButton;
	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	/**
	 * What codes read by handleMessage; codes 721 and 722 appear there as bare literals instead of
	 * named fields.
	 */
	private final int msgOpenProfile = 770;
	private final int msgResetBusy = 771;
	private final int msgOpenService = 772;
	private final int msgShowHead = 774;
	private final int msgOpenCertification = 775;
	private final int msgSlot776 = 776;
	private final int msgSlot777 = 777;
	private final int msgSlot778 = 778;
	private final int msgSlot779 = 779;
	private HomeActivity homeActivity;
	/**
	 * Picks answered so far plus the one on screen, capped at the pay limit; recomputed by
	 * updatePicCount.
	 */
	private int priorityCount = 0;
	private ImageView headCover;
	/**
	 * True once the display-list head has id -100012. While set, like, dislike and head taps open the pay
	 * prompt instead of submitting. VIP users have it cleared on resume.
	 */
	boolean placeholderShown = false;
	/**
	 * Busy flag: set after a submit or a head tap, and cleared by a server reply or error, by
	 * messages 770 and 771, and by onResume; while set, submitChoice and head taps do nothing.
	 */
	boolean requesting = false;

	private void updatePicCount() {

		// Example: 3 records give 4, so with a pay limit of 5 the text reads 4/5; 7 records would
		// still read 5/5 because of the cap.
		priorityCount = PrilaviaDateApplication.getRecords_list().size() + 1;
		if (priorityCount > AppConfig.getPAY_USER_PRIORITY_COUNT()) {
			priorityCount = AppConfig.getPAY_USER_PRIORITY_COUNT();
		}
		picNumText.setText(new StringBuilder(String.valueOf(priorityCount))
				.append("/").append(AppConfig.getPAY_USER_PRIORITY_COUNT()).toString());
	}

	/**
	 * mode is 1 for like and 0 for dislike. It is sent as "islike" and stored as the candidate's
	 * enjoy status. Outside the placeholder case the display list must hold an entry.
	 */
	void submitChoice(final int mode) {

		if (requesting) {
			return;
		}
		if (placeholderShown) {
			// 需要购买服务
			Logger.d("Fragment_Priority", "to pay");
			if (PrilaviaDateApplication.isPayDialogShowing) {
				return;
			}
			// Building the dialog is the whole action here; it gets handler and msgOpenService,
			// the code that opens the membership service page in handleMessage.
			PayPromptDialog payDialog = new PayPromptDialog(getActivity(), handler,
					msgOpenService);

		} else {
			Logger.d("Fragment_Priority", "send status");
			// The enjoy status and the request both use the display-list head, while the
			// priority-list head is dropped alongside it below.
			final PriorityUser user = PrilaviaDateApplication.getDisplay_list().get(0);
			user.setEnjoyStatus(String.valueOf(mode));

			// sendingStatus stays true until updateFragments clears it at its end, so the list
			// changes below run once per shown candidate.
			if (!sendingStatus) {
				sendingStatus = true;
				// The request runs on the shared pool while the list changes below run at once on
				// the calling thread, without waiting for the server.
				ThreadUtils.getInstances().getPool().execute(new Thread() {
					@Override
					public void run() {

						// With no network only a toast is shown, yet the candidate is still moved
						// into the records list below.
						if (CommonMethod.isNet(getActivity())) {
							String url = ApiUrls.ilikeApi;
							HttpParams httpParams = new HttpParams();
							httpParams.put("oppid", String.valueOf(user.getUserId()));
							httpParams.put("islike", String.valueOf(mode));
							HttpRequestUtils.sendRequestByGet(url, httpParams,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String response) {

											Logger.d("Fragment_Priority", response);

											// Clearing the flag here lets like and dislike work
											// again once the server answers.
											requesting = false;
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {

											requesting = false;
											ToastUtils.toastNetError();
										}
									});

						} else {

							ToastUtils.toastNetError();

						}
					}
				});

				// Order matters: the record is added before updateFragments so updatePicCount
				// counts it, and both heads are removed so the next entry becomes index 0.
				PrilaviaDateApplication.getRecords_list().add(user);

				PrilaviaDateApplication.getPriority_list().remove(0);
				PrilaviaDateApplication.getDisplay_list().remove(0);

				updateFragments();
				// Set after updateFragments, so the next tap waits for a reply, a 771 message or a
				// resume.
				requesting = true;
			}
		}

	}

	boolean sendingStatus = false;
	private String contentKeyC = "content_c";
	private String contentKeyE = "content_e";
	/**
	 * 事件处理方法
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the looper of the thread that built this fragment. Other components reach it
		// through PrilaviaDateApplication.priorityHandler.
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle;
			switch (msg.what) {

				// Only marks a refresh as pending; onResume turns it into a 722 posted 100 ms
				// later.
				case 721:
					Logger.d("Fragment_Priority", "receive change next !!!");
					pendingRefresh = true;
					break;


				/* 当数据发送完毕后， 释放掉这个锁 */
				case msgResetBusy:
					Logger.d("Fragment_Priority", "771");
					requesting = false;

					break;

				/* 进入用户资料页 */
				case msgOpenProfile:
					//umeng统计点
					MobclickAgent.onEvent(getActivity(),"RD_layer_mor");
					Logger.d("Handler", "receive");
					requesting = false;
					// Reads the priority-list head, so that list must not be empty when 770
					// arrives.
					CommonUtils.leaveToUserProfilePage(getActivity(), String.valueOf(PrilaviaDateApplication.getPriority_list().get(0).getUserId()), 6);

					break;
				/* 进入会员服务页 */
				case msgOpenService:
					Intent intent = new Intent(getActivity(),
							UserServicePageActivity.class);
					bundle = new Bundle();
					bundle.putInt("fromTag", 0);
					intent.putExtras(bundle);
					startActivity(intent);

					break;
					
			

				case msgShowHead:
					// The placeholder test reads the display-list head, while the image URL comes from the
					// priority head, so both lists need an entry.
					if (PrilaviaDateApplication.getDisplay_list().get(0).getUserId() == -100012) {
						headCover.setVisibility(View.VISIBLE);
						headIcon.setVisibility(View.INVISIBLE);
						placeholderShown = true;
						Logger.d("FragmentTrans", "add res");

					} else {
						Logger.d("FragmentTrans",
								"add url"
										+ PrilaviaDateApplication
												.getPriority_list().get(0)
												.getUserHeadUrl());
						ImageLoader2
								.getIntance(getActivity())
								.displayImage(
										headIcon,
										PrilaviaDateApplication
												.getPriority_list().get(0)
												.getUserHeadUrl(),
										7, -1);

					}
					break;

				case msgOpenCertification:
					try {
						Intent i = new Intent();
						i.setClass(getActivity(),
								DateUserAutonymCertificationActivity.class);
						startActivity(i);
					} catch (Exception e) {
					}
					break;
				// Codes 776 to 779 are accepted and ignored.
				case msgSlot776:
					break;
				case msgSlot777:
					break;
				case msgSlot778:
					break;
				case msgSlot779:
					break;
				// Runs the deferred refresh and clears pendingRefresh so a later resume does not
				// repeat it.
				case 722:
					Logger.d("Fragment_Priority", "exet 722!!");
					updateFragments();
					pendingRefresh = false;

					break;
				default:
					break;
			}

		}
	};

	/**
	 * Picks the next child fragment after the lists change. With the placeholder shown and the
	 * priority list empty, it reloads Fragment_Priority_User and keeps the cover up. With an empty
	 * priority list, it shows the countdown unless the display head is the -100012 entry.
	 * Otherwise it loads Fragment_Priority_User and posts msgShowHead to draw the new head. Ends
	 * by clearing sendingStatus.
	 */
	private void updateFragments() {

		Logger.d(
				"FragmentTrans",
				PrilaviaDateApplication.getRecords_list().size() + "~~~"
						+ PrilaviaDateApplication.getPriority_list().size() + "~~~"
						+ PrilaviaDateApplication.getDisplay_list().size());

		updatePicCount();

		if (placeholderShown
				&& PrilaviaDateApplication.getPriority_list().size() == 0) {
			Logger.d("FragmentTrans", "add tag1");
			currentFragment = new Fragment_Priority_User();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.fragment_in_from_right,
					R.anim.fragment_out_to_left);
			transaction.replace(R.id.frag_center_content, currentFragment)
					.commit();

			headCover.setVisibility(View.VISIBLE);
			headIcon.setVisibility(View.INVISIBLE);
			placeholderShown = true;
			Logger.d("FragmentTrans", "add res");

		} else {

			// Empty priority list: the display list decides. Any exception, for example size() on
			// a null display list, falls through to the catch, which also shows the countdown.
			if (PrilaviaDateApplication.getPriority_list().size() == 0) {
				try {
					Logger.d("Fragment_Priority",
							PrilaviaDateApplication.getDisplay_list().size() + "!!@@##");
					if (PrilaviaDateApplication.getDisplay_list().size() == 0) {

						Logger.d("!!!!!!!!!!!!!!!!!", "Temp_list() == 0");
						// The countdown goes into fragment_priority_user_content through the
						// activity's support manager, not into frag_center_content through
						// fragmentManager.
						currentFragment = new Fragment_CountDown();
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager()
								.beginTransaction();
						transaction.setCustomAnimations(
								R.anim.fragment_in_from_right,
								R.anim.fragment_out_to_left);
						transaction.replace(
								R.id.fragment_priority_user_content,
								currentFragment).commit();

					} else if (PrilaviaDateApplication.getDisplay_list() != null && PrilaviaDateApplication.getDisplay_list().get(0).getUserId() == -100012) {

						currentFragment = new Fragment_Priority_User();
						FragmentTransaction transaction = fragmentManager
								.beginTransaction();
						transaction.setCustomAnimations(
								R.anim.fragment_in_from_right,
								R.anim.fragment_out_to_left);
						transaction.replace(R.id.frag_center_content,
								currentFragment).commit();

						headCover.setVisibility(View.VISIBLE);
						headIcon.setVisibility(View.INVISIBLE);
						placeholderShown = true;
						Logger.d("FragmentTrans", "add res");

					} else {

						Logger.d("!!!!!!!!!!!!!!!!!",
								"13213213213213213213213213");
						currentFragment = new Fragment_CountDown();
						FragmentTransaction transaction = getActivity()
								.getSupportFragmentManager()
								.beginTransaction();
						transaction.setCustomAnimations(
								R.anim.fragment_in_from_right,
								R.anim.fragment_out_to_left);
						transaction.replace(
								R.id.fragment_priority_user_content,
								currentFragment).commit();
					}

				} catch (Exception e) {
					Logger.d("!!!!!!!!!!!!!!!!!",
							"13213213213213213213213213");
					currentFragment = new Fragment_CountDown();
					FragmentTransaction transaction = fragmentManager
							.beginTransaction();
					transaction.setCustomAnimations(
							R.anim.fragment_in_from_right,
							R.anim.fragment_out_to_left);
					transaction.replace(R.id.fragment_priority_user_content,
							currentFragment).commit();

				}

			} else {

				Logger.d("FragmentTrans", "add tag3");
				currentFragment = new Fragment_Priority_User();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.setCustomAnimations(
						R.anim.fragment_in_from_right,
						R.anim.fragment_out_to_left);
				transaction.replace(R.id.frag_center_content, currentFragment)
						.commit();
				// The head image is drawn by a message handled after this method returns, with the
				// transaction already committed.
				handler.sendEmptyMessage(msgShowHead);

			}

		}
		// Cleared last so the next submitChoice may update the lists again.
		sendingStatus = false;
	}

	/**
	 * Opens the profile-completion page; used when the user's profile is not complete.
	 */
	void openCompleteProfile() {

		Intent i = new Intent();
		i.setClass(getActivity(), UserCompleteProfileActivity.class);
		startActivity(i);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (HomeActivity) activity;
		// The cast means the host must be a HomeActivity, and any other activity fails here; its
		// fragmentManager hosts the card fragments.
		fragmentManager = homeActivity.fragmentManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Logger.d("Fragment_Priority", "onCreateView");
		View content = inflater.inflate(
				R.layout.fragment_day_priority_user_list, null);
		// Published so other components can post codes such as 721; onDestroy sets it back to
		// null.
		PrilaviaDateApplication.priorityHandler = handler;

		/* 获得各控件 */
		picNumText = (TextView) content.findViewById(R.id.pic_num_text);
		headIcon = (ImageView) content
				.findViewById(R.id.nriv_priority_head_icon);
		headCover = (ImageView) content
				.findViewById(R.id.iv_priority_head_cover);
		// When the view is rebuilt with the placeholder at the display-list head, the cover is restored.
		if (PrilaviaDateApplication.getDisplay_list().size() != 0
				&& PrilaviaDateApplication.getDisplay_list() != null
				&& PrilaviaDateApplication.getDisplay_list().get(0).getUserId() == -100012) {

			headCover.setVisibility(View.VISIBLE);
			headIcon.setVisibility(View.INVISIBLE);
			placeholderShown = true;
		}

		dislikeButton = (ImageButton) content
				.findViewById(R.id.btn_priority_user_dislike);
		likeButton = (ImageButton) content
				.findViewById(R.id.btn_priority_user_like);

		updatePicCount();

		/* 装载优先选择座中的用户 */
		try {
			// Loads the first candidate card; if the commit throws, the app goes to SplashActivity
			// instead.
			currentFragment = new Fragment_Priority_User();
			fragmentManager.beginTransaction()
					.replace(R.id.frag_center_content, currentFragment)
					.commitAllowingStateLoss();
		} catch (Exception e) {
			Intent i = new Intent(getActivity(), SplashActivity.class);
			startActivity(i);
		}

		/**
		 * 喜欢按钮
		 */
		likeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//umeng统计点
				MobclickAgent.onEvent(getActivity(), "RD_like");
				Logger.d("iv_like", "like ");
				// Fast repeat taps are dropped before any check or request.
				if (CommonMethod.isFastDoubleClick()) {
					return;
				} else {
					// A complete profile plus a stored authentication with network submits at
					// once. Otherwise, with network, the server's credited types are fetched;
					// without it, any shared dialog is dismissed and a toast shown. An incomplete
					// profile opens the completion page.
					if (DateUserPrefs.isDateUserNoNeedComplete()) {
						if (DateUserPrefs.getDateUserAuthentication() && CommonMethod.isNet(getActivity())) {
							submitChoice(1);
						} else {
							if (CommonMethod.isNet(getActivity())) {

								String url = ApiUrls.userCreditedApi;
								HttpParams httpParams = new HttpParams();
								httpParams.put("userId", String.valueOf(PrilaviaDateApplication
										.getUser_info().getResult().getUserId()));

								HttpRequestUtils.sendRequestByGet(url, httpParams, new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {

										try {
											JSONObject object = new JSONObject(response);
											String authResult = object.getString("result");
											// result is comma-separated; for example "3,15"
											// contains "15" and sets the authentication flag,
											// while "3,7" leaves it unchanged.
											String[] authTypes = authResult.split(",");
											for (int i = 0; i < authTypes.length; i++) {
												if (authTypes[i].equals("15")) {
													DateUserPrefs.setDateUserAuthentication(true);
													break;
												}
											}
										} catch (Exception e) {

										}
										// A parse failure leaves the stored flag as it was. The
										// flag then decides between the completion page, the
										// submit and the certification page.
										if (DateUserPrefs.getDateUserAuthentication()) {
											if (!DateUserPrefs.isDateUserNoNeedComplete()) {
												openCompleteProfile();
											} else {
												Logger.d("Fragment_Priority", "passComplete");
												submitChoice(1);
											}
										} else {
											try {
												Intent i = new Intent();
												i.setClass(getActivity(), DateUserAutonymCertificationActivity.class);
												startActivity(i);
											} catch (Exception e) {
											}
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										ToastUtils.toastNetError();
									}
								});
							} else {
								if (PrilaviaDateApplication.dialog != null) {
									PrilaviaDateApplication.dialog.dismiss();
									PrilaviaDateApplication.dialog = null;
								}
								ToastUtils.toastNetError();
							}
						}
					} else {
						openCompleteProfile();

					}
				}
			}
		});

		/**
		 * 不喜欢按钮
		 */
		dislikeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonMethod.isFastDoubleClick()) {
					return;
				} else {
					//umeng统计点
					MobclickAgent.onEvent(getActivity(), "RD_dislike");
					// Same checks as the like button, submitting 0; its error listener below shows
					// no toast.
					if (DateUserPrefs.isDateUserNoNeedComplete()) {
						if (DateUserPrefs.getDateUserAuthentication() && CommonMethod.isNet(getActivity())) {
							submitChoice(0);
						} else {
							if (CommonMethod.isNet(getActivity())) {

								String url = ApiUrls.userCreditedApi;
								HttpParams httpParams = new HttpParams();
								httpParams.put("userId", String.valueOf(PrilaviaDateApplication
										.getUser_info().getResult().getUserId()));

								HttpRequestUtils.sendRequestByGet(url, httpParams
										, new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
												try {
													JSONObject object = new JSONObject(response);
													String authResult = object.getString("result");
													String[] authTypes = authResult.split(",");
													for (int i = 0; i < authTypes.length; i++) {
														if (authTypes[i].equals("15")) {
															DateUserPrefs.setDateUserAuthentication(true);
															break;
														}
													}
												} catch (Exception e) {

												}
												if (DateUserPrefs.getDateUserAuthentication()) {
													if (!DateUserPrefs.isDateUserNoNeedComplete()) {
														openCompleteProfile();
													} else {
														Logger.d("Fragment_Priority", "passComplete");
														submitChoice(0);
													}
												} else {
													try {
														Intent i = new Intent();
														i.setClass(getActivity(), DateUserAutonymCertificationActivity.class);
														startActivity(i);
													} catch (Exception e) {
													}
												}
											}
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {

											}
										});

							} else {
								if (PrilaviaDateApplication.dialog != null) {
									PrilaviaDateApplication.dialog.dismiss();
									PrilaviaDateApplication.dialog = null;
								}
								ToastUtils.toastNetError();
							}
						}
					} else {
						openCompleteProfile();
					}
				}
			}
		});

		/**
		 * 头像点击
		 */
		headIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Logger.d("bindListener", "choice_lock");
				if (CommonMethod.isFastDoubleClick()) {
					return;
				} else {
					//umeng统计点
					MobclickAgent.onEvent(getActivity(), "RD_headsculpture");
					// only when not showing placeholder and lock tag, the
					// button works
					if (requesting) {
						return;
					}
					// With the placeholder shown, a head tap only offers the pay prompt, and only
					// if no pay dialog is already up.
					if (placeholderShown) {

						if (!PrilaviaDateApplication.isPayDialogShowing) {
							PayPromptDialog payDialog = new PayPromptDialog(getActivity(), handler, msgOpenService);
						}

					} else {

						Logger.d("Fragment_Priority", "head click");
						//锁休闲占位不用弹出提示框
						if (PrilaviaDateApplication.getDisplay_list().get(0).getUserId() != -100012) {

							// The dialog's callbacks do nothing here; it is skipped for the
							// -100012 entry.
							new CertificationDialog(getActivity(), new CertificationResultListener() {

								@Override
								public void ToPriority() {
								}

								@Override
								public void ReConfirm() {
								}
							});
						}

						// Set whatever the head id, so head, like and dislike taps are ignored
						// until a 770 or 771 message or a resume clears it.
						requesting = true;

					}

				}
			}
		});

		return content;

	}

	/*
	 * destroy the fragment
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.e("Fragment_Priority", "onDestroy");
		// Drops the shared reference taken in onCreateView.
		PrilaviaDateApplication.priorityHandler = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d("Fragment_Priority", "onPause");

	}

	// set by message 721, handled on the next resume
	boolean pendingRefresh = false;
	@Override
	public void onResume() {
		super.onResume();
		Logger.d("Fragment_Priority", "onresume");
		// Each resume clears the busy flag, so taps work again after returning to this screen.
		requesting = false;
		if (PrilaviaDateApplication.getUser_info().getResult().isVIP()) {
			placeholderShown = false;
		}
		if (pendingRefresh) {
			// The pending refresh runs 100 ms after the resume as message 722.
			handler.sendEmptyMessageDelayed(722, 100);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d("Fragment_Priority", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d("Fragment_Priority", "onStop");

	}

}
