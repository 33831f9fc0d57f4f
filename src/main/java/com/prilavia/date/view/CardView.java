/*
 * Draws a six-card deck on a three-by-two grid into offscreen bitmaps and runs its shuffle, deal,
 * flip and redeal animations. onLayout sizes the grid from the view width and decodes the card
 * back, sharkBitmap and the first shuffle frame. startCard then decodes the remaining faces and
 * frames on a worker thread, builds the layer bitmaps and posts to shuffleHandler, which starts
 * drawShuffle. The shuffle ends by dealing cards 0 to 5 one after another; then touches on a card
 * go to OpenCardListener, and openCard flips the slot and records its DateNotice in flipCards.
 * dispatchDraw composites sharkBitmap, deckLayer shifted by slideOffset, and shuffleLayer, and
 * restDeal slides the deck out and deals again.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.prilavia.util.DateFormatter;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.animation.CycleAnimation;
import com.prilavia.date.animation.CycleAnimation.CycleListener;
import com.prilavia.date.animation.FlipAnimation;
import com.prilavia.date.animation.FlipAnimation.FlipListener;
import com.prilavia.date.been.DateNotice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 
 * 自定义卡片View，包含所有关于卡片显示的控制
 * 
 */
public class CardView extends ViewGroup {
	private Bitmap deckLayer; // 扑克牌显示层
	/**
	 * Draws into deckLayer and is created in startCard, so every method that paints the deck needs
	 * startCard to have run first.
	 */
	Canvas deckLayerCanvas;
	private Bitmap shuffleLayer; // 洗牌动画显示层
	private Canvas shuffleLayerCanvas;
	private Bitmap countCardBitmap; // 桃花卡显示bitmap
	private Canvas countCardCanvas;
	private Bitmap expireCardBitmap; // 优惠券显示bitmap
	private Canvas expireCardCanvas;
	Paint bitmapPaint; // 普通绘图Paint
	Paint clearPaint; // 清屏Paint
	Bitmap cardBackBitmap; // 扑克牌背面Bitmap
	private Bitmap luckNoBitmap; // no桃花卡Bitmap
	private Bitmap luckLoveBitmap; // 桃花卡Bitmap
	private Bitmap luckSaleBitmap; // 优惠券背景bitmap
	private Bitmap luckPeopleBitmap; // 桃花卡背景bitmap
	private Bitmap sharkBitmap; // 鲨鱼Bitmap
	private Bitmap peopleBackground; // 人形指示背景
	Bitmap shuffleFrame1; // 洗牌动画第1帧
	Bitmap shuffleFrame2;
	Bitmap shuffleFrame3;
	Bitmap shuffleFrame4;
	Bitmap shuffleFrame5;
	Bitmap shuffleFrame6;
	Bitmap shuffleFrame7;
	Bitmap shuffleFrame8;
	Bitmap shuffleFrame9; // 洗牌动画第9帧
	private int shuffleFrameWidth; // 洗牌帧宽度
	private int slideOffset; // 牌组偏移数值
	private Matrix scaleMatrix; // 缩放Matrix
	/**
	 * Keys are slot indexes 0 to 5. openCard adds to it, and restDeal and onDetachedFromWindow
	 * empty it; each flip redraws every face recorded here.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, DateNotice> flipCards = new HashMap<Integer, DateNotice>(); // 已翻开的牌组
	private BitmapFactory.Options decodeOptions; // 解码选项
	private Paint titlePaint; // 字体画笔
	private Paint subtitlePaint; // 副画笔
	private Paint expirePaint; // 服务画笔
	private Paint discountPaint; // 优惠券画笔
	private OpenCardListener openCardListener; // 翻牌监听器
	private ImageView animView; // 翻牌动画承载View

	/**
	 * Set true when the sixth card lands or by drawDealFinish, and cleared by openCard and
	 * restDeal; after a flip it becomes true again only through setFilpCard or a new deal.
	 */
	boolean canFlip; // 能否翻牌
	boolean finishDealCard; // 是否已发完牌
	/**
	 * Zero until the first layout with a nonzero width; onLayout uses zero as its run-once marker
	 * and onDetachedFromWindow sets it back.
	 */
	int width;
	int height;
	private int sampleSize; // 采样率
	int cardWidth; // 扑克牌的宽度
	int cardHeight; // 扑克牌的高度
	private float cardScale; // 扑克牌的缩放率
	int rowGap; // 扑克牌行的间距
	int colGap; // 扑克牌列的间距
	int marginX; // 扑克牌左右边距

	/** 洗牌Handler */
	@SuppressLint("HandlerLeak")
	private Handler shuffleHandler = new Handler() {

		// Each message, posted by startCard from its worker thread, runs drawShuffle on the thread
		// whose looper this no-argument Handler took when the view was built; the message content
		// is unused.
		@Override
		public final void handleMessage(Message msg) {
			drawShuffle();
		}
	};

	/**
	 * Kept by initPaints so onLayout can create animView.
	 */
	private Context context;

	/**
	 * The constructors set up only paints; every bitmap waits for the first sized layout.
	 */
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public CardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * 加载桃花卡bitmap
	 */
	private Bitmap loadCardBitmap(int status) {
		// Decodes card_unuse for status 0 or 1 and card_use for any other status, scaled to two
		// fifths of cardWidth; cardWidth 264 gives a 105-pixel badge. The first decode reads only
		// bounds; the whole-number ratio of source width to badge width, at least 1, becomes the
		// sample size, and the matrix then scales the sampled image to exactly the badge width.
		// The caller owns the result and recycles it.
		Bitmap rawBitmap, dest;

		int badgeWidth = (cardWidth * 2 / 5);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		rawBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.card_unuse, opt);

