/*
 * Draws a two-column comparison of requirements against conditions, as a list of items that each
 * have a centered heading and a match or mismatch icon. setSimilarityInfos turns a list of
 * ComparisonItem into absolute positions stored in four display lists: per-character text runs,
 * icons, divider bars and dots. dispatchDraw only replays those lists. onLayout records the view
 * width and loads the two icons scaled to the body line height, and onDetachedFromWindow recycles
 * them and clears the width. Layout reads both the width and the icons, so setSimilarityInfos must
 * run after the first onLayout that finds a positive width.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.R;
import com.prilavia.date.been.ComparisonItem;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text is placed one character at a time, so wrapping can break a line between any two characters,
 * not only at spaces.
 */
public class PreferredMatchView extends View {

    /**
     * The body line height truncated to whole pixels; it is the target height for both icons when
     * they are scaled in onLayout.
     */
    private int bodyLineHeightInt;
    private float bodyLineHeight;
    private float highlightLineHeight;
    private float titleLineHeight;
    private float hintLineHeight;

    private Paint dividerPaint;
    private Paint titlePaint;
    private Paint highlightPaint;
    private Paint bodyPaint;
    private Paint hintPaint;

    /**
     * Each baseline is the distance from the top of a line box to where its paint draws text, so a
     * run's y is the line top plus this value.
     */
    private float highlightBaseline;
    private float titleBaseline;
    private float bodyBaseline;
    private float hintBaseline;

    private Bitmap yesBitmap;
    private Bitmap noBitmap;
    
    private float dotRadius;
    private float lineThickness;

    private float sideMargin;
    private float lineGap;
    private float paragraphGap;
    private float dividerInset;
    private float nameDotGap;
    private float sectionGap;
    private float bottomGap;
    private float leftIndent;
    private float itemSpacing;
    
    /**
     * Display lists filled by setSimilarityInfos and read by dispatchDraw; all positions are
     * absolute view coordinates.
     */
    private List<TextRun> textRuns = new ArrayList<TextRun>();
    private List<RectF> dividers = new ArrayList<RectF>();
    private List<DotPoint> dots = new ArrayList<DotPoint>();
    private List<IconItem> icons = new ArrayList<IconItem>();

    /**
     * Zero means no positive width has been seen since construction or the last detach, and
     * onLayout uses that to decide whether to reload the icons.
     */
    private int viewWidth;

    public PreferredMatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    public PreferredMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public PreferredMatchView(Context context) {
        super(context);
        initResources(context);
    }

    /**
     * Lays out the right column, starting leftIndent past left and wrapping at sideMargin from the
     * view's right edge. Each string starts a new paragraph. Returns the bottom of the last line,
     * or 0 for a null or empty list, so the caller's max falls back to the other column or the
     * icon.
     */
    private float layoutColumnText(List<String> strs, float left, float top) {
        if (strs == null || strs.size() == 0)
            return 0;
        float curY = top + bodyBaseline;
        float curX = left + leftIndent;
        float remainWidth = viewWidth - sideMargin - curX;
        int strSize = strs.size();
        for (int i = 0; i < strSize; i++) {
            String eachStr = strs.get(i);
            float curWidth = 0f;
            for (int j = 0; j < eachStr.length(); j++) {
                char ch = eachStr.charAt(j);
                float[] widths = new float[1];
                String s = String.valueOf(ch);
                bodyPaint.getTextWidths(s, widths);
                TextRun item = new TextRun();
                item.paint = bodyPaint;
                item.text = s;
                item.x = curX + curWidth;
                item.y = curY;
                curWidth += widths[0];
                // Wrap trace: with remainWidth 100 and characters 40 px wide, widths run 40, 80,
                // then 120, so the third character moves to curX on the next line and curWidth
                // restarts at 40.
                if (curWidth > remainWidth) {
                    top += bodyLineHeight + lineGap;
                    curY = top + bodyBaseline;
                    item.x = curX;
                    item.y = curY;
                    curWidth = widths[0];
                }
                textRuns.add(item);
            }
            // The last paragraph adds only its line height, so no paragraph gap is left below the
            // column.
            if (i + 1 == strSize) {
                top += bodyLineHeight;
            } else {
                top += bodyLineHeight + paragraphGap;
                curY = top + bodyBaseline;
            }
        }
        return top;
    }

