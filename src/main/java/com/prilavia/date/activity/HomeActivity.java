/*
 * Runs the signed-in home screen. Five radio-button tabs swap fragments in one container, a chat
 * login runs in the background, and a photo picked from the gallery or camera is compressed,
 * cropped and uploaded. onCreate picks the start tab from a push code, registers a receiver for
 * new chat messages and counts unread conversations. After a delay it shows an upgrade dialog,
 * then a photo-status dialog. Work done off the main thread reports back by posting numbered
 * messages to homeHandler, which shows results and moves the photo steps from one stage to the
 * next. currentTag records the shown fragment and is shared by setContent, the receiver,
 * showAuthenticateDialog and onSaveInstanceState.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragmentActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.CenterMsgWarningManager;
import com.prilavia.date.R;
import com.prilavia.date.been.DateMatch;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.been.common.EMChatUserEntity;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.been.user.PhotoInfoEntity;
import com.prilavia.date.state.AlertSettings;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.fragments.PrilaviaMsgCenterFragment;
import com.prilavia.date.fragments.PrilaviaServiceCenterFragmentV3;
import com.prilavia.date.fragments.LikeFragment;
import com.prilavia.date.fragments.LikeMeFragment;
import com.prilavia.date.fragments.LikeMyLikeFragment;
import com.prilavia.date.fragments.MatchFinishFragment;
import com.prilavia.date.fragments.MatchFragment;
import com.prilavia.date.fragments.MyUserFragment;
import com.prilavia.date.fragments.PreferredFragment;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.BitmapCache2;
import com.prilavia.date.service.DownloadUpdate;
import com.prilavia.date.utils.PrilaviaAuthenticateDialog;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.HomeRadioButton;
import com.prilavia.date.view.PhotoStatusDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.proguard.C;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so that changes to the application's alert settings reach update(), which
 * refreshes the badge on the like tab.
 */
public class HomeActivity extends BaseFragmentActivity implements Observer {

	/**
	 * Shared alert settings taken from the application; onCreate adds this activity as an observer
	 * and onDestroy removes it.
	 */
	private AlertSettings alertNotifier;
	private MessageReceiver messageReceiver;
	private PushAgent pushAgent;

	private RadioGroup homeRadioGroup;
	private HomeRadioButton recommendRb, matchRb, meRb;
	HomeRadioButton likeRb;
	private HomeRadioButton msgRb;
	/**
	 * Tag of the fragment currently placed in R.id.container, or null before the first setContent;
	 * setContent sets it even when the message center is still waiting for the chat login.
	 */
	private String currentTag;
	/**
	 * Codes read in onCreate: 100 is the preferred tab, 201–203 the like tab, 300 messages, 400
	 * match and 500 the user's own tab; onSaveInstanceState writes the same codes back.
	 */
	public int pushTag; //收到推送时 用来跳转到指定的Tab
	/**
	 * True for 3 seconds after the first back press; a second back press inside that window
	 * finishes the activity and exits the app.
	 */
	private boolean exitPending;

	public FragmentManager fragmentManager;
	private SystemBarTintManager systemBarHelper;
	public SystemBarTintManager.SystemBarConfig systemBarConfig;
	public PrilaviaProgressDialog.Builder progressBuilder;
	/** 为 true 时，优选页下一次创建不弹加载框（只生效一次） */
	public boolean skipLoadingDialog;
	/**
	 * Created on first use in onActivityResult when a photo request returns; the upload cases of
	 * homeHandler (10004–10007, 1000002) dismiss or update it, so they rely on that having
	 * happened first.
	 */
	private PrilaviaProgressDialog.Builder uploadDialog;
	public int pendingValue;
	public LayoutInflater layoutInflater;
	/**
	 * Taken from the launch intent's "UpgradeResult" extra; when it is non-null, showAlertDialog
	 * offers the update before the photo-status dialog.
	 */
	public UpgradeResult upgradeResult;
	/**
	 * Cached value of alertNotifier.isAlert(), refreshed in update() and read by onResume and
	 * alertRefresher to show or hide the like-tab badge.
	 */
	boolean alertEnabled;
	/**
	 * Set on the first login error with code -1005, so the account-creation call is tried at most
	 * once for each activity instance, however many retries follow.
	 */
	private boolean accountCreating;
	/**
	 * Built once in update() and then reused, so each later update posts the same runnable again.
	 */
	private Runnable alertRefresher; // alert更新时用到

	private PrilaviaAuthenticateDialog authenticateDialog;
	/**
	 * Real-name flag as of onCreate or the last onRestart; onRestart compares it with the current
	 * value to decide whether to rewrite the name label.
	 */
	private boolean realnameVerified;

	private MyUserFragment myUserFragment;
	private PreferredFragment preferredFragment;
	public LikeFragment likeFragment;
	private MatchFragment matchFragment;
	private PrilaviaMsgCenterFragment msgCenterFragment;
	
	/**
	 * Static, so the value is shared by every instance; the login callbacks set it, and setContent
	 * checks it before it opens the message center.
	 */
	public static boolean chatLoggedIn = false;
	/**
	 * chatLoginMsg starts another login attempt, msgCenterDelayMsg tries again to open the message
	 * center, and dismissDialogMsg closes the dialog stored on the application.
	 */
	public final int chatLoginMsg = 1012, msgCenterDelayMsg = 1013, dismissDialogMsg = 1014;
	/**
	 * Counts message-center retries. Each retry comes 2 seconds after the last, and setContent
	 * opens the tab anyway once the count reaches 5, that is, after about 10 seconds without a
	 * chat login.
	 */
	public int msgLoadCount = 0;
	/**
	 * Handling this code closes the shared dialog, resets msgLoadCount to 0 and shows a
	 * load-failed toast.
	 */
	public final int loadFailedMsg = 1015;
	/**
	 * Posted after a successful chat login so the message-tab badge is set on the main thread from
	 * the stored unread count.
	 */
	public final int photoUnreadMsg = 1016;
	
