/*
 * Draws one highlight bar that marks the selected slot among tabs of equal width. The width
 * recorded at first layout is divided by the tab count in setSize, and dispatchDraw fills the
 * selected slot over the full height.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PreferredTopBottomView extends View {

	private Paint paint;
	private int selectIndex;
	/**
	 * Set only in setSize from viewWidth, so setSize must run after the first layout; before that,
	 * viewWidth is 0 and the bar has no width.
	 */
	private int itemWidth;
	private int viewWidth;
	private int viewHeight;
	private int tabCount;

    public PreferredTopBottomView(Context context) {
        super(context);
        initPaint();
    }

    public PreferredTopBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    
    public PreferredTopBottomView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initPaint();
    }
    
    private void initPaint(){
    	paint = new Paint();
    	paint.setColor(Color.rgb(255, 91, 99));
    	paint.setAntiAlias(true);
    }

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing is drawn with one tab or none. Example: width 600, 3 tabs and selectIndex 1 give
		// a rect from x 200 to 400.
		if(tabCount>1)
		{
			Rect rect = new Rect(selectIndex*itemWidth, 0, selectIndex*itemWidth+itemWidth, viewHeight);
	        canvas.drawRect(rect, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the first non-empty layout is recorded, and later size changes are ignored.
		if (viewWidth==0&&right-left>0) {
			viewWidth = right-left;
			viewHeight = bottom-top;
		}
	}
	
	/**
	 * 设置选择项
	 * @param selectIndex
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
		invalidate();
	}
	/**
	 * 设置大小
	 * @param size
	 */
	public void setSize(int size) {
		this.tabCount = size;
		// Integer division: a size of 0 throws ArithmeticException, and any leftover pixels stay
		// uncovered at the right.
		itemWidth = viewWidth/tabCount;
		invalidate();
	}
	
}
