/*
 * Shows an about screen with a title bar, a back button and three tappable items that open a web
 * page, start a phone call or compose an email. onCreate sets the layout, finds the views and
 * registers this activity as the click listener, so onClick routes every tap by view id. The back
 * button and the hardware back key both just finish the screen. On API 19 and later the status bar
 * is made translucent and tinted, and the root view is padded by the bar's insets so content
 * starts below it.
 */
package com.prilavia.date.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.utils.CommonUtils;

/**
 * 关于相亲
 */
public class AboutDateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView leftButton;
    private TextView titleText;
    private RelativeLayout logoLayout;
    private LinearLayout rootLayout;

    /**
     * Every click registered in onCreate lands here, and the view id picks the action; an id not
     * listed reaches the default branch and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_common_title_left_button:
            finish();
            break;
        case R.id.iv_about_date_net:
            String url = "http://www.dating.example";
            CommonUtils.leaveToWebBrowser(this, url, 1);
            break;
        case R.id.iv_about_date_phone:
            Intent intent = new Intent();
            // The CALL action dials the number at once instead of opening the dialer with it
            // filled in.
            intent.setAction("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + "400-555-0100"));
            startActivity(intent);
            break;
        case R.id.iv_about_date_email:
            // The address is handed to sendEmail, which copes with a device that has no mail app.
            sendEmail(this, "service@dating.example");
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first; findViewById calls made before it would return null.
        setContentView(R.layout.activity_about_date);

        logoLayout = (RelativeLayout) findViewById(R.id.iv_about_date_logo);
        logoLayout.setBackgroundResource(R.drawable.about_date_top_logo);
        rootLayout = (LinearLayout) findViewById(R.id.rl_about_date_root);
        rootLayout.setBackgroundResource(R.drawable.find_love_bt_gray_bg);

        leftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
        titleText = (TextView) findViewById(R.id.tv_common_title_center_msg);
        titleText.setText("关于示例相亲");
        findViewById(R.id.iv_about_date_net).setOnClickListener(this);
        findViewById(R.id.iv_about_date_phone).setOnClickListener(this);
        findViewById(R.id.iv_about_date_email).setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT (API 19), so older devices keep their
        // default status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.parent_rl);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // OR-ing the flag in keeps any window flags that are already set.
            winParams.flags |= bits;
            window.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // Passing false to getPixelInsetTop leaves any action bar height out, so the top
            // padding equals the status bar height alone.
            relativeLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    /**
     * Returning true after finish() consumes the back key; any other key gets the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * SENDTO with a mailto URI goes only to apps that handle mail, and the subject line is filled
     * in ahead of time.
     */
    public void sendEmail(Context context, String email) {
        Intent message = new Intent("android.intent.action.SENDTO");
        message.setData(Uri.parse("mailto:" + email));
        message.putExtra(Intent.EXTRA_SUBJECT, "相亲客户端的用户反馈");
        try {
            context.startActivity(message);
        } catch (ActivityNotFoundException e) {
            // No installed app handles mailto links; stay on this screen.
        }
    }

}
