/*
 * Shows a list of photo URLs as ViewPager pages, each a square image sized to the screen width and
 * loaded through ImageLoader2. It uses the View-based instantiateItem overload, so the container
 * must be a ViewPager. The inflated view is both added to the pager and returned as the page key.
 * destroyItem removes that key, and isViewFromObject matches it by equals.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.utils.Logger;

import java.util.List;

/**
 * 用户相册Viewpager
 *
 */
public class UserAlbumAdapter extends PagerAdapter {

	private List<String> list;
	private Context context;
	private LayoutInflater minflator;
	public UserAlbumAdapter(Context mcontext,List<String>list) {
		this.list = list;
		this.context = mcontext;
		minflator = LayoutInflater.from(mcontext);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
		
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
		return list.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = minflator.inflate(R.layout.item_user_album, (ViewGroup) container, false);
		
		// Width and height are both the screen width, so a 1080-pixel-wide screen gives a
		// 1080x1080 image pinned to the parent's top-left.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceInfo.getInstances().getSCREEN_WIDTH(), DeviceInfo.getInstances().getSCREEN_WIDTH());
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		ImageView iv_content = (ImageView)view.findViewById(R.id.iv_item_photo_content);
		iv_content.setLayoutParams(params);
		
		Logger.e("UserAlbumAdapter", "url is :"+list.get(position));
		// The URL is passed on without a null or empty check, unlike the URL handling in the
		// record pager.
		ImageLoader2.getIntance(context).displayImage(iv_content, list.get(position), 1, -1);
		((ViewPager)container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
