/*
 * Wraps a Dialog with an icon, a message and up to two buttons, each running an optional callback
 * before closing. The caller sets listeners, then content, then calls show. setContent hides any
 * button whose listener is still null at that moment, so setting a listener afterwards does not
 * bring its button back.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.R;

/**通用Dialog
 */
public final class ConfirmDialog implements View.OnClickListener {

    private ImageView iconView;
    private TextView contentView;
    private Button okButton,cancelButton;

    private OkListener okListener;
    private RealNameCancelListener cancelListener;
    /**
     * Public so callers can reach the Dialog directly; created in the constructor but not shown
     * until show().
     */
    public Dialog dialog;
    private View rootView;

    @SuppressLint("InflateParams")
    public ConfirmDialog(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_realname, null);
        dialog = new Dialog(activity, R.style.dialog);
        // Replaces the window's attributes with a fresh default LayoutParams before the content
        // view is set.
        dialog.getWindow().setAttributes(new WindowManager.LayoutParams());

        iconView = (ImageView) rootView.findViewById(R.id.realname_icon_iv);
        contentView = (TextView) rootView.findViewById(R.id.realname_content_tv);
        okButton = (Button) rootView.findViewById(R.id.realname_recomfirm_btn);
        okButton.setOnClickListener(this);
        cancelButton = (Button) rootView.findViewById(R.id.realname_cancel_btn);
        cancelButton.setOnClickListener(this);

        dialog.setContentView(rootView);
    }

    /**
     * Sets the button label and the callback; call it before setContent, because that is when
     * buttons without a listener are hidden.
     */
    public void setOkListener(String text, OkListener listener) {
        okButton.setText(text);
        this.okListener = listener;
    }

    public void setCancelListener(String text, RealNameCancelListener listener) {
        cancelButton.setText(text);
        this.cancelListener = listener;
    }

    /**
     * Both overloads do the same work; the CharSequence one lets styled text reach the TextView.
     */
    public void setContent(int drawableID, String content) {
        if(this.okListener == null){
            okButton.setVisibility(View.GONE);
        }
        if(this.cancelListener == null){
            cancelButton.setVisibility(View.GONE);
        }
        iconView.setBackgroundResource(drawableID);
        contentView.setText(content);
    }

    public void setContent(int drawableID, CharSequence content) {
        if(this.okListener == null){
            okButton.setVisibility(View.GONE);
        }
        if(this.cancelListener == null){
            cancelButton.setVisibility(View.GONE);
        }
        iconView.setBackgroundResource(drawableID);
        contentView.setText(content);
    }

    public void setGravityText(){
        contentView.setGravity(Gravity.CENTER);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_recomfirm_btn:
                // A null listener is skipped, but the dialog is still dismissed, so either button
                // closes it.
                if (okListener != null) {
                    okListener.ok();
                }
                dismiss();
                break;
            case R.id.realname_cancel_btn:
                if (cancelListener != null) {
                    cancelListener.cancel();
                }
                dismiss();
                break;
        }
    }
    public void show() {
        dialog.show();
    }
    public void dismiss() {
        // Only dismisses a dialog that is showing, so calling this twice or before show() does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface OkListener{
        public void ok();
    }


    public interface RealNameCancelListener{
        public void cancel();
    }


}
