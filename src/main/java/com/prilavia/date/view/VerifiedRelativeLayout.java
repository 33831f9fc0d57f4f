/*
 * On the first layout with a nonzero height, sets the third child INVISIBLE if the height left
 * after the first two children and 35 dp is less than the third child's measured height. The check
 * runs only once.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilavia.date.utils.Utils;

public class VerifiedRelativeLayout extends RelativeLayout {

	private int layoutHeight;
	private Context context;

	public VerifiedRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public VerifiedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (layoutHeight == 0 && b - t > 0) {
			layoutHeight = b - t;
			View view0 = getChildAt(0);
			View view1 = getChildAt(1);
			View view2 = getChildAt(2);
			int height0 = view0.getMeasuredHeight();
			int height1 = view1.getMeasuredHeight();
			int height2 = view2.getMeasuredHeight();
			// Example: height 800, children 300 and 200, and 35 dp as 105 px leave 195; a third
			// child 250 tall is hidden.
			if (layoutHeight - height0 - height1
					- Utils.dip2px(context, 35) < height2) {
				view2.setVisibility(View.INVISIBLE);
			}
		}
	}
}
