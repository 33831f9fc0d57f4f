/*
 * Generic alert dialog assembled through a Builder: callers set a title, a message or custom
 * content, up to two buttons with optional colors and listeners, and cancelability, then call show
 * or showUpdate. create inflates one shared layout. It chooses a two-button row, a single-button
 * row or no buttons, depending on which button texts were set. It then fills the title and either
 * the message or the custom view. Button listeners receive the built dialog and a DialogInterface
 * button constant, and a click does not dismiss the dialog unless the listener does.
 */
package com.prilavia.date.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.date.R;

public class PrilaviaDialog extends Dialog
{
    public PrilaviaDialog(Context context)
    {
        super(context);
    }

    public PrilaviaDialog(Context context, int theme)
    {
        super(context, theme);
    }

    protected PrilaviaDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public static class Builder
    {
        private Context mContext;

        private String mTitle;

        private String mMessage;

        private View mContentView;

        private String mPositiveButtonText;

        private String mNegativeButtonText;

        /**
         * A value of 0 counts as unset and keeps the layout's text color, so a fully transparent
         * color cannot be applied through these fields.
         */
        private int mPositiveButtonColor;

        private int mNegativeButtonColor;

        /**
         * Defaults to true and is passed to Dialog.setCancelable in create.
         */
        private boolean mCancelable = true;

        /**
         * These resolve to the inherited DialogInterface.OnClickListener, not View listeners; each
         * may be null, and then the matching button gets no click handler.
         */
        OnClickListener mPositiveButtonListener, mNegativeButtonListener;

        public Builder(Context context)
        {
            mContext = context;
        }

        @SuppressLint("InflateParams")
        public PrilaviaDialog create(boolean isShowUpdate)
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PrilaviaDialog dialog = new PrilaviaDialog(mContext, R.style.Theme_Light_Dialog);
            View layout = inflater.inflate(R.layout.dialog, null);

            if (isShowUpdate)
            {
                layout.findViewById(R.id.dialog_update_ll).setVisibility(View.VISIBLE);
            }

            // Both texts set: the two-button row is used as laid out, with positive on
            // dialog_ok_btn and negative on dialog_cancel_btn.
            if ((mPositiveButtonText != null) && (mNegativeButtonText != null))
            {
                Button positive = (Button) layout.findViewById(R.id.dialog_ok_btn);
                positive.setText(mPositiveButtonText);
                if (mPositiveButtonColor != 0)
                {
                    positive.setTextColor(mPositiveButtonColor);
                }
                if (mPositiveButtonListener != null)
                {
                    positive.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            // The dialog is not dismissed here; the caller's listener must call
                            // dismiss if the dialog should close.
                            mPositiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

                Button negative = (Button) layout.findViewById(R.id.dialog_cancel_btn);
                negative.setText(mNegativeButtonText);
                if (mNegativeButtonColor != 0)
                {
                    negative.setTextColor(mNegativeButtonColor);
                }
                if (mNegativeButtonListener != null)
                {
                    negative.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View view)
                        {
                            mNegativeButtonListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            else
            {
                // Exactly one text set: the two-button row is hidden and the single button shows
                // that text. For example, calling only setNegativeButton("Close", l) gives one
                // button reading Close, whose click reports BUTTON_NEGATIVE to l.
                if ((mPositiveButtonText != null) || (mNegativeButtonText != null))
                {
                    layout.findViewById(R.id.dialog_two_ll).setVisibility(View.GONE);
                    layout.findViewById(R.id.dialog_one_ll).setVisibility(View.VISIBLE);

                    Button single = (Button) layout.findViewById(R.id.dialog_one_btn);
                    if (mPositiveButtonText != null)
                    {
                        single.setText(mPositiveButtonText);
                        if (mPositiveButtonColor != 0)
                        {
                            single.setTextColor(mPositiveButtonColor);
                        }
                    }
                    else if (mNegativeButtonText != null)
                    {
                        single.setText(mNegativeButtonText);
                        if (mNegativeButtonColor != 0)
                        {
                            single.setTextColor(mNegativeButtonColor);
                        }
                    }

                    // The click handler is chosen separately from the shown text, preferring the
                    // positive listener whenever it is non-null.
                    if (mPositiveButtonListener != null)
                    {
                        single.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                mPositiveButtonListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                    }
                    else if (mNegativeButtonListener != null)
                    {
                        single.setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                mNegativeButtonListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
                    }
                }
                else
                {
                    // No button text at all: the divider and both button rows are hidden, so the
                    // dialog closes only by cancelling (when cancelable) or by a dismiss call from
                    // code.
                    layout.findViewById(R.id.dialog_line_view).setVisibility(View.GONE);
                    layout.findViewById(R.id.dialog_two_ll).setVisibility(View.GONE);
                    layout.findViewById(R.id.dialog_one_ll).setVisibility(View.GONE);
                }
            }

            if (mTitle != null)
            {
                TextView dialog_title_tv = ((TextView) layout
                        .findViewById(R.id.dialog_title_tv));
                dialog_title_tv.setText(mTitle);
            }

            // A message takes precedence: when both a message and a content view are set, the
            // content view is ignored.
            if (mMessage != null)
            {
                TextView dialog_message = ((TextView) layout
                        .findViewById(R.id.dialog_message_ll));
                dialog_message.setText(mMessage);
            }
            else if (mContentView != null)
            {
                LinearLayout dialog_content_ll = (LinearLayout) layout
                        .findViewById(R.id.dialog_content_ll);
                // Removes the placeholder children so only the custom view remains, added with
                // WRAP_CONTENT in both directions.
                dialog_content_ll.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog_content_ll.addView(mContentView, params);
            }

            dialog.setContentView(layout);
            // Applies the stored flag; with false, neither back press nor an outside touch closes
            // the dialog.
            dialog.setCancelable(mCancelable);

            return dialog;
        }

        /**
         * 是否能取消
         * 
         * @param cancelable
         */
        public void setCancelable(boolean cancelable)
        {
            // Unlike the other setters this returns void, so it cannot be chained and must be
            // called as a separate statement.
            mCancelable = cancelable;
        }

        /**
         * Set the Dialog content view from a layout resource
         * 
         * @param layoutId
         */
        public Builder setContentView(int layoutId)
        {
            // Inflated with no parent, so the resource's root layout params are not applied;
            // create adds the view with its own WRAP_CONTENT params instead.
            mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Builder setContentView(View view)
        {
            mContentView = view;
            return this;
        }

        /**
         * Set the Dialog message from resource
         * 
         * @param messageId
         */
        public Builder setMessage(int messageId)
        {
            // Resolved right away with the builder's context, so the text is fixed at this call.
            mMessage = (String) mContext.getText(messageId);
            return this;
        }

        /**
         * Set the Dialog message from String
         * 
         * @param message
         */
        public Builder setMessage(String message)
        {
            mMessage = message;
            return this;
        }

        /**
         * Set the cancel text and listener
         * 
         * @param textId
         * @param listener
         */
        public Builder setNegativeButton(int textId,
                OnClickListener listener)
        {
            // Text and listener are stored together; a later call replaces both.
            mNegativeButtonText = (String) mContext.getText(textId);
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener)
        {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButtonColor(int color)
        {
            // Stored as a raw color int such as 0xFFFF0000, not a resource id; create skips it
            // when it is 0.
            mNegativeButtonColor = color;
            return this;
        }

        /**
         * Set the confirm text and listener
         * 
         * @param textId
         * @param listener
         */
        public Builder setPositiveButton(int textId,
                OnClickListener listener)
        {
            mPositiveButtonText = (String) mContext.getText(textId);
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener)
        {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButtonColor(int color)
        {
            // Same rule as the negative color: a raw color int, ignored when 0.
            mPositiveButtonColor = color;
            return this;
        }

        /**
         * Set the Dialog title from resource
         * 
         * @param titleId
         */
        public Builder setTitle(int titleId)
        {
            mTitle = (String) mContext.getText(titleId);
            return this;
        }

        /**
         * Set the Dialog title from String
         * 
         * @param title
         */
        public Builder setTitle(String title)
        {
            mTitle = title;
            return this;
        }

        public PrilaviaDialog show()
        {
            // Builds a new dialog on every call with the update section left as laid out, shows
            // it, and returns it so the caller can dismiss it later.
            PrilaviaDialog mPrilaviaDialog = create(false);
            mPrilaviaDialog.show();
            return mPrilaviaDialog;
        }

        public PrilaviaDialog showUpdate()
        {
            // Same as show, but with the update section made visible.
            PrilaviaDialog mPrilaviaDialog = create(true);
            mPrilaviaDialog.show();
            return mPrilaviaDialog;
        }
    }
}
