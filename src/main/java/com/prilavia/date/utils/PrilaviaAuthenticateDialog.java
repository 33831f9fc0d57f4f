/*
 * Builds and shows a modal prompt. Its close icon only dismisses it. Its action button dismisses
 * it, logs an analytics event for types 0 and 1, and opens DateUserAutonymCertificationActivity.
 * Builder keeps the context and type. create inflates the layout, binds both clicks to the same
 * final dialog, and sizes the window from the screen width. show calls create and displays the
 * result, so each call yields a new dialog.
 */
package com.prilavia.date.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.prilavia.date.R;
import com.prilavia.date.activity.DateUserAutonymCertificationActivity;
import com.umeng.analytics.MobclickAgent;

public class PrilaviaAuthenticateDialog extends Dialog
{
    public PrilaviaAuthenticateDialog(Context context)
    {
        super(context);
    }

    public PrilaviaAuthenticateDialog(Context context, int theme)
    {
        super(context, theme);
    }

    protected PrilaviaAuthenticateDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public static class Builder
    {
        Context mContext;

        /**
         * Picks whether an analytics event is logged on the action button: 0 and 1 both log the
         * same event key, and any other value logs nothing before the activity starts.
         */
        int mType;

        public Builder(Context context, int type)
        {
            mContext = context;
            mType = type;
        }

        @SuppressLint("InflateParams")
        public PrilaviaAuthenticateDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Final so the anonymous click listeners below can dismiss this exact instance.
            final PrilaviaAuthenticateDialog dialog = new PrilaviaAuthenticateDialog(mContext,
                    R.style.Theme_Light_Dialog);
            View layout = inflater.inflate(R.layout.prilavia_authenticate_dialog, null);
            ImageView authenticate_close_iv = (ImageView) layout
                    .findViewById(R.id.authenticate_close_iv);
            Button authenticate_btn = (Button) layout.findViewById(R.id.authenticate_btn);

            authenticate_close_iv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            authenticate_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissed before starting the activity, so the prompt is not left open when
                    // the user comes back.
                    dialog.dismiss();
                    if (mType == 0)
                    {
                        MobclickAgent.onEvent(mContext, "L_ilike_finish");
                    }
                    else if (mType == 1)
                    {
                        MobclickAgent.onEvent(mContext, "L_ilike_finish");
                    }
                    Intent intent = new Intent();
                    intent.setClass(mContext, DateUserAutonymCertificationActivity.class);
                    mContext.startActivity(intent);
                }
            });
            dialog.setContentView(layout);
            // Back press still closes the dialog, but a tap outside its window does not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Leaves 70dp of total horizontal margin: with a 1080-pixel-wide screen and a dip2px
            // result of 210, the width becomes 870 pixels.
            lp.width = (metrics.widthPixels - Utils.dip2px(mContext, 70));

            return dialog;
        }

        public PrilaviaAuthenticateDialog show()
        {
            PrilaviaAuthenticateDialog mPrilaviaAuthenticateDialog = create();
            mPrilaviaAuthenticateDialog.show();
            return mPrilaviaAuthenticateDialog;
        }
    }
}
