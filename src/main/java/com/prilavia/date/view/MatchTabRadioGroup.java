/*
 * A two-tab radio group that centres two `MatchTabRadioButton` children side by side with a fixed
 * gap and draws a white underline that slides between them. `onFinishInflate` reads both children
 * and takes the left one's size for both. `onMeasure` forces each child to that size, and
 * `onLayout` centres the pair. `setIndicatorPosition` takes a page index and a fractional offset,
 * updates both buttons' transitions, and moves the underline, which `dispatchDraw` paints after
 * the children.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

public class MatchTabRadioGroup extends RadioGroup {
    private MatchTabRadioButton matchTabLeft;
    private MatchTabRadioButton matchTabRight;
    private float indicatorHeight;
    private float indicatorTop;
    private float indicatorInset;
    private int horizontalPadding;
    private int buttonHeight;
    /**
     * Both buttons use the left button's measured size, so the right label is laid out in the same
     * box.
     */
    private int buttonWidth;
    private int groupWidth;
    private int groupHeight;
    private int selectedIndex;
    private Paint indicatorPaint;
    private float indicatorWidth;
    private float offsetFraction;
    private float slideDistance;

    public MatchTabRadioGroup(Context context) {
        this(context, null);
    }

    public MatchTabRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MatchTab);
        // The underline is 1dp thick, sits 2dp below the buttons, and is inset 1dp on each side.
        indicatorHeight = Utils.dipTopx(context, 1);
        indicatorTop = Utils.dipTopx(context, 2);
        indicatorInset = Utils.dipTopx(context, 1);
        horizontalPadding = typedArray.getDimensionPixelSize(R.styleable.MatchTab_mt3_horizontalPadding, Utils.dip2px(context, 16));
        Log.i("MatchTabRadioGroup", "MatchTabRadioGroup>lrPadding:" + horizontalPadding);
        typedArray.recycle();
        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.WHITE);//底部指示线，颜色为白色
        indicatorPaint.setAntiAlias(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first two children must be MatchTabRadioButton; any other view type fails this cast.
        matchTabLeft = (MatchTabRadioButton) getChildAt(0);
        matchTabRight = (MatchTabRadioButton) getChildAt(1);
        buttonWidth = matchTabLeft.getRadioButtonWidth();
        buttonHeight = matchTabLeft.getRadioButtonHeight();
        //默认进入根据第一个选论显示
        if (matchTabLeft.isChecked()) {
            selectedIndex = 0;
        } else if (matchTabRight.isChecked()) {
            selectedIndex = 1;
        }
        offsetFraction = 0.0f;
        //重置指示线宽度
        indicatorWidth = buttonWidth - 2 * indicatorInset;
        // This equals buttonWidth plus horizontalPadding, which is the distance between the left
        // edges of the two buttons.
        slideDistance = 2 * indicatorInset + indicatorWidth + horizontalPadding;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            // EXACTLY specs force every child to the left button's measured box, whatever its
            // layout params say.
            view.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        groupWidth = r - l;
        groupHeight = b - t;
        // Children are positioned only when the bounds changed and are non-empty.
        if (changed && groupWidth > 0 && groupHeight > 0) {
            Log.i("MatchTabRadioGroup", "onLayout>lrPadding:" + horizontalPadding);
            //计算左右按钮的布局位置   （ (整个的宽度-文字的宽度-中间的间距) ）
            int childLeftValue = (groupWidth - 2 * buttonWidth - horizontalPadding) / 2;
            // Example: a 360px group with 80px buttons and a 48px gap puts the left button at 76
            // and the right one at 204.
            int childRightValue = childLeftValue + buttonWidth + horizontalPadding;
            //计算出顶部坐标
            int top = (groupHeight - buttonHeight) / 2;
            //布局左边按钮   左 顶   右   底
            matchTabLeft.layout(childLeftValue, top, childLeftValue + buttonWidth, top + buttonHeight);
            //布局右边按钮
            matchTabRight.layout(childRightValue, top, childRightValue + buttonWidth, top + buttonHeight);
        }
    }

    /**
     * 根据位置和偏移量设置指示线的位置
     *
     * @param position
     * @param offset
     */
    public void setIndicatorPosition(int position, float offset) {
        // Fits a pager's scroll callback. At position 0, the offset shrinks the left tab and grows
        // the right one. At position 1, the right tab is at full size when the offset is 0.
        selectedIndex = position;
        offsetFraction = offset;
        if (position == 0) {
            matchTabLeft.setTransitionProgress(offset);
            matchTabRight.setTransitionProgress(1.0f - offset);
        } else {
            matchTabLeft.setTransitionProgress(1.0f - offset);
            matchTabRight.setTransitionProgress(offset);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RectF indicatorRect = new RectF();
        // Starts at the left button's edge plus the inset, then moves by slideDistance × (index +
        // offset). With the numbers above and a 3px inset, index 0 at offset 0.5 gives 76 + 3 + 64
        // = 143.
        float left = (groupWidth - 2 * buttonWidth - horizontalPadding) / 2 + indicatorInset + (slideDistance * offsetFraction) + (slideDistance * selectedIndex);
        float right = left + indicatorWidth;
        // Places the line indicatorTop below the bottom edge of the vertically centred buttons.
        float top = (groupHeight - buttonHeight) / 2 + buttonHeight + indicatorTop;
        float bottom = top + indicatorHeight;
        indicatorRect.set(left, top, right, bottom);
        // Drawn in dispatchDraw after the children, so it sits on top of them.
        canvas.drawRect(indicatorRect, indicatorPaint);
    }
}
