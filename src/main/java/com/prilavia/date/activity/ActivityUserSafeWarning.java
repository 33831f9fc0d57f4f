/*
 * Shows a safety-tips screen made of nine content blocks. onCreate inflates nine ViewStubs one
 * after another, and after each inflate it looks up that block's image and gives it its own
 * background drawable. The back button and the back key both finish the screen. On API 19 and
 * later the status bar gets the same translucent, tinted treatment as the about screen, and the
 * root view is padded by the bar insets.
 */
package com.prilavia.date.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.utils.Logger;

public class ActivityUserSafeWarning extends BaseActivity {
    /**
     * Once inflated, a ViewStub is replaced in the hierarchy by its layout, so each of these
     * references is only useful for that one inflate call.
     */
    private ViewStub warningStub0;
    private ViewStub warningStub1;
    private ViewStub warningStub2;
    private ViewStub warningStub3;
    private ViewStub warningStub4;
    private ViewStub warningStub5;
    private ViewStub warningStub6;
    private ViewStub warningStub7;
    private ViewStub warningStub8;

    /**
     * Each image exists only after its matching stub has been inflated; looking it up earlier
     * returns null.
     */
    private ImageView warningImage0;
    private ImageView warningImage1;
    private ImageView warningImage2;
    private ImageView warningImage3;
    private ImageView warningImage4;
    private ImageView warningImage5;
    private ImageView warningImage6;
    private ImageView warningImage7;
    private ImageView warningImage8;
    private LinearLayout rootLayout;

    private ImageView backButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_warning);
        backButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
        titleText = (TextView) findViewById(R.id.tv_common_title_center_msg);
        titleText.setText("安全提示");
        rootLayout = (LinearLayout) findViewById(R.id.ll_safe_warning_root);

        // Inflating must come before the lookup on the next line, because the image id lives
        // inside the stub's layout; without it, setBackgroundResource would throw a
        // NullPointerException. Calling inflate a second time on the same stub throws an
        // IllegalStateException, since the stub no longer has a parent.
        warningStub0 = (ViewStub) findViewById(R.id.vs_safe_warning_0);
        warningStub0.inflate();
        warningImage0 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_0);
        warningImage0.setBackgroundResource(R.drawable.bg_safe_warning_content_0);

        warningStub1 = (ViewStub) findViewById(R.id.vs_safe_warning_1);
        warningStub1.inflate();
        warningImage1 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_1);
        warningImage1.setBackgroundResource(R.drawable.bg_safe_warning_content_1);

        warningStub2 = (ViewStub) findViewById(R.id.vs_safe_warning_2);
        warningStub2.inflate();
        warningImage2 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_2);
        warningImage2.setBackgroundResource(R.drawable.bg_safe_warning_content_2);

        warningStub3 = (ViewStub) findViewById(R.id.vs_safe_warning_3);
        warningStub3.inflate();
        warningImage3 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_3);
        warningImage3.setBackgroundResource(R.drawable.bg_safe_warning_content_3);

        warningStub4 = (ViewStub) findViewById(R.id.vs_safe_warning_4);
        warningStub4.inflate();
        warningImage4 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_4);
        warningImage4.setBackgroundResource(R.drawable.bg_safe_warning_content_4);

        warningStub5 = (ViewStub) findViewById(R.id.vs_safe_warning_5);
        warningStub5.inflate();
        warningImage5 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_5);
        warningImage5.setBackgroundResource(R.drawable.bg_safe_warning_content_5);

        warningStub6 = (ViewStub) findViewById(R.id.vs_safe_warning_6);
        warningStub6.inflate();
        warningImage6 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_6);
        warningImage6.setBackgroundResource(R.drawable.bg_safe_warning_content_6);

        warningStub7 = (ViewStub) findViewById(R.id.vs_safe_warning_7);
        warningStub7.inflate();
        warningImage7 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_7);
        warningImage7.setBackgroundResource(R.drawable.bg_safe_warning_content_7);

        // This is the last of the nine blocks; adding another one means adding a stub id, an image
        // id and a drawable that follow the same inflate-then-find order.
        warningStub8 = (ViewStub) findViewById(R.id.vs_safe_warning_8);
        warningStub8.inflate();
        warningImage8 = (ImageView) findViewById(R.id.iv_item_safe_warning_content_8);
        warningImage8.setBackgroundResource(R.drawable.bg_safe_warning_content_8);

        // The back button only closes the screen; nothing is saved or returned to the caller.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // The status bar block is guarded by a version check because the translucent flag needs
        // KITKAT (API 19).
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.parent_ll);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Setting the flag with OR keeps the window's existing flags.
            winParams.flags |= bits;
            window.setAttributes(winParams);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // The top padding is the status bar height without any action bar, because the
            // argument is false; the right and bottom padding come from the same inset config.
            linearLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d("ActivityUserSafeWarning", "onkeyup");

        // Back finishes the screen and returns true to consume the key; other keys go on to the
        // base class.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

}
