/*
 * Draws a titled text block character by character. When collapsed it shows at most three lines of
 * body text, and when expanded it shows all of it; with no text it shows a scaled placeholder
 * image instead. setContent lays out the title and body into lists of positioned characters and
 * returns the collapsed height. expand and shrink switch the mode, invalidate and return the
 * matching height for the caller to size the view with.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyUserSoliloquyView extends View {
	private String content;
	private List<PositionedChar> collapsedChars;
	private List<PositionedChar> expandedChars;
	private int expandedHeight;
	private int collapsedHeight;
	private boolean expanded;
	private String title;
	private Paint titlePaint;
	private Paint hintPaint;
	private Paint bitmapPaint;
	private float lineHeight;
	private float textHeight;
	private int contentWidth;
	private int padding;
	private int extraSpace;
	private Bitmap emptyBitmap;
	private int emptyImageGap;
	private float descent;
	private int lineCount;
	private int lineSpacing;
	private boolean canExpand;
	private List<PositionedChar> allChars = new ArrayList<MyUserSoliloquyView.PositionedChar>();

	public MyUserSoliloquyView(Context context) {
		super(context);
		collapsedChars = new ArrayList<MyUserSoliloquyView.PositionedChar>();
		expandedChars = new ArrayList<MyUserSoliloquyView.PositionedChar>();
		init(context);
	}

	public MyUserSoliloquyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		collapsedChars = new ArrayList<MyUserSoliloquyView.PositionedChar>();
		expandedChars = new ArrayList<MyUserSoliloquyView.PositionedChar>();
		init(context);
	}

	public MyUserSoliloquyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		collapsedChars = new ArrayList<MyUserSoliloquyView.PositionedChar>();
		expandedChars = new ArrayList<MyUserSoliloquyView.PositionedChar>();
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		if (screenWidth > 1080) {
			screenWidth = 1080;
		}
		// Sizes are scaled by a factor from 0.85 at zero width to 1.0 at 1080 px and above: a 720
		// px screen gives 720 * 0.15 / 1080 + 0.85 = 0.95.
		float widthFactor = screenWidth * 0.15f / 1080 + 0.85f;
		density = density * widthFactor;

		titlePaint = new Paint();
		titlePaint.setColor(Color.BLACK);
		titlePaint.setTextSize(16 * density);
		titlePaint.setStrokeWidth(2);
		titlePaint.setAntiAlias(true);
		hintPaint = new Paint();
		hintPaint.setColor(Color.rgb(179, 179, 179));
		hintPaint.setTextSize(14 * density);
		hintPaint.setAntiAlias(true);
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		Paint.FontMetrics titleFontMetrics = titlePaint.getFontMetrics();
		// textHeight and descent come from the title font, and lineHeight from the body font;
		// every y position below is built from these.
		textHeight = titleFontMetrics.descent - titleFontMetrics.ascent;
		descent = titleFontMetrics.descent;
		Paint.FontMetrics hintFontMetrics = hintPaint.getFontMetrics();
		lineHeight = hintFontMetrics.descent - hintFontMetrics.ascent;
		title = "内心独白";
		canExpand = false;

		padding = (int) (10 * density);
		extraSpace = (int) (10 * density);
		lineSpacing = (int) (5 * density);
		emptyImageGap = (int) (10 * density);
	}

	private void layoutChars(String content) {
		// Wraps by width only: each character goes after the running width, and if adding it
		// overflows availableWidth it moves to the start of the next line.
		int availableWidth = contentWidth - padding * 2;
		float widthSum = 0;
		int lines = 1;
		for (int i = 0; i < content.length(); i++) {
			char c = content.charAt(i);
			String s = String.valueOf(c);
			float[] widths = new float[1];
			hintPaint.getTextWidths(s, widths);
			PositionedChar positionedChar = new PositionedChar();
			positionedChar.paint = hintPaint;
			positionedChar.text = s;
			positionedChar.x = widthSum + padding;
			// The baseline of line n is the title height plus n body lines, minus the title
			// descent, plus padding and lineSpacing.
			positionedChar.y = textHeight + lineHeight * lines - descent
					+ padding + lineSpacing;
			widthSum = widthSum + widths[0];
			if (widthSum > availableWidth) {
				lines++;
				positionedChar.x = padding;
				positionedChar.y = textHeight + lineHeight * lines - descent
						+ padding + lineSpacing;
				widthSum = widths[0];
			}
			if (lines <= 3) {
				collapsedChars.add(positionedChar);
			}
			expandedChars.add(positionedChar);
		}
		// lineCount sets both heights in setContent, and more than three lines makes the text
		// expandable.
		lineCount = lines;
		if (lineCount > 3) {
			canExpand = true;
		} else {
			canExpand = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// With no content, only the title characters in allChars are drawn, with the placeholder
		// image below them.
		if (Utils.isNullOrEmpty(content)) {
			for (int i = 0; i < allChars.size(); i++) {
				PositionedChar positionedChar = allChars.get(i);
				canvas.drawText(positionedChar.text, positionedChar.x,
						positionedChar.y, positionedChar.paint);
			}
			canvas.drawBitmap(emptyBitmap, padding, textHeight - descent
					+ padding + emptyImageGap, bitmapPaint);
		} else {
			if (expanded) {
				for (int i = 0; i < expandedChars.size(); i++) {
					PositionedChar positionedChar = expandedChars.get(i);
					canvas.drawText(positionedChar.text, positionedChar.x,
							positionedChar.y, positionedChar.paint);
				}
			} else {
				for (int i = 0; i < collapsedChars.size(); i++) {
					PositionedChar positionedChar = collapsedChars.get(i);
					canvas.drawText(positionedChar.text, positionedChar.x,
							positionedChar.y, positionedChar.paint);
				}
			}
		}
	}

	public int expand() {
		expanded = true;
		invalidate();
		return expandedHeight;
	}

	public int getViewHeight() {
		return expanded ? expandedHeight : collapsedHeight;
	}

	public boolean canExpand() {
		return canExpand;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
			emptyBitmap.recycle();
		}
		emptyBitmap = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The placeholder is recycled on detach. If setContent has run before (allChars is
		// non-empty) and the view is in the empty state, setContent(null) is rerun to rebuild it.
		if (emptyBitmap == null && content == null && !allChars.isEmpty()) {
			setContent(null);
		}
	}

	public int setContent(String content) {
		expanded = false;
		collapsedChars.clear();
		expandedChars.clear();
		allChars.clear();
		// Layout width comes from the screen width, not from the view's measured width.
		contentWidth = DeviceInfo.getInstances().screenWidth;
		float widthSum = 0;
		// Lays out the title on one line at the top-left padding. When there is content, these
		// title characters are placed ahead of the body in both lists.
		for (int i = 0; i < title.length(); i++) {
			char c = title.charAt(i);
			String s = String.valueOf(c);
			float[] widths = new float[1];
			titlePaint.getTextWidths(s, widths);
			PositionedChar positionedChar = new PositionedChar();
			positionedChar.paint = titlePaint;
			positionedChar.text = s;
			positionedChar.x = widthSum + padding;
			positionedChar.y = textHeight - descent + padding;
			widthSum = widthSum + widths[0];
			allChars.add(positionedChar);
		}
		if (Utils.isNullOrEmpty(content)) {
			this.content = null;
			int screenWidth = DeviceInfo.getInstances().screenWidth;
			if (emptyBitmap == null) {
				int availableWidth = screenWidth - padding * 2;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_my_monologue_empty_default, options);
				// Decodes the bounds first to pick an integer subsample factor, then scales to the
				// exact width: a 2000 px image with 700 px available is sampled by 2 and then
				// scaled to 700.
				int sampleSize = options.outWidth / availableWidth;
				if (sampleSize <= 0) {
					sampleSize = 1;
				}
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_my_monologue_empty_default, options);
				float scale = (float) (availableWidth) / (float) bitmap.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				emptyBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (emptyBitmap != bitmap) {
					bitmap.recycle();
				}
			}
			// Both heights are equal in the empty state, so expand and shrink return the same
			// value.
			expandedHeight = (int) (textHeight + emptyBitmap.getHeight()
					+ padding + padding - descent + emptyImageGap);
			collapsedHeight = (int) (textHeight + emptyBitmap.getHeight()
					+ padding + padding - descent + emptyImageGap);
			return collapsedHeight;
		} else {
			this.content = content;
			collapsedChars.addAll(allChars);
			expandedChars.addAll(allChars);
			layoutChars(this.content);
			// Example: textHeight 40, lineHeight 35, descent 10, padding 20, extraSpace 20 and
			// lineSpacing 10 with 5 lines give 255 expanded. The same values with 3 shown lines
			// give 185 collapsed.
			expandedHeight = (int) (textHeight + lineHeight * lineCount
					+ padding + extraSpace - descent + lineSpacing);
			int showCount = (lineCount > 3) ? 3 : lineCount;
			collapsedHeight = (int) (textHeight + lineHeight * showCount
					+ padding + extraSpace - descent + lineSpacing);
			return collapsedHeight;
		}
	}

	public void setIsExpand(boolean isExpand) {
		// Sets the mode without invalidating, so the change appears only on the next redraw.
		this.expanded = isExpand;
	}

	public int shrink() {
		expanded = false;
		invalidate();
		return collapsedHeight;
	}

	/**
	 * One laid-out glyph: its text, its drawing origin (x and baseline y) and the paint it is
	 * drawn with.
	 */
	final class PositionedChar {
		public String text;
		public float x;
		public float y;
		public Paint paint;
	}

}
