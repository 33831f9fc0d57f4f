/*
 * A horizontal row of photo views built from a UserProfilePhotoAdapter, with each photo in a fixed
 * STEP-wide slot. setAdapter must run before layout, because it reads the slot dimensions and adds
 * one child per adapter position. onMeasure and onLayout both use STEP and HEIGHT, so the children
 * fill those slots. startLeft and startRight start a 500 ms Scroller move of one slot and change
 * index, and startUP and startDown do the same vertically by HEIGHT. computeScroll plays these
 * moves out frame by frame. With a GridMotionListener set, every touch is taken from the children
 * and passed to it; otherwise each photo's click goes to the onItemClickListener with its
 * position. items holds the selected photo view under the key "click".
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.prilavia.date.R;
import com.prilavia.date.adapter.UserProfilePhotoAdapter;
import com.prilavia.date.listener.GridMotionListener;
import com.prilavia.date.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 照片列表
 * 
 */
public class PhotoProfileLinearLayout extends LinearLayout {
	private Context mContext;

	private static String TAG = "PhotoProfileLinearLayout";

	private int curScreen =0;

	/**
	 * Slot width: photo size plus margin, set in bindLinearLayout.
	 */
	private int STEP =0;
	
	/**
	 * Stays 0 in this class, so the first horizontal step equals STEP.
	 */
	private int SURPLUS = 0;

	private int HEIGHT=0;

	public static int SNAP_VELOCITY = 600;

	/**
	 * Counts how many slots the row has been scrolled past; the start methods read it to find
	 * their starting offset.
	 */
	private int index = 0;

	private Scroller mScroller = null;

	private UserProfilePhotoAdapter mAdapter;

	private int mCount;

	/**
	 * After setCheckItem it holds exactly one map, with the chosen view under "click".
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	private onItemClickListener itemClick;

	private int mTouchState = TOUCH_STATE_REST;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private int mTouchSlop = 0;

	private float mLastionMotionX = 0;
	private float mLastMotionY = 0;

	private VelocityTracker mVelocityTracker = null;

	private GridMotionListener motionListener;

	public PhotoProfileLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScroller = new Scroller(mContext);
	}

	public PhotoProfileLinearLayout(Context context) {
		super(context);
		mContext = context;
		mScroller = new Scroller(mContext);
	}

	private void bindLinearLayout()
	{
		mCount = mAdapter.getCount();
		
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		
		// Each dimension is truncated separately. Example: an 80.5 px photo and a 10.5 px margin
		// give STEP 90 and HEIGHT 80.
		STEP = (int) getResources().getDimension(R.dimen.user_profile_photo_item_size) + (int) getResources().getDimension(R.dimen.user_profile_photo_item_margin);
		
		HEIGHT = (int) getResources().getDimension(R.dimen.user_profile_photo_item_size);
		
		for (int i = 0; i < mCount; i++) {
			// A null convertView asks the adapter for a fresh view for each position.
			final View view = mAdapter.getView(i, null, null);
			// 默认选中第一张图片
			if (i == 0) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("click", view);
				items.add(map);
			}
			// A final copy of i lets each click listener report its own position.
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClick != null) {
						itemClick.OnItemClick(index, view);
					}
				}
			});
			// Children are added in adapter order, so getChildAt(pos) is the photo for position
			// pos.
			addView(view);
		}
	}

	/**
	 * 重新设置选中的照片
	 * @param v
	 * @param item
	 */
	protected void changeImageState(View v, List<HashMap<String, Object>> item) {
		
		int count = item.size();
		// Removing from the end keeps the remaining indexes valid while the list shrinks.
		for (int i = count - 1; i >= 0; i--) {
			item.get(i).get("click");
			item.remove(i);
		}
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("click", v);
		items.add(map);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.i(TAG, "--- start onLayout --");
		
		int childLeft = 0;
		int childTop = 0;
		
		int childCount = getChildCount();
		
		Log.i(TAG, "--- onLayout childCount is -->" + childCount);
		
		
		// Children are placed from 0, ignoring l, t and padding. A GONE child still advances
		// childLeft, so it leaves an empty slot. Example with STEP 90: three children with the
		// middle one GONE are placed at 0 and 180.
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				childView.layout(childLeft, childTop, childLeft + STEP, childTop
						+ HEIGHT);
			}
			childLeft += STEP;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.i(TAG, "--- start onMeasure --");
		// Takes the parent's spec sizes whatever the mode, so wrap_content gets the full available
		// size.
		setMeasuredDimension(
				MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		int childCount = getChildCount();
		Log.i(TAG, "--- onMeasure childCount is -->" + childCount);
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			// Each child is measured at the STEP by HEIGHT slot that onLayout gives it.
			childView.measure(MeasureSpec.makeMeasureSpec(STEP, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// With a motion listener set, every touch reaches onTouchEvent here rather than the
		// children; without one, the photos take their own taps.
		return null != motionListener;
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// True claims the whole gesture for the motion listener.
		boolean handle_ret = true;
		
		Logger.d(TAG, "onTouchEvent");
		if (null != motionListener)//外部传入的手势监听(覆盖掉对内部的手势监听)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				Logger.d(TAG, "ON_TOUCH_RECEIVE_DOWN");
				motionListener.onEventDown(event);
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				motionListener.onEventMove(event);
				
				Logger.d(TAG, "ON_TOUCH_RECEIVE_MOVE");
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				Logger.d(TAG, "ON_TOUCH_RECEIVE_UP");
				
				motionListener.onEventUp(event);
			}
		}
		else
		{
			// Without a listener, LinearLayout's default touch handling runs.
			handle_ret = super.onTouchEvent(event);
		}
		return handle_ret;
	}

