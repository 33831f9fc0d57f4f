/*
 * Renders one card-pack cell into an offscreen bitmap and paints it shifted down by a fifth of the
 * view height. setCardInfo must run before the first layout, because it turns the notice type into
 * a mode and the first onLayout with a nonzero width builds the bitmap for that mode. Modes 1, 2
 * and 4 reuse a bitmap held on the application singleton when it exists and is not recycled, and
 * store any freshly built one there for other cells. Mode 3 composes a per-cell card with text
 * through drawCard. dispatchDraw only blits the result, and onDetachedFromWindow recycles it
 * unless it is one of the shared bitmaps.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.been.DateNotice;

public class CardPackChildView extends View {

	/**
	 * Set by setCardInfo to 1, 2, 3 or 4 to pick the onLayout branch; the default 0 makes onLayout
	 * build nothing.
	 */
	private int mode;
	/**
	 * Stays zero until the first layout with a nonzero width and is never reset, so the card is
	 * built at most once per instance.
	 */
	private int width;
	private int height;
	/**
	 * The finished card that dispatchDraw blits; in modes 1, 2 and 4 it may be the same object as
	 * a bitmap held on the application singleton.
	 */
	private Bitmap packBitmap;
	private Bitmap backgroundBitmap;
	/**
	 * The scaled image is recycled right after it is drawn onto the card, except in modes 1 and 4
	 * where it becomes packBitmap itself.
	 */
	private Bitmap peopleBitmap;
	private Bitmap stateBitmap;
	private Paint titlePaint;
	private Paint subTitlePaint;
	private Paint bitmapPaint;
	/**
	 * Wraps packBitmap while drawCard or the mode 2 branch composes layers onto it.
	 */
	private Canvas canvas;
	/**
	 * A fifth of the laid-out height; dispatchDraw draws the card this far down, and cardHeight is
	 * the remaining four fifths.
	 */
	private int offsetY;
	private int cardHeight;
	private int cardWidth;
	private DateNotice cardInfo;

	public CardPackChildView(Context context) {
		super(context);
		initPaints();
	}

	public CardPackChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CardPackChildView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * Text sizes are given for a density of 3, so density 3.0 yields 50 and 40 pixels, and density
	 * 2.0 yields about 33.3 and 26.7.
	 */
	private void initPaints() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.WHITE);

		subTitlePaint = new Paint();
		subTitlePaint.setAntiAlias(true);
		subTitlePaint.setColor(Color.rgb(119, 119, 119));

		float density = DeviceInfo.getInstances().getDensity();
		density = density / 3.0f;
		titlePaint.setTextSize(50.0f * density);
		subTitlePaint.setTextSize(40.0f * density);
	}

	/**
	 * Builds the mode 3 card from top to bottom: people image at full width, a centered background
	 * band, a status badge in the top-left corner, a title centered on the band and two subtitle
	 * lines below it. State 0 or 1 selects card_unuse and any other state selects card_use. Type 1
	 * switches the text prefix, and any other type keeps the type 0 prefix.
	 */
	private void drawCard(int state, int count, int type) {
		packBitmap = Bitmap.createBitmap(cardWidth, cardHeight,
				Bitmap.Config.ARGB_4444);
		canvas = new Canvas(packBitmap);
		Options options = new Options();
		// A bounds-only decode fills outWidth without allocating pixels, so a sample size can be
		// chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory
				.decodeResource(getResources(), R.drawable.card_pack_people,
						options);
		// Integer ratio of source width to target width: a 1080-pixel image for a 360-pixel card
		// gives 3. A source narrower than the card gives 0, which is raised to 1 because
		// inSampleSize must be at least 1.
		int rate = options.outWidth / cardWidth;
		if (rate <= 0) {
			rate = 1;
		}
		options.inSampleSize = rate;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.card_pack_people, options);
		// Subsampling only gets near the target, so the matrix scales the decoded image to exactly
		// cardWidth while keeping its aspect ratio.
		float scalePeople = cardWidth / (float) bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scalePeople, scalePeople);
		peopleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// createBitmap can hand back its source unchanged when no scaling is needed, so the
		// decoded bitmap is recycled only when a separate copy was made.
		if (peopleBitmap != bitmap) {
			bitmap.recycle();
		}
		canvas.drawBitmap(peopleBitmap, 0, 0, bitmapPaint);

		// Once drawn onto the card canvas the scaled layer is no longer needed; only packBitmap
		// keeps the pixels.
		if (peopleBitmap != null && !peopleBitmap.isRecycled()) {
			peopleBitmap.recycle();
		}

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.card_pack_people_bg, options);
		// The band is 156/276 of the card width; a 552-pixel card gives a 312-pixel band.
		int backwidth = cardWidth * 156 / 276;
		rate = options.outWidth / backwidth;
		if (rate <= 0) {
			rate = 1;
		}
		options.inSampleSize = rate;
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.card_pack_people_bg, options);
		float scaleBack = backwidth / (float) bitmap.getWidth();
		matrix = new Matrix();
		matrix.postScale(scaleBack, scaleBack);
		backgroundBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		if (backgroundBitmap != bitmap) {
			bitmap.recycle();
		}

		// The band starts 138/350 of the way down; a 350-pixel card puts it at y 138.
		int backgroundTop = cardHeight * 138 / 350;
		// Centers the band horizontally: a 552-pixel card with a 312-pixel band gives left 120.
		int left = (cardWidth - backgroundBitmap.getWidth()) / 2;
		canvas.drawBitmap(backgroundBitmap, left, backgroundTop, bitmapPaint);
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
		}

		// The badge is two fifths of the card width, for example 144 pixels on a 360-pixel card.
		// It is drawn at the origin, over the people image.
		int stateWidth = cardWidth * 2 / 5;
		options.inJustDecodeBounds = true;
		BitmapFactory
				.decodeResource(getResources(), R.drawable.card_unuse, options);
		rate = options.outWidth / stateWidth;
		if (rate <= 0) {
			rate = 1;
		}
		options.inSampleSize = rate;
		options.inJustDecodeBounds = false;
		Bitmap stateBM = null;
		if (state == 0 || state == 1) {
			stateBM = BitmapFactory.decodeResource(getResources(),
					R.drawable.card_unuse, options);
		} else {
			stateBM = BitmapFactory.decodeResource(getResources(),
					R.drawable.card_use, options);
		}
		float scaleState = stateWidth / (float) stateBM.getWidth();
		matrix = new Matrix();
		matrix.postScale(scaleState, scaleState);
		stateBitmap = Bitmap.createBitmap(stateBM, 0, 0, stateBM.getWidth(),
				stateBM.getHeight(), matrix, true);
		if (stateBitmap != stateBM) {
			stateBM.recycle();
		}
		canvas.drawBitmap(stateBitmap, 0, 0, bitmapPaint);
		if (stateBitmap != null && !stateBitmap.isRecycled()) {
			stateBitmap.recycle();
		}

		// Any type other than 0 and 1 keeps this default prefix.
		String preffix = "今日";
		if (type == 0) {
			preffix = "今日";
		} else if (type == 1) {
			preffix = "明日";
		}
		// With count 5 the title is the prefix followed by "+5", and the second subtitle embeds
		// the same count.
		String title = preffix + "+" + count;
		String subTitle1 = preffix + "优选推荐会员";
		String subTitle2 = "增加" + count + "人";

		int top = backgroundTop;
		// 图片高度
		int bitmapHeight = backgroundBitmap.getHeight();
		// ascent is negative and descent positive, so a sum such as -46 + 12 gives 34. That value
		// is used as the text's drawn height.
		int titleHeight = Math.abs((int) (titlePaint.ascent() + titlePaint
				.descent()));
		// This local offsetY shadows the field. It centers the title vertically in the band: a
		// 120-pixel band and 34-pixel text give 43.
		int offsetY = (bitmapHeight - titleHeight) / 2;
		top += offsetY;
		int titleWidth = 0;
		// The width is summed per character, each rounded up, and the total is used only to center
		// the line horizontally.
		for (int i = 0; i < title.length(); i++) {
			char c = title.charAt(i);
			float[] widths = new float[1];
			String va = String.valueOf(c);
			titlePaint.getTextWidths(va, widths);
			titleWidth += (int) Math.ceil(widths[0]);
		}
		// drawText takes a baseline, so top + titleHeight places the text body just under the
		// centering offset.
		canvas.drawText(title, (cardWidth - titleWidth) / 2, top + titleHeight,
				titlePaint);

		titleHeight = Math.abs((int) (subTitlePaint.ascent() + subTitlePaint
				.descent()));

		titleWidth = 0;
		// Gap below the band, 33/350 of the card height, which is 33 pixels on a 350-pixel card.
		int subOffsetY = cardHeight * 33 / 350;
		for (int i = 0; i < subTitle1.length(); i++) {
			char c = subTitle1.charAt(i);
			float[] widths = new float[1];
			String va = String.valueOf(c);
			subTitlePaint.getTextWidths(va, widths);
			titleWidth += (int) Math.ceil(widths[0]);
		}
		int titleWidth2 = 0;
		for (int i = 0; i < subTitle2.length(); i++) {
			char c = subTitle2.charAt(i);
			float[] widths = new float[1];
			String va = String.valueOf(c);
			subTitlePaint.getTextWidths(va, widths);
			titleWidth2 += (int) Math.ceil(widths[0]);
		}
		// First subtitle baseline: band top plus band height, then the gap, then one subtitle text
		// height.
		int adjust = subOffsetY + backgroundTop + titleHeight
				+ backgroundBitmap.getHeight();
		canvas.drawText(subTitle1, (cardWidth - titleWidth) / 2, adjust,
				subTitlePaint);
		// The second subtitle sits two subtitle text heights lower, leaving one text height of
		// space between the lines.
		canvas.drawText(subTitle2, (cardWidth - titleWidth2) / 2, adjust
				+ titleHeight * 2, subTitlePaint);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.drawBitmap(packBitmap, 0, offsetY, bitmapPaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Bitmaps held on the application singleton are shared with other cells and reused by
		// later ones, so only a per-cell card is recycled here.
		if (packBitmap != null && !packBitmap.isRecycled()
				&& packBitmap != PrilaviaDateApplication.getInstance().saleCardUnusedBitmap
				&& packBitmap != PrilaviaDateApplication.getInstance().saleCardUsedBitmap
				&& packBitmap != PrilaviaDateApplication.getInstance().unclaimedCardPackBitmap
				&& packBitmap != PrilaviaDateApplication.getInstance().claimedCardPackBitmap) {
			packBitmap.recycle();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The width check makes the build run once; layouts that report zero width are skipped
		// until a real size arrives.
		if (width == 0) {
			if ((right - left) > 0) {
				width = right - left;
				height = bottom - top;
				// A 500-pixel-high view gives offsetY 100 and cardHeight 400, and the card is as
				// wide as the view.
				offsetY = height / 5;
				cardHeight = height - offsetY;
				// 卡包高度=高度-1/5高度，宽度=视图宽度
				cardWidth = width;
				Options options;
				switch (mode) {
				// Mode 1 shows card_pack_love scaled to the card width with no text. The first
				// cell that builds it stores it on the singleton, and later cells reuse it.
				case 1: // 刚领取成功
					if (PrilaviaDateApplication.getInstance().claimedCardPackBitmap != null
							&& !PrilaviaDateApplication.getInstance().claimedCardPackBitmap
									.isRecycled()) {
						packBitmap = PrilaviaDateApplication.getInstance().claimedCardPackBitmap;
					} else {
						options = new Options();
						options.inJustDecodeBounds = true;
						BitmapFactory
								.decodeResource(
										getResources(),
										R.drawable.card_pack_love,
										options);
						int rate = options.outWidth / cardWidth;
						if (rate <= 0) {
							rate = 1;
						}
						options.inSampleSize = rate;
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory
								.decodeResource(
										getResources(),
										R.drawable.card_pack_love,
										options);
						float scalePeople = cardWidth
								/ (float) bitmap.getWidth();
						Matrix matrix = new Matrix();
						matrix.postScale(scalePeople, scalePeople);
						peopleBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						if (peopleBitmap != bitmap) {
							bitmap.recycle();
						}
						packBitmap = peopleBitmap;
						PrilaviaDateApplication.getInstance().claimedCardPackBitmap = packBitmap;
					}
					break;
				case 2: // 特价页面
					// Status 0 or 1 uses saleCardUnusedBitmap and any other status uses saleCardUsedBitmap. A break inside
					// these checks leaves the whole mode 2 case, which skips the drawing below.
					int state = cardInfo.getStatus();
					if (state == 0 || state == 1) {
						if (PrilaviaDateApplication.getInstance().saleCardUnusedBitmap != null
								&& !PrilaviaDateApplication.getInstance().saleCardUnusedBitmap
										.isRecycled()) {
							packBitmap = PrilaviaDateApplication.getInstance().saleCardUnusedBitmap;
							break;

						}
					} else {
						if (PrilaviaDateApplication.getInstance().saleCardUsedBitmap != null
								&& !PrilaviaDateApplication.getInstance().saleCardUsedBitmap
										.isRecycled()) {
							packBitmap = PrilaviaDateApplication.getInstance().saleCardUsedBitmap;
							break;
						}
					}
					// Reached only when no usable shared bitmap exists for this status. It layers
					// card_pack_sale and the status badge, with no text.
					packBitmap = Bitmap.createBitmap(cardWidth, cardHeight,
							Bitmap.Config.ARGB_4444);
					canvas = new Canvas(packBitmap);
					options = new Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(),
							R.drawable.card_pack_sale, options);
					int rate = options.outWidth / cardWidth;
					if (rate <= 0) {
						rate = 1;
					}
					options.inSampleSize = rate;
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.card_pack_sale, options);
					float scalePeople = cardWidth / (float) bitmap.getWidth();
					Matrix matrix = new Matrix();
					matrix.postScale(scalePeople, scalePeople);
					peopleBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					if (peopleBitmap != bitmap) {
						bitmap.recycle();
					}
					canvas.drawBitmap(peopleBitmap, 0, 0, bitmapPaint);

					if (peopleBitmap != null && !peopleBitmap.isRecycled()) {
						peopleBitmap.recycle();
					}

					int stateWidth = cardWidth * 2 / 5;
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(getResources(),
							R.drawable.card_unuse, options);
					rate = options.outWidth / stateWidth;
					if (rate <= 0) {
						rate = 1;
					}
					options.inSampleSize = rate;
					options.inJustDecodeBounds = false;
					Bitmap stateBM = null;
					if (state == 0 || state == 1) {
						stateBM = BitmapFactory.decodeResource(getResources(),
								R.drawable.card_unuse, options);
					} else {
						stateBM = BitmapFactory.decodeResource(getResources(),
								R.drawable.card_use, options);
					}
					float scaleState = stateWidth / (float) stateBM.getWidth();
					matrix = new Matrix();
					matrix.postScale(scaleState, scaleState);
					stateBitmap = Bitmap.createBitmap(stateBM, 0, 0,
							stateBM.getWidth(), stateBM.getHeight(), matrix,
							true);
					if (stateBitmap != stateBM) {
						stateBM.recycle();
					}
					canvas.drawBitmap(stateBitmap, 0, 0, bitmapPaint);
					if (stateBitmap != null && !stateBitmap.isRecycled()) {
						stateBitmap.recycle();
					}
					// The new card is stored under the slot that matches its status, so
					// unused-style and used-style sale cards are cached separately.
					if (state == 0 || state == 1) {
						PrilaviaDateApplication.getInstance().saleCardUnusedBitmap = packBitmap;
					} else {
						PrilaviaDateApplication.getInstance().saleCardUsedBitmap = packBitmap;
					}
					break;
				case 3: // 普通页面
					// Mode 3 is built per cell and never cached, because its text depends on this
					// notice's count and type.
					int type = cardInfo.getType();
					int count = cardInfo.getCount();
					// Types 1, 5 and 10 draw with prefix type 0, and types 1000, 1005 and 1010
					// with prefix type 1. Any other type leaves packBitmap unset.
					switch (type) {
					case 1:
					case 5:
					case 10:
						drawCard(cardInfo.getStatus(), count, 0);
						break;
					case 1000:
					case 1005:
					case 1010:
						drawCard(cardInfo.getStatus(), count, 1);
						break;
					default:
						break;
					}
					break;
				case 4: // 未领取
					// Mode 4 mirrors mode 1 with card_pack_no and the unclaimedCardPackBitmap
					// slot.
					if (PrilaviaDateApplication.getInstance().unclaimedCardPackBitmap != null
							&& !PrilaviaDateApplication.getInstance().unclaimedCardPackBitmap
									.isRecycled()) {
						packBitmap = PrilaviaDateApplication.getInstance().unclaimedCardPackBitmap;
					} else {
						options = new Options();
						options.inJustDecodeBounds = true;
						BitmapFactory
								.decodeResource(
										getResources(),
										R.drawable.card_pack_no,
										options);
						int rate2 = options.outWidth / cardWidth;
						if (rate2 <= 0) {
							rate2 = 1;
						}
						options.inSampleSize = rate2;
						options.inJustDecodeBounds = false;
						Bitmap bitmap2 = BitmapFactory.decodeResource(
								getResources(), R.drawable.card_pack_no,
								options);
						float scalePeople2 = cardWidth
								/ (float) bitmap2.getWidth();
						Matrix matrix2 = new Matrix();
						matrix2.postScale(scalePeople2, scalePeople2);
						peopleBitmap = Bitmap.createBitmap(bitmap2, 0, 0,
								bitmap2.getWidth(), bitmap2.getHeight(),
								matrix2, true);
						if (peopleBitmap != bitmap2) {
							bitmap2.recycle();
						}
						packBitmap = peopleBitmap;
						PrilaviaDateApplication.getInstance().unclaimedCardPackBitmap = packBitmap;
					}
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Must be called before the first sized layout, because onLayout reads mode and cardInfo only
	 * once. Types 1 to 1010 give mode 3, the 2000s give mode 2, 3000 gives mode 1 and 4000 gives
	 * mode 4. Any other type leaves mode as it was.
	 */
	public void setCardInfo(DateNotice info) {
		cardInfo = info;
		int type = info.getType();
		switch (type) {
		case 1:
		case 5:
		case 10:
		case 1000:
		case 1005:
		case 1010: // 普通页面
			mode = 3;
			break;
		case 2000:
		case 2005:
		case 2010: // 特价页面
			mode = 2;
			break;
		case 3000: // 刚领取成功
			mode = 1;
			break;
		case 4000: // 未领取
			mode = 4;
			break;
		default:
			break;
		}
	}
}
