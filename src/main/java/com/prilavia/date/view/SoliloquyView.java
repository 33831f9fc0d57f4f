/*
 * Places a fixed title and a body string character by character into TextItems with precomputed x
 * and baseline. It keeps one list with every line and one cut to the first three body lines, and
 * dispatchDraw draws whichever list matches expanded. setContent does all the layout and returns
 * the collapsed height. expand and shrink switch lists and return the matching height; the view
 * itself only invalidates. setContent wraps at viewWidth, which is set on the first layout, so it
 * must be called after that layout.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SoliloquyView extends View {
	private Paint textPaint;
	private Paint titlePaint;
	/**
	 * Title line height and descent, taken from the title font metrics in initPaints.
	 */
	private float titleLineHeight;
	private float titleDescent;
	private float textLineHeight;

	/**
	 * padding, firstLineTop and lineGap are pixel values scaled by standardDensity in initPaints.
	 */
	private int padding;
	private int firstLineTop;
	private int lineGap;

	private int collapsedHeight;
	private int expandedHeight;

	/**
	 * Number of body lines from the last setContent; more than 3 makes canExpand true.
	 */
	private int lineCount;
	private boolean canExpand;

	private String title;
	private String content;
	private List<TextItem> collapsedItems;
	private List<TextItem> expandedItems;

	private int viewWidth;

	private boolean expanded;

	/**
	 * One character with its position and paint; title items are shared by both lists.
	 */
	static final class TextItem {
		public String text;
		public float x;
		public float baseline;
		public Paint paint;
	}

	public SoliloquyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public SoliloquyView(Context context) {
		super(context);
		initPaints(context);
	}

	public SoliloquyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	{
		collapsedItems = new ArrayList<TextItem>();
		expandedItems = new ArrayList<TextItem>();
	}

	/**
	 * Returns the full height so the caller can resize the view.
	 */
	public int expand() {
		expanded = true;
		invalidate();
		return expandedHeight;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		TextItem item;
		if (expanded) {
			for (int i = 0; i < expandedItems.size(); i++) {
				item = expandedItems.get(i);
				canvas.drawText(item.text, item.x, item.baseline, item.paint);
			}
		} else {
			for (int i = 0; i < collapsedItems.size(); i++) {
				item = collapsedItems.get(i);
				canvas.drawText(item.text, item.x, item.baseline, item.paint);
			}

		}
	}

	public int getViewHeight() {
		return expanded ? expandedHeight : collapsedHeight;
	}

	public boolean canExpand() {
		return canExpand;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// viewWidth is captured once, from the first layout with a nonzero width.
		if (viewWidth == 0 && r - l > 0) {
			viewWidth = r - l;
		}
	}

	public int setContent(String content) {
		collapsedItems.clear();
		expandedItems.clear();
		// Null or empty content leaves both lists empty, so nothing is drawn, and returns 0.
		if (content == null || "".equals(content))
			return 0;

		float[] widths = null;
		TextItem item = null;

		this.content = content;

		float preX = 0;
		char cn;
		for (int i = 0; i < title.length(); i++) {
			cn = title.charAt(i);
			widths = new float[1];
			String text = String.valueOf(cn);
			titlePaint.getTextWidths(text, widths);
			item = new TextItem();
			item.paint = titlePaint;
			item.text = text;
			item.x = padding + preX;
			// The title baseline sits one descent above padding + titleLineHeight, so the whole
			// title line fits below the padding.
			item.baseline = padding + titleLineHeight - titleDescent;
			preX += widths[0];
			collapsedItems.add(item);
			expandedItems.add(item);
		}

		// Body text wraps within the width left after padding on both sides.
		int maxTextWidth = viewWidth - padding * 2;

		preX = 0;
		int lineIndex = 1;
		for (int i = 0; i < content.length(); i++) {
			cn = content.charAt(i);
			widths = new float[1];
			String text = String.valueOf(cn);
			textPaint.getTextWidths(text, widths);
			item = new TextItem();
			item.paint = textPaint;
			item.text = text;
			item.x = padding + preX;
			item.baseline = padding + titleLineHeight + lineIndex * textLineHeight - titleDescent + this.lineGap;

			preX += widths[0];
			// A character that overflows starts the next line. Example: maxTextWidth 300, preX 290
			// and a 20 px character give 310 > 300, so it moves to x = padding on the next line
			// and preX becomes 20.
			if (preX > maxTextWidth) {
				lineIndex++;
				item.x = padding;
				item.baseline = padding + titleLineHeight + lineIndex * textLineHeight - titleDescent + this.lineGap;
				preX = widths[0];
			}

			if (lineIndex <= 3) {
				collapsedItems.add(item);
			}
			expandedItems.add(item);
		}
		lineCount = lineIndex;

		if (lineCount > 3) {
			canExpand = true;
		} else {
			canExpand = false;
		}

		// Both heights use the same formula and differ only in line count; the collapsed one is
		// capped at 3 lines.
		expandedHeight = (int) (padding + titleLineHeight + lineCount * textLineHeight + firstLineTop - titleDescent + this.lineGap);
		int actualLineCount = lineCount > 3 ? 3 : lineCount;
		collapsedHeight = (int) (padding + titleLineHeight + actualLineCount * textLineHeight + firstLineTop - titleDescent + this.lineGap);
		return collapsedHeight;
	}

	public void setIsExpand(boolean isExpand) {
		// Unlike expand and shrink, this neither redraws nor returns a height.
		expanded = isExpand;
	}

	public int shrink() {
		expanded = false;
		invalidate();
		return collapsedHeight;
	}

	private void initPaints(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int max = 1080;
		// Widths above 1080 px are treated as 1080, so the scale never exceeds 1.0 times density.
		screenWidth = screenWidth > max ? max : screenWidth;

		int textSize = 14;
		int textSizeRange = 2;
		// scales text from 0.85x density up to 1.0x density at 1080px screen width
		float standardDensity = (screenWidth * 0.15f / 1080.0f + 0.85f) * density;
		// Example: density 3 and width 720 give (0.1 + 0.85) * 3 = 2.85, so the title is 2.85 * 16
		// = 45.6 px and the body 39.9 px.
		titlePaint = new Paint();
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(standardDensity * (textSize + textSizeRange));
		titlePaint.setStrokeWidth(2);
		titlePaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setColor(Color.rgb(179, 179, 179));
		textPaint.setTextSize(standardDensity * textSize);
		textPaint.setAntiAlias(true);

		Paint.FontMetrics titleFontMetric = titlePaint.getFontMetrics();
		titleLineHeight = titleFontMetric.descent - titleFontMetric.ascent;
		titleDescent = titleFontMetric.descent;

		Paint.FontMetrics fontMetric = textPaint.getFontMetrics();
		textLineHeight = fontMetric.descent - fontMetric.ascent;

		title = "内心独白";
		canExpand = false;

		padding = (int) (18 * standardDensity);
		firstLineTop = (int) (5 * standardDensity);
		lineGap = (int) (5 * standardDensity);
	}
}
