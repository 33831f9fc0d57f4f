/*
 * Lays out and draws a white profile card of titled sections. Each section has a scaled icon at
 * the left, a vertical divider under it and text to the right. onLayout measures the three text
 * paints and decodes seven icon drawables scaled to the title height, once per stored width.
 * setProfileModuleInfos then turns a list of groups into absolute per-character text positions,
 * icon positions and divider rectangles, and returns the total height. dispatchDraw fills white
 * and replays those three lists, so the metrics must exist before groups are set. Detaching clears
 * the lists and recycles the icons, and reattaching decodes the icons again.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.R;
import com.prilavia.date.been.NameValuePair2;
import com.prilavia.date.been.PairGroup;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PreferredProfileInfoView extends View {

	private Paint titlePaint;
	private Paint labelPaint;
	private Paint valuePaint;
	private Paint dividerPaint;
	private Paint iconPaint;

	/**
	 * Left edge of every icon in px. Wrapped text also keeps this distance as its right margin.
	 */
	private float iconLeft;
	private float sectionTop;
	private float itemGap;
	private float labelGap;
	private float iconGap;
	private float dividerWidth;
	private float iconPadding;
	private float lineGap;

	/**
	 * Line heights (descent minus ascent) and positive ascents from each paint's font metrics.
	 * They stay zero until onLayout runs with a nonzero width, so a layout done earlier stacks
	 * every line at the same y.
	 */
	private float titleHeight;
	private float labelHeight;
	private float valueHeight;
	private float titleAscent;
	private float labelAscent;
	private float valueAscent;

	/**
	 * iconHeight is title height plus iconPadding. iconWidth is the width of the scaled family
	 * icon and sets the icon column width for every section.
	 */
	private int iconWidth;
	private int iconHeight;
	private Bitmap baseBitmap;
	private Bitmap locationBitmap;
	private Bitmap incomeBitmap;
	private Bitmap workBitmap;
	private Bitmap lifeBitmap;
	private Bitmap familyBitmap;
	private Bitmap heartBitmap;

	/**
	 * One character at an absolute left edge and baseline. Text is split per character so that
	 * wrapping can move single characters to the next line.
	 */
	final class TextItem {
		public Paint paint;
		public float left;
		public float baseline;
		public String text;
	}

	private List<TextItem> textItems = new ArrayList<TextItem>();

	final class BitmapItem {
		public Paint paint;
		public float left;
		public float top;
		public Bitmap bitmap;
	}

	private List<BitmapItem> imageItems = new ArrayList<BitmapItem>();
	private List<Rect> dividerRects = new ArrayList<Rect>();
	/**
	 * Width captured on the first usable onLayout. Zero means the metrics and icons still need
	 * computing.
	 */
	private int viewWidth;

	public PreferredProfileInfoView(Context context) {
		super(context);
		initPaints(context);
	}

	public PreferredProfileInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public PreferredProfileInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * Sizes are converted from sp and dp through Utils, so text and spacing scale with screen
	 * density.
	 */
	private void initPaints(Context context) {
		titlePaint = new Paint();
		titlePaint.setColor(Color.rgb(0xff, 0x5b, 0x63));
		titlePaint.setTextSize(Utils.sp2px(context, 16f));
		titlePaint.setAntiAlias(true);

		labelPaint = new Paint();
		labelPaint.setColor(Color.rgb(0xaa, 0xaa, 0xaa));
		labelPaint.setTextSize(Utils.sp2px(context, 12f));
		labelPaint.setAntiAlias(true);

		valuePaint = new Paint();
		valuePaint.setColor(Color.rgb(0x66, 0x66, 0x66));
		valuePaint.setTextSize(Utils.sp2px(context, 15f));
		valuePaint.setAntiAlias(true);

		dividerPaint = new Paint();
		dividerPaint.setColor(Color.rgb(0xd9, 0xd9, 0xd9));
		dividerPaint.setAntiAlias(true);

		iconPaint = new Paint();

		iconLeft = Utils.dipTopx(context, 17f);
		sectionTop = Utils.dipTopx(context, 20f);

		itemGap = Utils.dipTopx(context, 10f);
		labelGap = Utils.dipTopx(context, 4f);
		iconGap = Utils.dipTopx(context, 10f);
		dividerWidth = Utils.dipTopx(context, 0.5f);
		iconPadding = Utils.dipTopx(context, 4f);
		lineGap = Utils.dipTopx(context, 3f);
	}


	/**
	 * Places each pair as a label line and then a value line, starting titleHeight + sectionTop
	 * below top, and returns the top of the next section. Neither line wraps. An empty list
	 * returns top + titleHeight + sectionTop.
	 */
	private float layoutFieldList(List<NameValuePair2> items, float titleX,
			float top) {
		float y = top;

		y += titleHeight + sectionTop;
		float labelY = y + labelAscent;

		String text;
		NameValuePair2 nvp;
		int count = items.size();
		for (int j = 0; j < count; j++) {
			nvp = items.get(j);

			text = nvp.getName();

			float labelWidth = 0;

			char ch;
			float[] widths = new float[1];
			String str;
			TextItem textItem;
			// Each character's left is the sum of the widths of the characters before it, as
			// measured by getTextWidths.
			for (int i = 0; i < text.length(); i++) {
				ch = text.charAt(i);
				str = String.valueOf(ch);
				labelPaint.getTextWidths(str, widths);
				textItem = new TextItem();
				textItem.paint = labelPaint;
				textItem.text = str;
				textItem.left = titleX + labelWidth;
				textItem.baseline = labelY;


				labelWidth += widths[0];

				textItems.add(textItem);
			}

			// y tracks the top of the current line, and each baseline is that top plus the
			// positive ascent.
			y += labelHeight + labelGap;
			float valueBaseline = y + valueAscent;

			String value = nvp.getValue();
			float valueWidth = 0;
			for (int i = 0; i < value.length(); i++) {
				ch = value.charAt(i);
				str = String.valueOf(ch);
				valuePaint.getTextWidths(str, widths);
				textItem = new TextItem();
				textItem.paint = valuePaint;
				textItem.text = str;
				textItem.left = titleX + valueWidth;
				textItem.baseline = valueBaseline;

				valueWidth += widths[0];

				textItems.add(textItem);
			}

			// Pairs are separated by itemGap and the last one adds sectionTop instead. Example:
			// with labelHeight 16, labelGap 8, valueHeight 20 and itemGap 20, each middle pair
			// advances y by 64 px.
			if (j + 1 == count) {
				y = y + valueHeight + sectionTop;
			} else {
				y = y + valueHeight + itemGap;
				labelY = y + labelAscent;
			}
		}

		return y;
	}

	/**
	 * Lays out only the first pair's value, wrapped within the space right of titleX, and returns
	 * the top of the next section. items needs at least one pair, since get(0) throws
	 * IndexOutOfBoundsException on an empty list.
	 */
	private float layoutWrappedValue(List<NameValuePair2> items, float titleX,
			float top) {
		float y = top;
		y += titleHeight + sectionTop;
		float valueBaseline = y + valueAscent;

		NameValuePair2 nvp = items.get(0);
		String text = nvp.getValue();

		TextItem textItem;
		char ch;
		float[] widths = new float[1];
		float valueWidth = 0;
		String str;
		// The right margin equals iconLeft. For example, viewWidth 720 with iconLeft 34 and titleX 95
		// gives a 591 px line.
		int wordWrapWidth = (int) (viewWidth - iconLeft - titleX);
		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			str = String.valueOf(ch);
			valuePaint.getTextWidths(str, widths);
			textItem = new TextItem();
			textItem.paint = valuePaint;
			textItem.text = str;
			textItem.left = titleX + valueWidth;
			textItem.baseline = valueBaseline;

			valueWidth += widths[0];

			// move the character to the start of the next line when it overflows
			if (valueWidth > wordWrapWidth) {
				// The overflowing character starts the new line, so valueWidth restarts at its own
				// width rather than at zero. Example: a wrap width of 591 with 580 used and a 20
				// px glyph gives 600 > 591, so the glyph moves to titleX and the next glyph starts
				// at 20.
				y += valueHeight + lineGap;
				valueBaseline = y + valueAscent;

				textItem.left = titleX;
				textItem.baseline = valueBaseline;
				valueWidth = widths[0];
			}

			textItems.add(textItem);
		}

		// The last line's height plus sectionTop gives the gap before the next section.
		return y + sectionTop + valueHeight;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);


		canvas.drawColor(Color.WHITE);

		TextItem textItem;
		if (textItems != null && textItems.size() > 0) {
			for (int i = 0, count = textItems.size(); i < count; i++) {
				textItem = textItems.get(i);
				canvas.drawText(textItem.text, textItem.left, textItem.baseline,
						textItem.paint);
			}
		}

		BitmapItem bitmapItem;
		if (imageItems != null && imageItems.size() > 0) {
			for (int i = 0, count = imageItems.size(); i < count; i++) {
				bitmapItem = imageItems.get(i);
				if (bitmapItem.bitmap != null) {
					canvas.drawBitmap(bitmapItem.bitmap, bitmapItem.left,
							bitmapItem.top, bitmapItem.paint);
				}
			}
		}

		Rect rect;
		if (dividerRects != null && dividerRects.size() > 0) {
			for (int i = 0, count = dividerRects.size(); i < count; i++) {
				rect = dividerRects.get(i);
				canvas.drawRect(rect, dividerPaint);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewWidth > 0 && familyBitmap != null && familyBitmap.isRecycled()) {
			viewWidth = 0;
			onLayout(false, getLeft(), getTop(), getRight(), getBottom());
		}
	}

	/**
	 * Clears the layout and recycles the icons. viewWidth is not reset here; onAttachedToWindow
	 * decodes them again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		textItems.clear();
		imageItems.clear();
		dividerRects.clear();

		if (baseBitmap != null && !baseBitmap.isRecycled()) {
			baseBitmap.recycle();
		}

		if (locationBitmap != null && !locationBitmap.isRecycled()) {
			locationBitmap.recycle();
		}

		if (incomeBitmap != null && !incomeBitmap.isRecycled()) {
			incomeBitmap.recycle();
		}

		if (workBitmap != null && !workBitmap.isRecycled()) {
			workBitmap.recycle();
		}

		if (lifeBitmap != null && !lifeBitmap.isRecycled()) {
			lifeBitmap.recycle();
		}

		if (familyBitmap != null && !familyBitmap.isRecycled()) {
			familyBitmap.recycle();
		}

		if (heartBitmap != null && !heartBitmap.isRecycled()) {
			heartBitmap.recycle();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (viewWidth == 0 && right - left > 0) {
			viewWidth = right - left;

			Paint.FontMetrics titleFM = titlePaint.getFontMetrics();
			titleHeight = titleFM.descent - titleFM.ascent;
			Paint.FontMetrics labelFM = labelPaint.getFontMetrics();
			labelHeight = labelFM.descent - labelFM.ascent;
			Paint.FontMetrics valueFM = valuePaint.getFontMetrics();
			valueHeight = valueFM.descent - valueFM.ascent;
			titleAscent = -titleFM.ascent;
			labelAscent = -labelFM.ascent;
			valueAscent = -valueFM.ascent;

			iconHeight = (int) (titleHeight + iconPadding);

			Bitmap bitmap;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.preferred_family, options);
			// Subsamples so the decoded height is near iconHeight or larger. Integer division
			// gives 0 when the drawable is shorter, hence the floor of 1. Example: outHeight 120
			// with iconHeight 50 gives 2, decoding at about 60 px.
			int sampleSize = options.outHeight / iconHeight;
			if (sampleSize <= 0) {
				sampleSize = 1;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.preferred_family, options);
			// The exact scale comes from the family icon. The same options and matrix are reused
			// for the other six drawables, so those reach iconHeight only if they share its source
			// height.
			float scale = (float) iconHeight / (float) bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			familyBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// createBitmap can return the source itself when no transform is needed, so the source
			// is recycled only when a new bitmap was made.
			if (familyBitmap != bitmap) {
				bitmap.recycle();

			}
			iconWidth = familyBitmap.getWidth();

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.preferred_base, options);
			baseBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (baseBitmap != bitmap) {
				bitmap.recycle();
			}

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.preferred_location, options);
			locationBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (locationBitmap != bitmap) {
				bitmap.recycle();
			}

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.preferred_income, options);
			incomeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (incomeBitmap != bitmap) {
				bitmap.recycle();
			}

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.preferred_work, options);
			workBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (workBitmap != bitmap) {
				bitmap.recycle();
			}

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.preferred_lift, options);
			lifeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (lifeBitmap != bitmap) {
				bitmap.recycle();
			}

			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.preferred_heart, options);
			heartBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			if (heartBitmap != bitmap) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Rebuilds the draw lists from the groups and returns the content height in px. A null or
	 * empty list returns 0 and keeps the previous lists. The title picks the icon and layout by
	 * substring: 基本 joins all values into one wrapped paragraph, 内心 wraps the first value, and any
	 * other title uses label and value lines.
	 */
	public int setProfileModuleInfos(List<PairGroup> list) {
		if (list == null || list.size() == 0) {
			return 0;
		}

		textItems.clear();
		imageItems.clear();
		dividerRects.clear();

		float x, y;
		// top is the running top of the current section. Half of iconPadding is left above the
		// first title.
		float top = iconPadding / 2f;

		PairGroup pairGroup;
		for (int j = 0, groupCount = list.size(); j < groupCount; j++) {
			pairGroup = list.get(j);

			String title = pairGroup.getName();

			y = top + titleAscent;
			// The text column starts right of the icon column and is the same for every section.
			x = iconLeft + iconWidth + iconGap;

			TextItem textItem;
			float titleWidth = 0;

			char ch;
			float[] widths = new float[1];
			String str;
			for (int i = 0; i < title.length(); i++) {
				ch = title.charAt(i);
				str = String.valueOf(ch);
				titlePaint.getTextWidths(str, widths);
				textItem = new TextItem();
				textItem.paint = titlePaint;
				textItem.text = str;
				textItem.left = x + titleWidth;
				textItem.baseline = y;


				titleWidth += widths[0];

				textItems.add(textItem);
			}

			List<NameValuePair2> pairs = pairGroup.getValue();
			if (title.contains("基本")) {
				BitmapItem bitmapItem = new BitmapItem();
				bitmapItem.bitmap = baseBitmap;
				bitmapItem.left = iconLeft;
				// Aligns the icon bottom with the title bottom plus half the padding. Example:
				// titleHeight 42 and iconPadding 8 give iconHeight 50, so the icon top is top - 4.
				bitmapItem.top = top + titleHeight + iconPadding / 2f
						- iconHeight;

				bitmapItem.paint = iconPaint;

				imageItems.add(bitmapItem);

				NameValuePair2 nvp;

				top += titleHeight + sectionTop;
				float valueBaseline = top + valueAscent;

				// Values are joined with a full-width comma, with none after the last. An empty
				// pairs list gives an empty paragraph.
				StringBuffer sb = new StringBuffer();
				int size = pairs.size();
				for (int k = 0; k < size; k++) {
					if (k + 1 == size) {
						sb.append(pairs.get(k).getValue());
					} else {
						nvp = pairs.get(k);
						sb.append(nvp.getValue() + "，");
					}
				}
				String text = sb.toString();

				String value;
				float valueWidth = 0;
				// Same right margin and wrapping rule as layoutWrappedValue, applied to the joined
				// paragraph.
				int wordWrapWrapWidth = (int) (viewWidth - iconLeft - x);
				for (int i = 0; i < text.length(); i++) {
					ch = text.charAt(i);
					value = String.valueOf(ch);
					valuePaint.getTextWidths(value, widths);
					textItem = new TextItem();
					textItem.paint = valuePaint;
					textItem.text = value;
					textItem.left = x + valueWidth;
					textItem.baseline = valueBaseline;

					valueWidth += widths[0];

					if (valueWidth > wordWrapWrapWidth) {
						top += valueHeight + lineGap;
						valueBaseline = top + valueAscent;

						textItem.left = x;
						textItem.baseline = valueBaseline;
						valueWidth = widths[0];
					}

					textItems.add(textItem);
				}

				top += sectionTop + valueHeight;

				Rect rectDraw = new Rect();
				// The divider is centred under the icon. It starts iconGap below the icon and ends
				// iconGap plus half the padding above the next section's top.
				rectDraw.top = (int) (bitmapItem.top + iconHeight + iconGap);
				rectDraw.left = (int) (bitmapItem.left + (iconWidth - dividerWidth) / 2);
				rectDraw.bottom = (int) (top - iconPadding / 2f - iconGap);
				rectDraw.right = (int) (rectDraw.left + dividerWidth);
				dividerRects.add(rectDraw);

			} else if (title.contains("内心")) {
				BitmapItem bitmapItem = new BitmapItem();
				bitmapItem.bitmap = heartBitmap;
				bitmapItem.left = iconLeft;
				bitmapItem.top = top + titleHeight + iconPadding / 2f
						- iconHeight;

				bitmapItem.paint = iconPaint;

				imageItems.add(bitmapItem);
				// 内心 sections get no divider.
				top = layoutWrappedValue(pairs, x, top);
			} else {
				BitmapItem bitmapItem = new BitmapItem();
				// A title matching none of these leaves the bitmap null, which dispatchDraw skips,
				// though the divider is still added.
				if (title.contains("位置")) {
					bitmapItem.bitmap = locationBitmap;
				} else if (title.contains("经济")) {
					bitmapItem.bitmap = incomeBitmap;
				} else if (title.contains("工作")) {
					bitmapItem.bitmap = workBitmap;
				} else if (title.contains("生活")) {
					bitmapItem.bitmap = lifeBitmap;
				} else if (title.contains("家庭")) {
					bitmapItem.bitmap = familyBitmap;
				}

				bitmapItem.left = iconLeft;
				bitmapItem.top = top + titleHeight + iconPadding / 2f
						- iconHeight;

				bitmapItem.paint = iconPaint;

				imageItems.add(bitmapItem);
				top = layoutFieldList(pairs, x, top);
				Rect rect = new Rect();
				rect.top = (int) (bitmapItem.top + iconHeight + iconGap);
				rect.left = (int) (bitmapItem.left + (iconWidth - dividerWidth) / 2);
				rect.bottom = (int) (top - iconPadding / 2f - iconGap);
				rect.right = (int) (rect.left + dividerWidth);
				dividerRects.add(rect);
			}
		}

		// The final top is the bottom of the last section, including its trailing sectionTop,
		// truncated to int.
		return (int) (top);
	}

}
