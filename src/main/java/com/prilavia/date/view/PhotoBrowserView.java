/*
 * Shows one image through an ImageView matrix driven by touch: one finger pans within the image
 * bounds, two fingers pinch-zoom around their midpoint, and a double tap toggles between the
 * fitted size and twice it. initMatrix derives every scale limit from the fit-to-view scale and
 * centres the image; it needs both a drawable and the view size recorded on first layout. onTouch
 * feeds each event it handles to a GestureDetector whose onScroll and onDoubleTap callbacks come
 * back here, and all changes accumulate in baseMatrix before applyMatrix shows them and updates
 * the edge flags.
 */
package com.prilavia.date.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class PhotoBrowserView extends ImageView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {

	private enum TouchMode {
		NONE, DRAG, ZOOM;
	}

	private TapListener tapListener;

	private TouchMode touchMode = TouchMode.NONE;
	private Matrix baseMatrix;
	private PointF lastTouch;
	private PointF pinchCenter;
	private GestureDetector gestureDetector;
	private float pinchMinSpan;
	private float baseScale;
	private float doubleTapScale;
	private float minScaleLimit;
	private float maxScaleLimit;
	private int viewWidth;
	private int viewHeight;
	private int imageWidth;
	private int imageHeight;
	private float lastSpan;
	private float currentScale;
	private float fitScale;
	/**
	 * While true, onTouch ignores every event. It starts true and is cleared only by
	 * setImageBitmap and by the end of a zoom animation.
	 */
	private boolean touchLocked;
	private boolean animating;
	/**
	 * Set by applyMatrix. ACTION_DOWN copies these into the start flags, so a whole drag is judged
	 * by where the image stood when it began.
	 */
	private boolean atLeftEdge;
	private boolean atRightEdge;
	private boolean startAtLeftEdge;
	private boolean startAtRightEdge;
	private RectF displayRect;
	private int currentPage;
	private int pageCount;

	public PhotoBrowserView(Context context) {
		this(context, null);
	}

	public PhotoBrowserView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoBrowserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
		baseMatrix = new Matrix();
		lastTouch = new PointF();
		pinchCenter = new PointF();
		setOnTouchListener(this);
		setLongClickable(true);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setOnDoubleTapListener(this);
		float dp = context.getResources().getDisplayMetrics().density;
		// Two pointers closer than 5 dp never start or continue a zoom, and a span of 0 from
		// spacing falls below this too.
		pinchMinSpan = 5 * dp;
		touchLocked = true;
		displayRect = new RectF();
	}

	@SuppressLint("FloatMath")
	private static float spacing(MotionEvent event) {
		float span;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			span = FloatMath.sqrt(x * x + y * y);
		} catch (Exception e) {
			e.printStackTrace();
			span = 0;
		}
		return span;
	}

	/**
	 * Animates from startMatrix toward finalMatrix. The scale s runs linearly from 1 to scale
	 * around (x, y), and the shift runs from 0 to (postX, postY), in the same post order used to
	 * build finalMatrix, so the last frame matches it. For example, scale 2 at v = 0.5 gives s =
	 * 1.5, and scale 0.5 gives 0.75. The end listener applies finalMatrix exactly and re-enables
	 * touch.
	 */
	private void animateZoom(final float scale, final float postX, final float postY, final float x, final float y, final Matrix startMatrix,
			final Matrix finalMatrix, int duration) {
		animating = true;
		final Matrix m = new Matrix();
		final float delta = Math.abs(1 - scale);
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.setDuration(duration);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = (Float) animation.getAnimatedValue();
				float change = delta * v;
				float translationX = postX * v;
				float translationY = postY * v;
				float s;
				if (scale > 1) {
					s = 1 + change;
				} else {
					s = 1 - change;
				}
				m.set(startMatrix);
				m.postScale(s, s, x, y);
				m.postTranslate(translationX, translationY);
				applyMatrix(m);
			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				animating = false;
				touchLocked = false;
				applyMatrix(finalMatrix);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}

		});
		valueAnimator.start();
	}

	/**
	 * Returns the x and y shifts that put the mapped image in place: an axis that fits is centred,
	 * and an axis that overflows is moved only to close a gap at one edge. Example with a 1000
	 * wide view: width 800 at left 50 gives x = 100 - 50 = 50; width 1500 from 100 to 1600 gives
	 * -100; from -100 to 1400 it already covers the view, so x stays 0.
	 */
	private Float[] getTranslationOffset(Matrix matrix) {
		float x = 0, y = 0;
		RectF rect = new RectF(0, 0, imageWidth, imageHeight);
		matrix.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		if (width <= viewWidth) {
			x = (viewWidth - width) / 2 - rect.left;
		} else if (width > viewWidth) {
			if (rect.left < 0 && rect.right > viewWidth) {

			} else if (rect.left < 0) {
				x = viewWidth - rect.right;
			} else if (rect.right > viewWidth) {
				x = -rect.left;
			}
		}
		if (height <= viewHeight) {
			y = (viewHeight - height) / 2 - rect.top;
		} else if (height > viewHeight) {
			if (rect.top < 0 && rect.bottom > viewHeight) {

			} else if (rect.top < 0) {
				y = viewHeight - rect.bottom;
			} else if (rect.bottom > viewHeight) {
				y = -rect.top;
			}
		}
		return new Float[] { x, y };
	}

	private void applyMatrix(Matrix matrix) {
		displayRect.set(0, 0, imageWidth, imageHeight);
		matrix.mapRect(displayRect);
		// Edges are compared after rounding to whole pixels, and an edge inside the view also
		// counts as reached.
		if (Math.round(displayRect.left) >= 0) {
			atLeftEdge = true;
		} else {
			atLeftEdge = false;
		}
		if (Math.round(displayRect.right) <= viewWidth) {
			atRightEdge = true;
		} else {
			atRightEdge = false;
		}
		setImageMatrix(matrix);
	}

	/**
	 * Resets to the fitted, centred image. With no drawable or no size yet, it returns with
	 * baseMatrix reset but the shown matrix untouched, and onLayout calls it again once the size
	 * is known.
	 */
	public void initMatrix() {
		baseMatrix.reset();
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}
		imageHeight = drawable.getIntrinsicHeight();
		imageWidth = drawable.getIntrinsicWidth();
		float scaleX = (float) viewWidth / imageWidth;
		float scaleY = (float) viewHeight / imageHeight;
		// The smaller ratio fits the whole image. A 2000 x 1000 image in a 1000 x 1500 view gives
		// 0.5 and 1.5, so fitScale is 0.5, doubleTapScale 1.0 and the pinch limits run from 0.4 to
		// 1.5.
		if (scaleX < scaleY) {
			fitScale = scaleX;
		} else {
			fitScale = scaleY;
		}
		baseScale = fitScale * 1f;
		doubleTapScale = fitScale * 2f;
		minScaleLimit = fitScale * 0.8f;
		maxScaleLimit = fitScale * 3.0f;
		currentScale = fitScale;
		baseMatrix.postScale(fitScale, fitScale);
		Float[] offset = getTranslationOffset(baseMatrix);
		baseMatrix.postTranslate(offset[0], offset[1]);
		applyMatrix(baseMatrix);
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		float finalScale;
		// finalScale is a factor relative to the current scale, applied around the tap point. With
		// fitScale 0.5, a tap at 0.5 doubles to 1.0, while a tap at 1.2 multiplies by 0.5 / 1.2 to
		// return to 0.5.
		if (currentScale > baseScale) {
			finalScale = baseScale / currentScale;
			currentScale = baseScale;
		} else {
			finalScale = doubleTapScale / currentScale;
			currentScale = doubleTapScale;
		}
		Matrix startMatrix = new Matrix();
		startMatrix.set(baseMatrix);
		baseMatrix.postScale(finalScale, finalScale, event.getX(), event.getY());
		Float[] offset = getTranslationOffset(baseMatrix);
		baseMatrix.postTranslate(offset[0], offset[1]);
		animateZoom(finalScale, offset[0], offset[1], event.getX(), event.getY(), startMatrix, baseMatrix, 280);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (viewWidth == 0 && right - left > 0) {
			viewWidth = right - left;
			viewHeight = bottom - top;
			initMatrix();
		}
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float distanceX, float distanceY) {
		if (touchMode == TouchMode.ZOOM) {
			baseMatrix.postTranslate(-distanceX / 2, -distanceY / 2);
			applyMatrix(baseMatrix);
		} else if (touchMode == TouchMode.DRAG) {
			baseMatrix.postTranslate(-distanceX, -distanceY);
			// 计算bounds
			RectF rect = new RectF(0, 0, imageWidth, imageHeight);
			baseMatrix.mapRect(rect);
			float height = rect.height();
			float width = rect.width();

			// 图片不超出视图时撤销该方向的移动
			float deltaX = distanceX, deltaY = 0;

			if (width > viewWidth) {
				deltaX = rect.left > 0 ? -rect.left : 0;
				if (rect.right < viewWidth) {
					deltaX = viewWidth - rect.right;
				}
			}
			if (height > viewHeight) {
				if (rect.top > 0) {
					deltaY = -rect.top;
				}
				if (rect.bottom < viewHeight) {
					deltaY = viewHeight - rect.bottom;
				}
			} else {
				deltaY = distanceY;
			}
			baseMatrix.postTranslate(deltaX, deltaY);
			applyMatrix(baseMatrix);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		boolean handled = false;
		if (!touchLocked) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// 边缘事件将 parent 的 touch 事件拦截关闭掉
				if (atLeftEdge) {
					startAtLeftEdge = true;
				} else {
					startAtLeftEdge = false;
				}
				if (atRightEdge) {
					startAtRightEdge = true;
				} else {
					startAtRightEdge = false;
				}
				// Each touch starts with the parent barred from intercepting. ACTION_MOVE lifts
				// that only for an outward drag from an edge.
				this.getParent().requestDisallowInterceptTouchEvent(true);
				touchMode = TouchMode.DRAG;
				lastTouch.set(event.getX(), event.getY());
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: {
				lastSpan = spacing(event);
				float x = (event.getX(0) + event.getX(1)) / 2;
				float y = (event.getY(0) + event.getY(1)) / 2;
				pinchCenter.set(x, y);
				if (lastSpan >= pinchMinSpan) {
					touchMode = TouchMode.ZOOM;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				float space = spacing(event);

				if (touchMode == TouchMode.DRAG) {
					float deltaX = event.getX() - lastTouch.x;
					// A rightward drag that began at the left edge hands the gesture to the parent
					// unless this is the first page. The mirror case at the right edge needs it
					// not to be the last page.
					if (startAtLeftEdge && deltaX > 0) {
						if (currentPage != 0) {
							this.getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
					if (startAtRightEdge && deltaX < 0) {
						if (currentPage != pageCount - 1) {
							this.getParent().requestDisallowInterceptTouchEvent(false);
						}
					}
				}

				if (space < pinchMinSpan)
					break;
				if (touchMode == TouchMode.ZOOM) {
					// The ratio against the previous applied span is halved toward 1, so 1.2
					// becomes 1.1 and 0.8 becomes 0.9. Every branch below updates lastSpan, so
					// each step is relative to the last.
					float zoom = space / lastSpan;
					if (zoom > 1) {
						zoom = 1 + (zoom - 1) / 2;
					} else if (zoom < 1) {
						zoom = 1 - Math.abs((zoom - 1) / 2);
					}
					float newScale = currentScale * zoom;
					if (newScale >= minScaleLimit && newScale <= maxScaleLimit) {
						currentScale = newScale;
						baseMatrix.postScale(zoom, zoom, pinchCenter.x, pinchCenter.y);
						lastSpan = space;
						applyMatrix(baseMatrix);
					} else if (newScale > maxScaleLimit) {
						zoom = maxScaleLimit / currentScale;
						currentScale = maxScaleLimit;
						baseMatrix.postScale(zoom, zoom, pinchCenter.x, pinchCenter.y);
						lastSpan = space;
						applyMatrix(baseMatrix);
					} else if (newScale < minScaleLimit) {
						zoom = minScaleLimit / currentScale;
						currentScale = minScaleLimit;
						baseMatrix.postScale(zoom, zoom, pinchCenter.x, pinchCenter.y);
						lastSpan = space;
						applyMatrix(baseMatrix);
					}
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				touchMode = TouchMode.DRAG;
				// On lifting a finger, the scale snaps back into the range baseScale to
				// doubleTapScale, so the wider pinch limits hold only while pinching. For example,
				// 1.5 with fitScale 0.5 eases back to 1.0. Even at finalScale 1 the animation
				// runs, to apply the edge offset.
				float finalScale = 1;
				if (currentScale < baseScale) {
					finalScale = baseScale / currentScale;
					currentScale = baseScale;
				} else if (currentScale > doubleTapScale) {
					finalScale = doubleTapScale / currentScale;
					currentScale = doubleTapScale;
				}

				Matrix startMatrix = new Matrix();
				startMatrix.set(baseMatrix);

				baseMatrix.postScale(finalScale, finalScale, pinchCenter.x, pinchCenter.y);
				Float[] offset = getTranslationOffset(baseMatrix);
				baseMatrix.postTranslate(offset[0], offset[1]);
				animateZoom(finalScale, offset[0], offset[1], pinchCenter.x, pinchCenter.y, startMatrix, baseMatrix, 200);
				// Locks touch while the snap animation runs, and onAnimationEnd unlocks it.
				if (animating)
					touchLocked = true;
				break;
			}

			case MotionEvent.ACTION_UP: {
				touchMode = TouchMode.NONE;
				break;
			}

			}

			// Each event reaches the detector while touch is unlocked, and its result is what
			// onTouch returns.
			handled = gestureDetector.onTouchEvent(event);
		}

		return handled;
	}

	public interface TapListener {
		void singleTapUp();

		void longPress();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Only this setter unlocks touch. The other image setters just reset the matrix.
		touchLocked = false;
		initMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		initMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		initMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		initMatrix();
	}

	public void setOnSingleTapUpListener(TapListener tapListener) {
		this.tapListener = tapListener;
	}

	/**
	 * In ACTION_MOVE, these decide whether an outward edge drag is handed to the parent.
	 */
	public void setParams(int currentPage, int pageCount) {
		this.currentPage = currentPage;
		this.pageCount = pageCount;
	}
}
