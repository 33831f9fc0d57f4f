/*
 * Holds the process-wide state of the app as a singleton Application: activity tracking, chat
 * connection status, recommendation lists, page flags, verification-code countdowns and one
 * reusable toast. onCreate first stores the singleton and starts the chat SDK, which happens in
 * every process. Everything else is set up only in the process named exactly after the package:
 * image loading, the chat notification and connection callbacks, preferences, directories, push
 * handlers and the toast views. Chat connection events go through chatHandler, so status changes
 * and activity calls run on the main looper. The static getters read through the stored instance,
 * so they depend on onCreate having run first.
 */
package com.prilavia.date;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.SplashActivity;
import com.prilavia.date.been.city.Date_CityDrictory;
import com.prilavia.date.been.priority.PriorityUser;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.been.user.User_ConfigDirctory;
import com.prilavia.date.been.user.User_Info_Result;
import com.prilavia.date.chat.MessageNotifier;
import com.prilavia.date.state.AccountTypeState;
import com.prilavia.date.state.AlertSettings;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.http.HttpTool;
import com.prilavia.date.storage.PrilaviaDateDataHelper;
import com.prilavia.date.storage.DaoMaster;
import com.prilavia.date.storage.DaoSession;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.utils.bitmap.BitmapCommonUtils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.prilavia.date.widgets.TopTransparentLayout;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrilaviaDateApplication extends Application {

	/**
	 * Written only by chatHandler: it becomes true on message 1002, and false on a disconnection
	 * whose code is neither -1023 nor -1014.
	 */
	public boolean chatConnected;
	
	/**
	 * Assigned at the start of onCreate; getInstance returns null before that, and the static
	 * getters below throw NullPointerException.
	 */
	private static PrilaviaDateApplication instance;

	private static final String TAG = PrilaviaDateApplication.class
			.getSimpleName();
	/**
	 * Set to true each time the chat SDK asks for the latest-message ticker; nothing in this class
	 * resets it.
	 */
	public static boolean newMessageArrived = false;

	public static boolean debugFlag = false;
	public static int versionCode = 0;

	private Date_CityDrictory city_drictory = new Date_CityDrictory();
	private User_ConfigDirctory config_dirctory = new User_ConfigDirctory();

	private Activity currentActivity;

	public static Dialog dialog;

	/**
	 * The four countdown slots that delayRequestVerifyCode fills: code 0 goes to X, 1 to Y, 2 to W
	 * and 3 to Z.
	 */
	public CountdownThread verifyCodeTimerW, verifyCodeTimerX, verifyCodeTimerY, verifyCodeTimerZ;

	// 每日一恋：待看的推荐、展示队列（非会员末尾是锁定占位）、已看过的记录
	private static List<PriorityUser> priority_list = new ArrayList<PriorityUser>();
	/**
	 * These lists are static and shared by the whole process, and their getters return the list
	 * objects themselves, so callers change this state directly.
	 */
	private static List<PriorityUser> display_list = new ArrayList<PriorityUser>();
	private static List<PriorityUser> records_list = new ArrayList<PriorityUser>();
	/** 记录页里正在查看的那一条，-1 为没有 */
	public static int currentRecordIndex = -1;

	// 各页面登记的回调Handler
	public static Handler profileHandler, albumHandler, photoCountHandler, priorityHandler;

	public static boolean cropConfirmed, monologueChanged, photoUploaded, isPayDialogShowing,
			photoPromptShown, priorityDataReady, userListChanged, loggedIn;
	/** 资料确认后是否还要绑定手机：1 要，其他不要 */
	public static int completePhone = -1;
	public static TopTransparentLayout topTransparentLayout;
	/** 友盟推送的设备号 */
	public String deviceToken;
	/**
	 * Its receiver is registered in onCreate, main process only, for the chat SDK's new-message
	 * broadcast at priority 10.
	 */
	public MessageNotifier messageNotifier = new MessageNotifier();

	/**
	 * 根据pid获取进程名
	 * @return 进程名，找不到时为null
	 */
	private String getProcessName(int pid) {
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
		// Returns the name of the first running process whose pid matches, or null if none does;
		// an exception on one entry is logged and the scan goes on.
		for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
			try {
				if (processInfo.pid != pid) {
					continue;
				}
				return processInfo.processName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	public static PrilaviaDateApplication getInstance() {
		return instance;
	}
	private User_Info_Result user_info = new User_Info_Result();
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private PrilaviaDateDataHelper dbHelper;
	private PushAgent pushAgent;
	public String storagePath;
	// 手机存放cache的文件夹
	public String cacheDir;
	public Bitmap saleCardUnusedBitmap;
	public Bitmap saleCardUsedBitmap;
	public Bitmap unclaimedCardPackBitmap;
	public Bitmap claimedCardPackBitmap;
	public boolean avatarAdded = false;
	public Bitmap gradientBitmap;
	public Bitmap uploadHeadBitmap;
	public String tempCameraPath, tempCropPath, dealFilesPath;
	public int pushTag = 100;
	public List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	public List<Bitmap> loadingFrames = new ArrayList<Bitmap>();
	public List<Bitmap> bitmapListN = new ArrayList<Bitmap>();
	public List<Bitmap> bitmapListO = new ArrayList<Bitmap>();
	// Activity管理
	private List<Activity> activityStack = new ArrayList<Activity>();
	public AlertSettings alertSettings;
	public AccountTypeState accountTypeState;
	public ServiceAccount userBean;

	/* 退出所有Activity */
	public void exitApp() {
		// Finishes the tracked activities in the order they were pushed, then empties the list so
		// no finished activity stays referenced.
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
	/**
	 * 将activity移出栈
	 * @param activity
	 */
	public void pull(Activity activity) {
		// Compares by identity and removes at most one entry; push keeps each instance in the list
		// once, and a null argument removes nothing.
		for (int i = 0; i < activityStack.size(); i++) {
			Activity temp = activityStack.get(i);
			if (temp != null && temp == activity) {
				activityStack.remove(i);
				break;
			}
		}
	}

	/**
	 * ACTIVITY入栈
	 * 
	 * @param activity
	 */
	public void push(Activity activity) {

		// Identity check, so pushing the same instance again changes nothing and the list keeps
		// the first-push order.
		for (int i = 0; i < activityStack.size(); i++) {
			Activity temp = activityStack.get(i);
			if (temp != null && temp == activity) {
				return;
			}
		}

		activityStack.add(activity);
	}
	
	/**
	 * 清除其他所有activity
	 */
	public void clearOtherActivitys(Activity currentAct) {
		// After this the list holds exactly currentAct, even if it was never pushed before.
		for (Activity act : activityStack) {
			if (act != currentAct) {
				act.finish();
			}
		}
		activityStack.clear();
		activityStack.add(currentAct);
	}

	/**
	 * Built on the thread that creates the Application, which is the main thread, so the
	 * connection listener's posts run here and can call into activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler chatHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 1001 means a disconnection, with the chat SDK's error code in arg1.
			case 1001:
				// A -1023 code changes nothing, and -1014 only asks the current activity to show
				// its supplant dialog; both leave chatConnected as it was.
				if (msg.arg1 == -1023) {
					// 此错误码不做处理
				} else if (msg.arg1 == -1014) {
					if (currentActivity != null) {
						if (currentActivity instanceof BaseActivity) {
							((BaseActivity) currentActivity).showSupplantDialog();
						} else if (currentActivity instanceof BaseFragmentActivity) {
							((BaseFragmentActivity) currentActivity).showSupplantDialog();
						}
					}
				} else {
					chatConnected = false;
					// instanceof is false for null, so a missing current activity needs no
					// separate check here.
					if (currentActivity instanceof HomeActivity) {
						((HomeActivity) currentActivity).changeNetForChat();
					}
				}
				break;
			case 1002:
				chatConnected = true;
				if (currentActivity instanceof HomeActivity) {
					((HomeActivity) currentActivity).changeNetForChat();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so that everything below, including the SDK callbacks and the toast code,
		// can use the static reference.
		instance = (PrilaviaDateApplication) getApplicationContext();
		MobclickAgent.setDebugMode(false);
		// 取消环信的自动登录
		EMChat.getInstance().setAutoLogin(false);
		// The chat SDK is set up in every process that runs this Application, with auto-login
		// turned off before init.
		EMChat.getInstance().init(instance);
		// 调试开关
		EMChat.getInstance().setDebugMode(false);

		// onCreate runs once per process; only the process whose name equals the package name,
		// ignoring case, runs the block below. If the name can't be found, all of it is skipped.
		final int pid = android.os.Process.myPid();
		String processName = getProcessName(pid);

		// 只在以包名命名的主进程中初始化
		if (processName != null
				&& processName.equalsIgnoreCase("com.prilavia.date")) {
			Fresco.initialize(instance);
			IntentFilter messageFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
			messageFilter.setPriority(10);
			registerReceiver(messageNotifier.receiver, messageFilter);
			// 获取到聊天选项
			EMChatOptions options = EMChatManager.getInstance()
					.getChatOptions();
			options.setAcceptInvitationAlways(false);
			options.setNotifyBySoundAndVibrate(true);
			options.setShowNotificationInBackgroud(true);

			// 点击通知时打开 SplashActivity
			options.setOnNotificationClickListener(new OnNotificationClickListener() {
				@Override
				public Intent onNotificationClick(EMMessage message) {
					// Started outside any activity, so FLAG_ACTIVITY_NEW_TASK is needed; the
					// PushTag extra of 300 goes to SplashActivity.
					Intent intent = new Intent(instance,SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("PushTag",300);
					return intent;
				}
			});
			// 设置通知下拉栏的显示内容，根据消息类型（图片、文字、声音）
			options.setNotifyText(new OnMessageNotifyListener() {

				@Override
				public String onNewMessageNotify(EMMessage message) {
					// 接收到新消息的时候提示
					String notifyText = "相亲会员 给您发来了新消息";
					try {
						// Without a nickName attribute the exception is swallowed and the generic
						// default text stays.
						notifyText = message.getStringAttribute("nickName") + "发来了一条新消息";
					} catch (Exception e) {
					}
					return notifyText;
				}

				@Override
				public String onLatestMessageNotify(EMMessage message,
						int fromUsersNum, int messageNum) {
					newMessageArrived = true;
					String ticker = "";
					// Types other than text, image and voice leave the ticker as an empty string.
					switch (message.getType()) {
					case TXT:
						TextMessageBody body = (TextMessageBody) message
								.getBody();
						String content = body.getMessage();
						Logger.d(TAG, content);

						String senderName = "";
						try {
							senderName = message.getStringAttribute("nickName");
						} catch (EaseMobException e) {
							// Only a missing or unreadable nickName falls back to the generic
							// member name.
							senderName = "相亲会员";
						}
						// Long text is cut to 8 characters: a 19-character "Hello there, friend"
						// from Nick gives "Nick:Hello th...", while 11 characters or fewer are
						// shown whole.
						if (content.length() > 11) {
							ticker = senderName + ":"
									+ content.substring(0, 8) + "...";
						} else {
							ticker = senderName + ":" + content;
						}
						break;
					case IMAGE:
						ticker = "相亲会员给您发来一张图片";
						// The image and voice cases keep their generic ticker if the nickName
						// lookup fails.
						try {
							senderName = message.getStringAttribute("nickName");
							ticker = senderName + ":发来一张图片";
						} catch (Exception e) {

						}
						break;
					case VOICE:
						ticker = "相亲会员给您发来一条语音";
						try {
							senderName = message.getStringAttribute("nickName");
							ticker = senderName + ":发来一段语音";
						} catch (Exception e) {

						}
						break;
					}
					try {
						// Guarded so that a failure here cannot stop the ticker from being
						// returned.
						CenterMsgWarningManager.getInstance().newMsgCome();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return ticker;
				}

				@Override
				public String onSetNotificationTitle(EMMessage message) {
					return "百合相亲";
				}

				@Override
				public int onSetSmallIcon(EMMessage message) {
					return 0;
				}
			});
			// 环信连接监听
			EMChatManager.getInstance().addConnectionListener(
					new EMConnectionListener() {
						// Both callbacks only post to chatHandler, so the state change and the
						// activity call run on the main looper rather than on the SDK's calling
						// thread.
						public void onConnected() {
							chatHandler.sendEmptyMessage(1002);
						}

						public void onDisconnected(int error) {
							Message message = new Message();
							message.what = 1001;
							message.arg1 = error;
							chatHandler.sendMessage(message);
						}
					});
			
			// 初始化phoneSP
			SharedPreferences phoneSF = getSharedPreferences(
					"prilavia_date_phone_sf", Context.MODE_PRIVATE);
			PreferenceHolder.getInstance().setPhoneSP(phoneSF);

			// The stored city and config directory versions are copied into AppConfig at each
			// start of the main process.
			AppConfig.setDIRCTORY_CITY_VERSION(DateUserPrefs
					.getCITY_DIRCTORY_VERSION());
			AppConfig.setDIRCTORY_CONFIG_VERSION(DateUserPrefs
					.getCONFIG_DIRCTORY_VERSION());

			cacheDir = BitmapCommonUtils.getDiskCacheDir(this, "files")
					.getAbsolutePath();
			UserCookieStore.getInstance().setHttptool(
					HttpTool.getInstance(getApplicationContext()));

			dbHelper = PrilaviaDateDataHelper
					.getInstance(getApplicationContext());
			// Replaces the empty default directory with the one parsed from the bundled raw JSON;
			// in other processes the field keeps its empty default.
			city_drictory = JSON.parseObject(DataOptionUtils
					.readJsonFromRaw(getApplicationContext(), R.raw.city),
					Date_CityDrictory.class);
			DataOptionUtils
					.getUserConfing(DataOptionUtils.readJsonFromRaw(
							getApplicationContext(), R.raw.config));
			// Both handlers are attached before enable() is called.
			pushAgent = PushAgent.getInstance(this);
			pushAgent.setDebugMode(AppConfig.debugMode);
			pushAgent.setMessageHandler(messageHandler);
			pushAgent.setNotificationClickHandler(clickHandler);
			pushAgent.enable();
			// Fixed folders under external storage for the camera, crop and processed upload files
			// and for downloads.
			tempCameraPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/baihexq/cache/upload/tempCamera";
			tempCropPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/baihexq/cache/upload/tempCrop";
			dealFilesPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/baihexq/cache/upload/DealFiles";
			storagePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/baihexq/download";

			// 全局的自定义的吐司
			ToastHolder.INSTANCE.toast = new Toast(instance);
			ToastHolder.INSTANCE.layoutInflater = LayoutInflater.from(instance);
			ToastHolder.INSTANCE.toastView = ToastHolder.INSTANCE.layoutInflater
					.inflate(R.layout.layout_toast, null);
			ToastHolder.INSTANCE.toastText = (TextView) ToastHolder.INSTANCE.toastView
					.findViewById(R.id.toast_tv);
			ToastHolder.INSTANCE.toastIcon = (ImageView) ToastHolder.INSTANCE.toastView
					.findViewById(R.id.toast_iv);
			ToastHolder.INSTANCE.toastIconLayout = (RelativeLayout) ToastHolder.INSTANCE.toastView
					.findViewById(R.id.toast_rl);
			ToastHolder.INSTANCE.toastTextLayout = (LinearLayout) ToastHolder.INSTANCE.toastView
					.findViewById(R.id.toast_ll);
			ToastHolder.INSTANCE.toast.setView(ToastHolder.INSTANCE.toastView);
			
			// Set only in the main process; messageHandler and initLastLoginUserInfo use
			// alertSettings without a null check.
			alertSettings =  AlertSettings.getSelf();
			accountTypeState =  AccountTypeState.getSelf();
		}

	}

	// 通知栏点击处理
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {

		@Override
		public void dealWithCustomAction(Context context, UMessage uMessage) {

		}

		@Override
		public void handleMessage(Context context, UMessage uMessage) {
			CommonUtils.analysisPushMsg(context, uMessage);
		}

	};
	// 推送消息处理，自定义消息只做友盟统计回调
	private UmengMessageHandler messageHandler = new UmengMessageHandler() {
		@Override
		public void dealWithCustomMessage(final Context context,
				final UMessage msg) {
			UTrack.getInstance(getApplicationContext()).trackMsgClick(
					msg);
		}

		@Override
		public Notification getNotification(Context context, UMessage msg) {
			// builder_id 1 returns null from this handler. Any other id first checks the extras:
			// messageType "200" with value "1" calls openBothLove, with "2" calls openLikeMe, then
			// the default notification is built. Missing extras throw inside the try and are
			// logged, so the notification still appears.
			switch (msg.builder_id) {
			case 1:
				return null;
			default:
				try {
					Map<String, String> map = msg.extra;
					String messageType = map.get("messageType");
					String messageValue = map.get("messageValue");
					if ("200".equals(messageType) && "1".equals(messageValue)) {
						alertSettings.openBothLove();
					} else if ("200".equals(messageType) && "2".equals(messageValue)) {
						alertSettings.openLikeMe();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return super.getNotification(context, msg);
			}
		}

	};

	public DaoMaster getDaoMaster(Context context) {
		// Created once and cached, so the context only matters on the first call. In greenDAO,
		// DevOpenHelper drops and recreates all tables when the schema version rises.
		if (daoMaster == null) {
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
					DatabaseConfig.databaseName, null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	public DaoSession getDaoSession(Context context) {
		// Builds the master if needed, then creates one session that every later call reuses.
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	/**
	 * 加载指定用户保存的信息
	 * 
	 * @param userId
	 */
	public void initLastLoginUserInfo(int userId) {
		// -1 means no user, and nothing is loaded. "empty" is the marker for a user with no stored
		// JSON.
		if (userId != -1) {
			// 从数据库读取该用户的信息并赋值
			String userInfoJson = DataOptionUtils
					.readUserJsonFromDB(instance, userId);
			if (!userInfoJson.equals("empty")) {
				DataOptionUtils.addUserInfoByJson(userInfoJson, instance);
			}
			// 该用户的SF
			SharedPreferences userSF = getSharedPreferences(
					"prilavia_date_user_sf_" + userId, Context.MODE_PRIVATE);
			PreferenceHolder.getInstance().setUserSP(userSF);
			instance.alertSettings.initUser();
		}
	}
	
	/**
	 * Sends each remaining second to a handler as Message.arg1, with what left at 0.
	 */
	public final class CountdownThread extends Thread {

		public int secondsLeft;
		private Handler handler;
		public boolean stopped;

		public CountdownThread(Handler targetHandler, int seconds) {
			handler = targetHandler;
			secondsLeft = seconds;
			stopped = false;
		}

		@Override
		public void run() {
			super.run();
			// Emits secondsLeft, sleeps one second, then counts down; seconds = 3 sends 3, 2, 1 and a
			// final 0 over about three seconds. A start value of 0 or less sends nothing, and
			// stopped is read only at the loop top, so a stop lands after the current sleep.
			while (secondsLeft > 0 && !this.stopped) {
				try {
					Message message = new Message();
					message.arg1 = secondsLeft;
					handler.sendMessage(message);
					// An interrupt during sleep is caught before the decrement, so the same second
					// is sent again; only the stopped flag ends the loop early.
					Thread.sleep(1000);
					-- secondsLeft;
					if (secondsLeft == 0) {
						Message messageLast = new Message();
						messageLast.arg1 = 0;
						handler.sendMessage(messageLast);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void delayRequestVerifyCode(Handler handler, int seconds, int code) {
		// Codes outside 0 to 3 start nothing. Filling a slot does not stop a thread already held
		// in it.
		if (code == 0) {
			verifyCodeTimerX = new CountdownThread(handler, seconds);
			verifyCodeTimerX.start();
		} else if (code == 1) {
			verifyCodeTimerY = new CountdownThread(handler, seconds);
			verifyCodeTimerY.start();
		} else if (code == 2) {
			verifyCodeTimerW = new CountdownThread(handler, seconds);
			verifyCodeTimerW.start();
		} else if (code == 3) {
			verifyCodeTimerZ = new CountdownThread(handler, seconds);
			verifyCodeTimerZ.start();
		}
	}

	/** A running countdown goes on with its seconds left in the slot of code, told to handler. */
	public void continueVerifyCode(CountdownThread timer, Handler handler, int code) {
		// A null or finished timer does nothing. Otherwise the old thread is flagged, and a new
		// one starts in code's slot from the same count, so 25 seconds left go on as 25, 24 and so
		// on to the new handler.
		if (timer != null && timer.isAlive()) {
			int seconds = timer.secondsLeft;
			timer.stopped = true;
			delayRequestVerifyCode(handler, seconds, code);
		}
	}

	/**
	 * These static accessors go through instance, so they need onCreate to have run.
	 */
	public static Date_CityDrictory getCity_drictory() {
		return instance.city_drictory;
	}

	public void setCity_drictory(Date_CityDrictory city_drictory) {
		this.city_drictory = city_drictory;
	}

	public static User_ConfigDirctory getConfig_dirctory() {
		return instance.config_dirctory;
	}

	public void setConfig_dirctory(User_ConfigDirctory config_dirctory) {
		this.config_dirctory = config_dirctory;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public static User_Info_Result getUser_info() {
		return instance.user_info;
	}

	public void setUser_info(User_Info_Result user_info) {
		this.user_info = user_info;
	}

	public static List<PriorityUser> getPriority_list() {
		return priority_list;
	}

	public static List<PriorityUser> getDisplay_list() {
		return display_list;
	}

	public static List<PriorityUser> getRecords_list() {
		return records_list;
	}

	public PrilaviaDateDataHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * The single enum constant holds the one toast and the views that onCreate fills in.
	 */
	public static enum ToastHolder {

		INSTANCE;

		private Toast toast;
		private View toastView;
		private TextView toastText;
		private ImageView toastIcon;
		private RelativeLayout toastIconLayout;
		private LinearLayout toastTextLayout;
		private LayoutInflater layoutInflater;
		
		public final void display(int icon, String text, int duration) {
			// Empty text shows nothing, and null text throws. Because the same view is reused,
			// each branch sets the icon visibility, background and padding again.
			if (text.length() != 0) {
				// A positive icon gives a centered toast with the icon and 15dp padding. Zero or
				// less gives a text-only toast 30dp above the bottom, with 6dp vertical and 10dp
				// horizontal padding.
				if (icon > 0) {
					toastIconLayout.setVisibility(View.VISIBLE);
					toastIcon.setBackgroundResource(icon);
					toastTextLayout.setBackgroundResource(R.drawable.toast_bg);
					
					int padding = Utils.dip2px(PrilaviaDateApplication.instance, 15.0f);
					toastTextLayout.setPadding(padding, padding, padding, padding);
					
					toastText.setText(text);
					toast.setDuration(duration);
					toast.setGravity(Gravity.CENTER, 0, 0);
				} else {
					toastIconLayout.setVisibility(View.GONE);
					toastTextLayout.setBackgroundResource(R.drawable.toast_text_bg);
					
					int verticalPadding = Utils.dip2px(PrilaviaDateApplication.instance, 6.0f);
					int horizontalPadding = Utils.dip2px(PrilaviaDateApplication.instance, 10.0f);
					int marginBottom = Utils.dip2px(PrilaviaDateApplication.instance, 30.0f);
				
					toastTextLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
					
					toastText.setText(text);
					toast.setDuration(duration);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, marginBottom);
				}
				
				toast.show();
			}
		}
		
		/**
		 * 显示网络错误提示
		 */
		public final void displayNetError() {
			// Same centered layout as display with an icon, but with a fixed network-error icon
			// and text, shown for LENGTH_SHORT.
			toastIconLayout.setVisibility(View.VISIBLE);
			toastIcon.setBackgroundResource(R.drawable.bg_net_error_icon);
			toastTextLayout.setBackgroundResource(R.drawable.toast_bg);
			
			int padding = Utils.dip2px(PrilaviaDateApplication.instance, 15.0f);
			
			toastTextLayout.setPadding(padding, padding, padding, padding);
			toastText.setText("网络好像不给力请稍后再试...");
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);

			toast.show();
		}
		
	}

}
