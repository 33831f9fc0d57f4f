/*
 * Lists chat conversations, one row each with the partner's nickname, avatar, a digest of the last
 * message, its time and the unread count. Tapping an avatar resolves a user id and calls
 * loadUserInfo. That method shows the progress dialog and sends a GET for the profile, then parses
 * the reply on a new thread. The result goes to mHandler, which opens PrefferUserActivity with the
 * profile or shows a network-error toast. Every outcome, including the Volley error listener,
 * dismisses the dialog that loadUserInfo showed.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.activity.PrefferUserActivity;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.been.user.User_Chat_History;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SmileUtils;
import com.prilavia.date.utils.ToastUtils;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;

import java.util.Date;
import java.util.List;

public class ChatAllHistoryAdapter extends ArrayAdapter<User_Chat_History> {
	private static final String TAG = "ChatAllHistoryAdapter";
	private LayoutInflater inflater;
	private List<User_Chat_History> list;
	private Context context;
	/**
	 * The progress dialog is shared between loadUserInfo, which shows it, and the handler and
	 * error listener, which dismiss it.
	 */
	private PrilaviaProgressDialog.Builder mBuilder;

	/**
	 * These codes are sent from the parsing thread to mHandler, one per request.
	 */
	private final static int USER_REQUEST_SUCCESS = 101;
	private final static int USER_REQUEST_FAIL = 102;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case USER_REQUEST_SUCCESS:
				mBuilder.dismiss();
				// msg.obj carries the UserProfile2 built in loadUserInfo. It goes to the next
				// screen as a serializable extra.
				UserProfile2 Dateprofile = (UserProfile2) msg.obj;
				Intent intent = new Intent(context, PrefferUserActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("PreferredRecommendInfo", Dateprofile);
				intent.putExtras(extras);
				context.startActivity(intent);

				break;
			case USER_REQUEST_FAIL:
				mBuilder.dismiss();
				ToastUtils.toastNetError();
				break;
			default:
				break;
			}
		}
	};

	public ChatAllHistoryAdapter(Context context, int resource,
			List<User_Chat_History> objects) {
		super(context, resource, objects);
		mBuilder = new PrilaviaProgressDialog.Builder(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = objects;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Logger.d(TAG, "getView");
		ViewHolder holder;

		// The holder is looked up by tag apart from the inflate step, so a reused row that has no
		// tag still gets one built.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_user_message_contact_center, parent, false);
		}
		holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_message_center_contact_item_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_message_center_contact_content);
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.niv_message_center_contact_head);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_message_center_contact_item_time);
			holder.tv_unread_msg_count = (TextView) convertView
					.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		}

		if (list.size() > 0) {

			EMConversation con = getItem(position).getConversation();
			String userNickName = "相亲会员";
			// Uses the partner profile's nickname when it is non-empty, otherwise the logged-in
			// user's nickname. Any exception, such as a null profile, keeps the default label.
			try {
				userNickName = !list.get(position).getDateprofile()
						.getNickName().equals("") ? list.get(position)
						.getDateprofile().getNickName() : PrilaviaDateApplication
						.getInstance().getUser_info().getResult().getNickName();
			} catch (Exception e) {

			}

			String headImgPath = list.get(position).getDateprofile()
					.getMainPhoto();

			// A null or empty photo path shows the default round image directly instead of going
			// through the loader.
			if (headImgPath != null && !headImgPath.equals("")) {
				ImageLoader2.getIntance(context).displayImage(holder.iv_head,
						headImgPath, 7,
						R.drawable.bg_rount_image_default);
			} else {
				holder.iv_head.setImageResource(R.drawable.bg_rount_image_default);
			}

			holder.tv_name.setText(userNickName);

			EMMessage lastMessage = con.getLastMessage();
			// The digest is converted into spannable text with emoticons, and BufferType.SPANNABLE
			// keeps those spans when the view shows it.
			holder.tv_content.setText(SmileUtils.getSmiledText(getContext(),
					getMessageDigest(lastMessage, (getContext()))),
					TextView.BufferType.SPANNABLE);

			holder.tv_time.setText(DateUtils.getTimestampString(new Date(
					lastMessage.getMsgTime())));
			if (con.getUnreadMsgCount() > 0) {
				// 显示与此用户的消息未读数

				holder.tv_unread_msg_count.setVisibility(View.VISIBLE);
				int unreadMsgCount = con.getUnreadMsgCount();
				// Counts of 99 or more are capped in the text: 120 shows "99+", while 42 shows
				// "42".
				if (unreadMsgCount >= 99) {
					holder.tv_unread_msg_count.setText("99+");
				} else {
					holder.tv_unread_msg_count.setText(String
							.valueOf(unreadMsgCount));
				}
			} else {
				// 不显示数字
				holder.tv_unread_msg_count.setVisibility(View.INVISIBLE);

			}

			// The listener is set on every getView call, so a recycled row always acts for its
			// current position.
			holder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EMMessage lastMessage = list.get(position)
							.getConversation().getLastMessage();

					// For a received last message, the id comes from its "userId" attribute, and a
					// failure to read it is printed with no request made. For a sent one, the id
					// comes from the row's profile.
					if (lastMessage.direct == EMMessage.Direct.RECEIVE) {
						try {
							String userId = lastMessage
									.getStringAttribute("userId");
							loadUserInfo(userId);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						String userId = list.get(position).getDateprofile()
								.getUserId();

						loadUserInfo(userId);
					}

				}
			});
		}

		return convertView;
	}

	private static class ViewHolder {
		private ImageView iv_head;
		private TextView tv_name;
		private TextView tv_unread_msg_count;
		private TextView tv_content;
		private TextView tv_time;
	}

	/**
	 * 格式化聊天消息 Get the digest with specify formation
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		// Text longer than 20 characters keeps its first 17 plus "...". For example, 25 characters
		// become 20. Image and voice messages use string resources, and any other type yields "".
		String digest = "";
		if (message.getType().equals(EMMessage.Type.TXT)) {
			TextMessageBody txtBody = (TextMessageBody) message.getBody();

			digest = txtBody.getMessage();

			if (digest.length() > 20) {
				String newdigest = digest.substring(0, 17);
				digest = newdigest + "...";
			}
		} else if (message.getType().equals(EMMessage.Type.IMAGE)) {
			message.getBody();
			digest = getString(context, R.string.picture);
		} else if (message.getType().equals(EMMessage.Type.VOICE)) {
			digest = getString(context, R.string.voice);
		} else {
			System.err.println("error, unknow type");
		}
		return digest;
	}

	private String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * On success, Volley hands the raw body to onResponse. Parsing then reads other.isRealname
	 * into the current user's record and converts "result" into a UserProfile2. Any exception,
	 * such as a missing "other" object, sends USER_REQUEST_FAIL.
	 */
	public void loadUserInfo(String userId) {
		mBuilder.show();
		String requestUrl = ApiUrls.profileApi;
		HttpParams params = new HttpParams();
		params.put("userId", userId);
		HttpRequestUtils.sendRequestByGet(requestUrl, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The parsing thread touches no views. It reports back only through
						// mHandler messages.
						new Thread() {
							public void run() {
								try {
									JSONObject jsonObj = JSON
											.parseObject(response);
									boolean isRealname = jsonObj.getJSONObject(
											"other").getBoolean("isRealname");
									PrilaviaDateApplication.getInstance()
											.getUser_info().getResult()
											.setRealname(isRealname);

									UserProfile2 Dateprofile = JsonUtils
											.jsonToObject(jsonObj
													.getString("result"),
													UserProfile2.class);
									Message msg = new Message();
									msg.what = USER_REQUEST_SUCCESS;
									msg.obj = Dateprofile;
									mHandler.sendMessage(msg);

								} catch (Exception e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(USER_REQUEST_FAIL);
								}
							};
						}.start();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mBuilder.dismiss();
						ToastUtils.toastNetError();
					}
				});

	}

	/**
	 * Redraws the rows after the backing list has been changed by the caller.
	 */
	public void refrest() {

		this.notifyDataSetChanged();
	}
}
