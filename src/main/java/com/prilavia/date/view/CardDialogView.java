/*
 * Builds one of five kinds of card picture into an offscreen bitmap once layout first gives the
 * view a positive width. dispatchDraw then paints that bitmap under the child views, and onLayout
 * places the first child (and, for card type 2, the second) just below the card. setCardInfo
 * chooses cardType and must run before the first layout, because the bitmap is built only then.
 * setDialog supplies the dialog that a press outside the drawn card dismisses.
 * onDetachedFromWindow recycles the bitmaps and clears viewWidth, so the next attach builds them
 * again.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilavia.util.DateFormatter;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.been.CharPosition;
import com.prilavia.date.been.DateNotice;

import java.util.ArrayList;
import java.util.List;

public class CardDialogView extends RelativeLayout {

	/** 当前卡片类型 : 0-默认；1-爱心聊天卡；2-优惠卡；3-次数卡；4-没买卡 **/
	private int cardType;
	/** 最后绘制的位图 **/
	private Bitmap cardBitmap;
	/**
	 * Canvas over the current cardBitmap; each build replaces it with a new Canvas over the new
	 * bitmap.
	 */
	private Canvas canvas;
	/** 绘制要用到的资源图片位图 **/
	private Bitmap mainBitmap, bgBitmap, statusBitmap;
	/** 控件的宽和高 **/
	private int viewWidth, viewHeight;
	/** 卡片内容宽度 **/
	private int contentWidth;
	/** 绘制后的位图高度 **/
	private int bitmapHeight;
	/** 爱心聊天卡相关 **/
	private int innerWidth, imageHeight, topOffset;
	/** 卡片左右两边的空余宽度 **/
	private int sidePadding;
	/** 更新卡相关 **/
	private int changeWidth, changeHeight;
	/** 各类绘制工具 **/
	private Paint bitmapPaint, titlePaint, subPaint, countPaint, tipPaint,
			datePaint;
	/**
	 * Supplies text, status, end time, type and count. It is read only while onLayout builds the
	 * bitmap, so replacing it after the first layout shows nothing new until the view is detached
	 * and laid out again.
	 */
	private DateNotice cardInfo;

	/**
	 * Dismissed by closeDialog; while it is null, presses outside the card do nothing.
	 */
	private Dialog dialog;

	public CardDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CardDialogView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.rgb(113, 56, 0));

		subPaint = new Paint();
		subPaint.setAntiAlias(true);
		subPaint.setColor(Color.WHITE);

		countPaint = new Paint();
		countPaint.setAntiAlias(true);
		countPaint.setColor(Color.WHITE);

		tipPaint = new Paint();
		tipPaint.setAntiAlias(true);
		tipPaint.setColor(Color.rgb(119, 119, 119));

		datePaint = new Paint();
		datePaint.setAntiAlias(true);
		datePaint.setColor(Color.rgb(216, 108, 0));

		// Text sizes are written for density 3, and dividing by 3 keeps their physical size: at
		// density 3 the title is 50 px, at density 2 it is about 33.3 px.
		float scale = DeviceInfo.getInstances().getDensity() / 3;
		titlePaint.setTextSize(50 * scale);
		subPaint.setTextSize(42 * scale);
		countPaint.setTextSize(65 * scale);
		tipPaint.setTextSize(55 * scale);
		datePaint.setTextSize(42 * scale);
	}

	/**
	 * 绘制次数卡的位图
	 * 
	 * @param status
	 *            卡片状态，0 或 1 显示未使用图标
	 * @param endTime
	 *            失效时间
	 * @param count
	 *            增加的人数
	 * @param type
	 *            0-今日 1-明日
	 */
	private void drawCardBitmap(int status, String endTime, int count, int type) {
		// The first pass reads only the image size. Integer division then picks a subsample
		// factor, e.g. outWidth 1200 with contentWidth 600 gives 2, while an image narrower than
		// the target gives 0, which is clamped to 1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.card_big_people,
				options);
		int widthScale;

		widthScale = options.outWidth / contentWidth;
		options.inSampleSize = (widthScale <= 0) ? 1 : widthScale;
		options.inJustDecodeBounds = false;
		Bitmap bgSrc = BitmapFactory.decodeResource(getResources(),
				R.drawable.card_big_people, options);

		// The matrix scales the subsampled image to exactly contentWidth, keeping the aspect
		// ratio. createBitmap can return the source itself, so the source is recycled only when a
		// new bitmap was made.
		float matrixScale = (float) contentWidth / bgSrc.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(matrixScale, matrixScale);
		mainBitmap = Bitmap.createBitmap(bgSrc, 0, 0, bgSrc.getWidth(),
				bgSrc.getHeight(), matrix, true);
		if (mainBitmap != bgSrc)
			bgSrc.recycle();
		// The badge background reuses the options and matrix of the main image, so it is scaled by
		// the same factor rather than to its own target width.
		bgSrc = BitmapFactory.decodeResource(getResources(),
				R.drawable.card_big_people_bg, options);
		bgBitmap = Bitmap.createBitmap(bgSrc, 0, 0, bgSrc.getWidth(),
				bgSrc.getHeight(), matrix, true);
		if (bgBitmap != bgSrc)
			bgSrc.recycle();

		// The status badge is sized to two fifths of the card width and drawn last at the top-left
		// corner, so it covers everything drawn before it.
		int sourceWidth = contentWidth * 2 / 5;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.card_unuse,
				options);
		widthScale = options.outWidth / sourceWidth;
		options.inSampleSize = (widthScale <= 0) ? 1 : widthScale;
		options.inJustDecodeBounds = false;
		// Status 0 and 1 both show the unused badge here; any other value shows the used one.
		if (status == 0 || status == 1)
			bgSrc = BitmapFactory.decodeResource(getResources(),
					R.drawable.card_unuse, options);
		else
			bgSrc = BitmapFactory.decodeResource(getResources(),
					R.drawable.card_use, options);
		matrixScale = (float) sourceWidth / bgSrc.getWidth();
		matrix = new Matrix();
		matrix.postScale(matrixScale, matrixScale);
		statusBitmap = Bitmap.createBitmap(bgSrc, 0, 0, bgSrc.getWidth(),
				bgSrc.getHeight(), matrix, true);
		if (statusBitmap != bgSrc)
			bgSrc.recycle();

		// Any type other than 0 or 1 keeps the first label.
		String date = "今日";
		switch (type) {
		case 0:
			date = "今日";
			break;
		case 1:
			date = "明日";
			break;
		}

		bitmapHeight = mainBitmap.getHeight();
		cardBitmap = Bitmap.createBitmap(contentWidth, bitmapHeight,
				Bitmap.Config.ARGB_4444);
		canvas = new Canvas(cardBitmap);
		canvas.drawBitmap(mainBitmap, 0, 0, bitmapPaint);

		// Ascent is negative and descent positive, so the absolute sum is the height above the
		// baseline minus the part below it; e.g. ascent -40 and descent 10 give 30.
		int fontHeight = Math.abs((int) (datePaint.ascent() + datePaint
				.descent()));
		// The expiry text sits in the band below 446/592 of the card height. lastPadding centres a
		// block three font heights tall in that band, with the two lines on its first and third
		// font height. Example: bitmapHeight 592 and fontHeight 30 give baseLine 446, lastPadding
		// 28 and baselines 504 and 564.
		int baseLine = (int) (((float) bitmapHeight / 592) * 446);
		int paddingLeft = contentWidth * 12 / 274;
		String formatEndTime = DateFormatter.format(endTime,
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		int lastPadding = (bitmapHeight - baseLine - fontHeight * 3) / 2;

		canvas.drawText("优惠失效时期：", paddingLeft, baseLine + lastPadding
				+ fontHeight, datePaint);
		canvas.drawText(formatEndTime, paddingLeft, baseLine + lastPadding
				+ fontHeight * 3, datePaint);

		String freeCount = date + "+" + count;
		String tipLine1 = date + "优选推荐会员";
		String tipLine2 = "增加" + count + "人";
		int rectHeight = bgBitmap.getHeight();
		int startX = (contentWidth - bgBitmap.getWidth()) / 2;
		// The count badge's top is placed one and a half badge heights above the card's vertical
		// middle.
		int startY = bitmapHeight / 2 - rectHeight * 3 / 2;

		canvas.drawBitmap(bgBitmap, startX, startY, bitmapPaint);

		fontHeight = Math.abs((int) (countPaint.ascent() + countPaint
				.descent()));
		// Width is summed one character at a time, each rounded up, and the text is centred on
		// that sum. Vertically it is centred inside the badge rectangle.
		int wordWidth = 0;
		for (int i = 0; i < freeCount.length(); i++) {
			char ch = freeCount.charAt(i);
			float[] widths = new float[1];
			String sh = String.valueOf(ch);
			countPaint.getTextWidths(sh, widths);
			int nUnicodelen = (int) Math.ceil(widths[0]);
			wordWidth += nUnicodelen;
		}
		canvas.drawText(freeCount, (contentWidth - wordWidth) / 2, startY
				+ (rectHeight - fontHeight) / 2 + fontHeight, countPaint);

		fontHeight = Math.abs((int) (tipPaint.ascent() + tipPaint.descent()));
		int wordWidth1 = 0;
		int wordWidth2 = 0;
		for (int i = 0; i < tipLine1.length(); i++) {
			char ch = tipLine1.charAt(i);
			float[] widths = new float[1];
			String sh = String.valueOf(ch);
			tipPaint.getTextWidths(sh, widths);
			int nUnicodelen = (int) Math.ceil(widths[0]);
			wordWidth1 += nUnicodelen;
		}
		for (int i = 0; i < tipLine2.length(); i++) {
			char ch = tipLine2.charAt(i);
			float[] widths = new float[1];
			String sh = String.valueOf(ch);
			tipPaint.getTextWidths(sh, widths);
			int nUnicodelen = (int) Math.ceil(widths[0]);
			wordWidth2 += nUnicodelen;
		}
		// The two tip lines are centred between the card's middle and the expiry band, using the
		// same first and third font height pattern.
		baseLine = bitmapHeight * 446 / 592;
		startY = bitmapHeight / 2;
		lastPadding = (baseLine - startY - fontHeight * 3) / 2;
		canvas.drawText(tipLine1, (contentWidth - wordWidth1) / 2, startY
				+ lastPadding + fontHeight, tipPaint);
		canvas.drawText(tipLine2, (contentWidth - wordWidth2) / 2, startY
				+ lastPadding + fontHeight * 3, tipPaint);

		canvas.drawBitmap(statusBitmap, 0, 0, bitmapPaint);
	}

	public void closeDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	protected void dispatchDraw(Canvas c) {
		// The card is drawn before super.dispatchDraw so that children paint over it. Each offset
		// here must match the hit rectangle in onTouchEvent and the child margins in onLayout.
		if (cardType == 1)
			c.drawBitmap(cardBitmap, (viewWidth - innerWidth) / 2,
					(viewHeight - imageHeight) / 2 - topOffset, bitmapPaint);
		else if (cardType == 2)
			c.drawBitmap(cardBitmap, (viewWidth - contentWidth) / 2, bitmapHeight / 5,
					bitmapPaint);
		else if (cardType == 3)
			c.drawBitmap(cardBitmap, (viewWidth - contentWidth) / 2, bitmapHeight / 3,
					bitmapPaint);
		else if (cardType == 4)
			c.drawBitmap(cardBitmap, (viewWidth - contentWidth) / 2, (viewHeight - bitmapHeight) / 2,
					bitmapPaint);
		else if (cardType == 0)
			c.drawBitmap(cardBitmap, (viewWidth - changeWidth) / 2, changeHeight,
					bitmapPaint);
		
		super.dispatchDraw(c);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// onLayout rebuilds these on the next attach because viewWidth is cleared below.
		if (cardBitmap != null && !cardBitmap.isRecycled()) 
			cardBitmap.recycle();
		if (mainBitmap != null && !mainBitmap.isRecycled()) 
			mainBitmap.recycle();
		if (bgBitmap != null && !bgBitmap.isRecycled()) 
			bgBitmap.recycle();
		if (statusBitmap != null && !statusBitmap.isRecycled()) 
			statusBitmap.recycle();
		viewWidth = 0;
		
	}

	/**
	 * 控件尺寸大小确定了才开始绘制卡片位图
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Every size below derives from viewWidth, so building waits until layout reports a
		// positive width.
		if (viewWidth == 0 && r - l > 0) {/** 重复调用到onLayout不能重复绘制位图 **/
			viewWidth = r - l;
			viewHeight = b - t;
			// Sizes are proportional to a 720-pixel reference width. For viewWidth 1080 the scale
			// is 1.5, giving topOffset 154, sidePadding 240, contentWidth 600 and innerWidth 772.
			float scale = (float) viewWidth / 720;
			topOffset = (int) (scale * 103);
			sidePadding = (int) (scale * 160);
			contentWidth = viewWidth - sidePadding * 2;
			innerWidth = viewWidth - topOffset * 2;
			String text;

			int widthScale;
			switch (cardType) {

			/** 更新卡 **/
			case 0:
				// This card is 276/720 of the view width, e.g. 414 pixels when the view is 1080
				// wide.
				changeWidth = (int) ((float) viewWidth / 720 * 276);
				BitmapFactory.Options options0 = new BitmapFactory.Options();
				options0.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(),
						R.drawable.card_changce_no, options0);

				widthScale = options0.outWidth / changeWidth;
				options0.inSampleSize = (widthScale <= 0) ? 1 : widthScale;
				options0.inJustDecodeBounds = false;
				Bitmap src0 = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_changce_no, options0);

				float scale0 = (float) changeWidth / src0.getWidth();
				Matrix matrix0 = new Matrix();
				matrix0.postScale(scale0, scale0);
				mainBitmap = Bitmap.createBitmap(src0, 0, 0, src0.getWidth(),
						src0.getHeight(), matrix0, true);
				if (mainBitmap != src0)
					src0.recycle();

				// changeHeight is also the card's top offset in dispatchDraw and onTouchEvent, so
				// the card sits one card height below the top of the view.
				changeHeight = mainBitmap.getHeight();
				cardBitmap = Bitmap.createBitmap(changeWidth, changeHeight,
						Bitmap.Config.ARGB_4444);
				canvas = new Canvas(cardBitmap);
				canvas.drawBitmap(mainBitmap, 0, 0, bitmapPaint);
				break;

			/** 爱心聊天卡 **/
			case 1:
				// cardInfo is non-null here, because setCardInfo chooses type 1 only for a
				// non-null notice.
				text = cardInfo.getText();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(),
						R.drawable.card_big_love, options);

				widthScale = options.outWidth / innerWidth;
				options.inSampleSize = (widthScale <= 0) ? 1 : widthScale;
				options.inJustDecodeBounds = false;
				Bitmap bgSrc = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_big_love, options);

				float matrixScale = (float) innerWidth / bgSrc.getWidth();
				Matrix matrix = new Matrix();
				matrix.postScale(matrixScale, matrixScale);
				mainBitmap = Bitmap.createBitmap(bgSrc, 0, 0, bgSrc.getWidth(),
						bgSrc.getHeight(), matrix, true);
				if (mainBitmap != bgSrc)
					bgSrc.recycle();

				imageHeight = mainBitmap.getHeight();
				cardBitmap = Bitmap.createBitmap(innerWidth, imageHeight,
						Bitmap.Config.ARGB_4444);
				canvas = new Canvas(cardBitmap);

				int fontHeight = Math.abs((int) (titlePaint.ascent() + titlePaint
						.descent()));
				int placeHolderLen = "。。。".length();

				// Vertical metrics scale with imageHeight against a 762-pixel artwork, and
				// titleLeft scales with the width factor. Row r has its baseline at startY +
				// fontHeight + 2*fontHeight*(r-1), so rows are two font heights apart.
				int titleTop = (int) (40 * ((float) imageHeight / 762));
				int titleLeft = (int) (40 * matrixScale);
				int startY = (int) (((float) imageHeight / 762) * 136)
						+ titleTop;
				int maxWordWidth = innerWidth - titleLeft * 2;
				// maxLine counts how many such rows fit between startY and the bottom of the
				// artwork minus titleTop.
				int maxLine = (imageHeight - titleTop - startY + fontHeight)
						/ (fontHeight * 2);
				int currentWidth = 0;
				int currentRow = 1;
				List<List<CharPosition>> posList = new ArrayList<List<CharPosition>>();
				List<CharPosition> itemList = new ArrayList<CharPosition>();

				int ellipsisWidth = 0;
				// ellipsisWidth is the combined width of all three ellipsis marks.
				for (int i = 0; i < placeHolderLen; i++) {
					char ch = "。。。".charAt(i);
					float[] widths = new float[1];
					String sh = String.valueOf(ch);
					titlePaint.getTextWidths(sh, widths);
					int nUnicodelen = (int) Math.ceil(widths[0]);
					ellipsisWidth += nUnicodelen;
				}

				// finalMaxWidth is the width limit of the current row. It drops below maxWordWidth
				// only when wrapping lands on row maxLine, and that drop is how the loop knows it
				// is on the last allowed row.
				int finalMaxWidth = maxWordWidth;
				char ch;
				CharPosition charPosition;

				// Each character is measured alone and placed at the running width before it. An
				// overflowing character either starts a new row at titleLeft or, on the last row,
				// is replaced by the marks and ends the loop. Example: maxWordWidth 600,
				// ellipsisWidth 90 and maxLine 3 let rows one and two hold up to 600 pixels and
				// row three 510; the next overflow there appends three marks.
				for (int i = 0; i < text.length(); i++) {
					ch = text.charAt(i);
					float[] widths = new float[1];
					String sh = String.valueOf(ch);
					titlePaint.getTextWidths(sh, widths);
					int nUnicodelen = (int) Math.ceil(widths[0]);
					currentWidth += nUnicodelen;
					if (currentWidth > finalMaxWidth) {
						// 最后一行放不下时用省略号结尾
						if (finalMaxWidth < maxWordWidth) {
							CharPosition placeHolderPos = new CharPosition();
							placeHolderPos.setCharValue("。");
							// Each mark's x is where the overflowing character would have started,
							// moved right by one, two and three average mark widths, all on the
							// current row's baseline.
							placeHolderPos.setX(titleLeft + currentWidth
									+ ellipsisWidth / placeHolderLen
									- nUnicodelen);
							placeHolderPos.setY(startY + fontHeight
									+ (fontHeight * 2) * (currentRow - 1));
							itemList.add(placeHolderPos);
							placeHolderPos = new CharPosition();
							placeHolderPos.setCharValue("。");
							placeHolderPos.setX(titleLeft + currentWidth
									+ ellipsisWidth * 2 / placeHolderLen
									- nUnicodelen);
							placeHolderPos.setY(startY + fontHeight
									+ (fontHeight * 2) * (currentRow - 1));
							itemList.add(placeHolderPos);
							placeHolderPos = new CharPosition();
							placeHolderPos.setCharValue("。");
							placeHolderPos.setX(titleLeft + currentWidth
									+ ellipsisWidth - nUnicodelen);
							placeHolderPos.setY(startY + fontHeight
									+ (fontHeight * 2) * (currentRow - 1));
							itemList.add(placeHolderPos);
							// The break skips the end-of-text check below, so this row is added
							// here.
							posList.add(itemList);
							break;
						} else {
							currentRow++;
							posList.add(itemList);
							itemList = new ArrayList<CharPosition>();
							if (currentRow == maxLine)
								finalMaxWidth -= ellipsisWidth;
							charPosition = new CharPosition();
							charPosition.setCharValue(String.valueOf(ch));
							charPosition.setX(titleLeft + 0);
							charPosition.setY(startY + fontHeight
									+ (fontHeight * 2) * (currentRow - 1));
							itemList.add(charPosition);
							currentWidth = 0 + nUnicodelen;
						}
					} else {
						charPosition = new CharPosition();
						charPosition.setCharValue(String.valueOf(ch));
						charPosition.setX(titleLeft + currentWidth
								- nUnicodelen);
						if (currentRow == 1)
							charPosition.setY(startY + fontHeight);
						else
							charPosition.setY(startY + fontHeight
									+ (fontHeight * 2) * (currentRow - 1));

						itemList.add(charPosition);
					}
					// The final row is added after its last character; an empty text adds no rows
					// and only the artwork is drawn.
					if (i == text.length() - 1)
						posList.add(itemList);
				}

				canvas.drawBitmap(mainBitmap, 0, 0, bitmapPaint);
				for (int i = 0; i < posList.size(); i++)
					for (int j = 0; j < posList.get(i).size(); j++) {
						CharPosition item = posList.get(i).get(j);
						canvas.drawText(item.getCharValue(), item.getX(),
								item.getY(), titlePaint);
					}
				break;

			/** 优惠卡 **/
			case 2:
				int status = cardInfo.getStatus();
				String endTime = cardInfo.getEndtime();
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(),
						R.drawable.card_big_sale, options);

				widthScale = options.outWidth / contentWidth;
				options.inSampleSize = (widthScale <= 0) ? 1 : widthScale;
				options.inJustDecodeBounds = false;
				Bitmap source = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_big_sale, options);

				scale0 = (float) contentWidth / source.getWidth();
				matrix0 = new Matrix();
				matrix0.postScale(scale0, scale0);
				mainBitmap = Bitmap.createBitmap(source, 0, 0,
						source.getWidth(), source.getHeight(), matrix0, true);
				if (mainBitmap != source)
					source.recycle();

				int sourceWidth = contentWidth * 2 / 5;
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(),
						R.drawable.card_unuse, options);
				widthScale = options.outWidth / sourceWidth;
				options.inSampleSize = (widthScale <= 0) ? 1 : widthScale;
				options.inJustDecodeBounds = false;
				// Only status 0 shows the unused badge here, while drawCardBitmap also treats
				// status 1 as unused.
				if (status == 0)
					source = BitmapFactory.decodeResource(getResources(),
							R.drawable.card_unuse, options);
				else
					source = BitmapFactory.decodeResource(getResources(),
							R.drawable.card_use, options);
				matrixScale = (float) sourceWidth / source.getWidth();
				matrix = new Matrix();
				matrix.postScale(matrixScale, matrixScale);
				statusBitmap = Bitmap.createBitmap(source, 0, 0,
						source.getWidth(), source.getHeight(), matrix, true);
				if (statusBitmap != source)
					source.recycle();

				bitmapHeight = mainBitmap.getHeight();
				cardBitmap = Bitmap.createBitmap(contentWidth, bitmapHeight,
						Bitmap.Config.ARGB_4444);
				canvas = new Canvas(cardBitmap);
				fontHeight = Math.abs((int) (subPaint.ascent() + subPaint
						.descent()));
				int baseLine = (int) (((float) bitmapHeight / 592) * 446);
				int paddingLeft = contentWidth * 12 / 274;
				String formatEndTime = DateFormatter.format(endTime,
						"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
				// Same band layout as drawCardBitmap, but drawn with subPaint.
				int indent = (bitmapHeight - baseLine - fontHeight * 3) / 2;
				canvas.drawBitmap(mainBitmap, 0, 0, bitmapPaint);

				canvas.drawText("优惠失效时期：", paddingLeft, baseLine + indent
						+ fontHeight, subPaint);
				canvas.drawText(formatEndTime, paddingLeft, baseLine + indent
						+ fontHeight * 3, subPaint);

				canvas.drawBitmap(statusBitmap, 0, 0, bitmapPaint);
				break;

			/** 次数卡 **/
			case 3:
				// Types 1, 5 and 10 use the first day label and types 1000, 1005 and 1010 the
				// second. These six are exactly the types setCardInfo maps to card type 3, so one
				// branch always runs.
				int type = cardInfo.getType();
				switch (type) {
				case 1:
				case 5:
				case 10:
					drawCardBitmap(cardInfo.getStatus(), cardInfo.getEndtime(),
							cardInfo.getCount(), 0);
					break;
				case 1000:
				case 1005:
				case 1010:
					drawCardBitmap(cardInfo.getStatus(), cardInfo.getEndtime(),
							cardInfo.getCount(), 1);
					break;
				}
				break;

			/** 没买卡 **/
			case 4:
				BitmapFactory.Options options4 = new BitmapFactory.Options();
				options4.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(),
						R.drawable.card_big_no, options4);

				widthScale = options4.outWidth / contentWidth;
				options4.inSampleSize = (widthScale <= 0) ? 1 : widthScale;
				options4.inJustDecodeBounds = false;
				Bitmap src4 = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_big_no, options4);

				float scale4 = (float) contentWidth / src4.getWidth();
				Matrix matrix4 = new Matrix();
				matrix4.postScale(scale4, scale4);

				mainBitmap = Bitmap.createBitmap(src4, 0, 0, src4.getWidth(),
						src4.getHeight(), matrix4, true);
				if (mainBitmap != src4)
					src4.recycle();

				bitmapHeight = mainBitmap.getHeight();
				cardBitmap = Bitmap.createBitmap(contentWidth, bitmapHeight,
						Bitmap.Config.ARGB_4444);
				canvas = new Canvas(cardBitmap);
				canvas.drawBitmap(mainBitmap, 0, 0, bitmapPaint);
				break;
			}
		
			// Cases 0 to 3 need a child at index 0, and case 2 also needs one at index 1; case 4
			// leaves the children unchanged.
			View childView = getChildAt(0);
			View xiamask = getChildAt(1);
			LayoutParams params;
			int width;
			switch (cardType) {
			case 1:
				width = viewWidth - topOffset;
				params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// The first child sits half a topOffset below the bottom edge of the card as drawn
				// in dispatchDraw.
				params.topMargin = (viewHeight - imageHeight) / 2 - topOffset
						+ imageHeight + topOffset / 2;
				childView.setLayoutParams(params);
				childView.setVisibility(View.VISIBLE);
				break;
			case 2:
				width = viewWidth - sidePadding * 2 / 3;
				params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// The child starts half a sidePadding below the card's bottom edge, which
				// dispatchDraw places at bitmapHeight/5 + bitmapHeight.
				params.topMargin = bitmapHeight + bitmapHeight / 5
						+ sidePadding / 2;
				childView.setLayoutParams(params);
				// Only the width of xiamask's existing parameters is changed, to four fifths of
				// the child width.
				xiamask.getLayoutParams().width = width - width / 5;
				childView.setVisibility(View.VISIBLE);
				xiamask.setVisibility(View.VISIBLE);
				break;
			case 3:
				width = viewWidth - sidePadding * 2 / 3;
				params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Same rule as case 2, with the card's top at bitmapHeight/3.
				params.topMargin = bitmapHeight + bitmapHeight / 3
						+ sidePadding / 2;
				childView.setLayoutParams(params);
				childView.setVisibility(View.VISIBLE);
				break;
			case 0:// 更新卡
				width = viewWidth - sidePadding * 2 / 3;
				params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// The card spans from changeHeight to twice changeHeight, so the child starts a
				// third of sidePadding below it.
				params.topMargin = changeHeight * 2 + sidePadding / 3;
				childView.setLayoutParams(params);
				childView.setVisibility(View.VISIBLE);
				break;
			}
			
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int downX, downY;
		// Only ACTION_DOWN is examined, and a press outside the current card's rectangle dismisses
		// the dialog. Every event still goes to the superclass, whose result is returned.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			downY = (int) event.getY();
			int touchLeft, touchTop;
			// Each rectangle repeats the position used in dispatchDraw. The comparisons are
			// strict, so a press exactly on an edge counts as inside.
			switch (cardType) {
			case 0:
				touchLeft = (viewWidth - changeWidth) / 2;
				touchTop = changeHeight;
				if ((downY < touchTop)
						|| (downY > touchTop + changeHeight)
						|| (downX < touchLeft)
						|| (downX > touchLeft + changeWidth)) {
					closeDialog();
				}
				break;

			case 1:
				touchLeft = (viewWidth - innerWidth) / 2;
				touchTop = (viewHeight - imageHeight) / 2 - topOffset;
				if ((downY < touchTop) || (downY > touchTop + imageHeight)
						|| (downX < touchLeft)
						|| (downX > touchLeft + innerWidth)) {
					closeDialog();
				}
				break;
			case 2:
				touchLeft = (viewWidth - contentWidth) / 2;
				touchTop = bitmapHeight / 5;
				if ((downY < touchTop)
						|| (downY > touchTop + bitmapHeight)
						|| (downX < touchLeft)
						|| (downX > touchLeft + contentWidth)) {
					closeDialog();
				}
				break;

			case 3:
				touchLeft = (viewWidth - contentWidth) / 2;
				touchTop = bitmapHeight / 3;
				if ((downY < touchTop)
						|| (downY > touchTop + bitmapHeight)
						|| (downX < touchLeft)
						|| (downX > touchLeft + contentWidth)) {
					closeDialog();
				}
				break;

			case 4:
				touchLeft = (viewWidth - contentWidth) / 2;
				touchTop = (viewHeight - bitmapHeight) / 2;
				if ((downY < touchTop)
						|| (downY > touchTop + bitmapHeight)
						|| (downX < touchLeft)
						|| (downX > touchLeft + contentWidth)) {
					closeDialog();
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A null notice selects card type 0. Types 1, 5, 10, 1000, 1005 and 1010 select 3; 2000, 2005
	 * and 2010 select 2; 3000 selects 1; 4000 selects 4. Any other type leaves cardType as it was.
	 * Call this before the first layout.
	 */
	public void setCardInfo(DateNotice cardInfo) {
		this.cardInfo = cardInfo;
		if (cardInfo == null) {
			cardType = 0;
		} else {
			int type = cardInfo.getType();
			if (type == 1 || type == 5 || type == 10 || type == 1000
					|| type == 1005 || type == 1010) {
				cardType = 3;
			} else if (type == 2000 || type == 2005 || type == 2010) {
				cardType = 2;
			} else if (type == 3000) {
				cardType = 1;
			} else if (type == 4000) {
				cardType = 4;
			}
		}
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

}
