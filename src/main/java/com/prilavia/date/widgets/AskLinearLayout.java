/*
 * Stacks the views from a UserAskAdapter as fixed-size rows and moves the content with a Scroller.
 * Each call moves it one row HEIGHT vertically or one STEP horizontally. setAskLayoutAdapter
 * computes STEP and HEIGHT and adds one child per adapter position. onMeasure and onLayout then
 * size each child to STEP by HEIGHT and place newly added ones down the left padding edge. The
 * start methods begin a 500 ms scroll from the offset given by index and then change index, and
 * computeScroll applies the scroller's position on each frame.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.adapter.UserAskAdapter;
import com.prilavia.date.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskLinearLayout extends LinearLayout {

	private Context mContext;
	private static String TAG = "lekanVerticalLinearLayout";
	private int curScreen = 0;
	private int STEP = 0;// 划一个页面移动的距离
	private int SURPLUS = 0;// 页面宽度充足的情况下，一次滚动的距离
	private int HEIGHT = 0; // 页面高度防止页面重叠

	/**
	 * Shared by the horizontal and vertical start methods: each call reads it to pick the scroll
	 * start and then moves it by one. startDown does not clamp it, so it can drop below zero.
	 */
	private int index = 0; // 记录当前页

	private UserAskAdapter mAdapter; // 问题adapter

	private int mCount;

	private LayoutInflater mInflator;

	private Scroller mScroller = null;

	/**
	 * 当前选中的子项
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * 当前的状态
	 */
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * 人机交互
	 */
	public static int SNAP_VELOCITY = 600;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private int mTouchSlop = 0;

	/**
	 * Position of the first child that onLayout has not yet placed; each layout pass advances it
	 * to the child count, so children placed in earlier passes keep their bounds.
	 */
	private int old_count;

	private float mLastionMotionX = 0;
	private float mLastMotionY = 0;

	private VelocityTracker mVelocityTracker = null;

	private int curPage = 0;

	private onItemClickListener itemClick;

	public AskLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScroller = new Scroller(mContext);
	}

	public AskLinearLayout(Context context) {
		super(context);
		mContext = context;
		mScroller = new Scroller(mContext);
	}

	private void bindLinearLayout() {
		mCount = mAdapter.getCount();
		// onLayout places the children from here on, which after removeAllViews is all of them.
		old_count = getChildCount();

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// STEP is the screen width minus the padding on both sides, e.g. a 720 px screen with 20
		// px padding gives 680. HEIGHT is the row height plus one padding.
		STEP = (int) (DeviceInfo.getInstances().getSCREEN_WIDTH() - getResources().getDimension(
				R.dimen.item_profile_ask_root_padding) * 2);
		HEIGHT = (int) (getResources().getDimension(R.dimen.item_profile_ask_root_height) + getResources().getDimension(
				R.dimen.item_profile_ask_root_padding));

		for (int i = 0; i < mCount; i++) {
			final View child = mAdapter.getView(i, null, null);
			// Final copy so the click listener reports this child's adapter position rather than
			// the loop variable.
			final int index = i;
			// Only position 0 starts as the selected entry; setCheckItem later replaces it.
			if (i == 0) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("click", child);
				items.add(map);
			}
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClick != null) {
						itemClick.OnItemClick(index,child);
					}
				}
			});
			addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * The position is a child index, which equals the adapter position only when the layout held
	 * no children before binding.
	 */
	public void setCheckItem(int position){
		View v=getChildAt(position);
		changeImageState(v, items);
	}
	/**
	 * Empties the given list from the end and then adds the child to this.items, so when it is
	 * passed this.items, as setCheckItem does, the list ends with exactly one entry.
	 */
	protected void changeImageState(View child, List<HashMap<String, Object>> items) {
		int count = items.size();
		for (int i = count - 1; i >= 0; i--) {
			items.get(i).get("click");
			items.remove(i);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("click", child);
		this.items.add(map);
	}
	public UserAskAdapter getAskLayout() {
		return mAdapter;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		Logger.i(TAG, "--- start onLayout --");

		int childLeft = (int) getResources().getDimension(R.dimen.item_profile_ask_root_padding);
		int childTop = 0;

		int childCount = getChildCount();
		Logger.i(TAG, "--- onLayout childCount is -->" + childCount);

		// Each pass starts again at top 0 for the new children. A GONE child is not laid out but
		// still takes up its row and gap. With HEIGHT 110 and padding 10, rows start at 0, 120 and
		// 240.
		for (int i = old_count; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, childTop, childLeft + STEP, childTop
						+ HEIGHT);
			}
			childTop += HEIGHT;
			childTop+=(int) getResources().getDimension(R.dimen.item_profile_ask_root_padding);
		}
		old_count = childCount;
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.i(TAG, "--- start onMeasure --");

		// Takes the full size of both specs whatever their mode, rather than wrapping the
		// children.
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
				View.MeasureSpec.getSize(heightMeasureSpec));

		final int childCount = getChildCount();
		Log.i(TAG, "--- onMeasure childCount is -->" + childCount);

		for (int i = 0; i < childCount; ++i) {
			final View child = getChildAt(i);
			// Each child is measured at the STEP by HEIGHT slot that onLayout gives it.
			child.measure(View.MeasureSpec.makeMeasureSpec(STEP, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		}
	}

	@Override
	public void computeScroll() {
		// Moves the layout along the scroll that startUP, startDown, startLeft or startRight began.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * STEP and HEIGHT are only set once this runs. Calling it again adds another full set of
	 * children after the existing ones.
	 */
	public void setAskLayoutAdapter(UserAskAdapter adapter) {
		this.mAdapter = adapter;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bindLinearLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setOnItemClick(onItemClickListener itemClick){
		this.itemClick=itemClick;
	}

	/**
	 * At index 0 the scroll covers STEP minus SURPLUS from x 0; later calls start where the
	 * previous one ended. For STEP 680 and SURPLUS 0, index 2 scrolls x from 1360 to 2040 and
	 * index becomes 3.
	 */
	public void startLeft() {
	
		if (index == 0) {

			mScroller.startScroll(STEP * index, 0, STEP - SURPLUS, 0, 500);
		} else {
			mScroller.startScroll(STEP - SURPLUS + STEP * (index - 1), 0, STEP,
					0, 500);
		}
		index++;
		invalidate();
	}

	/**
	 * 右滑
	 */
	public void startRight() {
		System.out.println("index" + index);
		// At index 0 or below it only resets index to 0 and starts no scroll. Index 1 returns from
		// STEP minus SURPLUS to x 0, and higher values reverse one startLeft step, e.g. index 3
		// with STEP 680 moves x from 2040 to 1360.
		if (index <=0 ) {
			index = 0;
		} else if(index==1) {
			mScroller.startScroll(STEP - SURPLUS, 0, -(STEP - SURPLUS), 0, 500);
			getChildAt(index).invalidate();
			index--;
			invalidate();
		}else {
			mScroller.startScroll(STEP - SURPLUS + STEP * (index - 1), 0, -STEP,
					0, 500);
			getChildAt(index).invalidate();
			index--;
			invalidate();
		}
	}

	public void startUP() {
		// Starts at HEIGHT times index and moves one HEIGHT further down the content.
		mScroller.startScroll(0, HEIGHT * index, 0, HEIGHT, 500);
		index++;
		invalidate();
	}

	/**
	 * Scrolls back up one HEIGHT. Index is decremented even at 0, so from index 0 the content
	 * moves to y minus HEIGHT and index becomes -1.
	 */
	public void startDown() {
		System.out.println("index" + index);
		if (index == 0) {
			mScroller.startScroll(0, 0, 0, -HEIGHT, 500);
		} else {
			mScroller.startScroll(0, HEIGHT * index, 0, -HEIGHT, 500);
		}
		// The child is invalidated at the old index, before index is decremented; above the first
		// row there is none.
		if (getChildAt(index) != null) {
			getChildAt(index).invalidate();
		}
		index--;
		invalidate();
	}

	/**
	 * Receives the adapter position bound in bindLinearLayout and the clicked child view.
	 */
	public interface onItemClickListener{
		public void OnItemClick(int index,View v);
	}
	
}
