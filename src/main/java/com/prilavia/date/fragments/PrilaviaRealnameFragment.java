/*
 * Builds the real-name authentication page: a fixed title, a link image, and a menu button whose
 * background shows whether new messages or unread items exist.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.manager.NewMsgManager;

/**
 * Real-name screen. Only the title's left button acts, and it needs a PrilaviaDateHomeActivity host.
 */
public class PrilaviaRealnameFragment extends Fragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView linkImage;
    private ImageView leftButton;

    /**
     * The cast happens at tap time, so a different host activity fails only when the left button
     * is tapped, not when the fragment is attached.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_common_title_left_button:
                ((PrilaviaDateHomeActivity) getActivity()).toggleMenu();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the root of
        // fragment_realname_authentication are not applied from a container.
        View view = inflater.inflate(R.layout.fragment_realname_authentication, null);
        titleView = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
        titleView.setText("实名认证");

        linkImage = (ImageView) view.findViewById(R.id.iv_link);
        leftButton = (ImageView) view.findViewById(R.id.iv_common_title_left_button);
        NewMsgManager.getInstance().addCurrentImageView(leftButton);
        leftButton.setOnClickListener(this);
        // Uses the have variant when NewMsgManager reports new messages or the stored unread item
        // count is above zero; no new messages and a count of 0 give the empty variant.
        if (NewMsgManager.getInstance().haveNewMsg()
                || DateUserPrefs.getDateUserUnReadItemCount() > 0)
            leftButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_have);
        else
            leftButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_empty);
        linkImage.setOnClickListener(this);
        return view;
    }
}
