/*
 * Shows a list of drawable resource ids as pages in a ViewPager, each as the background of one
 * ImageView. It uses the older View-based instantiateItem and destroyItem overloads and casts the
 * container to ViewGroup or ViewPager, so the container must be a ViewPager. The returned view is
 * the page key, matched by equals in isViewFromObject.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.utils.Logger;

import java.util.List;

/**
 * 广告图片的 ViewPager 适配器
 *
 */
public class ServiceAdPagerAdapter extends PagerAdapter {

	/**
	 * Each entry is a drawable resource id, not an image URL.
	 */
	private List<Integer> list_source;
	private Context mcontext;

	private LayoutInflater inflator;

	public ServiceAdPagerAdapter(List<Integer> list_source, Context context) {
		this.list_source = list_source;
		this.inflator = LayoutInflater.from(context);
		mcontext = context;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void finishUpdate(ViewGroup view) {
		super.finishUpdate(view);
	}

	@Override
	public int getCount() {
		return list_source.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = inflator.inflate(R.layout.addpager_item,
				(ViewGroup) container, false);
		// 按屏幕密度读取屏幕宽度，结果未被使用
		if ((!(DeviceInfo.getInstances().getDensity() > 1.3)
				|| !(DeviceInfo.getInstances().getDensity() < 2.0))
				&& (!(DeviceInfo.getInstances().getDensity() >= 2.0)
				|| !(DeviceInfo.getInstances().getDensity() < 3.0))
				&& DeviceInfo.getInstances().getDensity() >= 3.0
				&& !(DeviceInfo.getInstances().getXDIP() > 430)) {
			DeviceInfo.getInstances().getXDIP();
		}
		// Logs the screen height, and that height minus 140dp converted to pixels with
		// Utils.dip2px. Nothing else uses these values.
		Logger.d("GuidePagerAdapter", DeviceInfo.getInstances()
				.getSCREEN_HEIGHT() + "");
		Logger.d("GuidePagerAdapter", DeviceInfo.getInstances()
				.getSCREEN_HEIGHT()
				- Utils.dip2px(mcontext, 140)
				+ "$$$$"
				+ DeviceInfo.getInstances().getSCREEN_HEIGHT());

		ImageView iv_item = (ImageView) view
				.findViewById(R.id.iv_guidepager_item);
		// Each list entry must be a valid drawable id, because setBackgroundResource resolves it
		// directly. The view is then added to the container cast to ViewPager.
		iv_item.setBackgroundResource(list_source.get(position));
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
