/*
 * Fills a grid of admirer cells, each with a round photo and a lock icon. Tapping a photo opens
 * that user's profile through CommonUtils, passing tag, and also the position when tag is 3.
 * Tapping the lock calls the OnToPayListener. The lock is shown when the viewer is not VIP and tag
 * is 4. Both constructors store the same state and differ only in where the inflater comes from.
 */
package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.admire.AdmireUser;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.view.CertificationDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 找爱情的gridview适配器
 */
public class FindLoveGridAdapter extends BaseAdapter {
	private CertificationDialog.OnToPayListener topaylistener;
	private List<AdmireUser> list;
	private LayoutInflater inflator;
	private Context mcontext;
	private int tag;

	public FindLoveGridAdapter(Context context, List<AdmireUser> list, int tag,
			CertificationDialog.OnToPayListener topaylistener) {
		this.inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.mcontext = context;
		this.tag = tag;
		this.topaylistener = topaylistener;
	}

	public FindLoveGridAdapter(LayoutInflater inflater,
			List<AdmireUser> list, Context context, int tag,
			CertificationDialog.OnToPayListener topaylistener) {
		this.inflator = inflater;
		this.list = list;
		this.mcontext = context;
		this.tag = tag;
		this.topaylistener = topaylistener;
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
		// opid is captured as final so the click listener created below opens this row's user.
		final String opid = list.get(position).getOppId();
		if (convertView == null) {
			mHodler = new ViewHolder();
			convertView = inflator.inflate(R.layout.item_gv_find_love, null);
			mHodler.iv_center = (ImageView) convertView
					.findViewById(R.id.iv_item_gv_find_love);
			mHodler.iv_lock = (ImageView) convertView
					.findViewById(R.id.iv_item_gv_find_love_lock);
			convertView.setTag(mHodler);
		} else {
			mHodler = (ViewHolder) convertView.getTag();
		}
		// The log line calls getOppInfo() without a null check. The catch keeps a null from ending
		// getView and logs the position instead.
		try {
			Logger.e("getView", list.get(position).getOppInfo().getMainPhoto() + "@^@"
					+ list.get(position).getOppInfo().getNickName());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("getView", position + "");
		}

		// If the info object is missing or the photo URL is empty, the cell falls back to the
		// default round image.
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

		// 根据是否vip设置锁
		if (!PrilaviaDateApplication.getUser_info().getResult().isVIP()
				&& tag == 4) {
			mHodler.iv_lock.setVisibility(View.VISIBLE);
		}

		// New listeners are set on every getView call, so a recycled view's listeners point at the
		// current row.
		mHodler.iv_lock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null listener the lock tap does nothing. The analytics event is sent only
				// when a listener exists.
				if (topaylistener != null) {
					topaylistener.toPay();
					MobclickAgent.onEvent(mcontext, "BHL_start");
				}
			}
		});
		mHodler.iv_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonMethod.isFastDoubleClick()) {
					if (tag == 3) {
						CommonUtils.leaveToUserProfilePage(mcontext, opid,
								tag, position);
					} else
						CommonUtils.leaveToUserProfilePage(mcontext, opid, tag);

					MobclickAgent.onEvent(mcontext, "RD_history_headsculpture");
				}
			}
		});

		return convertView;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView iv_center;
		ImageView iv_lock;
	}

}
