/*
 * Runs the last registration step, where the user picks or shoots a head photo, passes it through
 * a filter screen and a circular crop, and then uploads it before going to the home screen.
 * Tapping the photo view opens the upload popup. The chosen or captured image comes back to
 * onActivityResult, which chains FilterActivity (request 31232) and the crop (request 3), passing
 * paths through the field_src_photo and field_crop_photo preference keys. A finished crop sets
 * hasCroppedPhoto and cropFilePath, which arm the bottom button to start the asynchronous upload.
 * The upload callbacks show a status icon and post message 151, which opens HomeActivity, while
 * back navigation returns to the children step.
 */
package com.prilavia.date.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.been.common.ParamsEntity;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.utils.ActivityChangeAnimationUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.HeadUploadUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.StringDealwith;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RegisterBindPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Crop modes compared with photoAction. Only MODE_CIRCLE_CROP (1) continues from the filter
     * result to the crop and shows the crop result.
     */
    public static int MODE_DEFAULT = 0;
    public static int MODE_CIRCLE_CROP = 1;
    public static int MODE_SQUARE_CROP = 2;

    private TextView bottomStepText, bottomStepIntroText;
    private TextView topPhotoText, secondPhotoText;
    ImageView uploadStatusWarning;

    private ImageView photoUploadView;

    private boolean canShowPhotoTips = true;

    /**
     * Set only after a crop result is shown, and it gates the bottom button so an upload starts
     * only with a cropped file. It is cleared as the upload begins, so a repeat tap does not send
     * the file twice.
     */
    private boolean hasCroppedPhoto = false;
    /**
     * The photo tap sets this to 1 (MODE_CIRCLE_CROP) before opening the popup. The filter and
     * crop results act only while it still holds that value.
     */
    public int photoAction = 0;

    /**
     * Last compressed crop bitmap. It is recycled before each replacement in the crop result, so
     * only one copy is held.
     */
    private Bitmap headBitmap = null;

    /**
     * What-code for the handler branch that closes the shared loading dialog.
     */
    private final int closeDialogMessage = 0x23b;

    /**
     * Called on every bottom-button click. It has no body, so the call has no effect.
     */
    public void sendUserRegisterInfo() {

    }

    /**
     * 组装参数用以上传用户信息
     * 
     * */
    public List<ParamsEntity> getParamsSource() {
        // Builds the profile fields from the values saved by earlier registration steps, in a
        // fixed order: gender, birthday, height, city, education, income. Each value is passed on
        // exactly as getRegisterValue returns it.
        List<ParamsEntity> list = new ArrayList<ParamsEntity>();
        String genderStr = DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_GENDER);
        list.add(new ParamsEntity("gender", genderStr));
        list.add(new ParamsEntity("brithday", DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_BIRTHDAY)));
        list.add(new ParamsEntity("height", DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_HEIGHT)));
        list.add(new ParamsEntity("city", DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_CITY)));
        list.add(new ParamsEntity("education", DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_EDUCATION)));
        list.add(new ParamsEntity("income", DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_INCOME)));// 收入
        return list;
    }

    /**
     * 进入子女情况页面
     */
    private void goToChildrenActivity() {
        // Finishes before starting the next screen so this activity leaves the back stack. Both
        // the title back arrow and the hardware back key route here.
        finish();
        Intent intent = new Intent(this, RegisterBindChildrenActivity.class);
        startActivity(intent);
    }

    ArrayList<Integer> integerList = new ArrayList<Integer>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 (gallery) and 2 (camera) both feed FilterActivity under 31232. Code
        // 31232 stores the filtered path and launches the crop, and code 3 handles the finished
        // crop. Every branch ignores non-OK results, so a cancel at any stage leaves the screen
        // unchanged.
        String imgPath = null;
        switch (requestCode) {
        case 1:
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // Resolves the picked URI to a file path. An empty path ends the flow without any
                // message.
                imgPath = CommonMethod.getPathFromPhoto(this, data.getData(), false);
                if (!StringDealwith.isEmpty(imgPath)) {
                    Intent intent = new Intent(RegisterBindPhotoActivity.this, FilterActivity.class);
                    intent.putExtra("path", imgPath);
                    startActivityForResult(intent, 31232);
                }
            }
            break;
        case 2:
            if (resultCode == Activity.RESULT_OK) {
                String path = null;
                try {
                    // The camera image sits at the fixed DEFAULT_IMAGE_PATH, and compressImage
                    // returns the path to hand on. On IOException the path stays null, and the
                    // empty check below skips the filter step.
                    path = CommonMethod.compressImage(RegisterBindPhotoActivity.this,
                            HeadUploadUtils.DEFAULT_IMAGE_PATH, 100);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!StringDealwith.isEmpty(path)) {
                    Intent intent = new Intent(RegisterBindPhotoActivity.this, FilterActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, 31232);
                }
            }
            break;
        case 3:
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Recycles the previous bitmap before loading the new one, so repeated crops
                    // don't keep stale bitmaps alive.
                    if (headBitmap != null && !headBitmap.isRecycled()) {
                        headBitmap.recycle();
                        headBitmap = null;
                    }
                    headBitmap = CommonMethod.compressHeadBitmap(RegisterBindPhotoActivity.this,
                            HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH);
                    if (!StringDealwith.isEmpty(HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH)) {
                        String url[] = new String[1];
                        url[0] = HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH;
                        if (photoAction == MODE_CIRCLE_CROP) {
                            Logger.e("RegisterBindPhotoActivity", "裁剪完圆形头像后返回");
                            // The crop step's output path is read from field_crop_photo. An empty
                            // value shows nothing and leaves the bottom button unarmed.
                            String cropFile = PreferenceHolder.getInstance().getPhoneSP()
                                    .getString("field_crop_photo", "");
                            Logger.e("RegisterBindPhotoActivity", "cropFile url is" + cropFile);
                            if (!cropFile.equals("")) {
                                final Drawable drawable = BitmapDrawable.createFromPath(cropFile);
                                // The drawable is set through the handler after a 50 ms delay
                                // rather than directly within this callback.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        photoUploadView.setImageDrawable(drawable);
                                    }
                                }, 50);

                                // Gives the bottom button its enabled look and arms the upload.
                                // The click handler reads cropFilePath.
                                bottomStepIntroText.setBackgroundResource(R.drawable.selector_btn_step_enable);
                                hasCroppedPhoto = true;
                                cropFilePath = cropFile;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case 31232:
            if (resultCode == Activity.RESULT_OK && data != null) {
                imgPath = data.getStringExtra("path");
                // Stores the filtered path under field_src_photo. commit writes it synchronously
                // before the crop screen is launched.
                PreferenceHolder.getInstance().getPhoneSP().edit()
                        .putString("field_src_photo", imgPath).commit();
                if (photoAction == MODE_CIRCLE_CROP) {
                    // Only circle mode continues to the crop, whose result returns under request
                    // code 3.
                    CommonMethod.cropImage(RegisterBindPhotoActivity.this, imgPath, "crop_circle");
                }
            }
            break;
        default:
            break;
        }// end switch
    }

    /**
     * Path of the cropped photo now shown, set together with hasCroppedPhoto. It stays empty until
     * a crop succeeds.
     */
    private String cropFilePath = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_photo_upload:
            // isFastDoubleClick debounces taps. The popup receives this screen's handler.
            if (!CommonMethod.isFastDoubleClick()) {
                photoAction = 1;
                HeadUploadUtils.showImageuploadPopwindow(RegisterBindPhotoActivity.this, "上传头像", handler);
            }
            break;
        case R.id.iv_common_title_back:
            goToChildrenActivity();
            break;
        case R.id.rl_common_bottom_step_button:
            if (!CommonMethod.isFastDoubleClick()) {
                // Without a crop the click only reaches sendUserRegisterInfo. The flag is cleared
                // before the upload starts, so a second tap while it runs is ignored.
                if (hasCroppedPhoto) {
                    MobclickAgent.onEvent(RegisterBindPhotoActivity.this, "R_step14finish");
                    Logger.e("RegisterBindPhotoActivity", "可以发送图片");
                    hasCroppedPhoto = false;
                    startPhotoUpload(cropFilePath);
                }
            }
            // Runs on every click of this button, debounced or not, after startPhotoUpload has
            // only queued the request.
            sendUserRegisterInfo();
            break;
        default:
            break;
        }
    }

    public void uploadPhoto(String fileName) {
        String url = ApiUrls.photoApi;
    }

    /**
     * Posts the cropped file to ApiUrls.photoApi with empty params, after clearing the
     * application-wide photoUploaded flag. Success and failure both end by posting message 151, so
     * the user reaches the home screen either way. The exception is a success that addUserPhoto
     * rejects, which shows a toast and stays on this screen.
     */
    private void startPhotoUpload(String fileName) {
        String url = ApiUrls.photoApi;
        HttpParams param = new HttpParams();
        PrilaviaDateApplication.photoUploaded = false;
        HttpRequestUtils.uploadPhotoByAsync(url, param, fileName, new AsyncHttpResponseHandler() {
            // 表示进度的回调函数
                @Override
                public void onProgress(int current, int total) {
                    super.onProgress(current, total);
                    // The long multiply keeps large byte counts from overflowing before the
                    // divide. For example, 512 of 2048 gives 51200 / 2048 = 25.
                    int percent = (int) (current * 100L / total);

                    Logger.d("sendUserHeadPhoto", percent + "");

                }

                @Override
                public void onFailure(int errorNo, Throwable e, String desc) {
                    super.onFailure(errorNo, e, desc);
                    Logger.d("sendUserHeadPhoto", "onFailure" + desc);
                    uploadStatusWarning.setBackgroundResource(R.drawable.icon_upload_failure);
                    uploadStatusWarning.setVisibility(View.VISIBLE);
                    // Leaves the failure icon up for 3 s, then message 151 moves to the home
                    // screen anyway.
                    handler.sendEmptyMessageDelayed(151, 3000);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    Logger.d("sendUserHeadPhoto", "onstart");
                }

                @Override
                public void onSuccess(final int statusCode, final String content) {
                    super.onSuccess(statusCode, content);
                    Logger.d("sendUserHeadPhoto", "onSuccess" + content);
                    // addUserPhoto takes the raw response. Only when it returns true does the
                    // success icon show for 2 s before moving on.
                    if (DataOptionUtils.addUserPhoto(content, true)) {
                        uploadStatusWarning.setBackgroundResource(R.drawable.icon_upload_success);
                        uploadStatusWarning.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(151, 2000);
                    } else {
                        // Nothing is posted here, so the screen stays. Because hasCroppedPhoto was
                        // already cleared, the bottom button does nothing until a new crop.
                        ToastUtils.toast("图片上传失败");
                    }
                }
            });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_register_photo_bind);

        bottomStepText = (TextView) findViewById(R.id.tv_common_bottom_step);
        // Fixed step counter marking this as the last of twelve registration screens.
        bottomStepText.setText("12/12");

        bottomStepIntroText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
        bottomStepIntroText.setText("马上查看今日优选");
        bottomStepIntroText.setTextSize(16);

        topPhotoText = (TextView) findViewById(R.id.tv_photo_top);
        secondPhotoText = (TextView) findViewById(R.id.tv_photo_second);

        uploadStatusWarning = (ImageView) findViewById(R.id.iv_upload_status_warning);

        photoUploadView = (ImageView) findViewById(R.id.iv_photo_upload);

        findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
        findViewById(R.id.iv_common_title_back).setOnClickListener(this);
        findViewById(R.id.iv_photo_upload).setOnClickListener(this);

        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the status bar is made translucent and tinted (255, 53, 67). The
            // root layout is then padded by the status bar height on top and by the system bar
            // insets on the right and bottom, so content is not drawn under them.
            RelativeLayout parentRL = (RelativeLayout) findViewById(R.id.parent_rl);

            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            parentRL.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(),
                    config.getPixelInsetBottom());
        }

    }

    /**
     * Handler shared with the upload callbacks and the image popup. Message 151 hides the status
     * icon, opens HomeActivity with a right-in transition and finishes. closeDialogMessage closes
     * the loading dialog and swallows any exception it throws.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 151:
                uploadStatusWarning.setVisibility(View.GONE);
                Intent intent = new Intent(RegisterBindPhotoActivity.this, HomeActivity.class);
                startActivity(intent);
                ActivityChangeAnimationUtils.startActivityRightIn(RegisterBindPhotoActivity.this);
                finish();
                break;
            case closeDialogMessage:
                try {
                    CommonMethod.closeDialog();
                } catch (Exception e) {

                }
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up because onKeyDown consumes the press. Returning true keeps the
        // default finish from running, so only goToChildrenActivity acts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToChildrenActivity();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the down event keeps the default back handling from starting. The
            // navigation happens in onKeyUp.
            Logger.d("RegisterBindPhotoActivity", "onKeyDown_back");
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

}
