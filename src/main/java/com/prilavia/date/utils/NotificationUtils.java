/*
 * Posts and cancels status-bar notifications for the app. The alarm notification is built by hand
 * under the fixed id ALARM_NOTIFICATION_ID and opens SplashActivity when tapped. The IM,
 * matchmaker and normal methods all go through showNotification, which builds an auto-cancelling
 * NotificationCompat notification with default sound, vibration and lights and big-text style. The
 * id passed to notify decides what happens to earlier entries: a repeated id replaces the entry,
 * while a fresh id adds a separate one.
 */
package com.prilavia.date.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.prilavia.date.R;
import com.prilavia.date.activity.SplashActivity;

public class NotificationUtils {
	public static String ALARM_INTENT_EXTRA = "intent.extra.alarm";
	/** 闹铃active状态通知栏标识 **/
	public static final int ALARM_NOTIFICATION_ID = 101;
	/** 通知栏PendingIntent的RequestCode **/
	public static final int NOTIFICATION_REQUEST_CODE = 107;
	/**
	 * 取消闹铃设置时候的通知栏信息
	 */
	public static void cancelAlarmNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only the entry posted under ALARM_NOTIFICATION_ID by showAlarmNotification;
		// other entries stay.
		notificationManager.cancel(ALARM_NOTIFICATION_ID);
	}
	/**
	 * 清除notification标志
	 * 
	 * @param context
	 */
	public static void cleanApplicationNotification(Context context) {
		// cancelAll removes every notification this app has posted, including the alarm, IM and
		// normal ones.
		Context applicationContext = context.getApplicationContext().getApplicationContext();
		NotificationManager nMgr = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}
	
	/**
	 * 闹铃设置时候的通知栏信息
	 */
	public static void showAlarmNotification(Context context, String notifyText, String titleText, String contentText) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(context, SplashActivity.class);
		// With flags 0 and a fixed request code, the call returns the existing PendingIntent when
		// one with an equal intent already exists.
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, NOTIFICATION_REQUEST_CODE,
				intent, 0);
		
		Notification noti = new Notification();
		noti.icon = R.drawable.ic_launcher_date;
		noti.tickerText = notifyText;
		noti.when = System.currentTimeMillis();
		noti.setLatestEventInfo(context, titleText, contentText, contentIntent);
		noti.number = 1;
		noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL;
		// Reusing ALARM_NOTIFICATION_ID replaces any earlier alarm entry instead of stacking a new
		// one.
		notificationManager.notify(ALARM_NOTIFICATION_ID, noti);
	}
	public static void showIMNotification(Context appContext, PendingIntent pendingIntent, String title, String imInfo) {
		// Casting the millisecond clock to int keeps its low 32 bits, which gives each message its
		// own id so the messages stack. Two posts in the same millisecond would share an id, and
		// the later one would replace the earlier.
		showNotification(appContext, pendingIntent, title, R.drawable.ic_launcher_date, (int) System.currentTimeMillis(), imInfo);
		
	}
	public static void showMatchmakerNotification(Context appContext, PendingIntent pendingIntent, String matchmakerInfo) {
		showNotification(appContext, pendingIntent, "星语红娘给您发来新消息",R.drawable.ic_launcher_date, (int) System.currentTimeMillis() ,matchmakerInfo);
	}
	public static void showNormalNotification(Context appContext, PendingIntent pendingIntent, String title, String contentText) {
		// With a fixed id, each normal notification replaces the previous normal one.
		int notificationID = 100;
		
		showNotification(appContext, pendingIntent, title, R.drawable.ic_launcher_date, notificationID , contentText);
	}
	
	public static void showNotification(Context appContext, PendingIntent pendingIntent, String title, int smallResId, int notificationID, String contentText) {
		Context applicationContext = appContext.getApplicationContext();
		
		NotificationManager nm = (NotificationManager) applicationContext
		         .getSystemService(Context.NOTIFICATION_SERVICE);

		// The same pendingIntent handles a tap on the body and a tap on an action button labelled
		// with the title.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext)   
				.setSmallIcon(smallResId) 
				.addAction(R.drawable.ic_launcher_date, title, pendingIntent)
				.setContentTitle(title) 
				.setContentText(contentText)
				.setContentIntent(pendingIntent) 
				.setAutoCancel(true) 
				.setWhen(System.currentTimeMillis())
				.setDefaults( Notification.DEFAULT_ALL) 
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)
						.setBigContentTitle(title));// 设置样式
		Notification notification = builder.build();
		nm.notify(notificationID, notification);
	}
}
