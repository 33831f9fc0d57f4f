/*
 * Fills a grid of matched users, each cell showing the user's photo. When the viewer is VIP and
 * tag is 6, each cell also shows a status icon: success for status "52" and failure for anything
 * else. Tapping a photo shows a progress dialog and fetches that user's profile with a GET
 * request. The response is parsed on a background thread and posted to mHandler. mHandler
 * dismisses the dialog and then opens PrefferUserActivity with the profile, or shows a
 * network-error toast.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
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
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.CertificationDialog;

import java.util.List;

/**
 * 大红娘的gridview适配器
 */
public class MatchMasterGridAdapter extends BaseAdapter {
	private List<AdmireUser> list;
	private LayoutInflater inflator;
	private Context mcontext;
	private int tag;// 当不等于6时，隐藏
	/**
	 * Holds the same context as mcontext. mContext is used for the progress dialog and for
	 * starting the profile screen.
	 */
	private Context mContext;
	private PrilaviaProgressDialog.Builder mBuilder;
	/**
	 * These what codes carry the parse result from the worker thread to mHandler. They only need
	 * to differ from each other.
	 */
	private static final int USER_REQUEST_SUCCESS =101;
	private static final int USER_REQUEST_FAIL = 102;

	public MatchMasterGridAdapter(LayoutInflater inflater,
			List<AdmireUser> list, Context context, int tag,
			CertificationDialog.OnToPayListener topaylistener) {
		this.mContext=context;
		mBuilder = new PrilaviaProgressDialog.Builder(mContext);
		this.inflator = inflater;
		this.list = list;
		this.mcontext = context;
		this.tag = tag;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHodler;
		if (convertView == null) {
			mHodler = new ViewHolder();
			convertView = inflator
					.inflate(R.layout.item_gv_match_master, null);
			mHodler.iv_center = (ImageView) convertView
					.findViewById(R.id.iv_item_gv_find_love);
			mHodler.iv_status = (ImageView) convertView
					.findViewById(R.id.iv_item_gv_match_status);
			mHodler.rl_bottom_margin = (RelativeLayout) convertView
					.findViewById(R.id.rl_item_gv_find_love_bottom);
			convertView.setTag(mHodler);
		} else {
			mHodler = (ViewHolder) convertView.getTag();
		}
		String iconUrl = list.get(position).getOppInfo() != null
				? list.get(position).getOppInfo().getMainPhoto() : null;
		if (iconUrl != null && !iconUrl.equals("")) {
			ImageLoader2 mImageLoader = ImageLoader2.getIntance(mcontext);
			mImageLoader.displayImage(mHodler.iv_center, iconUrl, 7,
					R.drawable.bg_rount_image_default,
					R.drawable.bg_round_image_load_error);
		} else {
			mHodler.iv_center.setImageResource(R.drawable.bg_rount_image_default);
		}

		// 根据匹配状态设置图标
		if (PrilaviaDateApplication.getUser_info().getResult().isVIP() && tag == 6) {
			mHodler.iv_status.setVisibility(View.VISIBLE);
			// getStatus() must be non-null in VIP grids with tag 6, because it is compared as a
			// string.
			if (list.get(position).getStatus().equals("52")) {
				mHodler.iv_status
						.setBackgroundResource(R.drawable.icon_line_complete_success);
			} else {
				mHodler.iv_status
				.setBackgroundResource(R.drawable.icon_line_complete_failure);
			}
		}

		mHodler.iv_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonMethod.isFastDoubleClick()) {
					Logger.d("MatchMaster", tag + "");
					// The id is read from the list when the tap happens. If the list has changed
					// since drawing, the user now at this position is loaded.
					loadUserInfo(list.get(position).getOppId());
				}
			}
		});
		return convertView;
	}
	public void loadUserInfo(String oppId) {
		// Each outcome dismisses the dialog shown here: the Volley error listener does, and so
		// does mHandler for both message codes.
		mBuilder.show();
		String restUrl = ApiUrls.profileApi;
		HttpParams params = new HttpParams();
		params.put("userId", oppId);
		HttpRequestUtils.sendRequestByGet(restUrl, params,
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {

						// Parsing runs off the calling thread. The result reaches the UI only
						// through mHandler, because dismissing the dialog and starting an activity
						// belong on the main thread.
						new Thread(){
							public void run() {
								// Any exception here, such as invalid JSON or a missing "result"
								// field that makes the parse fail, sends USER_REQUEST_FAIL, so the
								// dialog still closes.
								try {
									
									String result = JSON.parseObject(response)
											.getString("result");
									UserProfile2 info = JsonUtils.jsonToObject(
											result, UserProfile2.class);
									Message msg = new Message();
									msg.what = USER_REQUEST_SUCCESS;
									msg.obj = info;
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
						// Volley delivers this callback on the main thread by default, so the
						// dialog is dismissed and the toast shown directly.
						mBuilder.dismiss();
						ToastUtils.toastNetError();
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_REQUEST_SUCCESS:
				mBuilder.dismiss();
				UserProfile2 info = (UserProfile2) msg.obj;
				Intent intent = new Intent(mContext,
						PrefferUserActivity.class);
				Bundle extras=new Bundle();
				// Stored as Serializable under "PreferredRecommendInfo", the key the receiving
				// screen reads.
				extras.putSerializable("PreferredRecommendInfo", info);
				intent.putExtras(extras);
				mContext.startActivity(intent);
				break;
			case USER_REQUEST_FAIL:
				mBuilder.dismiss();
				ToastUtils.toastNetError();
				break;
			default:
				break;
			}
		};
	
	};
	
	

	class ViewHolder {
		ImageView iv_center;
		ImageView iv_status;
		RelativeLayout rl_bottom_margin;
	}
}