		int sampleSize = opt.outWidth / badgeWidth;
		sampleSize = sampleSize <= 0 ? 1 : sampleSize;
		opt.inSampleSize = sampleSize;
		opt.inJustDecodeBounds = false;

		if (status == 0 || status == 1) {
			rawBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.card_unuse, opt);
		} else {
			rawBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.card_use, opt);
		}
		float scale = (float) badgeWidth / rawBitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		dest = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(),
				rawBitmap.getHeight(), matrix, true);

		// createBitmap can return its source when the matrix changes nothing, so the source is
		// recycled only when a new bitmap was made; the same check follows each scaled copy in
		// this class.
		if (dest != rawBitmap) {
			rawBitmap.recycle();
		}
		return dest;
	}

	/**
	 * 画桃花卡
	 * 
	 * @param count
	 *            增加人数
	 * @param endtime
	 *            失效时间
	 * @param day
	 *            哪一天
	 * @param status
	 *            状态
	 */
	private void drawCountCard(int count, String endtime, int day, int status) {
		// Paints the count card into countCardBitmap after erasing it, in layers:
		// luckPeopleBitmap, the status badge at the top-left corner, then peopleBackground centred
		// across with its bottom edge on the card's vertical middle. Text goes in three bands: the
		// title over peopleBackground, two subtitle lines between the middle and limit, and the
		// expiry lines below limit. Needs startCard to have built the canvas and bitmaps.
		Bitmap cardBitmap = loadCardBitmap(status);

		// limit splits the card at 208/274 of its height; cardHeight 400 gives 83200 / 274 = 303.
		// left is the matching 12/274 inset of the width.
		int limit = cardHeight * 208 / 274;
		int left = cardWidth * 12 / 274;

		int startX = (cardWidth - peopleBackground.getWidth()) / 2;
		int startY = cardHeight / 2 - peopleBackground.getHeight();
		int bandHeight = peopleBackground.getHeight();

		countCardCanvas.drawPaint(clearPaint);
		countCardCanvas.drawBitmap(luckPeopleBitmap, 0, 0, bitmapPaint);
		countCardCanvas.drawBitmap(cardBitmap, 0, 0, bitmapPaint);
		countCardCanvas.drawBitmap(peopleBackground, startX, startY, bitmapPaint);

		String dayLabel = "今日";
		// Any day other than 1 keeps today's label.
		if (day == 0) {
			dayLabel = "今日";
		} else if (day == 1) {
			dayLabel = "明日";
		}

		String title = dayLabel + "+" + count;
		String subTitle = dayLabel + "优选推荐会员";
		String subTitle2 = "增加" + count + "人";
		String expireTime = DateFormatter.format(endtime,
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");

		// 画标题
		int titleTextHeight = Math.abs((int) (titlePaint.ascent() + titlePaint.descent()));
		// Text height is |ascent + descent|, since ascent is negative; the baseline startY + (band
		// - h) / 2 + h centres the text in the peopleBackground band. The width sums each
		// character's width rounded up, so it can exceed the whole string's width by under a pixel
		// per character, moving the title left by at most half that excess.
		int titleWidth = 0;
		for (int i = 0; i < title.length(); i++) {
			int eachWidth = 0;
			char c = title.charAt(i);
			float[] width = new float[1];
			String str = String.valueOf(c);
			titlePaint.getTextWidths(str, width);
			eachWidth = (int) Math.ceil(width[0]);
			titleWidth = titleWidth + eachWidth;
		}
		countCardCanvas.drawText(title, (cardWidth - titleWidth) / 2, startY + (bandHeight - titleTextHeight) / 2 + titleTextHeight, titlePaint);
		
		// 画元素副标题
		int subtitleTextHeight = Math.abs((int) (subtitlePaint.ascent() + subtitlePaint
				.descent()));
		int subTitleWidth = 0;
		for (int i = 0; i < subTitle.length(); i++) {
			int eachWidth = 0;
			char c = subTitle.charAt(i);
			float[] width = new float[1];
			String str = String.valueOf(c);
			subtitlePaint.getTextWidths(str, width);
			eachWidth = (int) Math.ceil(width[0]);
			subTitleWidth = subTitleWidth + eachWidth;
		}

		int subTitle2Width = 0;
		for (int i = 0; i < subTitle2.length(); i++) {
			int eachWidth = 0;
			char c = subTitle2.charAt(i);
			float[] width = new float[1];
			String str = String.valueOf(c);
			subtitlePaint.getTextWidths(str, width);
			eachWidth = (int) Math.ceil(width[0]);
			subTitle2Width = subTitle2Width + eachWidth;
		}

		// The band from the middle down to limit holds three text heights, two lines with one
		// line's gap between, centred. With limit 303, cardHeight 400 and text height 20: band
		// 103, space 43, first baseline 21 + 200 + 20 = 241 and second 281.
		int subtitleBandHeight = limit - (cardHeight / 2);
		int subtitleSpace = subtitleBandHeight - subtitleTextHeight * 3;
		int y = (subtitleSpace / 2) + (cardHeight / 2) + subtitleTextHeight;
		countCardCanvas.drawText(subTitle, (cardWidth - subTitleWidth) / 2, y,
				subtitlePaint);
		countCardCanvas.drawText(subTitle2, (cardWidth - subTitle2Width) / 2, y
				+ subtitleTextHeight * 2, subtitlePaint);

		// 画使用时间
		int expireTextHeight = Math
				.abs((int) (expirePaint.ascent() + expirePaint.descent()));
		// The footer below limit uses the same three-height layout for the label and the date,
		// which is endtime reformatted from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd.
		int footerSpace = cardHeight - limit - expireTextHeight * 3;
		int expireTitleY = limit + (footerSpace / 2) + expireTextHeight;
		countCardCanvas.drawText("服务失效时期：", left, expireTitleY, expirePaint);
		countCardCanvas.drawText(expireTime, left, expireTitleY + expireTextHeight * 2, expirePaint);
		// The badge is decoded fresh on each call and released once it has been copied onto the
		// card.
		cardBitmap.recycle();
	}

	/**
	 * 初始化Paint
	 * 
	 * @param context
	 *            上下文环境
	 */
	private void initPaints(Context context) {
		// Text sizes scale with density / 3, so density 3 gives 30, 25 and 20 pixels and density 2
		// gives about 20, 16.7 and 13.3. clearPaint's CLEAR mode erases what it covers, which is
		// how drawPaint(clearPaint) wipes a whole layer before a redraw.
		this.context = context;
		bitmapPaint = new Paint();
		clearPaint = new Paint();
		Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		clearPaint.setXfermode(xfermode);

		titlePaint = new Paint();
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.WHITE);

		subtitlePaint = new Paint();
		subtitlePaint.setAntiAlias(true);
		subtitlePaint.setColor(Color.rgb(119, 119, 119));

		expirePaint = new Paint();
		expirePaint.setAntiAlias(true);
		expirePaint.setColor(Color.rgb(216, 108, 0));

		discountPaint = new Paint();
		discountPaint.setAntiAlias(true);
		discountPaint.setColor(Color.WHITE);

		float scale = DeviceInfo.getInstances().getDensity() / 3;
		float expireSize = 20 * scale;
		titlePaint.setTextSize(30 * scale);
		subtitlePaint.setTextSize(25 * scale);
		expirePaint.setTextSize(expireSize);
		discountPaint.setTextSize(expireSize);

	}

	/**
	 * 画优惠券
	 * 
	 * @param endtime
	 *            过期时间
	 * @param status
	 *            ：状态
	 */
	private void drawExpireCard(String endtime, int status) {
		// Uses the footer layout of drawCountCard over luckSaleBitmap and the status badge,
		// writing into expireCardBitmap. Metrics come from expirePaint while the text is drawn
		// with discountPaint; initPaints gives both the same size, so the heights agree.
		Bitmap cardBitmap = loadCardBitmap(status);

		int limit = cardHeight * 208 / 274;
		int left = cardWidth * 12 / 274;

		expireCardCanvas.drawPaint(clearPaint);
		expireCardCanvas.drawBitmap(luckSaleBitmap, 0, 0, bitmapPaint);
		expireCardCanvas.drawBitmap(cardBitmap, 0, 0, bitmapPaint);

		// 画使用时间
		int textHeight = Math.abs((int) (expirePaint.ascent() + expirePaint.descent()));
		int offset = cardHeight - limit - textHeight * 3;
		int y = limit + (offset / 2) + textHeight;
		expireCardCanvas.drawText("优惠失效时期：", left, y, discountPaint);
		String expireDate = DateFormatter.format(endtime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		expireCardCanvas.drawText(expireDate, left, y + textHeight * 2, discountPaint);
		cardBitmap.recycle();
	}

	/**
	 * 发牌
	 */
	void startDealCard(final int i) {
		// Flight time per card in milliseconds; only indexes 0 to 5 are reached, through the
		// cycleEnd chain.
		int time = 0;

		switch (i) {
		case 0:
			time = 200;
			break;
		case 1:
			time = 150;
			break;
		case 2:
			time = 200;
			break;
		case 3:
			time = 300;
			break;
		case 4:
			time = 250;
			break;
		case 5:
			time = 300;
			break;
		default:
			break;
		}

		// Slots fill row by row, three to a row, with the grid centred vertically, and each card
		// flies in from the top centre. For width 1080 (cardWidth 264, marginX 84, colGap 59),
		// card 4 is column 1, row 1, so targetX = 84 + 323 = 407 and it starts at left (1080 -
		// 264) / 2 = 408.
		int col = i % 3;
		int row = i / 3;

		final int targetY = (height - (cardHeight * 2 + rowGap)) / 2 + row * (rowGap + cardHeight);
		final int targetX = marginX + col * (colGap + cardWidth);

		final int startLeft = (width - cardWidth) / 2;
		final int startTop = 0;

		CycleAnimation dealAnim = new CycleAnimation(new CycleListener() {
			@Override
			public void cycle(float progress) {
				// Each frame erases the deck layer, redraws the i cards already dealt at their
				// slots, then draws the moving card interpolated from start to target, so earlier
				// cards stay in place.
				int canvasTop = (int) (startTop + (targetY - startTop) * progress);
				int canvasLeft = (int) (startLeft + (targetX - startLeft) * progress);

				deckLayerCanvas.drawPaint(clearPaint);
				for (int j = 0; j < i; j++) {
					int col = j % 3;
					int row = j / 3;

					int absTop = (height - (cardHeight * 2 + rowGap)) / 2;
					int top = absTop + row * (rowGap + cardHeight);
					int left = marginX + col * (colGap + cardWidth);
					deckLayerCanvas.drawBitmap(cardBackBitmap, left, top,
							bitmapPaint);
				}
				deckLayerCanvas.drawBitmap(cardBackBitmap, canvasLeft,
						canvasTop, bitmapPaint);
				postInvalidate();
			}

			@Override
			public void cycleEnd() {
				// Deals the next card once this one lands; after card 5 the deal is done and
				// touches can flip cards.
				int index = i + 1;
				if (index < 6) {
					startDealCard(index);
				} else {
					canFlip = true;
					finishDealCard = true;
				}
			}
		}, time);
		dealAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		startAnimation(dealAnim);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children, animView among them, draw first and the layers are painted over them, so
		// animView shows only where the deck layer has been left empty.
		super.dispatchDraw(canvas);
		// sharkBitmap sits centred above the grid, two thirds of rowGap above its top. deckLayer
		// spans the view height less the grid's top margin, which ends exactly at the grid's
		// bottom because absTop + 2 * cardHeight + rowGap = height - absTop; slideOffset moves it
		// right during restDeal.
		int top = (height - (cardHeight * 2 + rowGap)) / 2;

		canvas.drawBitmap(sharkBitmap, (width - sharkBitmap.getWidth()) / 2,
				top - sharkBitmap.getHeight() - rowGap * 2 / 3, bitmapPaint);
		if (deckLayer != null)
			canvas.drawBitmap(deckLayer, slideOffset, 0, bitmapPaint);

		// shuffleLayer is one shuffle frame wide and drawn centred across the view.
		if (shuffleLayer != null) {
			canvas.drawBitmap(shuffleLayer, (width - shuffleFrameWidth) / 2, 0,
					bitmapPaint);
		}
	}

	public void drawDealFinish() {
		// Skips the shuffle and deal animations: sets the flags, draws all six backs at once and
		// leaves the last shuffle frame in the shuffle layer, recycling frame 9 only if it is
		// still live. Needs startCard's layers.
		canFlip = true;
		finishDealCard = true;
		deckLayerCanvas.drawPaint(clearPaint);
		for (int j = 0; j < 6; j++) {
			int col = j % 3;
			int row = j / 3;

			int absTop = (height - (cardHeight * 2 + rowGap)) / 2;
			int top = absTop + row * (rowGap + cardHeight);
			int left = marginX + col * (colGap + cardWidth);
			deckLayerCanvas.drawBitmap(cardBackBitmap, left, top, bitmapPaint);
		}
		if (!this.shuffleFrame9.isRecycled()) {
			shuffleLayerCanvas.drawPaint(clearPaint);
			shuffleLayerCanvas.drawBitmap(shuffleFrame9, 0, 0, bitmapPaint);
			shuffleFrame9.recycle();
		}
		invalidate();
	}

	/**
	 * 洗牌
	 */
	public void drawShuffle() {
		// Plays the nine shuffle frames over 500 ms with linear timing, one per tenth of progress.
		// The isRecycled check lets each frame draw once, after which it is recycled as it is not
		// shown again; frame 9 stays live for cycleEnd, and nothing changes from progress 0.9 to
		// the end.
		int time = 500;
				CycleAnimation shuffleAnim = new CycleAnimation(new CycleListener() {
					@Override
					public void cycle(float progress) {

						if (progress <= 0) {
							return;
						} else if (progress < 0.1f) {
							if (!shuffleFrame1.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame1, 0, 0,
										bitmapPaint);
								shuffleFrame1.recycle();
								invalidate();						

							}
						} else if (progress < 0.2f) {
							if (!shuffleFrame2.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame2, 0, 0,
										bitmapPaint);
								shuffleFrame2.recycle();
								invalidate();						
							}
						} else if (progress < 0.3f) {
							if (!shuffleFrame3.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame3, 0, 0,
										bitmapPaint);
								shuffleFrame3.recycle();
								invalidate();		
							}
						} else if (progress < 0.4f) {
							if (!shuffleFrame4.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame4, 0, 0,
										bitmapPaint);
								shuffleFrame4.recycle();
								invalidate();		
							}
						} else if (progress < 0.5f) {
							if (!shuffleFrame5.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame5, 0, 0,
										bitmapPaint);
								shuffleFrame5.recycle();
								invalidate();		
							}
						} else if (progress < 0.6f) {
							if (!shuffleFrame6.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame6, 0, 0,
										bitmapPaint);
								shuffleFrame6.recycle();
								invalidate();		
							}
						} else if (progress < 0.7f) {
							if (!shuffleFrame7.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame7, 0, 0,
										bitmapPaint);
								shuffleFrame7.recycle();
								invalidate();		
							}
						} else if (progress < 0.8f) {
							if (!shuffleFrame8.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame8, 0, 0,
										bitmapPaint);
								shuffleFrame8.recycle();
								invalidate();		
							}
						} else if (progress < 0.9f) {
							if (!shuffleFrame9.isRecycled()){
								shuffleLayerCanvas.drawPaint(clearPaint);
								shuffleLayerCanvas.drawBitmap(shuffleFrame9, 0, 0,
										bitmapPaint);
								invalidate();		
							}
						}
					}

					@Override
					public void cycleEnd() {
						// Frame 9 is left in the shuffle layer and recycled. A frame whose tenth
						// passed without a callback was never recycled, so a worker thread sweeps
						// any still live; dealing then starts at card 0.
						shuffleLayerCanvas.drawPaint(clearPaint);
						shuffleLayerCanvas.drawBitmap(shuffleFrame9, 0, 0,
								bitmapPaint);
						shuffleFrame9.recycle();
						Thread recycleThread = new Thread() {

							@Override
							public void run() {
								if (shuffleFrame1 != null && !shuffleFrame1.isRecycled()) {
									shuffleFrame1.recycle();
								}
								if (shuffleFrame2 != null && !shuffleFrame2.isRecycled()) {
									shuffleFrame2.recycle();
								}
								if (shuffleFrame3 != null && !shuffleFrame3.isRecycled()) {
									shuffleFrame3.recycle();
								}
								if (shuffleFrame4 != null && !shuffleFrame4.isRecycled()) {
									shuffleFrame4.recycle();
								}
								if (shuffleFrame5 != null && !shuffleFrame5.isRecycled()) {
									shuffleFrame5.recycle();
								}
								if (shuffleFrame6 != null && !shuffleFrame6.isRecycled()) {
									shuffleFrame6.recycle();
								}
								if (shuffleFrame7 != null && !shuffleFrame7.isRecycled()) {
									shuffleFrame7.recycle();
								}
								if (shuffleFrame8 != null && !shuffleFrame8.isRecycled()) {
									shuffleFrame8.recycle();
								}
								if (shuffleFrame9 != null && !shuffleFrame9.isRecycled()) {
									shuffleFrame9.recycle();
								}
							}
						};
						recycleThread.start();
						startDealCard(0);
					}
				}, time);
				shuffleAnim.setInterpolator(new LinearInterpolator());
				this.startAnimation(shuffleAnim);
	}

	/**
	 * 获取已翻开的牌组
	 */
	public Map<Integer, DateNotice> getFilpCards() {
		// Returns the live map rather than a copy, so changes by the caller alter which slots
		// count as flipped.
		return flipCards;
	}

	/**
	 * 是否已发完牌组
	 */
	public boolean isFinishDealCard() {
		return finishDealCard;
	}

	/**
	 * Releases the layers and images built by onLayout and startCard, and empties flipCards.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		flipCards.clear();
		if (deckLayer != null && !deckLayer.isRecycled()) {
			deckLayer.recycle();
		}
		if (shuffleLayer != null && !shuffleLayer.isRecycled()) {
			shuffleLayer.recycle();
		}
		if (countCardBitmap != null && !countCardBitmap.isRecycled()) {
			countCardBitmap.recycle();
		}
		if (expireCardBitmap != null && !expireCardBitmap.isRecycled()) {
			expireCardBitmap.recycle();
		}
		if (cardBackBitmap != null && !cardBackBitmap.isRecycled()) {
			cardBackBitmap.recycle();
		}
		if (luckLoveBitmap != null && !luckLoveBitmap.isRecycled()) {
			luckLoveBitmap.recycle();
		}
		if (luckSaleBitmap != null && !luckSaleBitmap.isRecycled()) {
			luckSaleBitmap.recycle();
		}
		if (luckPeopleBitmap != null && !luckPeopleBitmap.isRecycled()) {
			luckPeopleBitmap.recycle();
		}
		if (luckNoBitmap != null && !luckNoBitmap.isRecycled()) {
			luckNoBitmap.recycle();
		}
		if (sharkBitmap != null && !sharkBitmap.isRecycled()) {
			sharkBitmap.recycle();
		}
		if (peopleBackground != null && !peopleBackground.isRecycled()) {
			peopleBackground.recycle();
		}
		// The next layout decodes the card images again.
		width = 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Sizing runs only on the first layout with a nonzero width after each attach; later size
		// changes keep these values. The grid is designed on a 640-wide base, so width 1080 gives
		// scale 1.6875, both gaps 59, marginX 84 and cardWidth (1080 - 168 - 118) / 3 = 264.
		if (right - left > 0 && width == 0) {
			width = right - left;
			height = bottom - top;
			float scale = (float) width / 640;
			rowGap = (int) (scale * 35);
			colGap = (int) (scale * 35);
			marginX = (int) (scale * 50);
			cardWidth = (width - marginX * 2 - colGap * 2) / 3;

			// A bounds-only decode reads the card image width; width / cardWidth, at least 1,
			// becomes the sample size kept in decodeOptions for every later decode, startCard's
			// included. The decodes ask for RGB_565.
			decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.card,
					decodeOptions);
			sampleSize = decodeOptions.outWidth / cardWidth;
			sampleSize = sampleSize <= 0 ? 1 : sampleSize;
			decodeOptions.inSampleSize = sampleSize;
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inPreferredConfig = Config.RGB_565;

			Bitmap cardOriginBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.card, decodeOptions);
			Bitmap shaikOriginBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.card_shark, decodeOptions);
			Bitmap shuffleFrame1Bitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.shuffle1_card, decodeOptions);

			// 创建缩放Matrix，卡片图片的缩放都用这个属性
			scaleMatrix = new Matrix();
			// One matrix scales every card-sized image so the card image comes out exactly
			// cardWidth wide; cardHeight follows from the scaled image, keeping its aspect ratio.
			cardScale = (float) cardWidth / cardOriginBitmap.getWidth();
			scaleMatrix.postScale(cardScale, cardScale);

			sharkBitmap = Bitmap.createBitmap(shaikOriginBitmap, 0, 0,
					shaikOriginBitmap.getWidth(), shaikOriginBitmap.getHeight(),
					scaleMatrix, true);

			if (sharkBitmap != shaikOriginBitmap) {
				shaikOriginBitmap.recycle();
			}

			Bitmap cardBitmap = Bitmap.createBitmap(cardOriginBitmap, 0, 0,
					cardOriginBitmap.getWidth(), cardOriginBitmap.getHeight(),
					scaleMatrix, true);

			if (cardBitmap != cardOriginBitmap) {
				cardOriginBitmap.recycle();
			}
			cardHeight = cardBitmap.getHeight();

			// The back is copied into an ARGB_4444 bitmap, after which the scaled card is
			// recycled.
			cardBackBitmap = Bitmap.createBitmap(cardWidth, cardHeight,
					Config.ARGB_4444);
			Canvas lCanvas = new Canvas(cardBackBitmap);
			lCanvas.drawBitmap(cardBitmap, 0, 0, bitmapPaint);
			cardBitmap.recycle();

			shuffleFrame1 = Bitmap.createBitmap(shuffleFrame1Bitmap, 0, 0,
					shuffleFrame1Bitmap.getWidth(),
					shuffleFrame1Bitmap.getHeight(), scaleMatrix, true);

			if (shuffleFrame1 != shuffleFrame1Bitmap) {
				shuffleFrame1Bitmap.recycle();
			}

			// The shuffle layer's size and its centring in dispatchDraw use this width.
			shuffleFrameWidth = shuffleFrame1.getWidth();

			// animView is the only child, and onLayout never positions it, so it has no size until
			// openCard lays it over a slot; between flips it holds the card back.
			animView = new ImageView(context);
			animView.setImageBitmap(cardBackBitmap);
			this.addView(animView);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled. The point is tested against the grid's outer box, then
		// against each slot with inclusive edges; a point in a gap leaves overIndex at -1. A hit
		// is reported only while canFlip is set and a listener exists: as openFilpCard with its
		// DateNotice for a slot in flipCards, otherwise as openCard. The flip itself is left to
		// the listener.
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int absTop = (height - (cardHeight * 2 + rowGap)) / 2;
			int absLeft = marginX;
			int absBottom = absTop + rowGap + cardHeight * 2;
			int absRight = absLeft + cardWidth + (colGap + cardWidth) * 2;
			int overIndex = -1;

			if (y >= absTop && y <= absBottom && x >= absLeft && x <= absRight) {
				for (int i = 0; i < 6; i++) {
					int col = i % 3;
					int row = i / 3;

					int top = absTop + row * (rowGap + cardHeight);
					int left = absLeft + col * (colGap + cardWidth);
					int bottom = top + cardHeight;
					int right = left + cardWidth;

					if (top <= y && left <= x && bottom >= y && right >= x) {
						overIndex = i;
						break;
					}
				}
			}

			if (overIndex != -1) {
				if (openCardListener != null && canFlip) {
					DateNotice dateInfo = flipCards.get(overIndex);
					if (flipCards.get(overIndex) != null) {
						openCardListener.openFilpCard(overIndex, dateInfo);
					} else {
						openCardListener.openCard(overIndex);
					}
				}
			}
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 随机的翻牌动画
	 * 
	 * @param overIndex
	 *            牌组位置
	 */
	public void openCard(int overIndex, final int faceKind, final DateNotice dateNotice) {
		// The caller picks faceKind, using the same codes as flippedFaceKind below, and the
		// DateNotice used by kinds 2 and 3. The deck layer is rebuilt first: backs for slots
		// neither flipped nor being flipped, faces for flipped ones, and, unless this slot was
		// flipped before, nothing at index, so animView shows through there.
		final int index = overIndex;
		canFlip = false;
		deckLayerCanvas.drawPaint(clearPaint);
		for (int j = 0; j < 6; j++) {
			if (j == index) {
				continue;
			}
			if (flipCards.containsKey(j)) {
				continue;
			}
			int col = j % 3;
			int row = j / 3;

			int absTop = (this.height - (cardHeight * 2 + rowGap)) / 2;
			int top = absTop + row * (rowGap + cardHeight);
			int left = marginX + col * (colGap + cardWidth);
			deckLayerCanvas.drawBitmap(cardBackBitmap, left, top, bitmapPaint);
		}

		// Redraws every recorded face. The count and expiry cards each share one bitmap, so it is
		// rebuilt for this slot and copied into the deck layer before the next entry reuses it.
		Iterator<Entry<Integer, DateNotice>> iterator = flipCards.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, DateNotice> entry = iterator
					.next();
			DateNotice info = entry.getValue();

			int i = entry.getKey();

			int flippedFaceKind = -1;
			int day = 0;

			// The type picks the face. 1, 5 and 10 give today's count card; 1000, 1005 and 1010
			// give tomorrow's. 2000, 2005 and 2010 give the expiry card, and 3000 and 4000 give
			// the two plain faces. Any other type leaves flippedFaceKind at -1, and the slot stays blank.
			int type = info.getType();

			if (type == 1 || type == 5 || type == 10) {
				flippedFaceKind = 3;
				day = 0;
			} else if (type == 1000 || type == 1005 || type == 1010) {
				flippedFaceKind = 3;
				day = 1;
			} else if (type == 2000 || type == 2005 || type == 2010) {
				flippedFaceKind = 2;
			} else if (type == 3000) {
				flippedFaceKind = 1;
			} else if (type == 4000) {
				flippedFaceKind = 0;
			}

			int col = i % 3;
			int row = i / 3;
			int absTop = (this.height - (cardHeight * 2 + rowGap)) / 2;
			int top = absTop + row * (rowGap + cardHeight);
			int left = marginX + col * (colGap + cardWidth);

			switch (flippedFaceKind) {
			case 0:
				deckLayerCanvas.drawBitmap(luckNoBitmap, left, top, bitmapPaint);
				break;
			case 1:
				deckLayerCanvas
						.drawBitmap(luckLoveBitmap, left, top, bitmapPaint);
				break;
			case 2:
				drawExpireCard(info.getEndtime(), info.getStatus());
				deckLayerCanvas.drawBitmap(expireCardBitmap, left, top,
						bitmapPaint);
				break;
			case 3:
				drawCountCard(info.getCount(), info.getEndtime(), day,
						info.getStatus());
				deckLayerCanvas.drawBitmap(countCardBitmap, left, top,
						bitmapPaint);
				break;
			}
		}

		int col = index % 3;
		int row = index / 3;
		int absTop = (this.height - (cardHeight * 2 + rowGap)) / 2;
		int top = absTop + row * (rowGap + cardHeight);
		int left = marginX + col * (colGap + cardWidth);

		// animView is placed exactly over the target slot for the flip animation.
		animView.layout(left, top, left + cardWidth, top + cardHeight);
		final FlipAnimation rotateAnim = new FlipAnimation(360, 180,
				cardWidth / 2, cardHeight / 2, 500, new FlipListener() {

					@Override
					public void cycle(float interpolatedTime) {
						// Past the halfway point the view shows the face instead of the back.
						// Kinds 2 and 3 rebuild their bitmap on every such frame; the day rule
						// matches the one for flipped cards, with any other type counted as today.
						if (interpolatedTime > 0.5f) {
							switch (faceKind) {
							case 0:
								animView.setImageBitmap(luckNoBitmap);
								break;
							case 1:
								animView.setImageBitmap(luckLoveBitmap);
								break;
							case 2:
								String endTime = dateNotice.getEndtime();
								int status = dateNotice.getStatus();
								drawExpireCard(endTime, status);
								animView.setImageBitmap(expireCardBitmap);
								break;
							case 3:
								int count = dateNotice.getCount();
								String enTime = dateNotice.getEndtime();
								int sta = dateNotice.getStatus();
								int dayType = dateNotice.getType();
								int day = 0;
								if (dayType == 1 || dayType == 5
										|| dayType == 10) {
									day = 0;
								} else if (dayType == 1000 || dayType == 1005
										|| dayType == 1010) {
									day = 1;
								}
								else {
									day = 0;
								}
								drawCountCard(count, enTime, day, sta);
								animView.setImageBitmap(countCardBitmap);
								break;
							}
						}
					}

					@Override
					public void cycleEnd() {
						// On landing the face is painted into the deck layer at the slot, then
						// animView goes back to the card back and to zero bounds so it no longer
						// shows.
						int col = index % 3;
						int row = index / 3;

						int absTop = (height - (cardHeight * 2 + rowGap)) / 2;
						int top = absTop + row * (rowGap + cardHeight);
						int left = marginX + col * (colGap + cardWidth);
						switch (faceKind) {
						case 0:
							deckLayerCanvas.drawBitmap(luckNoBitmap, left, top,
									bitmapPaint);
							break;
						case 1:
							deckLayerCanvas.drawBitmap(luckLoveBitmap, left,
									top, bitmapPaint);
							break;
						case 2:
							String endTime = dateNotice.getEndtime();
							int status = dateNotice.getStatus();
							drawExpireCard(endTime, status);
							deckLayerCanvas.drawBitmap(expireCardBitmap, left,
									top, bitmapPaint);
							break;
						case 3:
							int count = dateNotice.getCount();
							String endtime = dateNotice.getEndtime();
							int status2 = dateNotice.getStatus();
							int day = 0;
							int type = dateNotice.getType();
							if (type == 1 || type == 5
									|| type == 10) {
								day = 0;
							} else if (type == 1000 || type == 1005
									|| type == 1010) {
								day = 1;
							}
							else {
								day = 0;
							}
							drawCountCard(count,
									endtime, day, status2);
							deckLayerCanvas.drawBitmap(countCardBitmap, left,
									top, bitmapPaint);
							break;
						}
						animView.setImageBitmap(cardBackBitmap);
						animView.layout(0, 0, 0, 0);
					}
				});
		animView.startAnimation(rotateAnim);
		// The notice is recorded as the flip starts; a slot already present keeps its first
		// notice.
		if (!flipCards.containsKey(index)) {
			flipCards.put(index, dateNotice);
		}
	}

	/**
	 * 重新开始发牌
	 */
	public void restDeal() {
		// Runs only after a full deal with flipping allowed, so it is refused during a deal and
		// after openCard until flipping is enabled again. The deck slides right by up to one view
		// width over 400 ms, then the layer is erased and dealing restarts at card 0 without a
		// shuffle.
		if (!finishDealCard || !canFlip)
			return;
		finishDealCard = false;
		canFlip = false;
		flipCards.clear();

		CycleAnimation slideAnim = new CycleAnimation(new CycleListener() {

			@Override
			public void cycle(float interpolatedTime) {
				slideOffset = (int) (width * interpolatedTime);
				invalidate();
			}

			@Override
			public void cycleEnd() {
				slideOffset = 0;
				deckLayerCanvas.drawPaint(clearPaint);
				startDealCard(0);
			}
		}, 400);
		startAnimation(slideAnim);
	}

	/**
	 * 设置能否翻牌
	 * 
	 * @param canFlip
	 *            true：能翻牌
	 */
	public void setFilpCard(boolean canFlip) {
		this.canFlip = canFlip;
	}

	/**
	 * 标记是否已发完牌
	 */
	public void setFinishDealCard(boolean finish) {
		this.finishDealCard = finish;
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOpenCardInterface(OpenCardListener listener) {
		openCardListener = listener;
	}

	/**
	 * 点击发牌
	 */
	public void startCard() {
		// Needs onLayout to have run, for decodeOptions, scaleMatrix, shuffleFrame1, width and
		// height. On a worker thread it decodes the faces, shuffle frames 2 to 9 and
		// peopleBackground with the card sample size, scales each by scaleMatrix, then builds the
		// shuffle, count, expiry and deck layers with their canvases. The 200 ms delayed post to
		// shuffleHandler starts drawShuffle on the handler's thread.
		Thread thread = new Thread() {

			@Override
			public void run() {
				Bitmap NOLuck = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_luck_no, decodeOptions);
				Bitmap luckLove = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_luck_love, decodeOptions);
				Bitmap luckSale = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_luck_sale, decodeOptions);
				Bitmap luckPeople = BitmapFactory.decodeResource(getResources(),
						R.drawable.card_luck_people, decodeOptions);

				Bitmap shuffleFrame2Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.shuffle2_card,
						decodeOptions);
				Bitmap shuffleFrame3Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.shuffle3_card,
						decodeOptions);
				Bitmap shuffleFrame4Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.shuffle4_card,
						decodeOptions);
				Bitmap shuffleFrame5Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.shuffle5_card,
						decodeOptions);
				Bitmap shuffleFrame6Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.shuffle6_card,
						decodeOptions);
				Bitmap shuffleFrame7Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.shuffle7_card,
						decodeOptions);
				Bitmap shuffleFrame8Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.shuffle8_card,
						decodeOptions);
				Bitmap shuffleFrame9Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.shuffle9_card,
						decodeOptions);

				Bitmap _peopleBackground = BitmapFactory.decodeResource(
						getResources(), R.drawable.card_people_bg,
						decodeOptions);

				luckNoBitmap = Bitmap.createBitmap(NOLuck, 0, 0,
						NOLuck.getWidth(), NOLuck.getHeight(), scaleMatrix,
						true);
				if (luckNoBitmap != NOLuck) {
					NOLuck.recycle();
				}

				luckLoveBitmap = Bitmap.createBitmap(luckLove, 0, 0,
						luckLove.getWidth(), luckLove.getHeight(), scaleMatrix,
						true);
				if (luckLoveBitmap != luckLove) {
					luckLove.recycle();
				}

				luckSaleBitmap = Bitmap.createBitmap(luckSale, 0, 0,
						luckSale.getWidth(), luckSale.getHeight(), scaleMatrix,
						true);
				if (luckSaleBitmap != luckSale) {
					luckSale.recycle();
				}

				luckPeopleBitmap = Bitmap.createBitmap(luckPeople, 0, 0,
						luckPeople.getWidth(), luckPeople.getHeight(),
						scaleMatrix, true);
				if (luckPeopleBitmap != luckPeople) {
					luckPeople.recycle();
				}
				shuffleFrame2 = Bitmap.createBitmap(shuffleFrame2Bitmap, 0, 0,
						shuffleFrame2Bitmap.getWidth(),
						shuffleFrame2Bitmap.getHeight(), scaleMatrix, true);

				if (shuffleFrame2 != shuffleFrame2Bitmap) {
					shuffleFrame2Bitmap.recycle();
				}

				shuffleFrame3 = Bitmap.createBitmap(shuffleFrame3Bitmap, 0, 0,
						shuffleFrame3Bitmap.getWidth(),
						shuffleFrame3Bitmap.getHeight(), scaleMatrix, true);

				if (shuffleFrame3 != shuffleFrame3Bitmap) {
					shuffleFrame3Bitmap.recycle();
				}

				shuffleFrame4 = Bitmap.createBitmap(shuffleFrame4Bitmap, 0, 0,
						shuffleFrame4Bitmap.getWidth(),
						shuffleFrame4Bitmap.getHeight(), scaleMatrix, true);

				if (shuffleFrame4 != shuffleFrame4Bitmap) {
					shuffleFrame4Bitmap.recycle();
				}

				shuffleFrame5 = Bitmap.createBitmap(shuffleFrame5Bitmap, 0, 0,
						shuffleFrame5Bitmap.getWidth(),
						shuffleFrame5Bitmap.getHeight(), scaleMatrix, true);

				if (shuffleFrame5 != shuffleFrame5Bitmap) {
					shuffleFrame5Bitmap.recycle();
				}

				shuffleFrame6 = Bitmap.createBitmap(shuffleFrame6Bitmap, 0, 0,
						shuffleFrame6Bitmap.getWidth(),
						shuffleFrame6Bitmap.getHeight(), scaleMatrix, true);

				if (shuffleFrame6 != shuffleFrame6Bitmap) {
					shuffleFrame6Bitmap.recycle();
				}

				shuffleFrame7 = Bitmap.createBitmap(shuffleFrame7Bitmap, 0, 0,
						shuffleFrame7Bitmap.getWidth(),
						shuffleFrame7Bitmap.getHeight(), scaleMatrix, true);

				if (shuffleFrame7 != shuffleFrame7Bitmap) {
					shuffleFrame7Bitmap.recycle();
				}

				shuffleFrame8 = Bitmap.createBitmap(shuffleFrame8Bitmap, 0, 0,
						shuffleFrame8Bitmap.getWidth(),
						shuffleFrame8Bitmap.getHeight(), scaleMatrix, true);

				if (shuffleFrame8 != shuffleFrame8Bitmap) {
					shuffleFrame8Bitmap.recycle();
				}

				shuffleFrame9 = Bitmap.createBitmap(shuffleFrame9Bitmap, 0, 0,
						shuffleFrame9Bitmap.getWidth(),
						shuffleFrame9Bitmap.getHeight(), scaleMatrix, true);

				if (shuffleFrame9 != shuffleFrame9Bitmap) {
					shuffleFrame9Bitmap.recycle();
				}

				peopleBackground = Bitmap.createBitmap(_peopleBackground, 0, 0,
						_peopleBackground.getWidth(),
						_peopleBackground.getHeight(), scaleMatrix, true);

				if (peopleBackground != _peopleBackground) {
					_peopleBackground.recycle();
				}

				// The count and expiry layers match their background images, so drawCountCard and
				// drawExpireCard fill them from the origin.
				shuffleLayer = Bitmap.createBitmap(shuffleFrame1.getWidth(),
						shuffleFrame1.getHeight(), Config.ARGB_4444);
				shuffleLayerCanvas = new Canvas(shuffleLayer);

				countCardBitmap = Bitmap.createBitmap(
						luckPeopleBitmap.getWidth(),
						luckPeopleBitmap.getHeight(), Config.ARGB_4444);
				countCardCanvas = new Canvas(countCardBitmap);

				expireCardBitmap = Bitmap.createBitmap(
						luckSaleBitmap.getWidth(), luckSaleBitmap.getHeight(),
						Config.ARGB_4444);
				expireCardCanvas = new Canvas(expireCardBitmap);

				deckLayer = Bitmap.createBitmap(width,
						height
								- (height - (cardHeight * 2 + rowGap)) / 2,
						Config.ARGB_4444);
				deckLayerCanvas = new Canvas(deckLayer);
				
				shuffleHandler.sendMessageDelayed(
						shuffleHandler.obtainMessage(), 200);
			}
		};
		thread.start();
	}

	/**
	 * 翻牌事件监听器
	 */
	public interface OpenCardListener {
		/**
		 * openCard reports a touch on a slot not yet flipped; openFilpCard reports one on a
		 * flipped slot, with the DateNotice recorded for it.
		 */
		public void openCard(int index);

		public void openFilpCard(int index, DateNotice dateNotice);
	}
}
