/*
 * Shows a splash screen, refreshes the cached splash image and config data, then signs the stored
 * user in automatically and opens the right next screen. In onCreate the cached splash image is
 * displayed and device, version and channel details are written into AppConfig and DeviceInfo. The
 * first global layout records the decor view size and sends message 6 to navigationHandler, which
 * fetches the combined config on a pool thread. SplashDataThread parses that response, sets
 * hasUpgrade, updates the cached image and then sends message 2, which calls toHome. toHome logs
 * in with stored credentials on worker threads, and userLoginHandler turns the result into a
 * screen change; every destination gets the upgrade details when hasUpgrade is set.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.AppConfig;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.been.common.combinePullResponse;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.utils.bitmap.RecycleBitmapInLayout;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.UmengRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 加载页：用户未登录时转登录页；已登录时自动登录并进入首页
 */
public class SplashActivity extends BaseActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();
    private ImageView splashImageView;
    /**
     * Decoded from the cached splash file in onCreate and recycled in onDestroy; images downloaded
     * during this launch are only saved to disk, so they appear on the next launch.
     */
    private Bitmap splashBitmap;
    /**
     * Written by SplashDataThread on a worker thread and read by the navigation methods on the
     * main thread, but only when hasUpgrade is true; hasUpgrade is set only after this parse
     * succeeds, so those reads find a parsed response.
     */
    private combinePullResponse splashResponse;
    /**
     * Decor view size taken on the first global layout; both stay 0 until then, which the layout
     * listener uses as its run-once guard. The values size the decoded bitmap and build the
     * screen-specific image URL.
     */
    private int screenHeight, screenWidth;
    /**
     * Set only when the server's upgrade version number is greater than the installed client
     * version; it decides whether an UpgradeResult extra goes on the next screen's Intent.
     */
    private boolean hasUpgrade;

    /**
     * Turns downloaded image bytes into a bitmap exactly screenWidth by screenHeight: it samples
     * down, scales to cover the screen, then centre-crops. Example with screen 1080x1920 and
     * source 1200x1920: sample size 1, scale factors 0.9 and 1.0 give 1.0, the 1200x1920 result is
     * cropped with dx -60 and dy 0. Null or undecodable bytes throw inside the try and return
     * null.
     */
    private Bitmap decodeSplashBitmap(byte[] srcBytes) {
        Bitmap dstBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(srcBytes, 0, srcBytes.length, opts);
            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            opts.inJustDecodeBounds = false;
            // Only an exact size match skips scaling and cropping.
            if (srcWidth == screenWidth && srcHeight == screenHeight) {
                dstBitmap = BitmapFactory.decodeByteArray(srcBytes, 0, srcBytes.length, opts);
            } else {
                // Integer division per axis, then the larger ratio wins. For source 2160x3840 on
                // 1080x1920 both ratios are 2; a source smaller than the screen gives 0, which the
                // next check turns into 1.
                int sampleSize = srcWidth / screenWidth > srcHeight / screenHeight ? srcWidth / screenWidth : srcHeight / screenHeight;
                if (sampleSize > 0) {
                    opts.inSampleSize = sampleSize;
                } else {
                    opts.inSampleSize = 1;
                }
                Bitmap tmpBitmap = BitmapFactory.decodeByteArray(srcBytes, 0, srcBytes.length, opts);
                // The real decoded size is read back rather than computed from sampleSize, because
                // BitmapFactory may round the sample size. All later math therefore uses what was
                // actually decoded.
                int sampledWidth = tmpBitmap.getWidth();
                int sampledHeight = tmpBitmap.getHeight();
                float scaleWidth = (float) screenWidth / sampledWidth;
                float scaleHeight = (float) screenHeight / sampledHeight;
                // The larger factor is used so both sides reach at least the screen size (cover,
                // not fit). For a 1080x1000 sample on 1080x1920 this picks 1.92, giving about
                // 2073x1920, and the extra width is cropped below.
                float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
                Matrix m = new Matrix();
                m.postScale(scale, scale);
                Bitmap scaledBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, sampledWidth, sampledHeight, m, true);
                // createBitmap can hand back the source itself when the matrix changes nothing
                // (scale 1.0), so the source is recycled only when a new bitmap was made.
                if (scaledBitmap != tmpBitmap) {
                    tmpBitmap.recycle();
                }
                int scaledWidth = scaledBitmap.getWidth();
                int scaledHeight = scaledBitmap.getHeight();
                if (scaledWidth == screenWidth && scaledHeight == screenHeight) {
                    dstBitmap = scaledBitmap;
                } else {
                    // 居中裁剪到屏幕尺寸
                    dstBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(dstBitmap);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    // Negative offsets shift the oversized image so its middle lands on the
                    // screen: 2073 wide on 1080 gives dx = -993/2 = -496, so equal parts are cut
                    // from each side.
                    int dx = -(scaledWidth - screenWidth) / 2;
                    int dy = -(scaledHeight - screenHeight) / 2;
                    c.drawBitmap(scaledBitmap, dx, dy, p);
                    // Once drawn, the pixels live in dstBitmap, so the scaled intermediate can be
                    // freed.
                    scaledBitmap.recycle();
                }
            }
            return dstBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a URL into memory with a 15 s connect and 10 s read timeout. It returns null on any
     * non-200 status or exception, and callers treat null as "try the other URL" or "skip".
     */
    private static byte[] downloadBytes(String url) {
        URL mURL = null;
        InputStream in = null;
        ByteArrayOutputStream bao = null;
        try {
            mURL = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) mURL.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(10000);
            urlConnection.connect();
            // A non-200 reply returns before any stream is opened; the finally block still runs
            // but has nothing to close.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = urlConnection.getInputStream();
            // 无Content-Length时长度为-1
            bao = new ByteArrayOutputStream(Math.max(urlConnection.getContentLength(), 0));
            // Copies in 2 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[2048];
            while (true) {
                int read = in.read(buf);
                if (read == -1) {
                    break;
                }
                bao.write(buf, 0, read);
            }
            byte[] bytes = bao.toByteArray();
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bao != null) {
                    bao.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Worker that parses the combined config response, flags an available upgrade, refreshes the
     * cached splash image, and then hands control back to navigationHandler with message 2.
     * Message 2 is sent both after normal completion and from the outer catch, so a bad response
     * still leads on to login.
     */
    final class SplashDataThread extends Thread {

        String responseJson;

        public SplashDataThread(String responseJson) {
            this.responseJson = responseJson;
        }

        @Override
        public void run() {
            super.run();
            try {

                splashResponse = JSON.parseObject(responseJson, combinePullResponse.class);
                // Versions are compared as integers with the dots removed: "2.1.0" becomes 210 and
                // "2.0.9" becomes 209, so an upgrade is flagged. A null field or non-numeric
                // version throws to the outer catch, which skips the splash refresh but still
                // navigates.
                if (Integer.parseInt(splashResponse.getResult().getUpgrade().getResult().getVersion().replace(".", "")) > Integer.parseInt(AppConfig.getCLIENT_VERSION().replace(".", ""))) {
                    hasUpgrade = true;
                }
                // The inner try keeps image failures from skipping the 1.5 s pause below;
                // navigation happens either way.
                try {
                    int serverSplashVersion = Integer.parseInt(splashResponse.getResult().getSplashwallpaper().getResult().getVersion().replace(".", ""));
                    String localSplashVersion = DeviceInfo.getInstances().getSplashVersion();
                    // A missing local version counts as 0, so on first run any positive server
                    // version triggers a download.
                    int localSplashVersionInt = TextUtils.isEmpty(localSplashVersion) ? 0 : Integer.parseInt(localSplashVersion.replace(".", ""));


                    if (serverSplashVersion > localSplashVersionInt) {//如果服务器splashVersion大于本地保存的splashVersion

                        // Builds the screen-specific file name by replacing each "splash." in the
                        // URL: for 1080x1920, ".../splash.jpg" becomes ".../splash1080x1920.jpg".
                        // The generic URL is kept as a fallback.
                        String splashScale = "splash" + screenWidth + "x" + screenHeight + ".";
                        String splashUrl = splashResponse.getResult().getSplashwallpaper().getResult().getImages();
                        String targetUrl = splashUrl.replace("splash.", splashScale);
                        // targetUrl is empty only when the server sent an empty image URL; in that
                        // case the stored path is cleared so onCreate falls back to the loading
                        // drawable.
                        if (!TextUtils.isEmpty(targetUrl)) {
                            byte[] byteData = downloadBytes(targetUrl);
                            // The sized variant may not exist on the server, so the generic image
                            // is tried next.
                            if (byteData == null) {
                                byteData = downloadBytes(splashUrl);
                            }
                            // If both downloads failed, byteData is null, decoding returns null,
                            // and the previously stored path stays as it was.
                            Bitmap bitmap = decodeSplashBitmap(byteData);

                            if (bitmap != null) {
                                // Saved under the app cache dir as splash.jpg, and the returned
                                // path is stored for onCreate on the next launch; the bitmap is
                                // recycled because only the file is needed.
                                String splashImagePath = Utils.saveBitmap(bitmap, PrilaviaDateApplication.getInstance().cacheDir, "splash.jpg");
                                bitmap.recycle();
                                DateUserPrefs.setSplashADImagePath(splashImagePath);
                            }
                        } else {
                            DateUserPrefs.setSplashADImagePath("");
                        }
                        // The server version is recorded even when no image could be saved, so the
                        // next launch takes the else branch below.
                        DeviceInfo.getInstances().setSplashVersion(splashResponse.getResult().getSplashwallpaper().getResult().getVersion());
                    } else {
                        String splashImagePath = DateUserPrefs.getSplashADImagePath();
                        if (splashImagePath != null && !splashImagePath.equals("")) {
                            File splashImageFile = new File(splashImagePath);
                            if (!splashImageFile.exists()) {
                                String splashScale = "splash" + screenWidth + "x" + screenHeight + ".";
                                String splashUrl = splashResponse.getResult().getSplashwallpaper().getResult().getImages();
                                String targetUrl = splashUrl.replace("splash.", splashScale);
                                if (!TextUtils.isEmpty(targetUrl)) {
                                    byte[] byteData = downloadBytes(targetUrl);
                                    if (byteData == null) {
                                        byteData = downloadBytes(splashUrl);
                                    }
                                    Bitmap bitmap = decodeSplashBitmap(byteData);
                                    if (bitmap != null) {
                                        Utils.saveBitmap(bitmap, PrilaviaDateApplication.getInstance().cacheDir, "splash.jpg");
                                        bitmap.recycle();
                                    }
                                } else {
                                    DateUserPrefs.setSplashADImagePath("");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Holds the splash for 1.5 s after the config arrives before login starts.
                sleep(1500);
                navigationHandler.sendEmptyMessage(2);
            } catch (Exception e) {
                e.printStackTrace();
                navigationHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Created on the main thread, so messages and posted runnables run there; this is where UI
     * navigation and activity finishing happen. Message 2 comes from SplashDataThread and 6 from
     * the first layout; 0 finishes and 1 opens login.
     */
    @SuppressLint("HandlerLeak")
    Handler navigationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    finish();
                    break;
                case 1:
                    toLogin();
                    break;
                case 2:
                    toHome();
                    break;
                case 6:
                    // The push registration id is read here and sent as deviceId in the config
                    // request.
                    PrilaviaDateApplication.getInstance().deviceToken = UmengRegistrar.getRegistrationId(SplashActivity.this);
                    if (CommonMethod.isNet(SplashActivity.this)) {
                        // The request setup runs on the shared pool so the package lookup does not
                        // block the main thread.
                        ThreadUtils.getInstances().getPool().execute(new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                String requestUrl = ApiUrls.combinePullApi;
                                HttpParams httpParams = new HttpParams();
                                httpParams.put("client", "1");
                                httpParams.put("deviceId", PrilaviaDateApplication.getInstance().deviceToken);
                                httpParams.put("deviceType", "300");
                                // "7021" is the default; the UMENG_CHANNEL meta-data value
                                // replaces it and is cut at the first '#', so "abc#def" becomes
                                // "abc".
                                String channelCode = "7021";
                                try {
                                    ApplicationInfo appInfo = getPackageManager()
                                            .getApplicationInfo(getPackageName(),
                                                    PackageManager.GET_META_DATA);
                                    channelCode = appInfo.metaData.getString("UMENG_CHANNEL");
                                    channelCode = channelCode.substring(0, channelCode.indexOf("#"));
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                                httpParams.put("channel", channelCode);
                                HttpRequestUtils.sendRequestByGet(requestUrl, httpParams,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Parsing and image download happen on a fresh
                                                // thread, off the callback thread.
                                                new SplashDataThread(response).start();
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A failed config request skips auto-login: after
                                                // 2.5 s a network error toast shows and the login
                                                // screen opens, with no upgrade extra because
                                                // hasUpgrade is still false.
                                                navigationHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.toastNetError();
                                                        toLogin();
                                                    }
                                                }, 2500);
                                            }
                                        });
                            }
                        });

                    } else {
                        // With no network, the same toast-and-login happens after 3 s, without any
                        // request.
                        navigationHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toastNetError();
                                toLogin();
                            }
                        }, 3000);
                    }
                    break;
            }
        }
    };
    /**
     * Main-thread receiver for login outcomes posted by the worker threads in prilaviaUserLogin
     * and toHome. 1 means go to login; 2 carries obj = profile-incomplete flag and arg1 = the
     * server's isPhone value; 3 carries only the profile flag.
     */
    @SuppressLint("HandlerLeak")
    Handler userLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    toLogin();
                    break;
                case 2:
                    boolean isNeedModifyUserInfo = (Boolean) msg.obj;
                    int isBindPhone = msg.arg1;
                    // Order of checks: an incomplete profile with isPhone 1 opens base-info
                    // registration with needPhoneCode 1; an incomplete profile alone opens base
                    // info; isPhone 1 alone opens phone binding; otherwise home.
                    if (isNeedModifyUserInfo && isBindPhone == 1) {
                        Intent i = new Intent(context, RegisterBaseInfoActivity.class);
                        if (hasUpgrade) {
                            UpgradeResult upgradeResult = splashResponse.getResult().getUpgrade().getResult();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("UpgradeResult", upgradeResult);
                            i.putExtras(bundle);
                        }
                        i.putExtra("needPhoneCode", 1);
                        startActivity(i);
                        finish();
                        // The transition is overridden right after startActivity and finish, so
                        // the splash-out animation replaces the default one.
                        SplashActivity.this.overridePendingTransition(
                                R.anim.splashout_in, R.anim.splashout_out);
                    } else if (isNeedModifyUserInfo) {
                        Intent i = new Intent(context, RegisterBaseInfoActivity.class);
                        if (hasUpgrade) {
                            UpgradeResult upgradeResult = splashResponse.getResult().getUpgrade().getResult();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("UpgradeResult", upgradeResult);
                            i.putExtras(bundle);
                        }
                        startActivity(i);
                        finish();
                        SplashActivity.this.overridePendingTransition(
                                R.anim.splashout_in, R.anim.splashout_out);
                    } else if (isBindPhone == 1) {
                        Intent i = new Intent(context, RegisterBindPhoneActivity.class);
                        if (hasUpgrade) {
                            UpgradeResult upgradeResult = splashResponse.getResult().getUpgrade().getResult();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("UpgradeResult", upgradeResult);
                            i.putExtras(bundle);
                        }
                        startActivity(i);
                        finish();
                        SplashActivity.this.overridePendingTransition(
                                R.anim.splashout_in, R.anim.splashout_out);
                    } else {
                        goHomeActivity();
                    }
                    break;
                case 3:
                    Boolean isNeedModifyUserInfoResult = (Boolean) msg.obj;
                    // Message 3 has no phone-binding flag, so only profile completeness decides
                    // between registration and home.
                    if (isNeedModifyUserInfoResult) {
                        Intent i = new Intent(SplashActivity.this,
                                RegisterBaseInfoActivity.class);
                        if (hasUpgrade) {
                            UpgradeResult upgradeResult = splashResponse.getResult().getUpgrade().getResult();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("UpgradeResult", upgradeResult);
                            i.putExtras(bundle);
                        }
                        startActivity(i);
                        finish();
                        SplashActivity.this.overridePendingTransition(
                                R.anim.splashout_in, R.anim.splashout_out);
                    } else {
                        goHomeActivity();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用户账号登录
     */
    public void prilaviaUserLogin(final String prilavia_user_name,
                               final String prilavia_user_password) {
        if (CommonMethod.isNet(SplashActivity.this)) {
            String url = ApiUrls.prilaviaLoginApi;
            HttpParams httpParams = new HttpParams();
            httpParams.put("mobile", prilavia_user_name);
            httpParams.put("password", prilavia_user_password);
            String channel = AnalyticsConfig.getChannel(SplashActivity.this.context);
            // The channel is sent only when it contains "##", and only the part before it:
            // "store##x" becomes "store".
            if (channel != null && channel.contains("##")) {
                String[] array = channel.split("##");
                channel=array[0];
                httpParams.put("channel", channel);
            }
            HttpRequestUtils.sendRequestByPost(url, httpParams,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(final String response) {
                            // JSON parsing and preference setup run on a new thread; results reach
                            // the UI only through userLoginHandler.
                            new Thread() {
                                public void run() {
                                    try {
                                        JSONObject jb = new JSONObject(response);
                                        int code = jb.getInt("code");
                                        if (code == 0) {
                                            JSONObject otherTagObject = jb.getJSONObject("other");
                                            // isPhone is read outside the per-field try blocks, so
                                            // a missing "other" object or "isPhone" field throws
                                            // to the outer catch and ends at login.
                                            int isPhone = otherTagObject.getInt("isPhone");
                                            JSONObject myDetailJo = jb.getJSONObject("result");
                                            String userId = myDetailJo.getString("userId");
                                            boolean isNeedModifyUserInfo = true;
                                            if (!Utils.isNullOrEmpty(userId)) {
                                                String sfname = "prilavia_date_user_sf_" + userId;
                                                // Each user gets a preferences file named
                                                // "prilavia_date_user_sf_" plus userId; it is
                                                // installed in PreferenceHolder before
                                                // app.alertSettings.initUser runs.
                                                SharedPreferences sf = getSharedPreferences(sfname, Context.MODE_PRIVATE);
                                                PreferenceHolder.getInstance().setUserSP(sf);
                                                app.alertSettings.initUser();
                                                int gender;
                                                String birth;
                                                String location;
                                                int maritalStatusID;
                                                String mainPhoto;
                                                try {
                                                    gender = myDetailJo.getInt("gender");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    gender = -1;
                                                }
                                                try {
                                                    // Keeps the first 10 characters, the yyyy-MM-dd
                                                    // part, so "1990-05-12 00:00:00" becomes
                                                    // "1990-05-12". A shorter or missing value throws
                                                    // and becomes "empty".
                                                    birth = myDetailJo.getString("birthday").substring(0, 10);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    birth = "empty";
                                                }
                                                try {
                                                    location = myDetailJo.getString("city");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    location = "empty";
                                                }
                                                try {
                                                    maritalStatusID = myDetailJo.getInt("marriage");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    maritalStatusID = -1;
                                                }
                                                try {
                                                    mainPhoto = myDetailJo.getString("mainPhoto");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    mainPhoto = "empty";
                                                }
                                                // The profile is complete only if none of these
                                                // checks hits; -1 marks a missing gender or marriage
                                                // field, and "1900-01-01" is treated as an unset
                                                // birthday. The empty branch leaves
                                                // isNeedModifyUserInfo true.
                                                if (gender == -1
                                                        || birth.equals("1900-01-01")
                                                        || Utils.isNullOrEmpty(birth)
                                                        || Utils.isNullOrEmpty(location)
                                                        || maritalStatusID == -1 || Utils.isNullOrEmpty(mainPhoto)) {

                                                } else {
                                                    isNeedModifyUserInfo = false;
                                                }
                                                // The full login response is stored before the
                                                // message is sent, so the next screen can read the
                                                // user data.
                                                DataOptionUtils.addUserInfoByJson(
                                                        response,
                                                        SplashActivity.this.context);
                                                Message msg = new Message();
                                                msg.what = 2;
                                                msg.arg1 = isPhone;
                                                msg.obj = isNeedModifyUserInfo;
                                                userLoginHandler
                                                        .sendMessage(msg);
                                            } else {
                                                userLoginHandler.sendEmptyMessage(1);
                                            }
                                        } else {
                                            userLoginHandler
                                                    .sendEmptyMessage(1);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        userLoginHandler.sendEmptyMessage(1);
                                    }
                                }

                                ;
                            }.start();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            toLogin();
                        }
                    });
        } else {
            toLogin();
        }
    }

    public float getDensity() {

        return getResources().getDisplayMetrics().density;
    }

    /**
     * Opens HomeActivity, adding UpgradeResult when an upgrade was flagged, and closes the splash
     * with the splash-out animation.
     */
    public void goHomeActivity() {
        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
        if (hasUpgrade) {
            UpgradeResult upgradeResult = splashResponse.getResult().getUpgrade().getResult();
            Bundle bundle = new Bundle();
            bundle.putSerializable("UpgradeResult", upgradeResult);
            i.putExtras(bundle);
        }
        startActivity(i);
        finish();
        SplashActivity.this.overridePendingTransition(R.anim.splashout_in,
                R.anim.splashout_out);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View decorView = getWindow().getDecorView();
        // Build.VERSION.SDK is the API level as a string; above ICE_CREAM_SANDWICH (14) the
        // navigation bar is hidden while the splash shows.
        int SDK_INT = Integer.parseInt(Build.VERSION.SDK);
        if (SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(R.layout.activity_splash);
        try {
            // A missing "PushTag" extra yields 100, which is stored on the application object.
            int pushTag = getIntent().getIntExtra("PushTag", 100);
            app.pushTag = pushTag;
        } catch (Exception e) {
            e.printStackTrace();
        }
        splashImageView = (ImageView) findViewById(R.id.iv_splash_content);
        String splashImagePath = DateUserPrefs.getSplashADImagePath();
        // The cached image is shown only when a path is stored and its file exists; otherwise the
        // bundled loading drawable is used as the background.
        if (splashImagePath != null && !splashImagePath.equals("")) {
            File splashImageFile = new File(splashImagePath);
            if (splashImageFile.exists()) {
                splashBitmap = BitmapFactory.decodeFile(splashImagePath);
                splashImageView.setImageBitmap(splashBitmap);
            } else {
                splashImageView.setBackgroundResource(R.drawable.loading);
            }
        } else {
            splashImageView.setBackgroundResource(R.drawable.loading);
        }


        // The client version must be in AppConfig before SplashDataThread compares it with the
        // server's upgrade version.
        PackageInfo pi;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = new StringBuilder(String.valueOf(pi.versionName)).toString();
            String versionCode = new StringBuilder(String.valueOf(pi.versionCode)).toString();
            Logger.e("Splash", versionName + "||" + versionCode);
            AppConfig.setApverCode(versionCode);
            AppConfig.setCLIENT_VERSION(versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        String chennelCode = CommonMethod.getChennel_Code(this);
        AppConfig.getInstance().setChennel_Code(chennelCode);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DeviceInfo.getInstances().setDensity(dm.density);
        DeviceInfo.getInstances().setSCREEN_HEIGHT(dm.heightPixels);
        DeviceInfo.getInstances().setSCREEN_WIDTH(dm.widthPixels);
        DeviceInfo.getInstances().setXDIP(dm.xdpi);
        DeviceInfo.getInstances().setYDIP(dm.ydpi);
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String macAddress;
        if (wm != null) {
            macAddress = wm.getConnectionInfo().getMacAddress();
            if (macAddress != null) {
                // Colons are stripped before the MAC string is stored in AppConfig; a null value
                // is stored as null.
                macAddress = macAddress.replace(":", "");
            }
        } else {
            macAddress = null;
        }
        AppConfig.setMac_address(macAddress);
        // Global layout can fire many times and the listener is never removed; the zero check
        // makes only the first pass record the size and start the flow with message 6. The size
        // comes from the decor view rather than the DisplayMetrics read above.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (screenHeight == 0 && screenWidth == 0) {
                    screenHeight = decorView.getHeight();
                    screenWidth = decorView.getWidth();
                    navigationHandler.sendEmptyMessage(6);
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bitmap from onCreate is recycled directly; when none was decoded,
        // RecycleBitmapInLayout handles whatever the image view holds.
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            splashBitmap.recycle();
        } else {
            new RecycleBitmapInLayout(false)
                    .recycleImageViewBitMap(splashImageView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave while the config fetch and login are still
        // running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses the auto-login path from the stored login tag: "date" logs in through loginApi here
     * and reports with message 3, "prilavia" calls prilaviaUserLogin, and anything else goes to
     * login. Stored credentials equal to "empty" also go to login, and any exception, such as a
     * null tag, falls through to toLogin.
     */
    public void toHome() {
        try {
            String clientLoginTag = DateUserPrefs.getDATE_CLIENT_LOGIN_TAG();
            if (clientLoginTag.equals("date")) {
                String prilavia_user_name = DateUserPrefs.getPRILAVIA_DATE_USER_PHOME_NUMBER();
                String prilavia_user_password = DateUserPrefs.getPRILAVIA_DATE_USER_PASSWORD();

                if (prilavia_user_password.equals("empty") || prilavia_user_name.equals("empty")) {
                    toLogin();
                } else {
                    String url = ApiUrls.loginApi;
                    HttpParams httpParams = new HttpParams();
                    httpParams.put("mobile", prilavia_user_name);
                    httpParams.put("password", prilavia_user_password);
                    String channel = AnalyticsConfig.getChannel(SplashActivity.this.context);
                    if (channel != null && channel.contains("##")) {
                        String[] array = channel.split("##");
                        channel=array[0];
                        httpParams.put("channel", channel);
                    }
                    // The network check comes after the parameters are built; offline goes
                    // straight to login.
                    if (CommonMethod.isNet(this)) {
                        HttpRequestUtils.sendRequestByPost(url, httpParams,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(final String response) {
                                        new Thread() {
                                            public void run() {
                                                try {
                                                    JSONObject jb = new JSONObject(response);
                                                    int code = jb.getInt("code");
                                                    if (code == 0) {
                                                        // Same field parsing and completeness rules as
                                                        // prilaviaUserLogin, except that no isPhone flag is
                                                        // read, so phone binding is never requested on this
                                                        // path.
                                                        JSONObject myDetailJo = jb.getJSONObject("result");
                                                        String userId = myDetailJo.getString("userId");
                                                        boolean isNeedModifyUserInfo = true;
                                                        if (!Utils.isNullOrEmpty(userId)) {
                                                            String sfname = "prilavia_date_user_sf_" + userId;
                                                            SharedPreferences sf = getSharedPreferences(sfname, Context.MODE_PRIVATE);
                                                            PreferenceHolder.getInstance().setUserSP(sf);
                                                            app.alertSettings.initUser();
                                                            int gender;
                                                            String birth;
                                                            String location;
                                                            int maritalStatusID;
                                                            String mainPhoto;
                                                            try {
                                                                gender = myDetailJo.getInt("gender");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                gender = -1;
                                                            }
                                                            try {
                                                                birth = myDetailJo.getString("birthday").substring(0, 10);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                birth = "empty";
                                                            }
                                                            try {
                                                                location = myDetailJo.getString("city");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                location = "empty";
                                                            }
                                                            try {
                                                                maritalStatusID = myDetailJo.getInt("marriage");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                maritalStatusID = -1;
                                                            }
                                                            try {
                                                                mainPhoto = myDetailJo.getString("mainPhoto");
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                mainPhoto = "empty";
                                                            }
                                                            if (gender == -1
                                                                    || birth.equals("1900-01-01")
                                                                    || Utils.isNullOrEmpty(birth)
                                                                    || Utils.isNullOrEmpty(location)
                                                                    || maritalStatusID == -1 || Utils.isNullOrEmpty(mainPhoto)) {

                                                            } else {
                                                                isNeedModifyUserInfo = false;
                                                            }
                                                            DataOptionUtils.addUserInfoByJson(
                                                                    response,
                                                                    SplashActivity.this.context);
                                                            Message msg = new Message();
                                                            msg.what = 3;
                                                            msg.obj = isNeedModifyUserInfo;
                                                            userLoginHandler
                                                                    .sendMessage(msg);
                                                        } else {
                                                            userLoginHandler
                                                                    .sendEmptyMessage(1);
                                                        }
                                                    } else {
                                                        userLoginHandler
                                                                .sendEmptyMessage(1);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    userLoginHandler
                                                            .sendEmptyMessage(1);
                                                }
                                            }

                                            ;
                                        }.start();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError arg0) {
                                        toLogin();
                                    }
                                });
                    } else {
                        toLogin();
                    }
                }
            } else if (clientLoginTag.equals("prilavia")) {
                String prilavia_user_name = DateUserPrefs.getPRILAVIA_USER_NAME();
                String prilavia_user_password = DateUserPrefs.getPRILAVIA_USER_PASSWORD();
                if (prilavia_user_name.equals("empty") || prilavia_user_password.equals("empty")) {
                    toLogin();
                } else {
                    prilaviaUserLogin(prilavia_user_name, prilavia_user_password);
                }
            } else {
                toLogin();
            }
        } catch (Exception e) {
            toLogin();
        }
    }

    /**
     * Opens the register-and-login screen, adding UpgradeResult when an upgrade was flagged so
     * that screen can offer it. It is the fallback target for every failure path in this activity.
     */
    public void toLogin() {
        Intent i = new Intent(SplashActivity.this, RegisterAndLoginActivity.class);
        if (hasUpgrade) {
            UpgradeResult upgradeResult = splashResponse.getResult().getUpgrade().getResult();
            Bundle bundle = new Bundle();
            bundle.putSerializable("UpgradeResult", upgradeResult);
            i.putExtras(bundle);
        }
        startActivity(i);
        finish();
        SplashActivity.this.overridePendingTransition(R.anim.splashout_in,
                R.anim.splashout_out);
    }
}