	public void setAdapter(UserProfilePhotoAdapter adapter) {
		mAdapter = adapter;
		bindLinearLayout();
	}

	public void setOnItemClick(onItemClickListener listener) {
		this.itemClick = listener;
	}

	public interface onItemClickListener {
		void OnItemClick(int position, View v);
	}

	public void startDown() {
		System.out.println("index" + index);
		// Example with HEIGHT 80: index 2 scrolls y from 160 to 80 and leaves index 1; index 0
		// scrolls from 0 to -80 and index becomes -1.
		if (index == 0) {
			mScroller.startScroll(0, 0, 0, -HEIGHT, 500);
		} else {
			mScroller.startScroll(0, HEIGHT * index, 0, -HEIGHT, 500);
		}
		// Above the first child there is none to invalidate.
		if (getChildAt(index) != null) {
			getChildAt(index).invalidate();
		}
		index--;
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Moves the row along the scroll that startUP, startDown, startLeft or startRight began.
		if (mScroller.computeScrollOffset()) {
			// Each scrollTo shifts the content, and postInvalidate brings the next frame and
			// another call here until the Scroller finishes.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public void startUP() {
		// Example with HEIGHT 80: index 0 scrolls y from 0 to 80 and index becomes 1.
		mScroller.startScroll(0, HEIGHT * index, 0, HEIGHT, 500);
		index++;
		invalidate();

	}

	public void startRight() {
		System.out.println("index" + index);
		// At index 0 or below, index is clamped to 0 and no scroll starts.
		if (index <= 0) {
			index = 0;
		} else if (index == 1) {
			// With STEP 90 and SURPLUS 0, this returns x from 90 to 0.
			mScroller.startScroll(STEP-SURPLUS, 0,-(STEP-SURPLUS), 0, 500);
			getChildAt(index).invalidate();
			index--;
			invalidate();
		} else {
			// Example: index 3 with STEP 90 starts at 90 + 180 = 270 and ends at 180, leaving
			// index 2.
			mScroller.startScroll(
					(STEP-SURPLUS)+STEP * (index - 1), 0,
					-STEP, 0, 500);
			getChildAt(index).invalidate();
			index--;
			invalidate();
		}

	}

	public void startLeft() {
		// Example with STEP 90: index 0 scrolls x from 0 to 90; index 2 scrolls from 180 to 270.
		if (index == 0) {
			mScroller.startScroll(STEP * index, 0,
					STEP-SURPLUS, 0, 500);
		} else {
			mScroller.startScroll(
					(STEP-SURPLUS) + STEP * (index - 1), 0, STEP,
					0, 500);
		}
		// From the first photo the scroll goes one partial step, from later ones one full STEP.
		index++;
		invalidate();
	}

	public void setOnMotionListener(GridMotionListener motionListener)
	{
	    Logger.d(TAG, "setOnMotionListener");
        this.motionListener = motionListener;
    }

    public int getLast_motion_x()
    {
        return last_motion_x;
    }
    
    public void setLast_motion_x(int last_motion_x)
    {
        this.last_motion_x = last_motion_x;
    }

    private int last_motion_x = -1;

	/**
	 * Changes the offset that the start methods compute from, without scrolling; the next move
	 * starts from the slot this index implies.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public UserProfilePhotoAdapter getVerticalLinearLayoutAdapter() {
		return mAdapter;
	}

	/**
	 * 重新设置选中的照片
	 * @param pos
	 */
	public void setCheckItem(int pos) {
		// An out-of-range pos gives a null child, and that null is what gets stored as the
		// selection.
		changeImageState(getChildAt(pos), items);
	}

	private int delta_motion_x = 0;
	public int getDeltaX()
	{
		return delta_motion_x;
	}
	public void addDeltaMotoinX(int deltaX)
	{
		delta_motion_x = delta_motion_x+deltaX;
	}

	/**
	 * Only stored and returned for callers; this class does not read it.
	 */
	private int down_position = 0;
	
	public int getDown_position() {
		return down_position;
	}

	public void setDown_position(int down_position) {
		this.down_position = down_position;
	}

	private boolean isFastScroll = false;

	private int curPage = 0;
	
	
	
}
