/*
 * Binds remote images to ImageViews through one shared instance that forwards each request to a
 * BitmapCache2. Each call stores an ImageTag on the view as its current request, shows any bitmap
 * returned at once and otherwise a placeholder, and passes a callback for later results. The
 * callbacks drop results whose url or type no longer match the view's tag and post the rest to a
 * Handler. The Handler checks the tag again before touching the view and also updates an optional
 * BitmapSlots entry. Overloads differ in maxSize, the resource shown on failure, and the slot
 * data.
 */
package com.prilavia.date.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.prilavia.date.image.BitmapTask.LoadCallback;
import com.prilavia.date.state.BitmapSlots;

public final class ImageLoader2 {
	
	private BitmapCache2 loader;
	
	private static ImageLoader2 instance;
	
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that first builds
	 * this instance; results posted from task threads are applied there. what 1 carries a success,
	 * what 2 a failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ImageTag success = (ImageTag)msg.obj;
				// The view may have been rebound between posting and handling, so a stale result
				// is not shown.
				if (isCurrent(success)) {
					success.imageView.setImageBitmap(success.bitmap);
				}
				// BitmapSlots is updated even when the view has moved on, keeping that slot in
				// step with the load.
				if (success.extra != null && success.extra instanceof BitmapSlots) {
					((BitmapSlots)success.extra).setBitmap(success.position, success.bitmap);
				}
				break;
			case 2:
				ImageTag fail = (ImageTag)msg.obj;
				if (fail.extra != null && fail.extra instanceof BitmapSlots) {
					((BitmapSlots)fail.extra).setDefault(fail.position);
				}
				// On failure the tag's defaultResId is shown. In the errorResId overloads that is the errorResId
				// value, not the placeholder.
				if (isCurrent(fail)) {
					fail.imageView.setImageResource(fail.defaultResId);
				}
				break;
			}
		}
	};
	
	/**
	 * True only if the view's current tag is an ImageTag with the same url and type; a null or
	 * foreign tag counts as stale.
	 */
	private boolean isCurrent(ImageTag tag) {
		Object current = tag.imageView.getTag();
		return current instanceof ImageTag && tag.url.equals(((ImageTag)current).url)
				&& tag.type == ((ImageTag)current).type;
	}
	
	private ImageLoader2(Context context) {
		loader = BitmapCache2.getInstance(context);
	}
	
	/**
	 * The context from the first call is the one handed to BitmapCache2.getInstance; later
	 * contexts are ignored.
	 */
	public static ImageLoader2 getIntance(Context context) {
		if (instance == null) {
			instance = new ImageLoader2(context);
		}
		return instance;
	}
	
	/**
	 * The url is normalised by dealUrl before it becomes the tag's key, so callbacks compare
	 * against the converted form. A non-null return from loadBitmap is shown straight away;
	 * otherwise defaultResId is shown if positive, and any later result arrives through the
	 * callback. A null or empty url only shows the placeholder.
	 */
	public final void displayImage(final int maxSize,final ImageView imageView, String url, final int type, final int defaultResId) {
		if (url != null && !url.equals("")) {
			final String convertUrl = loader.dealUrl(url, type);
			final ImageTag tag = new ImageTag();
			tag.imageView = imageView;
			tag.defaultResId = defaultResId;
			tag.url = convertUrl;
			tag.type = type;
			// Set before loadBitmap so a callback that arrives early already finds this request as
			// the current one.
			imageView.setTag(tag);
			Bitmap bitmap = loader.loadBitmap(imageView.getId(), convertUrl, type, new LoadCallback() {
				
				@Override
				public final void loadSuccess(String url, int type, Bitmap bitmap) {
					// Reads the view's tag at callback time rather than the captured one, so a
					// view reused for another url rejects this result.
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						// The bitmap travels on the tag into the Handler message.
						imageTag.bitmap = bitmap;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public final void loadFail(String url, int type) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
			},maxSize);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				if (defaultResId > 0) {
					imageView.setImageResource(defaultResId);
				}
			}
		} else {
			if (defaultResId > 0) {
				imageView.setImageResource(defaultResId);
			}
		}
	}
	
	/**
	 * Same as above, except a failed async load shows errorResId, while defaultResId stays the
	 * placeholder for a miss or an empty url.
	 */
	public final void displayImage(final int maxSize,final ImageView imageView, String url, final int type, final int defaultResId,int errorResId) {
		if (url != null && !url.equals("")) {
			final String convertUrl = loader.dealUrl(url, type);
			final ImageTag tag = new ImageTag();
			tag.imageView = imageView;
			tag.defaultResId = errorResId;
			tag.url = convertUrl;
			tag.type = type;
			imageView.setTag(tag);
			Bitmap bitmap = loader.loadBitmap(imageView.getId(), convertUrl, type, new LoadCallback() {
				
				@Override
				public final void loadSuccess(String url, int type, Bitmap bitmap) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						imageTag.bitmap = bitmap;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public final void loadFail(String url, int type) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
			},maxSize);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				if (defaultResId > 0) {
					imageView.setImageResource(defaultResId);
				}
			}
		} else {
			if (defaultResId > 0) {
				imageView.setImageResource(defaultResId);
			}
		}
	}
	
	
	/**
	 * The null argument resolves to the Object extra overload, so resId serves as both placeholder
	 * and failure image and no slots are updated.
	 */
	public final void displayImage(ImageView imageView, String url, int type, int resId) {
		displayImage(imageView, url, type, resId, null);
	}
	
	/**
	 * errorResId is shown on async failure and resId in every other case. No maxSize is passed to the
	 * loader.
	 */
	public final void displayImage(ImageView imageView, String url, int type, int resId, int errorResId) {
		if (url != null && !url.equals("")) {
			final String convertUrl = loader.dealUrl(url, type);
			final ImageTag tag = new ImageTag();
			tag.imageView = imageView;
			tag.defaultResId = errorResId;
			tag.url = convertUrl;
			tag.type = type;
			imageView.setTag(tag);
			Bitmap bitmap = loader.loadBitmap(imageView.getId(), convertUrl, type, new LoadCallback() {
				
				@Override
				public final void loadSuccess(String url, int type, Bitmap bitmap) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						imageTag.bitmap = bitmap;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public final void loadFail(String url, int type) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
			});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				if (resId > 0) {
					imageView.setImageResource(resId);
				}
			}
		} else {
			if (resId > 0) {
				imageView.setImageResource(resId);
			}
		}
	}

	/**
	 * Same flow without maxSize; resId is both placeholder and failure image. position is never
	 * set here, so a BitmapSlots passed as extra is updated at index 0 by the Handler.
	 */
	public final void displayImage(ImageView imageView, String url, int type, int resId, Object extra) {
		if (url != null && !url.equals("")) {
			final String convertUrl = loader.dealUrl(url, type);
			final ImageTag tag = new ImageTag();
			tag.imageView = imageView;
			tag.defaultResId = resId;
			tag.url = convertUrl;
			tag.type = type;
			tag.extra = extra;
			imageView.setTag(tag);
			Bitmap bitmap = loader.loadBitmap(imageView.getId(), convertUrl, type, new LoadCallback() {
				
				@Override
				public final void loadSuccess(String url, int type, Bitmap bitmap) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						imageTag.bitmap = bitmap;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public final void loadFail(String url, int type) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
			});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				if (resId > 0) {
					imageView.setImageResource(resId);
				}
			}
		} else {
			if (resId > 0) {
				imageView.setImageResource(resId);
			}
		}
	}
	
	/**
	 * Ties the load to slots at position and also updates the slots synchronously: setBitmap on an
	 * immediate bitmap, setDefault on a miss or an empty url. A later async result updates the
	 * same position through the Handler.
	 */
	public final void displayImageForSuspend(ImageView imageView, String url, int type, int resId, int position, BitmapSlots slots) {
		if (url != null && !url.equals("")) {
			final String convertUrl = loader.dealUrl(url, type);
			final ImageTag tag = new ImageTag();
			tag.imageView = imageView;
			tag.defaultResId = resId;
			tag.url = convertUrl;
			tag.type = type;
			tag.extra = slots;
			tag.position = position;
			imageView.setTag(tag);
			Bitmap bitmap = loader.loadBitmap(imageView.getId(), convertUrl, type, new LoadCallback() {
				
				@Override
				public final void loadSuccess(String url, int type, Bitmap bitmap) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						imageTag.bitmap = bitmap;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public final void loadFail(String url, int type) {
					ImageTag imageTag = (ImageTag)imageView.getTag();
					if (url.equals(imageTag.url) && type == imageTag.type) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = imageTag;
						handler.sendMessage(msg);
					}
				}
			});
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				slots.setBitmap(position, bitmap);
			} else {
				if (resId > 0) {
					imageView.setImageResource(resId);
				}
				// Marks the slot as showing the default until an async result, if any, replaces
				// it.
				slots.setDefault(position);
			}
		} else {
			if (resId > 0) {
				imageView.setImageResource(resId);
			}
			slots.setDefault(position);
		}
	}
	
	/**
	 * Per-request record kept as the view's tag; url and type identify the request, and the other
	 * fields carry what the Handler needs to apply the result.
	 */
	final class ImageTag {
		
		public ImageView imageView;
		
		/**
		 * Null until a success callback fills it.
		 */
		public Bitmap bitmap;
		
		public String url;
	
		public int type;
		
		/**
		 * Only a BitmapSlots instance has any effect; the Handler ignores any other object.
		 */
		public Object extra;
		
		public int position;
		
		/**
		 * Unlike the synchronous paths, the Handler applies this value without checking that it is
		 * positive.
		 */
		public int defaultResId;
	}
}