    /**
     * Lays out one item below its heading: the centered icon, an optional hint under it, the left
     * column ending leftIndent before the icon and the right column starting leftIndent after it.
     * Returns the top for the next item.
     */
    private float layoutItem(List<String> meStrs, List<String> otherStrs,
            int type, float top) {
        // Skips the heading line drawn by setSimilarityInfos plus a gap.
        float lastY = top + highlightLineHeight + sectionGap;
        IconItem iconItem = new IconItem();
        float hintHeight = 0f;
        // Any type other than 1 counts as a mismatch and gets the no icon plus the centered hint
        // text 不匹配 ("not matched") one sectionGap below it; hintHeight adds that space to the
        // icon's bottom.
        if (type != 1) {
            iconItem.bitmap = noBitmap;
            hintHeight = hintLineHeight + sectionGap;
            float ch_width = 0f;
            float curY1 = noBitmap.getHeight() + lastY + sectionGap + hintBaseline;
            String msg = "不匹配";
            List<TextRun> hintRuns = new ArrayList<TextRun>();
            for (int j = 0; j < msg.length(); j++) {
                char ch = msg.charAt(j);
                float[] widths = new float[1];
                String s = String.valueOf(ch);
                hintPaint.getTextWidths(s, widths);
                TextRun item = new TextRun();
                item.paint = hintPaint;
                item.text = s;
                item.x = ch_width;
                item.y = curY1;
                ch_width += widths[0];
                textRuns.add(item);
                hintRuns.add(item);
            }
            // The hint is first laid out from x 0, then moved right by half the free width to
            // center it. For example, width 400 and a 36 px hint gives a shift of 182.
            float shift_x = (viewWidth - ch_width) / 2;
            for (TextRun item : hintRuns) {
                item.x += shift_x;
            }
        } else {
            iconItem.bitmap = yesBitmap;
        }
        // The icon is centered horizontally, and its edges set the inner bounds of both text
        // columns.
        iconItem.left = (viewWidth - iconItem.bitmap.getWidth()) / 2;
        iconItem.top = lastY;
        icons.add(iconItem);
        float lineBottom = layoutJustifiedLines(otherStrs, iconItem.left, lastY);
        float rightBottom = layoutColumnText(meStrs, iconItem.left
                + iconItem.bitmap.getWidth(), lastY);
        // The icon's bottom includes the hint height for mismatches, so a short text column cannot
        // let the next item overlap the hint.
        float iconBottom = hintHeight + (lastY + iconItem.bitmap.getHeight());
        // the item ends below the tallest of the two text columns and the icon
        lastY = lineBottom < rightBottom ? rightBottom : lineBottom;
        lastY = lastY < iconBottom ? iconBottom : lastY;
        lastY += bottomGap;
        return lastY;
    }

