/*
 * Shows a list of PriorityUser records as pages in a pager, one inflated item view per page with
 * nickname, age and photo count. instantiateItem builds and binds the view, adds it to the
 * container and returns the view itself as the page key. isViewFromObject matches on that key, and
 * destroyItem removes it. saveState returns null and restoreState ignores its input, so no page
 * state survives a restore.
 */
package com.prilavia.date.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.been.priority.PriorityUser;

import java.util.List;

public class PriorityAdapter extends PagerAdapter {
	private List<PriorityUser> list;
	private LayoutInflater inflater;
	
	/**
	 * These view fields are reassigned on every instantiateItem call, so they only ever hold the
	 * views of the most recently built page.
	 */
	private ImageView niv;
	private TextView tv_username;
	private TextView tv_userage;
	private TextView tv_pic_num;
	
	public PriorityAdapter(List<PriorityUser> list, LayoutInflater inflater) {
		super();
		this.list = list;
		this.inflater = inflater;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		 // Inflated with attachToRoot false because the view is added to the container by hand
		 // further down.
		 View view = inflater.inflate(R.layout.prilavia_priority_item, container, false);  
         assert view != null;  
         //进行item中的控件查找和赋值  
    
         niv = (ImageView) view.findViewById(R.id.niv_photoImg);
         tv_username = (TextView) view.findViewById(R.id.tv_priority_username);
         tv_username.setText(list.get(position).getUserNickName());
         tv_userage = (TextView) view.findViewById(R.id.tv_priority_userage);
         tv_userage.setText(list.get(position).getUserAge());
         tv_pic_num = (TextView) view.findViewById(R.id.tv_priority_pic_num);
         // The count is concatenated with "" so setText receives text; passing the int directly
         // would select the setText overload that treats it as a string resource id.
         tv_pic_num.setText(list.get(position).getPhotolist().size()+"");
  
         // Inserts the page at child index 0 and returns the same view, which later reaches
         // destroyItem as its object.
         container.addView(view, 0);  
         return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);  
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
