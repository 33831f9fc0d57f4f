package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavia.date.R;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.common.AlbumPhotoList;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.PhotoViewAttacher;

import java.util.HashMap;
import java.util.Map;

/**
 * Of the Viewpager adapter. Page view of elements in the adapter.
 * 前端Viewpager的适配器。将前段的页面元素适配到首面。
 *
 */
public class PhotoBrowseAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private AlbumPhotoList list;
	private Context context;
	private Handler mhandler = null;
	private int what = 0;
	private View mCurrentView;
	private ImageView niv;
	private PhotoViewAttacher mAttacher;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, PhotoViewAttacher> maps = new HashMap<Integer, PhotoViewAttacher>();

	
	/**
	 * Construction method
	 */
	public PhotoBrowseAdapter(AlbumPhotoList list, Context context,
			Handler mhandle, int what) {
		this.list = list;
		this.context = context;
		this.mhandler = mhandle;
		this.what = what;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The Viewpager when cutting the image reduction of pictures
	 * 
	 * 切换前Viewpager的时候将图片还原还原图片
	 */
	private void resetNeighbourScale(final int postion) {
		// 100 ms after a page becomes primary, both neighbours are reset to scale 1, so swiping
		// back shows them unzoomed. Each call posts a new runnable.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, position 3 resets pages 2 and 4. Neighbours absent from the map, at
				// the ends or already destroyed, are skipped.
				int item_front = postion - 1;
				int item_next = postion + 1;
				if (maps.containsKey(item_front)) {
					maps.get(item_front).setScale(1f);
				}

				if (maps.containsKey(item_next)) {
					maps.get(item_next).setScale(1f);
				}
			}
		}, 100);
	}

	/**
	 * Delete the old view
	 * 
	 * 删除旧的View
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Dropping the entry keeps resetNeighbourScale from rescaling attachers of pages that are gone.
		if (maps.containsKey(position)) {
			maps.remove(position);
		}

	}

	/**
	 * Access to Attacher
	 * 
	 * 获取Attacher
	 */
	public PhotoViewAttacher getAttacher() {
		// This is the attacher of the page instantiated most recently. Since neighbours are
		// instantiated too, it is not necessarily the visible page.
		return mAttacher;
	}

	/**
	 * Access to the page elements
	 * 
	 * 获取页面元素
	 */
	@Override
	public int getCount() {
		return list.getItem_list().size();
	}

	public View getPrimaryItem() {
		return mCurrentView;
	}

	/**
	 * The element added to the view
	 * 
	 * 将元素添加到View里面
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_user_photo_browse, container,
				false);

		assert view != null;
		niv = (ImageView) view.findViewById(R.id.niv_gride_user_photo);
		niv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("browse_item", "click");
				// Every photo tap sends the what code given to the constructor.
				mhandler.sendEmptyMessage(what);

			}
		});

		// replace swaps every "_200" in the URL for "_400". For example, "a_200.jpg" becomes
		// "a_400.jpg".
		String url = list.getItem_list().get(position).getPhotoUrl()
				.replace("_200", "_400");
		Logger.d("PhotoBrowser", url);
		container.addView(view, 0);
		mAttacher = new PhotoViewAttacher(niv);
		mhandler.sendEmptyMessageDelayed(1000, 300);
		maps.put(position, mAttacher);
		ImageLoader2.getIntance(context).displayImage(niv, url, 1, R.drawable.bg_user_album_default, mAttacher);
		
		return view;

	}

	/**
	 * View the object and View to determine the
	 * 
	 * 传入View和View前面的ojbect判定
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	/**
	 * No state is saved, so restoreState has nothing to restore after recreation.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * Set the Viewpager view for the top display
	 * 
	 * 设置Viewpager某个view为前面显示
	 */
	@Override
	public void setPrimaryItem(View view, int position, Object object) {
		// The object is the page view itself, as returned by instantiateItem.
		mCurrentView = (View) object;
		resetNeighbourScale(position);
	}

}
