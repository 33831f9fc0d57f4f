/*
 * A ScrollView that snaps to one of two resting positions after the user lets go: the top (0) or
 * topHeight - stayDistance. Whichever is nearer wins, and the snap waits until the inherited fling
 * has stopped. It also lays out its content tree by hand. Its top section holds the header and
 * middle view, and its bottom section holds three alternative panels, of which only the first
 * visible one gets the full bottomHeight. Scroll changes go to three listeners: raw offset, at-top
 * state, and an ask-load trigger at the bottom. setTopHeight and a size change should come before
 * layout, since onLayout reads topHeight, stayDistance and height.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PreferredScrollView extends ScrollView {

    /**
     * False from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so computeScroll never snaps while
     * a finger is down.
     */
    private boolean autoScrollable;
    private final int PAGE_TIME = 500;

    private int width, height;

    /**
     * ScrollView's private mScroller, fetched by reflection in init; isFinishedMethod is called on
     * it in isSuperScrollFinish.
     */
    private Object scroller;
    private Method isFinishedMethod;

    private View headerView, middleView;
    private ViewGroup profileGroup;
    private AskInfoParentView askInfoView;
    private PreferredMatchInfoView matchInfoView;

    private OverScroller overScroller;
    private boolean isScrolling;
    /**
     * Position the last snap started from, so computeScroll does not restart a snap at the same
     * spot; ACTION_DOWN sets it to -1 to allow a snap again.
     */
    private int lastScrollY;

    private int headerHeight;
    /**
     * minBottomHeight is recomputed on every layout; bottomHeight is the height given to the
     * visible bottom panel and never drops below that minimum once set non-zero.
     */
    private int minBottomHeight, bottomHeight, topHeight;
    private int contentBottom;
    /**
     * When true, the next layout replaces bottomHeight with minBottomHeight.
     */
    private boolean needsReset;
    private int stayDistance;

    private ScrollListener scrollListener;
    private LeftRightListener leftRightListener;
    private AskLoadListener askLoadListener;

    public PreferredScrollView(Context context) {
        super(context);
        init(context);
    }

    public PreferredScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreferredScrollView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {

        // Reach the parent ScrollView's own scroller to tell when its fling has finished
        try {
            Class<?> superClass = getClass().getSuperclass();
            Field scrollField = superClass.getDeclaredField("mScroller");
            scrollField.setAccessible(true);
            scroller = scrollField.get(this);
            isFinishedMethod = scroller.getClass().getDeclaredMethod("isFinished");
            isFinishedMethod.setAccessible(true);

            // Calls setOverScrollMode(OVER_SCROLL_NEVER) through reflection; an exception anywhere
            // in this block is only logged, so later reflective steps may be skipped.
            Method method = superClass
                    .getDeclaredMethod("setOverScrollMode", int.class);
            method.setAccessible(true);
            method.invoke(this, OVER_SCROLL_NEVER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setVerticalScrollBarEnabled(false);
        autoScrollable = true;
        isScrolling = false;
        overScroller = new OverScroller(context);
        needsReset = true;
    }

    @SuppressLint("NewApi")
    @Override
    public void computeScroll() {
        super.computeScroll();

        // Snap target; e.g. topHeight 600 and stayDistance 100 give maxScroll 500.
        int maxScroll = topHeight - stayDistance;
        // While this view's own snap animation runs, each frame moves to its current y and
        // requests another frame.
        if (overScroller.computeScrollOffset()) {
            isScrolling = true;
            scrollTo(0, overScroller.getCurrY());
            invalidate();
        } else {
            isScrolling = false;
        }

        // Snaps only when no own animation is running, no finger is down, and the inherited fling
        // has finished.
        if (!isScrolling && autoScrollable && isSuperScrollFinish()) {

            int scrollY = getScrollY();

            // Already resting at either end, so no snap is needed.
            if (scrollY == 0 || scrollY >= maxScroll) {
                return;
            }

            if (lastScrollY == scrollY) {
                return;
            }

            lastScrollY = scrollY;
            int middle = maxScroll / 2;

            // With maxScroll 500, middle is 250: scrollY 200 animates by -200 to 0, and scrollY
            // 300 animates by +200 to 500, each over PAGE_TIME ms.
            if (lastScrollY < middle) {
                overScroller.startScroll(0, scrollY, 0, -scrollY, PAGE_TIME);
                invalidate();
            } else {
                overScroller.startScroll(0, scrollY, 0, -scrollY + maxScroll, PAGE_TIME);
                invalidate();
            }
        }
    }

    /**
     * Reads the inherited scroller's isFinished by reflection. Any failure, including a null
     * method when init failed, yields false, which stops computeScroll from ever snapping.
     */
    public boolean isSuperScrollFinish() {
        boolean isFinished = false;
        try {
            isFinished = (Boolean) isFinishedMethod.invoke(scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFinished;
    }

    public void setTopHeight(int topHeight, int stayDistance) {
        this.topHeight = topHeight;
        this.stayDistance = stayDistance;
    }

    public void setBottomHeight(int bottomHeight) {

        // Zero means "use the minimum" and is resolved at the next layout.
        if (bottomHeight == 0) {
            this.bottomHeight = bottomHeight;
            needsReset = true;
        } else {

            // Clamped against minBottomHeight from the last layout, which is 0 before the first
            // one. E.g. a minimum of 750 turns a request of 500 into 750.
            this.bottomHeight = bottomHeight < minBottomHeight ? minBottomHeight
                    : bottomHeight;
            needsReset = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Expects a fixed tree: child 0 holds a top group (header, middle) and a bottom group
        // (profile, AskInfoParentView, PreferredMatchInfoView). The casts throw if the structure
        // differs.
        ViewGroup contentGroup = (ViewGroup) getChildAt(0);
        ViewGroup topGroup = (ViewGroup) contentGroup.getChildAt(0);

        headerView = topGroup.getChildAt(0);
        headerHeight = headerView.getMeasuredHeight();
        middleView = topGroup.getChildAt(1);

        ViewGroup bottomGroup = (ViewGroup) contentGroup.getChildAt(1);
        ViewGroup matchGroup = null;
        View matchLeft = null, matchRight = null, matchMiddle = null;
        int leftHeight = 0, rightHeight = 0, middleHeight = 0;

        profileGroup = (ViewGroup) bottomGroup
                .getChildAt(0);

        askInfoView = (AskInfoParentView) bottomGroup
                .getChildAt(1);

        matchInfoView = (PreferredMatchInfoView) bottomGroup
                .getChildAt(2);

        // Only the first visible panel, in the order profile, ask, match, is used. Its child views
        // and their measured heights are collected for the second pass below.
        if (profileGroup.getVisibility() == View.VISIBLE) {
            matchLeft = profileGroup.getChildAt(0);
            matchRight = (PreferredProfileInfoView) profileGroup.getChildAt(1);
            leftHeight = 0;
            rightHeight = 0;
            middleHeight = 0;
        } else if (askInfoView.getVisibility() == View.VISIBLE) {
            matchLeft = askInfoView.getChildAt(1);
            leftHeight = matchLeft.getMeasuredHeight();
            matchRight = askInfoView.getChildAt(2);
            rightHeight = matchRight.getMeasuredHeight();
            matchMiddle = askInfoView.getChildAt(3);
            middleHeight = matchMiddle.getMeasuredHeight();
        } else if (matchInfoView.getVisibility() == View.VISIBLE) {
            matchGroup = (ViewGroup) matchInfoView.getChildAt(0);
            matchLeft = matchGroup.getChildAt(0);
            matchRight = matchGroup.getChildAt(1);
            leftHeight = matchLeft.getMeasuredHeight();
            matchMiddle = matchInfoView.getChildAt(1);
            middleHeight = matchMiddle.getMeasuredHeight();
        }

        int middleViewHeight = middleView.getMeasuredHeight();
        // E.g. height 1000, stayDistance 100 and middle 150 give 750. Then contentBottom - height
        // = topHeight - stayDistance, so the bottom of the content is reached exactly at the snap
        // target.
        minBottomHeight = height - stayDistance - middleViewHeight;

        if (bottomHeight == 0 || needsReset) {
            bottomHeight = minBottomHeight;
        }

        // Content is laid out to this height regardless of its measured height; onScrollChanged
        // compares against it.
        contentBottom = topHeight + middleViewHeight + bottomHeight;

        contentGroup.layout(0, 0, width, contentBottom);
        topGroup.layout(0, 0, width, topHeight + middleViewHeight);
        // Header is bottom-aligned inside the top area, ending at topHeight.
        headerView.layout(0, topHeight - headerHeight, width, topHeight);
        middleView.layout(0, topHeight, width, topHeight + middleViewHeight);
        bottomGroup.layout(0, topHeight + middleViewHeight, width, contentBottom);
        if (profileGroup.getVisibility() == View.VISIBLE) {
            // Hidden alternatives get an empty rect so stale bounds never show.
            askInfoView.layout(0, 0, 0, 0);
            matchInfoView.layout(0, 0, 0, 0);
            profileGroup.layout(0, 0, width, bottomHeight);

            int matchLeftHeight = matchLeft.getMeasuredHeight();
            matchLeft.layout(0, 0, width, matchLeftHeight);
            matchRight.layout(0, matchLeftHeight, width, bottomHeight);
        } else if (askInfoView.getVisibility() == View.VISIBLE) {
            profileGroup.layout(0, 0, 0, 0);
            matchInfoView.layout(0, 0, 0, 0);
            askInfoView.layout(0, 0, width, bottomHeight);
            askInfoView.setHeight(bottomHeight);

            if (matchLeft.getVisibility() == View.VISIBLE) {
                // Left child sits at the bottom of the panel; right and middle are centered
                // vertically, e.g. bottomHeight 750 and rightHeight 100 give a span from 325 to
                // 425.
                matchLeft.layout(0, (bottomHeight - leftHeight), width, bottomHeight);
            }
            if (matchRight.getVisibility() == View.VISIBLE) {
                matchRight.layout(0, (bottomHeight - rightHeight) / 2, width,
                        (bottomHeight - rightHeight) / 2 + rightHeight);
            }
            if (matchMiddle.getVisibility() == View.VISIBLE) {
                matchMiddle.layout(0, (bottomHeight - middleHeight) / 2, width,
                        (bottomHeight - middleHeight) / 2 + middleHeight);
            }
        } else if (matchInfoView.getVisibility() == View.VISIBLE) {
            profileGroup.layout(0, 0, 0, 0);
            askInfoView.layout(0, 0, 0, 0);
            matchInfoView.layout(0, 0, width, bottomHeight);
            matchInfoView.setHeight(bottomHeight);

            if (matchGroup.getVisibility() == View.VISIBLE) {
                // Group fills the panel; the left child keeps its measured height at the top and
                // the right child takes the remainder.
                matchGroup.layout(0, 0, width, bottomHeight);

                matchLeft.layout(0, 0, width, leftHeight);
                matchRight.layout(0, leftHeight, width, bottomHeight);
            }
            if (matchMiddle.getVisibility() == View.VISIBLE) {
                matchMiddle.layout(0, (bottomHeight - middleHeight) / 2, width,
                        (bottomHeight - middleHeight) / 2 + middleHeight);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }

        if (leftRightListener != null) {
            // Fires on every scroll change, not only when the at-top state flips.
            if (t == 0) {
                leftRightListener.onAtTopChanged(true);
            } else {
                leftRightListener.onAtTopChanged(false);
            }
        }

        // Asks for a load only at the exact bottom offset, with the profile panel GONE (INVISIBLE
        // does not count), the ask panel visible and getLoadStaet false.
        if (t == contentBottom - height && profileGroup.getVisibility() == View.GONE
                && askInfoView.getVisibility() == View.VISIBLE && !askInfoView.getLoadStaet()) {
            if (askLoadListener != null) {
                askLoadListener.askLoad();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Touching cancels any snap in progress and clears the last-snap guard.
                autoScrollable = false;
                overScroller.abortAnimation();
                lastScrollY = -1;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Invalidating makes computeScroll run again, so a snap can start once the fling
                // settles.
                autoScrollable = true;
                invalidate();
                break;

        }
        return super.onTouchEvent(ev);
    }

    @SuppressLint("WrongCall")
    public void restLayout() {
        // Calls onLayout directly with the current size, repositioning children from their last
        // measured sizes without a new measure pass.
        onLayout(true, 0, 0, width, height);
    }

    public void restScroll() {
        // Clamps the offset back to the snap target when it lies past it; offsets at or below it
        // are left alone.
        int scrolly = getScrollY();
        int maxScroll = topHeight - stayDistance;
        if (scrolly > maxScroll)
            scrollTo(0, maxScroll);
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(int y);
    }

    public void setOnLeftRightListener(LeftRightListener leftRightListener) {
        this.leftRightListener = leftRightListener;
    }

    public interface LeftRightListener {
        void onAtTopChanged(boolean isAtTop);
    }

    public void setOnAskLoadListener(AskLoadListener askLoadListener) {
        this.askLoadListener = askLoadListener;
    }

    public interface AskLoadListener {
        void askLoad();
    }
}