    /**
     * Creates the five paints and caches the line metrics and spacing values used by the layout
     * code. All spacing values come from the Utils helpers so that layout stays proportional
     * across screens.
     */
    private void initResources(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(Color.rgb(227, 227, 227));

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(Utils.sp2px(context, 16f));
        titlePaint.setColor(Color.rgb(0x33, 0x33, 0x33));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setTextSize(Utils.sp2px(context, 15f));
        highlightPaint.setColor(Color.rgb(0xff, 0x5b, 0x63));

        bodyPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        bodyPaint.setTextSize(Utils.sp2px(context, 15));
        bodyPaint.setColor(Color.rgb(0x66, 0x66, 0x66));

        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(Utils.sp2px(context, 12f));
        hintPaint.setColor(Color.rgb(0xd3, 0xd3, 0xd3));
        
        Paint.FontMetrics highlightMetrics = highlightPaint.getFontMetrics();
        Paint.FontMetrics bodyMetrics = bodyPaint.getFontMetrics();
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        Paint.FontMetrics hintMetrics = hintPaint.getFontMetrics();

        // Font ascent is negative, so descent minus ascent is the full line height and minus
        // ascent is the baseline offset from the line top.
        highlightLineHeight = highlightMetrics.descent - highlightMetrics.ascent;
        bodyLineHeight = bodyMetrics.descent - bodyMetrics.ascent;
        titleLineHeight = titleMetrics.descent - titleMetrics.ascent;
        hintLineHeight = hintMetrics.descent - hintMetrics.ascent;

        highlightBaseline = -highlightMetrics.ascent;
        bodyBaseline = -bodyMetrics.ascent;
        titleBaseline = -titleMetrics.ascent;
        hintBaseline = -hintMetrics.ascent;

        bodyLineHeightInt = (int)bodyLineHeight;

        lineThickness = Utils.dipTopx(context, 0.5f);

        dotRadius = Utils.dipTopx(context, 2.5f);

        sideMargin = Utils.dipTopx(context, 15);

        lineGap = Utils.dipTopx(context, 2);

        paragraphGap = Utils.dipTopx(context, 10);

        dividerInset = Utils.dipTopx(context, 30);

        nameDotGap = Utils.dipTopx(context, 10);

        sectionGap = Utils.dipTopx(context, 10);

        bottomGap = Utils.dipTopx(context, 45);

        leftIndent = Utils.dipTopx(context, 35);

        itemSpacing = Utils.dipTopx(context, 10);
    }

