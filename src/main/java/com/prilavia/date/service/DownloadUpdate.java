/*
 * A started service that downloads an upgrade APK on a worker thread, shows progress in a
 * non-clearable notification, and opens the system installer once the file is complete.
 * `onStartCommand` reads the UpgradeResult extra, derives the target file from the storage path
 * and version, and starts a `DownloadThread` unless the `downloading` flag says one is already
 * running. The thread never touches the UI. Instead it posts numbered messages to the handler: 1
 * failure, 2 bytes complete, 3 cancelled, 4 progress, 5 install. The handler updates the
 * notification and stops the service with the startId carried in `arg1`.
 */
package com.prilavia.date.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.utils.ToastUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包
 */
public class DownloadUpdate extends Service {

    private NotificationManager notificationManager;
    /**
     * One id is shared by the progress notification and by every cancel, so each update replaces
     * the previous one.
     */
    private int notificationId = 1000;
    /**
     * Set in startDownload and cleared on failure, cancel or install; it stops a repeated start
     * command from launching a second thread.
     */
    private boolean downloading;
    /**
     * Reassigned on every start command and read both by the worker thread and by the install step
     * in the handler.
     */
    private File apkFile;
    /**
     * Kept so progress messages can rewrite the text of the same notification object.
     */
    private Notification notification;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // Every message carries the startId of the start that launched the download;
            // stopSelf(startId) stops the service only if no newer start has arrived.
            int startId = message.arg1;
            switch (message.what) {
                case 1:
                    downloading = false;
                    ToastUtils.toast("更新失败");
                    notificationManager.cancel(notificationId);
                    stopSelf(startId);
                    break;
                // The service is not stopped here, because the thread sends message 5 right after
                // this when the file is complete and not cancelled.
                case 2:
                    ToastUtils.toast("下载成功");
                    notificationManager.cancel(notificationId);
                    break;
                case 3:
                    downloading = false;
                    ToastUtils.toast("下载已取消");
                    notificationManager.cancel(notificationId);
                    stopSelf(startId);
                    break;
                case 4:
                    // arg2 holds the percentage computed by the thread.
                    notification.setLatestEventInfo(
                            PrilaviaDateApplication.getInstance(), "百合相亲", "下载进度：" + message.arg2
                                    + "%", null);
                    postNotification(notificationId, notification);
                    break;
                case 5:
                    downloading = false;
                    notificationManager.cancel(notificationId);
                    // Hands the file to the package installer by its APK MIME type;
                    // FLAG_ACTIVITY_NEW_TASK is required because a Service is not an activity
                    // context.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    stopSelf(startId);
                    break;
            }
        }

    };

    private UpgradeResult upgradeResult;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloading = false;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            // If either lookup fails, both fields are nulled, and the compat methods fall back to
            // plain notify and cancel.
            startForegroundMethod = Service.class.getMethod("startForeground", startForegroundParamTypes);
            stopForegroundMethod = Service.class.getMethod("stopForeground", stopForegroundParamTypes);
        } catch (NoSuchMethodException e) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }
        // Puts the service in the foreground with an empty notification, separate from the
        // progress notification under notificationId.
        startForegroundCompat(0, new Notification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // apkFile is replaced here before the downloading check, even when a download is already
        // running.
        upgradeResult = (UpgradeResult) intent.getSerializableExtra("UpgradeResult");
        String url = upgradeResult.getUrl();
        String version = upgradeResult.getVersion();
        File directory = new File(PrilaviaDateApplication.getInstance().storagePath + File.separator);
        // For example, version "2.3" gives "dateforandroid_2.3.apk" inside the application's
        // storage path.
        apkFile = new File(directory, "dateforandroid_" + version + ".apk");
        // A null or empty URL ends this start without downloading anything.
        if (url == null || "".equals(url))
            stopSelf(startId);
        else {
            if (!downloading)
                startDownload(url, startId);
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the download is attempted again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the reflected method, the id is unused and stopForeground(true) also removes the
        // foreground notification.
        stopForegroundCompat(0x00);
    }

    private void startDownload(final String url, final int startId) {
        downloading = true;
        showPreparingNotification();
        new DownloadThread(url, apkFile.getAbsolutePath(), startId)
                .start();
    }

    /**
     * 显示通知栏
     */
    private void showPreparingNotification() {
        long when = System.currentTimeMillis();
        Notification notification = new Notification(R.drawable.ic_launcher_date, "百合相亲更新", when);
        // 不可清除
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.setLatestEventInfo(PrilaviaDateApplication.getInstance(), "百合相亲",
                "信息准备中...", null);
        // 启动通知栏
        this.notification = notification;
        postNotification(notificationId, notification);
    }

    /**
     * Streams the URL into filePath and reports each stage to the handler by message number; it
     * never changes the UI itself.
     */
    class DownloadThread extends Thread {

        String url;
        String filePath;
        boolean cancelled;
        int startId;

        public DownloadThread(String url, String filePath, int startId) {
            super();
            this.url = url;
            this.filePath = filePath;
            this.startId = startId;
            cancelled = false;
        }

        /**
         * Overridden to only raise a flag. The read loop checks it after each read, so a read that
         * is blocked is not cut short.
         */
        @Override
        public void interrupt() {
            cancelled = true;
        }

        @Override
        public void run() {
            super.run();
            InputStream in = null;
            RandomAccessFile file = null;
            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setAllowUserInteraction(true);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestProperty("Connection", "Keep-Alive");

                // getContentLength gives -1 when the server sends no length, which is treated as a
                // failure because progress and completion both compare against the total.
                long contentLength = conn.getContentLength();
                if (contentLength == -1) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = startId;
                    handler.sendMessage(message);
                    return;
                }
                // A file that already has exactly the expected length is reused and goes straight
                // to install. Any other existing file is deleted and recreated, so writing starts
                // from an empty file.
                if (apkFile.exists()) {
                    if (apkFile.length() == contentLength) {
                        // 已经存在
                        handler.sendMessage(handler.obtainMessage(5, startId, 0));
                        return;
                    } else {
                        // 删除重新创建
                        apkFile.delete();
                        apkFile.createNewFile();
                    }
                } else {
                    File parent = apkFile.getParentFile();
                    parent.mkdirs();
                    apkFile.createNewFile();
                }
                // 获取下载进度
                in = conn.getInputStream();
                // "rwd" mode writes each chunk of file content synchronously to storage.
                file = new RandomAccessFile(filePath, "rwd");

                byte[] buffer = new byte[1024 * 1024];
                int size;
                long total = 0;
                // Example: with 5,000,000 bytes, bytesPerPercent is 50,000. A first 1,048,576-byte
                // read reports 20% and moves the threshold to 100,000. The next read, at 2,097,152
                // bytes, reports 41%. When the length is below 100, the step is 0 and every read
                // reports progress.
                long bytesPerPercent = contentLength / 100;
                long nextProgressAt = bytesPerPercent;
                // The loop ends at end of stream, on cancellation, or at the break once exactly
                // contentLength bytes are written. A chunk read after cancellation is not written.
                while ((size = in.read(buffer)) != -1 && !cancelled) {
                    file.write(buffer, 0, size);
                    total += size;
                    // The final chunk is excluded here so that it reaches the completion branch
                    // below instead of a progress update.
                    if (total >= nextProgressAt && total != contentLength) {
                        int progress = (int) (total * 100 / contentLength);
                        nextProgressAt += bytesPerPercent;
                        Message message = new Message();
                        message.what = 4;
                        message.arg1 = startId;
                        message.arg2 = progress;
                        handler.sendMessage(message);
                    } else if (total == contentLength) {
                        Message message = new Message();
                        message.what = 2;
                        message.arg1 = startId;
                        handler.sendMessage(message);
                        break;
                    }
                }
                file.close();
                if (cancelled) {
                    Message message = new Message();
                    message.what = 3;
                    message.arg1 = startId;
                    handler.sendMessage(message);
                }
                // Install is triggered only when every expected byte arrived and the download was
                // not cancelled.
                if (total == contentLength && !cancelled) {
                    Message message = new Message();
                    message.what = 5;
                    message.arg1 = startId;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 1;
                message.arg1 = startId;
                handler.sendMessage(message);
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private Method startForegroundMethod;
    private Method stopForegroundMethod;
    /**
     * The argument arrays are reused on every reflective call.
     */
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];
    private static final Class<?>[] startForegroundParamTypes = {int.class, Notification.class};
    private static final Class<?>[] stopForegroundParamTypes = {boolean.class};

    private void postNotification(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }

    /**
     * When the method was found, invoke errors are only printed and the method returns anyway, so
     * the notify fallback is used only when the lookup failed.
     */
    private void startForegroundCompat(int id, Notification notification) {
        // If we have the new startForeground API, then use it.
        if (startForegroundMethod != null) {
            startForegroundArgs[0] = Integer.valueOf(id);
            startForegroundArgs[1] = notification;
            try {
                startForegroundMethod.invoke(this, startForegroundArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }

        // Fall back on the old API.
        notificationManager.notify(id, notification);
    }

    /**
     * The reflective path passes true to remove the notification; only the fallback path uses id.
     */
    private void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        if (stopForegroundMethod != null) {
            stopForegroundArgs[0] = Boolean.TRUE;
            try {
                stopForegroundMethod.invoke(this, stopForegroundArgs);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }
        notificationManager.cancel(id);
    }
}