	@SuppressLint("HandlerLeak")
	private Handler homeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Code 1011 only hides the message-tab badge.
			case 1011:
				msgRb.setNewNoticeShown(false);
				break;
			// Each failed login posts this code; toEMChatLogin then tries again, as long as the
			// network check passes and the client is not already connected.
			case chatLoginMsg:
				try {
					toEMChatLogin();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case msgCenterDelayMsg:
				// Incremented before setContent runs so the retry limit of 5 in setContent is
				// reached.
				msgLoadCount = msgLoadCount + 1;
				setContent(PrilaviaMsgCenterFragment.TAG);
				break;
			case dismissDialogMsg:
				try {
					// The dialog lives in a static field on the application; setting it to null
					// lets later checks see that no dialog is open.
					if (PrilaviaDateApplication.dialog != null) {
						PrilaviaDateApplication.dialog.dismiss();
						PrilaviaDateApplication.dialog = null;
					}
				} catch (Exception e) {
				}
				break;
			case loadFailedMsg:
				try {
					if (PrilaviaDateApplication.dialog != null) {
						PrilaviaDateApplication.dialog.dismiss();
						PrilaviaDateApplication.dialog = null;
					}
				} catch (Exception e) {
				}
				msgLoadCount = 0;
				ToastUtils.toast("加载失败请稍后尝试...");
				break;
			case photoUnreadMsg:
				// This case only turns the badge on; a zero count leaves the badge as it is.
				if(DateUserPrefs.getDateUserUnReadItemCount() != 0){
					msgRb.setNewNoticeShown(true);
				}
				break;
			// Code 10004 means the upload failed, either because the request failed or because the
			// response JSON could not be parsed.
			case 10004:
				
				uploadDialog.dismiss();
				ToastUtils.toastNetError("图片上传失败");
				break;
			case 10005:
				
				uploadDialog.dismiss();
				// Makes the user's tab reload its photos from the user info that upload() rebuilt
				// in onSuccess.
				myUserFragment.updatePhotoInfo();
				ToastUtils.toastFinish("图片上传成功");
				break;
			// Code 10006 means compressUploadImage returned null, for example because the source
			// file did not exist.
			case 10006:
				
				uploadDialog.dismiss();
				ToastUtils.toast("上传图片不存在");
				break;
			case 10007:
				
				uploadDialog.dismiss();
				// msg.obj holds the path of the compressed JPEG; crop() starts the system crop
				// screen, whose result comes back as request 10003.
				String cropPath = (String) msg.obj;
				crop(cropPath);
				break;
			case 1000002:
				
				// arg1 is the upload percent worked out in upload()'s onProgress.
				int progress = msg.arg1;
				uploadDialog.setText("上传进度:" + progress + "%");
				break;
			// 2001 is the code passed with homeHandler to PhotoStatusDialog; arg1 is the variant
			// 0–3 chosen in showPhotoStatusDialog. Variants 0 and 1 also open the add-photo
			// window.
			case 2001:
				int variant = msg.arg1;
				if (variant == 0) {
					selectTab(MyUserFragment.TAG);
					// selectTab reaches setContent through the checked listener, and that
					// transaction is committed asynchronously; the 300 ms delay gives it time to
					// run before the fragment is asked to show its window.
					homeHandler.postDelayed(new Runnable() {
						public void run() {
							myUserFragment.showAddPhotoWindow();
						}
					}, 300);
				} else if (variant == 1) {
					selectTab(MyUserFragment.TAG);
					homeHandler.postDelayed(new Runnable() {
						public void run() {
							myUserFragment.showAddPhotoWindow();
						}
					}, 300);
				} else if (variant == 2) {
					selectTab(MyUserFragment.TAG);
				} else if (variant == 3) {
					selectTab(MyUserFragment.TAG);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 广播接收类
	 */
	private final class MessageReceiver extends BroadcastReceiver {
		/**
		 * Registered with priority 3 for the chat manager's new-message broadcast; abortBroadcast
		 * at the end stops lower-priority receivers of that ordered broadcast from getting it.
		 */
		public void onReceive(Context context, Intent replyData) {
			
			Logger.d("HomeActivity", "MsgReceive");
			Logger.d("HomeActivity", replyData.getStringExtra("msgid"));
			Logger.d("HomeActivity", PrilaviaMsgCenterFragment.TAG+"<--out-->"+currentTag);
			// When the message center is showing, its list is refreshed in place; on any other tab
			// the message tab gets a badge instead.
			if (PrilaviaMsgCenterFragment.TAG.equals(currentTag)) {
				
				Logger.d("HomeActivity", currentTag);
				try {
					Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
					if (fragment != null) {
						Logger.d("HomeActivity", "PrilaviaMsgCenterFragment_refresh");
						PrilaviaMsgCenterFragment prilaviaMsgCenterFragment = (PrilaviaMsgCenterFragment) fragment;
						prilaviaMsgCenterFragment.refresh();
					}
				} catch (Exception e) {
					
				}
			} else {
				msgRb.setNewNoticeShown(true);
			}
			// The warning manager is told about the new message in both branches.
			CenterMsgWarningManager.getInstance().newMsgCome();
			this.abortBroadcast();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		realnameVerified = PrilaviaDateApplication.getInstance().getUser_info().getResult().isRealname();
		progressBuilder = new PrilaviaProgressDialog.Builder(this);
		layoutInflater = LayoutInflater.from(this);
		fragmentManager = getSupportFragmentManager();

		try {
			// The alias is removed here and added again on a pool thread below, with the same user
			// id and alias type.
			PushAgent.getInstance(getApplicationContext()).removeAlias(PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId() + "", "BAIHEXQ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onProfileSignIn(PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId() + "");
		// 添加用户Id到友盟的账户
		if (CommonMethod.isNet(HomeActivity.this)) {
			// Alias registration and push enabling run on a pool thread, and only when the network
			// check passes.
			ThreadUtils.getInstances().getPool().execute(new Thread() {
				public void run() {
					super.run();
					pushAgent = PushAgent.getInstance(HomeActivity.this);
					try {
						pushAgent.addAlias(PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId() + "", "BAIHEXQ");
					} catch (C.e e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pushAgent.enable();
				}
			});
		}

		if (CommonMethod.isNet(HomeActivity.this)) {
			// Starts the chat login from a pool thread; toEMChatLogin hands the actual login to
			// the pool once more.
			ThreadUtils.getInstances().getPool().execute(new Thread() {
				public void run() {
					super.run();
					try {
						toEMChatLogin();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		}
		
		// The start tab code is taken from the application's pushTag, then the intent's
		// PushTag extra, then the saved state. The last one present wins.
		pushTag = app.pushTag;
		try {
			int tag = getIntent().getIntExtra("PushTag", -1);
			if (tag != -1) {
				pushTag = tag;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (savedInstanceState != null) {
			int tag = savedInstanceState.getInt("PushTag", -1);
			if (tag != -1) {
				pushTag = tag;
			}
		}
		// Resets the application's code to 100 so that later launches without a push start on the
		// preferred tab.
		app.pushTag = 100;

		String tabTag;
		// Example: 202, whether from a push or from a saved like page 1, opens the like tab; any
		// code not listed here falls back to the preferred tab.
		if (pushTag == 100) {
			tabTag = PreferredFragment.TAG;
		} else if (pushTag == 201 || pushTag == 202 || pushTag == 203) {
			tabTag = "LikeFragment";
		} else if (pushTag == 300) {
			tabTag = PrilaviaMsgCenterFragment.TAG;
		} else if (pushTag == 400) {
			tabTag = MatchFragment.TAG;
		} else if (pushTag == 500) {
			tabTag = MyUserFragment.TAG;
		} else {
			tabTag = PreferredFragment.TAG;
		}
		// 注册广播接收
		messageReceiver = new MessageReceiver();
		try {
			// The receiver listens on the chat manager's new-message action; the priority decides
			// its place in the ordered broadcast.
			IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
			intentFilter.setPriority(3);
			registerReceiver(messageReceiver, intentFilter);
		} catch (Exception e1) {
			e1.printStackTrace();
		}



		// Counts conversations, not messages, that have at least one unread message. For example,
		// three conversations with 2, 0 and 5 unread messages give a count of 2.
		Collection<EMConversation> allConversationCollection = EMChatManager.getInstance().getAllConversations().values();
		int unreadConversationCount = 0;
		for (EMConversation emConversation : allConversationCollection) {
			if (emConversation.getAllMessages().size() != 0) {
				if (emConversation.getUnreadMsgCount() > 0) {
					// getUnreadMsgCount()未读消息数 ,getMessages()消息的list
					// getMsgCount()消息条数 getUserName()获取用户名
					unreadConversationCount++;
				}
			}
		}
		// The stored count drives the message-tab badge in onResume and in the photoUnreadMsg
		// case.
		DateUserPrefs.setDateUserUnReadItemCount(unreadConversationCount);
		if(unreadConversationCount > 0) {
			DateUserPrefs.setMenuCenterHaveMsg(true);
			CenterMsgWarningManager.getInstance().newMsgCome();
		}
		
		homeRadioGroup = (RadioGroup) findViewById(R.id.home_rg);
		recommendRb = (HomeRadioButton) findViewById(R.id.recommend_rb);
		likeRb = (HomeRadioButton) findViewById(R.id.like_rb);
		msgRb = (HomeRadioButton) findViewById(R.id.msg_rb);
		matchRb = (HomeRadioButton) findViewById(R.id.match_rb);
		meRb = (HomeRadioButton) findViewById(R.id.me_rb);

		alertNotifier = app.alertSettings;
		alertEnabled = alertNotifier.isAlert();
		alertNotifier.addObserver(this);
		// The checked-change listener is attached only below, so checking the button in selectTab
		// here does not run setContent a second time.
		setContent(tabTag);
		selectTab(tabTag);

		homeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab logs an analytics event and then swaps the fragment in the container.
				switch (checkedId) {
				case R.id.recommend_rb:
					MobclickAgent.onEvent(context, "M_recommend");
					setContent(PreferredFragment.TAG);
					break;
				case R.id.like_rb:
					MobclickAgent.onEvent(context, "M_like");
					setContent("LikeFragment");
					break;
				case R.id.msg_rb:
					MobclickAgent.onEvent(context, "M_recommend");
					setContent(PrilaviaMsgCenterFragment.TAG);
					break;
				case R.id.match_rb:
					MobclickAgent.onEvent(context, "M_wire");
					setContent(MatchFragment.TAG);
					break;
				case R.id.me_rb:
					MobclickAgent.onEvent(context, "M_my");
					setContent(MyUserFragment.TAG);
					break;
				default:
					break;
				}
			}
		});

		// On API 19 and above the status bar is made translucent and the tint config is kept for
		// fragments; below that systemBarConfig stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = HomeActivity.this.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
			systemBarHelper = new SystemBarTintManager(this);
			systemBarConfig = systemBarHelper.getConfig();
		}

		upgradeResult = (UpgradeResult) getIntent().getSerializableExtra("UpgradeResult");

		// The 500 ms delay starts the dialog chain: the update dialog if there is one, then the
		// photo-status dialog.
		homeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showAlertDialog();
			}
		}, 500);
	}

	/**
	 * Does nothing offline. If the client is already connected it only sets chatLoggedIn.
	 * Otherwise it logs in on a pool thread. Each error posts chatLoginMsg, which calls this
	 * method again, so attempts repeat until one succeeds or the network check fails. A success
	 * updates the nickname, recounts unread conversations and posts photoUnreadMsg.
	 */
	public void toEMChatLogin() {
		if (CommonMethod.isNet(this)) {
			if (!EMChatManager.getInstance().isConnected()) {
				ThreadUtils.getInstances().getPool().execute(new Thread() {
					public void run() {
						super.run();
						// Chat credentials come from the logged-in user's info on the application.
						final EMChatUserEntity userEntity = PrilaviaDateApplication.getInstance().getUser_info().getResult().getEmchatuser();
						EMChatManager.getInstance().login(userEntity.getUser_name(), userEntity.getUser_password(), new EMCallBack() {

							@Override
							public void onError(int code, String message) {
								chatLoggedIn = false;
								// Only error code -1005 leads to an account-creation call, and
								// only the first time; the retry is posted whatever the code.
								if(-1005 == code && !accountCreating){
									accountCreating = true;
									try {
										EMChatManager.getInstance().createAccountOnServer(userEntity.getUser_name(), userEntity.getUser_password());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								homeHandler.sendEmptyMessage(chatLoginMsg);
							}

							@Override
							public void onProgress(int progress, String status) {}

							@Override
							public void onSuccess() {
								chatLoggedIn = true;
								Logger.d("HomeActivity", PrilaviaDateApplication.getInstance().getUser_info().getResult().getNickName());
								EMChatManager.getInstance().updateCurrentUserNick(PrilaviaDateApplication.getInstance().getUser_info().getResult().getNickName());
								Collection<EMConversation> allConversationCollection = EMChatManager.getInstance().getAllConversations().values();
								int unreadConversationCount = 0;
								for(EMConversation emConversation:allConversationCollection){
									if(emConversation.getAllMessages().size() != 0){
										if(emConversation.getUnreadMsgCount() > 0){
											//getUnreadMsgCount()未读消息数  ,getMessages()消息的list   getMsgCount()消息条数   getUserName()获取用户名
											unreadConversationCount ++;
										}
									}
								}
								DateUserPrefs.setDateUserUnReadItemCount(unreadConversationCount);
								if(unreadConversationCount > 0) {
									DateUserPrefs.setMenuCenterHaveMsg(true);
									CenterMsgWarningManager.getInstance().newMsgCome();
								}
								homeHandler.sendEmptyMessage(photoUnreadMsg);
							}

						});
					}
				});
			} else {
				chatLoggedIn = true;
			}
		}
	}

	
	/**
	 * Looks the fragment up by currentTag, so it returns null before the first setContent or while
	 * the message center is still waiting for the login.
	 */
	public Fragment getContentFragment(){
		return getSupportFragmentManager().findFragmentByTag(currentTag);
	}
	
	/**
	 * Passes a network change on only when the message center is the current tab and has been
	 * created.
	 */
	public void changeNetForChat(){
		if (currentTag != null && PrilaviaMsgCenterFragment.TAG.equals(currentTag)
				&& msgCenterFragment != null) {
			msgCenterFragment.changeNet();
		}
	}
	
	private String getPathFromUri(Uri uri) {
		String imgPath = null;
		if (uri.toString().contains("content")) {
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
				// loadInBackground runs the query on the calling thread, which here is the main
				// thread inside onActivityResult.
				Cursor cursor = loader.loadInBackground();
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				imgPath = cursor.getString(column_index);
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			imgPath = uri.getPath();
		}
		return imgPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// Request 201: status 60 removes the item from the my-likes list and status 56 only
			// changes its status. Either change applies only when that fragment has loaded
			// (needRefresh is false) and all three index extras are present and in range.
			case 201:
				UserProfile2 itemBean = (UserProfile2) data.getSerializableExtra("PreferredRecommendInfo");
				if (itemBean != null) {
					int status = itemBean.getEnjoyStatus();
					if (status == 60) {
						int requestListIndex = data.getIntExtra("RequestListIndex", -1);
						String tagName = data.getStringExtra("RequestTagName");
						int requestTagIndex = data.getIntExtra("RequestTagIndex", -1);
						LikeMyLikeFragment likeMyLikeFragment = likeFragment.myLikeFragment;
						if (likeMyLikeFragment != null && !likeMyLikeFragment.needRefresh) {
							if (requestListIndex != -1 && tagName != null && !tagName.equals("") && requestTagIndex != -1) {
								List<DateMatch> preferredRecommendInfos = likeMyLikeFragment.groupedItems.get(tagName);
								if (preferredRecommendInfos.size() > requestListIndex && likeMyLikeFragment.groupNames.size() > requestTagIndex) {
									preferredRecommendInfos.remove(requestListIndex);
									// Removing the last item of a group also drops the group's
									// entry, its adapter and its name, so the group list and the
									// adapters keep the same keys.
									if (preferredRecommendInfos.size() == 0) {
										likeMyLikeFragment.groupedItems.remove(tagName);
										likeMyLikeFragment.childAdapters.remove(tagName);
										likeMyLikeFragment.groupNames.remove(requestTagIndex);
									}
									likeMyLikeFragment.groupAdapter.notifyDataSetChanged();
									likeMyLikeFragment.showListOrEmptyView();
								}
							}
						}
					} else if (status == 56) {
						int requestListIndex = data.getIntExtra("RequestListIndex", -1);
						String tagName = data.getStringExtra("RequestTagName");
						int requestTagIndex = data.getIntExtra("RequestTagIndex", -1);
						LikeMyLikeFragment likeMyLikeFragment = likeFragment.myLikeFragment;
						if (likeMyLikeFragment != null && !likeMyLikeFragment.needRefresh) {
							if (requestListIndex != -1 && tagName != null && !tagName.equals("") && requestTagIndex != -1) {
								List<DateMatch> preferredRecommendInfos = likeMyLikeFragment.groupedItems.get(tagName);
								if (preferredRecommendInfos.size() > requestListIndex && likeMyLikeFragment.groupNames.size() > requestTagIndex) {
									preferredRecommendInfos.get(requestListIndex).setStatus(56 + "");
									likeMyLikeFragment.groupAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
				break;
			// Request 202: status 55 removes the item from the likes-me list, but only after that
			// fragment's first showing (firstShow is false).
			case 202:
				UserProfile2 preferredRecommendInfo = (UserProfile2) data.getSerializableExtra("PreferredRecommendInfo");
				if (preferredRecommendInfo != null) {
					int status = preferredRecommendInfo.getEnjoyStatus();
					if (status == 55) {
						int requestListIndex = data.getIntExtra("RequestListIndex", -1);
						String tagName = data.getStringExtra("RequestTagName");
						int requestTagIndex = data.getIntExtra("RequestTagIndex", -1);
						LikeMeFragment likeMeFragment = likeFragment.likeMeFragment;
						if (likeMeFragment != null && !likeMeFragment.firstShow) {
							if (requestListIndex != -1 && tagName != null && !tagName.equals("") && requestTagIndex != -1) {
								List<DateMatch> preferredRecommendInfos = likeMeFragment.groupedItems.get(tagName);
								if (preferredRecommendInfos.size() > requestListIndex && likeMeFragment.groupNames.size() > requestTagIndex) {
									preferredRecommendInfos.remove(requestListIndex);
									if (preferredRecommendInfos.size() == 0) {
										likeMeFragment.groupedItems.remove(tagName);
										likeMeFragment.adapterCache.remove(tagName);
										likeMeFragment.groupNames.remove(requestTagIndex);
									}
									likeMeFragment.groupAdapter.notifyDataSetChanged();
									likeMeFragment.showListOrEmptyView();
								}
							}
						}
					}
				}
				break;
			// Request 402: status 60 removes the item at RequestListIndex from the finished
			// matches. It is skipped when matchFragment is null, which setContent arranges for
			// accounts that get the service-center fragment.
			case 402:
				UserProfile2 returnedProfile = (UserProfile2) data.getSerializableExtra("PreferredRecommendInfo");
				if (returnedProfile != null) {
					int status = returnedProfile.getEnjoyStatus();
					if (status == 60) {
						int requestListIndex = data.getIntExtra("RequestListIndex", -1);
						if (matchFragment != null) {
							MatchFinishFragment matchFinishFragment = matchFragment.finishFragment;
							if (matchFinishFragment != null) {
								if (requestListIndex != -1) {
									if (matchFinishFragment.matches.size() > requestListIndex) {
										matchFinishFragment.matches.remove(requestListIndex);
										matchFinishFragment.matchAdapter.notifyDataSetChanged();
										matchFinishFragment.showListOrEmptyView();
									}
								}
							}
						}
					}
				}
				break;
			case CommonUtils.REQUEST_ANSWER: {
				String content = data.getStringExtra("answer_key");
				int answerIndex = data.getIntExtra("answer_index", -1);
				if (preferredFragment != null) {
					preferredFragment.updateAskItem(answerIndex, content);
				}
			}
				break;
			case 112:
				if (preferredFragment != null) {
					// A missing PhotoIndex extra counts as index 0.
					int index = data.getIntExtra("PhotoIndex", 0);
					preferredFragment.updatePhotoSelect(index);
				}
				break;
			// Request 10001 is a gallery pick. The path is resolved on the main thread and
			// compression runs on a new thread. About 1 second later 10007 starts the crop, or
			// 10006 reports that the file is missing.
			case 10001:
				final String srcPath = getPathFromUri(data.getData());
				if(uploadDialog == null){
					uploadDialog = new PrilaviaProgressDialog.Builder(this);
				}
				uploadDialog.show("图片处理中...");
				new Thread() {
					@Override
					public void run() {
						String path = compressUploadImage(srcPath);
						if (path == null) {
							homeHandler.sendEmptyMessageDelayed(10006, 1000);
							return;
						}
						Message msg = new Message();
						msg.what = 10007;
						msg.obj = path;
						homeHandler.sendMessageDelayed(msg, 1000);
					};
				}.start();
				break;
			case 10002:
				// Request 10002 is a camera shot and takes its source from app.tempCameraPath; the
				// rest is the same as for a gallery pick.
				final String cameraPath = app.tempCameraPath;
				if(uploadDialog == null){
					uploadDialog = new PrilaviaProgressDialog.Builder(this);
				}
				uploadDialog.show("图片处理中...");
				new Thread() {
					@Override
					public void run() {
						String path = compressUploadImage(cameraPath);
						if (path == null) {
							homeHandler.sendEmptyMessageDelayed(10006, 1000);
							return;
						}
						Message msg = new Message();
						msg.what = 10007;
						msg.obj = path;
						homeHandler.sendMessageDelayed(msg, 1000);
					};
				}.start();
				break;
			case 10003:
				// Request 10003 is the crop result, which crop() asked to be written to
				// app.tempCropPath; the upload starts 100 ms later, after the progress dialog is
				// showing.
				final String cropPath = app.tempCropPath;
				if(uploadDialog == null){
					uploadDialog = new PrilaviaProgressDialog.Builder(this);
				}

				uploadDialog.show("开始上传...");
				homeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						upload(cropPath);
					}
				}, 100);
				break;
			case 10008:
				myUserFragment.updateSoliloquy();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Writes a JPEG at quality 95 to app.dealFilesPath, named by the current time in milliseconds,
	 * and returns its absolute path. It returns null if the source file is missing or any step
	 * throws. The image is downsampled by file size, rotated by its stored orientation and scaled
	 * up if its shorter side is below 400 px.
	 */
	public String compressUploadImage(String imgPath) {
		String newPath = null;
		Bitmap bitmap = null;
		try {
			File file = new File(imgPath);
			if (!file.exists()) {
				return null;
			}
			long length = file.length();
			int sampleSize = 1;
			// Files of 1 MB or less are decoded at full size. A 3.4 MB file gives (int)(3.4 + 0.5)
			// = 3; the decoder then rounds the sample size down to a power of two, so it reads
			// every 2nd pixel.
			if (length > 1024 * 1024) {
				sampleSize = (int) ((float) length / (1024 * 1024) + 0.5f);
			}
			// 图片压缩处理
			BitmapFactory.Options bmoptions = new BitmapFactory.Options();
			bmoptions.inSampleSize = sampleSize;
			// RGB_565 takes 2 bytes a pixel instead of 4 for ARGB_8888 and drops alpha.
			bmoptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(imgPath, bmoptions);
			int min = 0;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				min = bitmap.getHeight();
			} else {
				min = bitmap.getWidth();
			}
			float scaleFactor = 1;
			// The shorter side is scaled up to 400: a 300×500 bitmap gets a factor of 1.333 and
			// becomes about 400×667.
			if (min < 400) {
				scaleFactor = (400 / (float) min);
			}
			// 矩阵变化，用于处理图片的角度，不进行变化时为0
			int angle = CommonMethod.readPictureDegree(imgPath);
			Matrix matrix = new Matrix();
			// Rotation is applied before scaling, and both go into the single createBitmap call
			// below.
			matrix.postRotate(angle);
			matrix.postScale(scaleFactor, scaleFactor);
			Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap can return the source itself when the matrix changes nothing, so the
			// source is recycled only when a new bitmap came back.
			if (rotaBitmap != bitmap) {
				bitmap.recycle();
				bitmap = null;
			}
			File myCaptureFile = new File(app.dealFilesPath + "/" + System.currentTimeMillis());
			if (myCaptureFile.exists()) {
				myCaptureFile.delete();
			} else {
				myCaptureFile.getParentFile().mkdirs();
			}
			FileOutputStream bos = new FileOutputStream(myCaptureFile);
			try {
				rotaBitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
			} finally {
				bos.close();
			}
			rotaBitmap.recycle();
			rotaBitmap = null;
			newPath = myCaptureFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newPath;
	}

	/**
	 * Reads only the image bounds to find its shorter side and asks the system crop activity for a
	 * square of that size, written to app.tempCropPath and returned as request 10003. A 1200×900
	 * image gives an aspect of 900:900 and a 900×900 output. A missing file shows a toast instead.
	 */
	public void crop(String imagePath) {
		File f = new File(imagePath);
		if (f.exists()) {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, bmOptions);
			int min = 0;
			if (bmOptions.outHeight > bmOptions.outWidth) {
				min = bmOptions.outWidth;
			} else {
				min = bmOptions.outHeight;
			}
			File cropOutputFile = new File(app.tempCropPath);
			Uri sourceUri = Uri.fromFile(f);
			Intent intent = new Intent();
			intent.setAction("com.android.camera.action.CROP");
			intent.setDataAndType(sourceUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropOutputFile));
			intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能
			intent.putExtra("aspectX", min);// 放大缩小比例的X
			intent.putExtra("aspectY", min);// 放大缩小比例的Y
			intent.putExtra("outputX", min);// 这个是限制输出图片大小
			intent.putExtra("outputY", min);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("scaleUpIfNeeded", true);// 去黑边
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 10003);
		} 
		else {
			ToastUtils.toast("上传图片不存在");
		}
	}

	/**
	 * 设置Fragment
	 */
	public void setContent(String tag) {
		synchronized (this) {
			FragmentTransaction fts = fragmentManager.beginTransaction();
			if (currentTag != null) {
				Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
				if (fragment != null) {
					if (PrilaviaMsgCenterFragment.TAG.equals(currentTag) || MyUserFragment.TAG.equals(currentTag)) {
						fts.detach(fragment);
					} else {
						fts.remove(fragment);
					}
				}
			}

			if (MatchFragment.TAG.equals(tag)) {
				// Only account type 2 gets MatchFragment; any other account, or a null userBean,
				// gets the service-center fragment under the same tag, with matchFragment set to
				// null.
				if (PrilaviaDateApplication.getInstance().userBean != null && PrilaviaDateApplication.getInstance().userBean.getAccountType() == 2) {
					Fragment fragment = new MatchFragment();
					fts.add(R.id.container, fragment, tag);
					matchFragment = (MatchFragment) fragment;
				} else {
					Fragment fragment = new PrilaviaServiceCenterFragmentV3();
					fts.add(R.id.container, fragment, tag);
					matchFragment = null;
				}
			} else if (PrilaviaMsgCenterFragment.TAG.equals(tag)) {
				// Until the chat login succeeds, a loading dialog is shown and a retry is posted
				// after 2 seconds. No fragment is added, but currentTag is still set, so the retry
				// finds nothing under that tag to detach.
				if(chatLoggedIn || msgLoadCount >= 5){
					homeHandler.sendEmptyMessage(dismissDialogMsg);
					Fragment fragment = fragmentManager.findFragmentByTag(tag);
					if (fragment != null) {
						fts.attach(fragment);
					} else {
						fragment = new PrilaviaMsgCenterFragment();
						fts.add(R.id.container, fragment, tag);
					}
					msgCenterFragment = (PrilaviaMsgCenterFragment) fragment;
				}else{
					CommonMethod.showDialog(this);
					homeHandler.sendEmptyMessageDelayed(msgCenterDelayMsg, 2000);
				}
			} else if (PreferredFragment.TAG.equals(tag)) {
				Fragment fragment = new PreferredFragment();
				fts.add(R.id.container, fragment, tag);
				preferredFragment = (PreferredFragment) fragment;
			} else if ("LikeFragment".equals(tag)) {
				Fragment fragment = new LikeFragment();
				fts.add(R.id.container, fragment, tag);
				likeFragment = (LikeFragment) fragment;
			} else if (MyUserFragment.TAG.equals(tag)) {
				Fragment fragment = fragmentManager.findFragmentByTag(tag);
				if (fragment != null) {
					fts.attach(fragment);
				} else {
					fragment = new MyUserFragment();
					fts.add(R.id.container, fragment, tag);
				}
				myUserFragment = (MyUserFragment) fragment;
			}
			// commitAllowingStateLoss does not throw when this runs after onSaveInstanceState, for
			// example from a delayed handler message; such a transaction can be lost when the
			// state is restored.
			fts.commitAllowingStateLoss();

			currentTag = tag;
		}
	}

	/**
	 * Checking a button fires the group's checked listener, once onCreate has attached it, and
	 * that listener calls setContent; a button that is already checked does not fire it again.
	 */
	private final void selectTab(String tag) {
		if (PreferredFragment.TAG.equals(tag)) {
			recommendRb.setChecked(true);
		} else if ("LikeFragment".equals(tag)) {
			likeRb.setChecked(true);
		} else if (PrilaviaMsgCenterFragment.TAG.equals(tag)) {
			msgRb.setChecked(true);
		} else if (MatchFragment.TAG.equals(tag)) {
			matchRb.setChecked(true);
		} else if (MyUserFragment.TAG.equals(tag)) {
			meRb.setChecked(true);
		}
	}

	/**
	 * Uploads on a new thread, and every callback reports to homeHandler. On success the user's
	 * photo list is rebuilt from result.photoInfo. If other.photoUrl is present, two decodes of
	 * the local file are cached under that URL with a key from the first cookie: about 400 px on
	 * the shorter side in slot 1 and about 87 px in slot 3.
	 */
	public void upload(final String photoPath) {

		final String url = ApiUrls.upPhotoApi;
		final HttpParams params = new HttpParams();

		new Thread() {
			int lastProgress;

			@Override
			public void run() {
				HttpRequestUtils.uploadPhotoByAsync(url, params, photoPath, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						super.onFailure(statusCode, error, content);
						homeHandler.sendEmptyMessageDelayed(10004, 500);
					}

					@Override
					public void onProgress(int progress, int total) {
						super.onProgress(progress, total);
						// Progress reports lower than the last one are ignored, so the shown
						// percent never goes down.
						if (progress >= lastProgress) {
							lastProgress = progress;
							// Integer percent: 51200 of 204800 bytes gives 25.
							int barsize = progress * 100 / total;
							Message msg = new Message();
							msg.arg1 = barsize;
							msg.what = 1000002;
							homeHandler.sendMessage(msg);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						homeHandler.sendEmptyMessage(1000001);
					}

					@Override
					public void onSuccess(int statusCode, String jsonSring) {
						super.onSuccess(statusCode, jsonSring);

						homeHandler.sendEmptyMessage(1000003);
						try {
							JSONObject mainReslut = new JSONObject(jsonSring);
							JSONObject result = mainReslut.getJSONObject("result");
							JSONArray array = result.getJSONArray("photoInfo");
							// The list is cleared before it is refilled, so it holds only what the
							// server returned.
							PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().clear();

							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								PhotoInfoEntity photoInfo = new PhotoInfoEntity();
								photoInfo.setId(object.getString("id"));
								photoInfo.setUserid(object.getString("userId"));
								photoInfo.setStatus(object.getString("status"));
								photoInfo.setTitle(object.getString("title"));
								photoInfo.setPhotoUrl(object.getString("photoUrl"));
								PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().add(photoInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure reports the upload as failed and skips the caching
							// below.
							homeHandler.sendEmptyMessageDelayed(10004, 500);
							return;
						}

						String bigImageUrl = null;
						try {
							JSONObject responseJson = new JSONObject(jsonSring);
							JSONObject otherResult = responseJson.getJSONObject("other");
							bigImageUrl = otherResult.getString("photoUrl");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (bigImageUrl != null) {
							String urlKey = null;
							Cookie cookie = UserCookieStore.getInstance().getCookie_store().getCookies().get(0);
							urlKey = cookie.getValue();
							// The key goes on as an extra query parameter when the URL already has
							// a query string, and as the first one when it does not.
							if (bigImageUrl.contains("?")) {
								bigImageUrl = bigImageUrl + "&key=" + urlKey;
							} else {
								bigImageUrl = bigImageUrl + "?key=" + urlKey;
							}
							// 变量声明
							int originHeight = 0;
							int originWidth = 0;
							int pixel = 0;
							// 图片压缩处理
							BitmapFactory.Options bmoptions = new BitmapFactory.Options();
							bmoptions.inPreferredConfig = Bitmap.Config.RGB_565;
							bmoptions.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(photoPath, bmoptions);
							originHeight = bmoptions.outHeight;
							originWidth = bmoptions.outWidth;
							bmoptions.inJustDecodeBounds = false;
							if (originHeight > originWidth) {
								pixel = originWidth;
							} else {
								pixel = originHeight;
							}
							// For a shorter side of 1200 px, the large decode uses (int)(3.0 +
							// 0.5) = 3 and the small one (int)(13.79 + 0.5) = 14; the decoder
							// rounds both down to powers of two.
							int scaleSize = 1;
							if (pixel > 400) {
								scaleSize = (int) ((float) pixel / 400.0f + 0.5f);
								if (scaleSize <= 1) {
									scaleSize = 1;
								}
								bmoptions.inSampleSize = scaleSize;
							}
							Bitmap bigImageBitmap = BitmapFactory.decodeFile(photoPath, bmoptions);
							if (pixel > 87) {
								scaleSize = (int) ((float) pixel / 87.0f + 0.5f);
								if (scaleSize <= 1) {
									scaleSize = 1;
								}
								bmoptions.inSampleSize = scaleSize;
							}
							Bitmap smallImageBitmap = BitmapFactory.decodeFile(photoPath, bmoptions);
							BitmapCache2.getInstance(HomeActivity.this).writeBitmapToPool(bigImageUrl, 3, smallImageBitmap);
							BitmapCache2.getInstance(HomeActivity.this).writeBitmapToDisk(bigImageUrl, 3, smallImageBitmap);
							BitmapCache2.getInstance(HomeActivity.this).writeBitmapToPool(bigImageUrl, 1, bigImageBitmap);
							BitmapCache2.getInstance(HomeActivity.this).writeBitmapToDisk(bigImageUrl, 1, bigImageBitmap);
						}

						homeHandler.sendEmptyMessage(10005);
					}

				});
			}
		}.start();

	}

	/**
	 * Both buttons of the update dialog go on to showPhotoStatusDialog, so the photo-status dialog
	 * always follows the update dialog. "Update now" also starts the DownloadUpdate service with
	 * the result. Without an upgrade result, the photo-status dialog is shown directly.
	 */
	public void showAlertDialog() {
		if (upgradeResult != null) {
			final UpgradeResult result = upgradeResult;
			String text = result.getDescription();
			PrilaviaDialog.Builder builder = new PrilaviaDialog.Builder(this);
			builder.setTitle("发现新版本！").setMessage(text).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					MobclickAgent.onEvent(HomeActivity.this, "UDR_close");
					showPhotoStatusDialog();
				}
			}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					MobclickAgent.onEvent(HomeActivity.this, "UDR_update");
					Intent intent = new Intent(HomeActivity.this, DownloadUpdate.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("UpgradeResult", result);
					intent.putExtras(bundle);
					startService(intent);
					showPhotoStatusDialog();
				}
			}).setPositiveButtonColor(getResources().getColor(R.color.title_red));

			homeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					builder.showUpdate();
				}
			}, 50);
		} else {
			showPhotoStatusDialog();
		}
	}

	/**
	 * Variant 0: no photos. Variant 1: there are photos, but none with status 1, 5 or 6. Variant
	 * 2: there is such a photo and the main-photo status is 0. Variant 3: there is such a photo
	 * and the main status is above 10. A main status from 1 to 10 shows nothing. Statuses must be
	 * numeric, or parseInt throws.
	 */
	final void showPhotoStatusDialog() {
		final int mainPhotoStatus = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMainphotoStatus();
		List<PhotoInfoEntity> photos = PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo();
		if (photos == null || photos.size() == 0) {
			homeHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new PhotoStatusDialog(HomeActivity.this, homeHandler, 2001, 0);
				}
			}, 100);
		} else {
			boolean have = false;
			for (PhotoInfoEntity photo : photos) {
				int status = Integer.parseInt(photo.getStatus());
				if (status == 1 || status == 5 || status == 6) {
					have = true;
					break;
				}
			}
			if (have) {
				homeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mainPhotoStatus == 0) {
							new PhotoStatusDialog(HomeActivity.this, homeHandler, 2001, 2);
						} else if (mainPhotoStatus > 10) {
							new PhotoStatusDialog(HomeActivity.this, homeHandler, 2001, 3);
						}
					}
				}, 100);
			} else {
				homeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new PhotoStatusDialog(HomeActivity.this, homeHandler, 2001, 1);
					}
				}, 100);
			}
		}
	}

	/**
	 * Acts only on the like tab and reuses one dialog instance; the analytics event is logged each
	 * time the dialog is actually shown. currentTag must be set before this is called.
	 */
	public synchronized void showAuthenticateDialog() {
		if (currentTag.equals("LikeFragment")) {
			if (authenticateDialog == null) {
				authenticateDialog = new PrilaviaAuthenticateDialog.Builder(context, 0).create();
				authenticateDialog.show();
				MobclickAgent.onEvent(HomeActivity.this, "L_ilike_layer");
			} else if (!authenticateDialog.isShowing()) {
				authenticateDialog.show();
				MobclickAgent.onEvent(HomeActivity.this, "L_ilike_layer");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!exitPending) {
				exitPending = true;
				homeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						exitPending = false;
					}
				}, 3000);
				ToastUtils.toast("再按一次退出程序");
			} else {
				finish();
				app.exitApp();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		boolean realname = PrilaviaDateApplication.getInstance().getUser_info().getResult().isRealname();
		if (realnameVerified != realname && myUserFragment != null) {
			if (Utils.isNullOrEmpty(PrilaviaDateApplication.getInstance().getUser_info().getResult().getNickName())) {
				myUserFragment.nameText.setText("相亲会员");
			}
			else {
				myUserFragment.nameText.setText(PrilaviaDateApplication.getInstance().getUser_info().getResult().getNickName());
			}
		}
		realnameVerified = realname;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		app.clearOtherActivitys(this);

		if (PrilaviaDateApplication.getInstance().deviceToken == null || PrilaviaDateApplication.getInstance().deviceToken.equals("")) {
			PrilaviaDateApplication.getInstance().deviceToken = UmengRegistrar.getRegistrationId(this);
		}
		if(CenterMsgWarningManager.getInstance().getHomeHandler() == null){
			CenterMsgWarningManager.getInstance().addHomeHandler(homeHandler);
		}
		if (DateUserPrefs.getDateUserUnReadItemCount() != 0) {
			msgRb.setNewNoticeShown(true);
		} else {
			msgRb.setNewNoticeShown(false);
		}
		if (alertEnabled) {
			likeRb.setNewNoticeShown(true);
		} else {
			likeRb.setNewNoticeShown(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Undoes the receiver and observer registrations made in onCreate.
			unregisterReceiver(messageReceiver);
			alertNotifier.deleteObserver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void update(Observable observable, Object data) {
		alertEnabled = alertNotifier.isAlert();
		if(alertRefresher == null){
			alertRefresher = new Runnable() {
				@Override
				public void run() {
					if(alertEnabled){
						likeRb.setNewNoticeShown(true);
					}else{
						likeRb.setNewNoticeShown(false);
					}
				}
			};
		}
		homeHandler.postDelayed(alertRefresher, 40);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentTag == MyUserFragment.TAG) {
			outState.putInt("PushTag", 500);
		} else if (currentTag == MatchFragment.TAG) {
			outState.putInt("PushTag", 400);
		} else if (currentTag == PrilaviaMsgCenterFragment.TAG) {
			outState.putInt("PushTag", 300);
		} else if (currentTag == "LikeFragment") {
			if(likeFragment != null){
				outState.putInt("PushTag", 201 + likeFragment.currentPage);
			}
			else {
				outState.putInt("PushTag", 100);
			}
		} else if (currentTag == PreferredFragment.TAG) {
			outState.putInt("PushTag", 100);
		}
	}

	/**
	 * DiscoverFragment (the older five-tab home) clears the discover tab's "new" marker here once
	 * its entries have been opened. The present home has no discover tab, so there is no marker.
	 */
	public void isShowDicoverNew(boolean isShow) {
	}

}
