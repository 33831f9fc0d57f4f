/*
 * Shows the questions in a profile's user_ask list, one row each, in one of two layouts inside the
 * same inflated view. Answered rows show the question, the hisAnswer text and the myAnswer text.
 * Unanswered rows show the question and a button that opens the answer screen. Every call reads
 * the list from the UserProfile again, so changes to that list appear after refresh(). A button
 * tap that gets past the double-click filter sends the row position to the
 * SwitchQuePositionListener.
 */
package com.prilavia.date.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.been.priority.UserAsk;
import com.prilavia.date.been.priority.UserProfile;
import com.prilavia.date.listener.SwitchQuePositionListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.umeng.analytics.MobclickAgent;

public class UserAskAdapter extends BaseAdapter {

    private static final String TAG = "UserAskAdapter";
    private Activity context;
    private LayoutInflater inflator;
    private UserProfile profile;
    /**
     * Gets the row position after that row's answer button has requested the answer screen.
     */
    private SwitchQuePositionListener positionListener;

    public UserAskAdapter(Activity context, UserProfile profile, SwitchQuePositionListener positionListener) {
        this.context = context;
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.profile = profile;
        this.positionListener = positionListener;
    }

    /**
     * Both page values come straight from the profile as strings, and this adapter does no paging
     * itself.
     */
    public String getMaxPage() {
        return profile.getUser_ask_page_count();
    }

    public String getCurrentPage() {
        return profile.getCurrentPage();
    }

    @Override
    public int getCount() {
        // Count and items are read from the profile's list on every call, so the list must be
        // non-null and stay in step with what the ListView last saw.
        return profile.getUser_ask().size();
    }

    @Override
    public Object getItem(int position) {
        return profile.getUser_ask().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.e(TAG, "getView");
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.item_profile_user_ask_check, parent, false);
        }

        // A holder is built only when the view has none, then cached in its tag, so recycled rows
        // skip the findViewById lookups.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.ll_done_item_root = (LinearLayout) convertView.findViewById(R.id.ll_user_profile_item_done);
            holder.ll_undone_item_root = (RelativeLayout) convertView.findViewById(R.id.ll_user_profile_item_undone);
            holder.tv_done_title = (TextView) convertView.findViewById(R.id.tv_item_profile_ask_done_title);
            holder.tv_undone_title = (TextView) convertView.findViewById(R.id.tv_item_profile_ask_undone_title);
            holder.tv_done_his_ans_name = (TextView) convertView.findViewById(R.id.tv_item_profile_ask_done_his_name);
            holder.tv_done_his_ans_value = (TextView) convertView.findViewById(R.id.tv_item_profile_ask_done_his_value);
            holder.tv_done_mine_value = (TextView) convertView.findViewById(R.id.tv_item_profile_ask_done_mine_value);
            holder.btn_check_ans = (Button) convertView.findViewById(R.id.btn_user_profile_answer_her_ask);

            convertView.setTag(holder);
        }

        Logger.d(TAG, "pos:" + position + "ans" + profile.getUser_ask().get(position).getMyAnswer());
        // A null or empty myAnswer selects the unanswered layout, and any other value selects the
        // answered one. Both visibilities are set on every bind because a recycled view may arrive
        // showing the other layout.
        if (profile.getUser_ask().get(position).getMyAnswer() == null || profile.getUser_ask().get(position).getMyAnswer().equals("")) {
            holder.ll_undone_item_root.setVisibility(View.VISIBLE);
            holder.ll_done_item_root.setVisibility(View.GONE);
            String title = profile.getUser_ask().get(position).getDiscription().replace("\n", "");
            holder.tv_undone_title.setText(title);
            // A logged-in user with gender code 0 gets the male-styled button selector, and other
            // codes keep the layout's own background.
            if (PrilaviaDateApplication.getUser_info().getResult().getGender().getCode() == 0) {
                holder.btn_check_ans.setBackgroundResource(R.drawable.selector_btn_check_and_answer_male_user_ask);
            }
            // A new listener is set on each bind so the tap uses this row's position, not the
            // position the recycled view was first bound to.
            holder.btn_check_ans.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!CommonMethod.isFastDoubleClick()) {
                        Logger.e(TAG, profile.getUser_ask().get(position).getQueId());
                        // The label depends on the logged-in user's gender code: 1 picks 她的回答：,
                        // anything else picks 他的回答：. It is prepended to hisAnswer, so with code 1
                        // and hisAnswer "Yes" the text passed on is 她的回答：Yes.
                        String answerLabel = PrilaviaDateApplication.getUser_info().getResult().getGender().getCode() == 1 ? "她的回答：" : "他的回答：";
                        MobclickAgent.onEvent(context, "U_qa_answer");
                        CommonUtils.leaveToAskAndAnswer(context, profile.getUser_ask().get(position).getQueId(), answerLabel + profile.getUser_ask().get(position).getHisAnswer());
                        // The listener is told only after the answer screen has been requested,
                        // and only for taps that get past the double-click filter.
                        positionListener.OnSwitchPosition(position);
                    }
                }
            });
        } else {
            holder.ll_undone_item_root.setVisibility(View.GONE);
            holder.ll_done_item_root.setVisibility(View.VISIBLE);
            String title = profile.getUser_ask().get(position).getDiscription().replace("\n", "");
            holder.tv_done_title.setText(title);
            // Here the label follows the viewed profile's gender rather than the logged-in user's:
            // 0 gives 她的回答:, any other value gives 他的回答:.
            if (profile.getGender() == 0) {
                holder.tv_done_his_ans_name.setText("她的回答:");
            } else {
                holder.tv_done_his_ans_name.setText("他的回答:");
            }
            holder.tv_done_his_ans_value.setText(profile.getUser_ask().get(position).getHisAnswer());
            holder.tv_done_mine_value.setText(profile.getUser_ask().get(position).getMyAnswer());
        }

        // Both roots get the screen width minus the root padding on each side; a 1080 px screen
        // with 24 px padding gives 1080 − 48 = 1032. The int cast truncates the float. The hidden
        // root is sized as well, so the width is already right when a recycled view switches
        // layouts.
        final int width = (int) (DeviceInfo.getInstances().getSCREEN_WIDTH() - 2 * context.getResources().getDimension(R.dimen.item_profile_ask_root_padding));
        holder.ll_done_item_root.getLayoutParams().width = width;
        holder.ll_undone_item_root.getLayoutParams().width = width;
        return convertView;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Cached views for one row. The done and undone roots belong to the same inflated layout, and
     * getView shows one of them and hides the other.
     */
    public class ViewHolder {
        TextView tv_undone_title;
        TextView tv_done_mine_value;
        TextView tv_done_his_ans_value;
        TextView tv_done_his_ans_name;
        TextView tv_done_title;
        LinearLayout ll_done_item_root;
        RelativeLayout ll_undone_item_root;
        Button btn_check_ans;
    }
}
