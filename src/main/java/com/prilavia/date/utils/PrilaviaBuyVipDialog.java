/*
 * Builds and shows a modal upsell prompt: the close icon only dismisses it, while the button
 * dismisses it and opens UserServicePageActivity. Builder.create inflates the layout, binds both
 * clicks to the same final dialog and sets the window width from the screen size. Builder.show
 * creates a fresh dialog on each call and displays it.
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
import com.prilavia.date.activity.UserServicePageActivity;

public class PrilaviaBuyVipDialog extends Dialog
{
    public PrilaviaBuyVipDialog(Context context)
    {
        super(context);
    }

    public PrilaviaBuyVipDialog(Context context, int theme)
    {
        super(context, theme);
    }

    protected PrilaviaBuyVipDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public static class Builder
    {
        Context mContext;

        public Builder(Context context)
        {
            mContext = context;
        }

        @SuppressLint("InflateParams")
        public PrilaviaBuyVipDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Final so both anonymous listeners can dismiss this instance.
            final PrilaviaBuyVipDialog dialog = new PrilaviaBuyVipDialog(mContext,
                    R.style.Theme_Light_Dialog);
            View layout = inflater.inflate(R.layout.prilavia_buy_vip_dialog, null);
            ImageView buy_vip_close_iv = (ImageView) layout.findViewById(R.id.buy_vip_close_iv);
            Button buy_vip_btn = (Button) layout.findViewById(R.id.buy_vip_btn);

            buy_vip_close_iv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buy_vip_btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissing first means the prompt does not stay behind the activity that is
                    // started.
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(mContext, UserServicePageActivity.class);
                    mContext.startActivity(intent);
                }
            });
            dialog.setContentView(layout);
            dialog.setCancelable(true);
            // Back press cancels the dialog; touches outside its window are ignored.
            dialog.setCanceledOnTouchOutside(false);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is the screen width minus 70dp converted by Utils.dip2px, e.g. 720 pixels
            // minus a 140-pixel result gives 580.
            lp.width = (metrics.widthPixels - Utils.dip2px(mContext, 70));

            return dialog;
        }

        public PrilaviaBuyVipDialog show()
        {
            PrilaviaBuyVipDialog mPrilaviaBuyVipDialog = create();
            mPrilaviaBuyVipDialog.show();
            return mPrilaviaBuyVipDialog;
        }
    }
}
