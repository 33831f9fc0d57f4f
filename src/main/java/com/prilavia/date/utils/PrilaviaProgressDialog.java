/*
 * Reusable loading indicator: Builder creates one dialog on the first show and keeps it, so later
 * calls reuse the same window and views. Each show sets the tip text. Only when the dialog is not
 * already visible does show display it and start the image animation. Dismissing clears that
 * animation through the dismiss listener. setText writes to the cached views, so it needs an
 * earlier show.
 */
package com.prilavia.date.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.date.R;

public class PrilaviaProgressDialog extends Dialog
{

    public PrilaviaProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public static class Builder
    {

        private Context mContext;

        private Animation mProgressAnimation;

        private TextView mProgressTv;

        /**
         * Read by the dismiss listener and both show methods to start and stop the animation.
         */
        ImageView mProgressIv;

        /**
         * Null until the first show; after that the same dialog is reused.
         */
        private PrilaviaProgressDialog mPrilaviaProgressDialog;

        public Builder(Context context)
        {
            mContext = context;
        }

        @SuppressLint("InflateParams")
        public PrilaviaProgressDialog creat()
        {
            PrilaviaProgressDialog dialog = new PrilaviaProgressDialog(mContext,
                    R.style.loading_dialog);

            View layout = LayoutInflater.from(mContext).inflate(
                        R.layout.dialog_loading,
                        null);
            LinearLayout mLayout = (LinearLayout) layout.findViewById(R.id.dialog_view);
            mProgressIv = (ImageView) layout.findViewById(R.id.img);
            mProgressTv = (TextView) layout.findViewById(R.id.tipTextView);
            // Loaded once per creat and started again on each show that makes the dialog visible.
            mProgressAnimation = AnimationUtils.loadAnimation(mContext,
                    R.anim.loading_animation);
            mProgressTv.setText("加载中...");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(mLayout, params);
            // Not cancelable, so only a dismiss call closes it.
            dialog.setCancelable(false);

            dialog.setOnDismissListener(new OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Stops the animation so it does not keep running while hidden; show starts it
                    // again.
                    mProgressIv.clearAnimation();
                }
            });

            return dialog;
        }

        public void dismiss()
        {
            // Does nothing before the first show or when the dialog is already hidden.
            if (mPrilaviaProgressDialog != null && mPrilaviaProgressDialog.isShowing()) {
                mPrilaviaProgressDialog.dismiss();
            }
        }

        public void setText(String text)
        {
            // mProgressTv is assigned only in creat, so show or show(String) must run before this.
            mProgressTv.setText(text);
        }

        public void show()
        {
            if (mPrilaviaProgressDialog == null) {
                mPrilaviaProgressDialog = creat();
            }
            // Resets to the default tip on every call, so text from an earlier show(String) or
            // setText does not carry over.
            mProgressTv.setText("加载中...");
            // A call while already visible only changes the text and does not restart the
            // animation.
            if (!mPrilaviaProgressDialog.isShowing()) {
                mPrilaviaProgressDialog.show();
                mProgressIv.startAnimation(mProgressAnimation);
            }
        }

        public void show(String text)
        {
            if (mPrilaviaProgressDialog == null) {
                mPrilaviaProgressDialog = creat();
            }
            // Same flow as show(), but with the caller's tip text instead of the default.
            mProgressTv.setText(text);
            if (!mPrilaviaProgressDialog.isShowing()) {
                mPrilaviaProgressDialog.show();
                mProgressIv.startAnimation(mProgressAnimation);
            }
        }
    }
}
