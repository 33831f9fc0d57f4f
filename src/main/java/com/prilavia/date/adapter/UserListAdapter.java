/*
 * Shows admired users as a grid of photos, and tapping a photo fetches that user's full profile
 * and opens PrefferUserActivity with it. loadUserInfo shows a progress dialog, parses the GET
 * response on a new background thread and passes the result through mHandler to the thread that
 * built the adapter. There the dialog is dismissed and either the activity starts or a
 * network-error toast appears. When a PayListener is given, users who are not VIP see a lock over
 * each photo that calls it.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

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
import com.prilavia.date.been.admire.AdmireUser;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AdmireUser> mAdmireUsers;
	private Activity mActivity;
	private Context mContext;
	private PrilaviaProgressDialog.Builder mBuilder;
	private int mRequestCode;
	private PayListener mPayListener;

	/**
	 * Without a PayListener the lock is never shown, and a lock tap only logs the event.
	 */
	public UserListAdapter(Activity activity, LayoutInflater inflator, List<AdmireUser> admireUsers, int requestCode) {
		mActivity = activity;
		mContext = activity;
		mBuilder = new PrilaviaProgressDialog.Builder(mContext);
		mInflater = inflator;
		mAdmireUsers = admireUsers;
		mRequestCode = requestCode;
	}

	public UserListAdapter(Activity activity, LayoutInflater inflator, List<AdmireUser> admireUsers, PayListener payListener, int requestCode) {
		mActivity = activity;
		mContext = activity;
		mBuilder = new PrilaviaProgressDialog.Builder(mContext);
		mInflater = inflator;
		mAdmireUsers = admireUsers;
		mPayListener = payListener;
		mRequestCode = requestCode;
	}

	@Override
	public int getCount() {
		return mAdmireUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mAdmireUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gv_find_love, null);
			holder.iv_center = (ImageView) convertView.findViewById(R.id.iv_item_gv_find_love);
			holder.iv_lock = (ImageView) convertView.findViewById(R.id.iv_item_gv_find_love_lock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String mainPhoto = mAdmireUsers.get(position).getOppInfo().getMainPhoto();
		// A null or empty photo URL shows the default round image with no load. Otherwise
		// ImageLoader2 fetches it, using the default as placeholder and a separate image for load
		// errors.
		if (mainPhoto == null || mainPhoto.equals("")) {
			holder.iv_center.setImageResource(R.drawable.bg_rount_image_default);
		} else {
			ImageLoader2.getIntance(mContext).displayImage(holder.iv_center, mainPhoto, 7, R.drawable.bg_rount_image_default, R.drawable.bg_round_image_load_error);
		}

		// Both lock states are set on every bind because views are recycled. The lock shows only
		// when the user is not VIP and a PayListener exists.
		if (!PrilaviaDateApplication.getUser_info().getResult().isVIP() && mPayListener != null) {
			holder.iv_lock.setVisibility(View.VISIBLE);
		} else {
			holder.iv_lock.setVisibility(View.GONE);
		}

		// Listeners are set again on each bind so they use this row's position.
		holder.iv_lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "BHL_start");
				if (mPayListener != null) {
					mPayListener.pay();
				}
			}
		});

		holder.iv_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "RD_history_headsculpture");
				// oppId is the user id sent with the profile request, and the row position goes
				// along as the list index for the result.
				loadUserInfo(mAdmireUsers.get(position).oppId, position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView iv_center;
		ImageView iv_lock;
	}

	/**
	 * Message codes for mHandler. Success carries the parsed profile in obj and the row index in
	 * arg1, and failure carries neither.
	 */
	private static final int USER_REQUEST_SUCCESS = 101;
	private static final int USER_REQUEST_FAIL = 102;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_REQUEST_SUCCESS:
				mBuilder.dismiss();
				UserProfile2 recommendInfo = (UserProfile2) msg.obj;
				Intent intent = new Intent(mContext, PrefferUserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("PreferredRecommendInfo", recommendInfo);
				intent.putExtras(bundle);
				// A positive request code starts the screen for a result with RequestListIndex
				// set. For example, request code 5 and row 3 give startActivityForResult with
				// index 3 and code 5. Zero or a negative code just starts the screen.
				if (mRequestCode > 0) {
					intent.putExtra("RequestListIndex", msg.arg1);
					mActivity.startActivityForResult(intent, mRequestCode);
				} else {
					mActivity.startActivity(intent);
				}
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

	/**
	 * The dialog shown here is dismissed on each of the three paths: success and parse failure
	 * through mHandler, or a network error in the error listener.
	 */
	public void loadUserInfo(String uid, final int index) {
		mBuilder.show();
		String strUrl = ApiUrls.profileApi;
		HttpParams params = new HttpParams();
		params.put("userId", uid);
		HttpRequestUtils.sendRequestByGet(strUrl, params, new Response.Listener<String>() {
			@Override
			public void onResponse(final String content) {
				// Parsing runs on a new thread. Any exception while parsing turns into
				// USER_REQUEST_FAIL, so the dialog still closes and the user sees the error toast.
				new Thread() {
					@Override
					public void run() {
						try {
							JSONObject jsobj = JSON.parseObject(content);
							String result = jsobj.getString("result");
							UserProfile2 recommendInfo = JsonUtils.jsonToObject(result, UserProfile2.class);
							Message msg = new Message();
							msg.what = USER_REQUEST_SUCCESS;
							msg.obj = recommendInfo;
							msg.arg1 = index;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(USER_REQUEST_FAIL);
						}
					}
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
	 * Called when a lock icon is tapped; this is how the adapter hands the lock action to its
	 * owner.
	 */
	public interface PayListener {
		void pay();
	}
}
