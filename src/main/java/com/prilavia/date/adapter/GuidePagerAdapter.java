/*
 * Pages through full-screen guide images, one per drawable resource id in list_source.
 * instantiateItem inflates a page, sets its image, adds it to the pager and returns the view
 * itself as the page key. isViewFromObject matches on that view, and destroyItem removes it.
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

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private List<Integer> list_source;

	private LayoutInflater inflator;

	public GuidePagerAdapter(List<Integer> list_source, Context context) {
		this.list_source = list_source;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);

	}

	@Override
	public void finishUpdate(ViewGroup container) {

		super.finishUpdate(container);
	}

	@Override
	public int getCount() {
		return list_source.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// attachToRoot is false, so the explicit addView below attaches the page exactly once.
		View view = inflator.inflate(R.layout.guidepager_item,
				(ViewGroup) container, false);
		ImageView iv_guidepager = (ImageView) view
				.findViewById(R.id.iv_guidepager_item);

		iv_guidepager.setImageResource(list_source.get(position));
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