    /**
     * Places a title-sized string on the first line of the view, leftIndent past left. Called with
     * the icon's right edge, this lines the header up with the right column's text.
     */
    private void addHeaderText(String str, float left) {
        float curY = titleBaseline;
        float ch_width = 0;
        float curX = left + leftIndent;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            float[] widths = new float[1];
            String s = String.valueOf(ch);
            titlePaint.getTextWidths(s, widths);
            TextRun item = new TextRun();
            item.paint = titlePaint;
            item.text = s;
            item.x = curX + ch_width;
            item.y = curY;
            ch_width += widths[0];
            textRuns.add(item);
        }
    }

    /**
     * Lays out the left column between sideMargin and leftIndent before left, wrapping like
     * layoutColumnText. Only the last line of each string is shifted so that it ends at the right
     * edge. Returns 0 for a null or empty list.
     */
    private float layoutJustifiedLines(List<String> strs, float left, float top) {
        if (strs == null || strs.size() == 0)
            return 0;
        float curY = top + bodyBaseline;
        float curX = sideMargin;
        float right = left - leftIndent;
        float remainWidth = right - sideMargin;
        int strSize = strs.size();
        for (int i = 0; i < strSize; i++) {
            String eachStr = strs.get(i);
            float curWidth = 0f;
            // Holds only the runs of the current line of this string; clearing it on each wrap
            // leaves just the final line to be shifted, while earlier lines stay aligned at
            // sideMargin.
            List<TextRun> line = new ArrayList<TextRun>();
            for (int j = 0; j < eachStr.length(); j++) {
                char ch = eachStr.charAt(j);
                float[] widths = new float[1];
                String s = String.valueOf(ch);
                bodyPaint.getTextWidths(s, widths);
                TextRun item = new TextRun();
                item.paint = bodyPaint;
                item.text = s;
                item.x = curX + curWidth;
                item.y = curY;
                curWidth += widths[0];
                if (curWidth > remainWidth) {
                    line.clear();
                    top += bodyLineHeight + lineGap;
                    curY = top + bodyBaseline;
                    item.x = curX;
                    item.y = curY;
                    curWidth = widths[0];
                }
                textRuns.add(item);
                line.add(item);
            }
            // Moving the final line by remainWidth minus
            // its width makes it end exactly at right. E.g. with sideMargin 45 and right 300,
            // remainWidth is 255, so a 100 px line shifts by 155 and spans 200 to 300.
            float shift = remainWidth - curWidth;
            for (TextRun r : line) {
                r.x += shift;
            }
            if (i + 1 == strSize) {
                top += bodyLineHeight;
            } else {
                top += bodyLineHeight + paragraphGap;
                curY = top + bodyBaseline;
            }
        }
        return top;
    }

    /**
     * Fills white and then draws text, icons, divider bars and dots in that order, so later shapes
     * paint over earlier ones. The icons, bars and dots all use dividerPaint.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (textRuns != null && textRuns.size() > 0) {
            for (TextRun item : textRuns)
                canvas.drawText(item.text, item.x, item.y, item.paint);
        }
        if (icons != null && icons.size() > 0) {
            for (IconItem item : icons)
                canvas.drawBitmap(item.bitmap, item.left, item.top,
                        dividerPaint);
        }
        if (dividers != null && dividers.size() > 0) {
            for (RectF item : dividers)
                canvas.drawRect(item, dividerPaint);
        }
        if (dots != null && dots.size() > 0) {
            for (DotPoint item : dots)
                canvas.drawCircle(item.centerX, item.centerY, dotRadius,
                        dividerPaint);
        }
    }

    /**
     * Recycles both icons and resets the width, so the next layout with a positive width decodes
     * fresh icons.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (yesBitmap != null && !yesBitmap.isRecycled()) {
            yesBitmap.recycle();
        }
        if (noBitmap != null && !noBitmap.isRecycled()) {
            noBitmap.recycle();
        }
        viewWidth = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width is taken from the first layout with a positive width after each attach, which
        // also reloads the icons recycled at detach. Size changes do not redo the layout math.
        if (viewWidth == 0) {
            int measuredWidth = right - left;
            if (measuredWidth > 0) {
                viewWidth = measuredWidth;
                // The old no icon is kept so the loop below can tell which recycled bitmap each
                // existing icon held.
                Bitmap oldNo = noBitmap;
                
                Bitmap source = BitmapFactory.decodeResource(getResources(),
                        R.drawable.match_no);
                // A single matrix scales both icons by the no icon's ratio. For example, a 20 px
                // body line and a 60 px source give a scale of 1/3, so a 90x60 source becomes
                // 30x20.
                float scale = bodyLineHeightInt / (float)source.getHeight();
                Matrix m = new Matrix();
                m.postScale(scale, scale);
                noBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
                // createBitmap may hand back the source itself when nothing changes, and recycling
                // it then would recycle the icon just stored.
                if(noBitmap != source){
                    source.recycle();
                }
                
                source = BitmapFactory.decodeResource(getResources(),
                        R.drawable.match_yes);
                yesBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
                if(yesBitmap != source){
                    source.recycle();
                }
                // Icons laid out before a detach still hold the recycled bitmaps.
                for (IconItem item : icons) {
                    item.bitmap = item.bitmap == oldNo ? noBitmap : yesBitmap;
                }
            }
        }
    }

    /**
     * Rebuilds every display list from items and returns the content height in pixels, cut to an
     * int. target 0 selects 他的要求 ("his requirements") and any other value selects 她的要求 ("her
     * requirements").
     */
    public int setSimilarityInfos(int target, List<ComparisonItem> items) {
        // A null or empty list returns 0 and leaves the previous layout in the lists.
        if (items == null || items.size() == 0)
            return 0;

        textRuns.clear();
        icons.clear();
        dividers.clear();
        dots.clear();

        String titleTip = "";
        if (target == 0)
            titleTip = "他的要求";
        else
            titleTip = "她的要求";
        // Column bounds are taken from the yes icon's width, centered the same way layoutItem
        // centers each icon.
        float iconLeft = (viewWidth - yesBitmap.getWidth()) / 2;
        float iconRight = iconLeft + yesBitmap.getWidth();
        float curY = titleBaseline;
        float curWidth = 0f;
        float right = iconLeft - leftIndent;
        float remainWidth = right - sideMargin;
        List<TextRun> titleRuns = new ArrayList<TextRun>();
        for (int j = 0; j < titleTip.length(); j++) {
            char ch = titleTip.charAt(j);
            float[] widths = new float[1];
            String s = String.valueOf(ch);
            titlePaint.getTextWidths(s, widths);
            TextRun item = new TextRun();
            item.paint = titlePaint;
            item.text = s;
            item.x = sideMargin + curWidth;
            item.y = curY;
            curWidth += widths[0];
            textRuns.add(item);
            titleRuns.add(item);
        }
        // titleShift right-aligns the title to end at iconLeft - leftIndent, the same
        // right edge the left column uses.
        float titleShift = remainWidth - curWidth;
        for (TextRun r : titleRuns) {
            r.x += titleShift;
        }

        // column two
        addHeaderText("我的条件", iconRight);

        // Items start one title line plus itemSpacing below the top, since both headers sit on the
        // first line.
        float top = titleLineHeight + itemSpacing;
        for (int i = 0; i < items.size(); i++) {
            ComparisonItem item = items.get(i);
            String name = item.getName();
            List<String> meStrs = item.getMe();
            List<String> otherStrs = item.getOther();
            int type = item.getType();

            // Measures the name in a first pass so it can be centered, then places its characters
            // in a second pass.
            float ch_width = 0f;
            for (int j = 0; j < name.length(); j++) {
                char ch = name.charAt(j);
                float[] widths = new float[1];
                String s = String.valueOf(ch);
                highlightPaint.getTextWidths(s, widths);
                ch_width += widths[0];
            }
            curY = top + highlightBaseline;
            float nameLeft = (viewWidth - ch_width) / 2;
            // 名称居中显示
            ch_width = 0;
            for (int j = 0; j < name.length(); j++) {
                char ch = name.charAt(j);
                float[] widths = new float[1];
                String s = String.valueOf(ch);
                highlightPaint.getTextWidths(s, widths);
                TextRun nameRun = new TextRun();
                nameRun.paint = highlightPaint;
                nameRun.text = s;
                nameRun.x = nameLeft + ch_width;
                nameRun.y = curY;
                ch_width += widths[0];
                textRuns.add(nameRun);
            }
            // name左右两边的短线
            DotPoint dot = new DotPoint();
            // Each dot sits nameDotGap from one end of the name, vertically centered on the
            // heading line. For example, a name from 170 to 230 with gap 10 and radius 2.5 puts
            // the dot centers at 157.5 and 242.5.
            dot.centerX = nameLeft - nameDotGap - dotRadius;
            dot.centerY = top + highlightLineHeight / 2;
            dots.add(dot);
            dot = new DotPoint();
            dot.centerX = nameLeft + ch_width + nameDotGap + dotRadius;
            dot.centerY = top + highlightLineHeight / 2;
            dots.add(dot);
            RectF divider = new RectF();
            divider.top = top + (highlightLineHeight - lineThickness) / 2;
            divider.left = dividerInset;
            // The left bar runs from dividerInset to the outer edge of this item's left dot, which
            // is the second-to-last dot added. The right bar mirrors this and ends dividerInset
            // from the right edge.
            divider.right = dots.get(dots.size() - 2).centerX - dotRadius;
            divider.bottom = divider.top + lineThickness;
            dividers.add(divider);
            divider = new RectF();
            divider.top = top + (highlightLineHeight - lineThickness) / 2;
            divider.left = dots.get(dots.size() - 1).centerX + dotRadius;
            divider.right = viewWidth - dividerInset;
            divider.bottom = divider.top + lineThickness;
            dividers.add(divider);

            top = layoutItem(meStrs, otherStrs, type, top);
        }
        // After the last item, top already includes that item's bottomGap.
        return (int)top;
    }

    /**
     * One drawn character: y is its baseline and x its left edge.
     */
    final class TextRun {
        public String text;
        public Paint paint;
        public float x;
        public float y;
    }

    final class DotPoint {
        public float centerX;
        public float centerY;
    }

    /**
     * A bitmap drawn with its top-left corner at left and top.
     */
    final class IconItem {
        public Bitmap bitmap;
        public float top;
        public float left;
    }

}
