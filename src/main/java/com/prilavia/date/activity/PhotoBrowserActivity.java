/*
 * Shows a full-screen, swipeable photo viewer and returns the index of the last viewed photo to
 * the caller. When the user views their own album, the photo list is rebuilt from the
 * application's cached user info, and each photo gets a status that drives an overlay label and
 * whether the "more" button is visible. The "more" button opens a PhotoSettingDialog that posts
 * codes 830, 831 or 832 to the handler. The handler sends a GET request for the photo at
 * currentIndex, parses the reply on a worker thread, and posts a result code (1001–1006) back to
 * itself to update the UI. photoUrls, photoItems and the cached photo list share indices, so they
 * must be changed together.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.PhotoBrowserView;
import com.prilavia.date.view.PhotoSettingDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhotoBrowserActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	ImageView moreButton;
	TextView countText;
	private ViewPager viewPager;
	/**
	 * Page sources for the pager. For the user's own album this is rebuilt in step with
	 * photoItems, so index i in both lists refers to the same photo.
	 */
	List<String> photoUrls;
	/**
	 * Index of the page on screen. onPageSelected writes it, and the handler reads it to choose
	 * which photo a request or deletion applies to.
	 */
	int currentIndex;
	/**
	 * Read from the intent extra "IsMySeft". photoItems is only built when this is true.
	 */
	boolean isMySelf;

	private PhotoPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	/**
	 * Per-photo metadata, built only for the user's own album and kept index-aligned with
	 * photoUrls.
	 */
	List<PhotoItem> photoItems;
	/**
	 * Id extracted from the cached cover photo URL. It is refreshed after a successful cover
	 * change so that isMainOrCover sees the new cover.
	 */
	private String coverPhotoId;
	/**
	 * Id extracted from the cached main photo URL. It is refreshed after a successful main-photo
	 * change.
	 */
	private String mainPhotoId;
	/**
	 * Shown when each request starts and dismissed by the matching result message or by the Volley
	 * error listener.
	 */
	private PrilaviaProgressDialog.Builder progressDialogBuilder;

	/**
	 * Metadata copied from one cached photo entry. Its status code picks both the overlay text and
	 * the "more" button visibility.
	 */
	final class PhotoItem
	{
		public String photoId;
		public int userId;
		public int status;
		public String title;
	}

	/**
	 * Puts the pager's current position under "PhotoIndex" with RESULT_OK before finishing. The
	 * back button, the hardware back key and a single tap on a photo all close the viewer through
	 * here.
	 */
	private void finishWithResult()
	{
		Intent intent = new Intent();
		intent.putExtra("PhotoIndex", viewPager.getCurrentItem());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Returns true when photoId equals a non-empty main or cover id. An empty id, which
	 * extractPhotoId returns on failure, never matches. For example, mainPhotoId "" and
	 * coverPhotoId "42" with photoId "42" returns true through the second clause.
	 */
	final boolean isMainOrCover(String photoId)
	{
		if(( mainPhotoId!=null && !mainPhotoId.equals("") && photoId!=null && mainPhotoId.equals(photoId) )
		|| (coverPhotoId!=null && !coverPhotoId.equals("") && photoId!=null && coverPhotoId.equals(photoId) ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Besides handling pager callbacks, this is also called directly after a deletion to refresh
	 * the counter and the button for the photo now at the current index.
	 */
	final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public final void onPageSelected(int position) {
			// The counter is 1-based: position 2 of five photos shows "3/5".
			currentIndex = position;
			countText.setText(new StringBuilder()
			.append(currentIndex+1).append("/")
			.append(photoUrls.size()));
			if(isMySelf)
			{
				PhotoItem photoItem = photoItems.get(currentIndex);
				// Status 1 always shows the button and 5 or 6 hide it. Statuses 11–15 hide it only
				// for the main or cover photo. Any other status leaves whatever visibility the
				// previous page set.
				if(photoItem.status == 1)
				{
					moreButton.setVisibility(View.VISIBLE);
				}
				else
				{
					switch (photoItem.status) {
					case 5:
						moreButton.setVisibility(View.GONE);
						break;
					case 6:
						moreButton.setVisibility(View.GONE);
						break;
					case 11:
						if(isMainOrCover(photoItem.photoId))
						{
							moreButton.setVisibility(View.GONE);
						}
						else
						{
							moreButton.setVisibility(View.VISIBLE);
						}
						break;
					case 12:
						if(isMainOrCover(photoItem.photoId))
						{
							moreButton.setVisibility(View.GONE);
						}
						else
						{
							moreButton.setVisibility(View.VISIBLE);
						}
						break;
					case 13:
						if(isMainOrCover(photoItem.photoId))
						{
							moreButton.setVisibility(View.GONE);
						}
						else
						{
							moreButton.setVisibility(View.VISIBLE);
						}
						break;
					case 14:
						if(isMainOrCover(photoItem.photoId))
						{
							moreButton.setVisibility(View.GONE);
						}
						else
						{
							moreButton.setVisibility(View.VISIBLE);
						}
						break;
					case 15:
						if(isMainOrCover(photoItem.photoId))
						{
							moreButton.setVisibility(View.GONE);
						}
						else
						{
							moreButton.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
					}
				}				
			}
		}

	}

	/**
	 * photoViews maps each instantiated position to its live PhotoBrowserView, so
	 * NeighborMatrixInitializer can reach pages next to the current one.
	 */
	final class PhotoPagerAdapter extends PagerAdapter
	{

		@SuppressLint("UseSparseArrays")
		Map<Integer, PhotoBrowserView> photoViews = new HashMap<Integer, PhotoBrowserView>();

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			// The map entry is dropped along with the view, so a later zoom reset skips pages the
			// pager has already destroyed.
			container.removeView((View) object);
			if (photoViews.containsKey(position)) {
				photoViews.remove((Integer) position);
			}
		}

		@Override
		public final int getCount() {
			return photoUrls.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent; the view is attached to the container just below.
			View view = inflater.inflate(R.layout.layout_photo_browser_item, null);
			PhotoBrowserView photoView = (PhotoBrowserView) view.findViewById(R.id.photo_browser_item_pbv);
			RelativeLayout decLayout = (RelativeLayout) view.findViewById(R.id.photo_browser_item_dec_rl);
			TextView decText = (TextView) view.findViewById(R.id.photo_browser_item_dec_tv);
			container.addView(view);
			photoViews.put(position, photoView);
			String url = photoUrls.get(position);
			// A single tap on the photo closes the browser and returns the current index, like the
			// back button. Long press does nothing.
			photoView.setOnSingleTapUpListener(new PhotoBrowserView.TapListener() {
				@Override
				public final void longPress() {
				}

				@Override
				public final void singleTapUp() {
					finishWithResult();
				}
			});
			photoView.setParams(position, photoUrls.size());
			// The default album drawable is passed along with the URL, so the page has an image
			// resource to show besides the URL's image.
			ImageLoader2.getIntance(context).displayImage(photoView, url, 1, R.drawable.bg_user_album_default);
			if(isMySelf)
			{
				PhotoItem photoItem = photoItems.get(position);
				// Any status other than 1 shows the overlay. Statuses 5 and 6 share one string,
				// and unlisted statuses keep the label text from the layout.
				if(photoItem.status != 1)
				{
					decLayout.setVisibility(View.VISIBLE);
					switch (photoItem.status) {
					case 5:
						decText.setText(getResources().getString(R.string.photo_status_5));
						break;
					case 6:
						decText.setText(getResources().getString(R.string.photo_status_5));
						break;
					case 11:
						decText.setText(getResources().getString(R.string.photo_status_11));
						break;
					case 12:
						decText.setText(getResources().getString(R.string.photo_status_12));
						break;
					case 13:
						decText.setText(getResources().getString(R.string.photo_status_13));
						break;
					case 14:
						decText.setText(getResources().getString(R.string.photo_status_14));
						break;
					case 15:
						decText.setText(getResources().getString(R.string.photo_status_15));
						break;

					default:
						break;
					}
				}
				else
				{
					// Status 1 hides the overlay.
					decLayout.setVisibility(View.GONE);
				}
			}
			return view;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page root itself, so page identity is a
			// reference comparison.
			return view == object;
		}

		@Override
		public final void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// The pager can call this many times, so a reset is posted each time. About 100 ms
			// later the neighbouring pages are reset, so a zoomed photo swiped away returns to its
			// initial scale.
			handler.postDelayed(new NeighborMatrixInitializer(this, position), 100);
		}

	}

	// Resets the zoom of the pages next to the current one
	final class NeighborMatrixInitializer implements Runnable
	{

		/**
		 * Adapter whose photoViews map holds the neighbours to reset.
		 */
		final PhotoPagerAdapter adapter;
		private final int position;

		NeighborMatrixInitializer(PhotoPagerAdapter photoPagerAdapter, int position) {
			adapter = photoPagerAdapter;
			this.position = position;
		}

		@Override
		public final void run() {
			// At position 0 the left index is -1 and is never in the map, and the right neighbour
			// of the last page is also absent, so edges need no special case.
			int leftIndex = position-1;
			int rightIndex = position+1;
			if (adapter.photoViews.containsKey(leftIndex)) {
				adapter.photoViews.get(leftIndex).initMatrix();
			}
			if (adapter.photoViews.containsKey(rightIndex)) {
				adapter.photoViews.get(rightIndex).initMatrix();
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 830: // set main photo
				{
					MobclickAgent.onEvent(context, "MP_photo_headsculpture");
					progressDialogBuilder.show();
					HttpParams params = new HttpParams();
					// The photo id is read when the message is handled, so it belongs to the page
					// showing when the dialog choice was made.
					params.put("photoId", photoItems.get(currentIndex).photoId);
					HttpRequestUtils.sendRequestByGet(ApiUrls.setMainPhotoAltApi, params,
									new Response.Listener<String>() {
								@Override
								public final void onResponse(final String info) {
									// The reply is parsed on a new thread, and all UI work goes
									// back through handler messages.
									new Thread()
									{
										@Override
										public final void run() {
											try {
												JSONObject jsonInfo = new JSONObject(info);
												int code = jsonInfo.getInt("code");
												if(code == 0)
												{
													// Takes the URL at currentIndex from the cached
													// list, replaces "200_200" with "87_87" and cuts off
													// the query. For example, ".../9_200_200.jpg?k=1"
													// becomes ".../9_87_87.jpg". A URL with no "?"
													// throws and is reported as 1002 by the catch below.
													String imgUrl = PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().get(currentIndex).getPhotoUrl().replace("200_200", "87_87");
													String newImgUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
													PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainPhoto(newImgUrl);
													PrilaviaDateApplication.getInstance().getUser_info().getResult().setMainphotoStatus(photoItems.get(currentIndex).status);
													// Updating mainPhotoId makes later isMainOrCover
													// checks treat this photo as the main photo.
													mainPhotoId = extractPhotoId(newImgUrl);
													handler.sendEmptyMessage(1001);
												}
												else
												{
													String msgError = jsonInfo.getString("message");
													Message errorMessage = new Message();
													errorMessage.what = 1002;
													errorMessage.obj = msgError;
													handler.sendMessage(errorMessage);
												}
											} catch (Exception e) {
												e.printStackTrace();
												Message errorMessage = new Message();
												errorMessage.what = 1002;
												errorMessage.obj = "头像设置失败";
												handler.sendMessage(errorMessage);
											}
										}
									}.start();
								}}, new Response.ErrorListener() {
									@Override
									public final void onErrorResponse(VolleyError error) {
										// This listener runs on the main thread, so it can dismiss
										// the dialog and toast directly without the handler.
										progressDialogBuilder.dismiss();
										ToastUtils.toast("头像设置失败");
									}
								});
					break;
				}
			// Success path for the main photo. The dialog is dismissed before toastFinish.
			case 1001: // main photo set
				{
					progressDialogBuilder.dismiss();
					ToastUtils.toastFinish("头像设置成功");
					break;
				}
			case 1002: // main photo failed
				{
					progressDialogBuilder.dismiss();
					String error = (String) msg.obj;
					ToastUtils.toast(error);
					break;
				}
			// Same flow as 830 but against the cover endpoint, and no status is copied into the
			// cached user info.
			case 831: // set cover photo
				{
					MobclickAgent.onEvent(context, "MP_photo_coverphoto");
					progressDialogBuilder.show();
					HttpParams params = new HttpParams();
					params.put("photoId", photoItems.get(currentIndex).photoId);
					HttpRequestUtils.sendRequestByGet(ApiUrls.setCoverPhotoApi, params,
									new Response.Listener<String>() {
								@Override
								public final void onResponse(final String info) {
									new Thread()
									{
										@Override
										public final void run() {
											try {
												JSONObject jsonInfo = new JSONObject(info);
												int code = jsonInfo.getInt("code");
												if(code == 0)
												{
													String imgUrl = PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().get(currentIndex).getPhotoUrl().replace("200_200", "87_87");
													String newImgUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
													PrilaviaDateApplication.getInstance().getUser_info().getResult().setCoverPhoto(newImgUrl);
													// Refreshing coverPhotoId makes isMainOrCover
													// recognise the new cover.
													coverPhotoId = extractPhotoId(newImgUrl);
													handler.sendEmptyMessage(1003);
												}
												else
												{
													String msgError = jsonInfo.getString("message");
													Message errorMessage = new Message();
													errorMessage.what = 1004;
													errorMessage.obj = msgError;
													handler.sendMessage(errorMessage);
												}
											} catch (Exception e) {
												e.printStackTrace();
												Message errorMessage = new Message();
												errorMessage.what = 1004;
												errorMessage.obj = "封面设置失败";
												handler.sendMessage(errorMessage);
											}
										}
									}.start();
								}}, new Response.ErrorListener() {
									@Override
									public final void onErrorResponse(VolleyError error) {
										progressDialogBuilder.dismiss();
										ToastUtils.toast("封面设置失败");
									}
								});
					break;
				}
			case 1003: // cover photo set
				{
					progressDialogBuilder.dismiss();
					ToastUtils.toastFinish("封面设置成功");
					break;
				}
			case 1004: // cover photo failed
				{
					progressDialogBuilder.dismiss();
					String error = (String) msg.obj;
					ToastUtils.toast(error);
					break;
				}
			// Deletion ignores the server's message text; a non-zero code and a parse error both
			// report the same fixed text.
			case 832: // delete photo
				{
					MobclickAgent.onEvent(PhotoBrowserActivity.this, "MP_photo_delete");
					progressDialogBuilder.show();
					HttpParams params = new HttpParams();
					params.put("photoId", photoItems.get(currentIndex).photoId);
					HttpRequestUtils.sendRequestByGet(ApiUrls.delPhotoApi, params,
									new Response.Listener<String>() {
								@Override
								public final void onResponse(final String info) {
									new Thread()
									{
										@Override
										public final void run() {
											try {
												JSONObject jsonInfo = new JSONObject(info);
												int code = jsonInfo.getInt("code");
												if(code == 0)
												{
													// No list is touched here. Removal happens in 1005
													// on the main thread.
													handler.sendEmptyMessage(1005);
												}
												else
												{
													Message errorMessage = new Message();
													errorMessage.what = 1006;
													errorMessage.obj = "删除照片失败";
													handler.sendMessage(errorMessage);
												}
											} catch (Exception e) {
												e.printStackTrace();
												Message errorMessage = new Message();
												errorMessage.what = 1006;
												errorMessage.obj = "删除照片失败";
												handler.sendMessage(errorMessage);
											}
										}
									}.start();
								}}, new Response.ErrorListener() {
									@Override
									public final void onErrorResponse(VolleyError error) {
										progressDialogBuilder.dismiss();
										ToastUtils.toast("删除照片失败");
									}
								});
					break;
				}
			case 1005: // photo deleted
				{
					progressDialogBuilder.dismiss();
					ToastUtils.toast("删除照片成功");
					// The same index is removed from the cached photo list, photoUrls and
					// photoItems, so all three stay aligned.
					PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().remove(currentIndex);
					photoUrls.remove(currentIndex);
					photoItems.remove(currentIndex);
					// A new adapter is set because every later page shifted down one index, so
					// stale pages and photoViews entries must not be reused.
					pagerAdapter = new PhotoPagerAdapter();
					viewPager.setAdapter(pagerAdapter);
					int count = photoUrls.size();
					// Clamps after deleting the last page. With 3 photos and index 2 deleted,
					// count is 2 and currentIndex becomes 1. Deleting the only photo leaves count
					// 0 and currentIndex -1.
					if(currentIndex>=count)
					{
						currentIndex = count -1;
					}
					viewPager.setCurrentItem(currentIndex);
					if(count > 0)
					{
						// Called directly so the counter and button match the photo now at this
						// index, without relying on the pager to report a change.
						new PageChangeListener().onPageSelected(currentIndex);
					}
					else
					{
						moreButton.setVisibility(View.GONE);
					}
					// With no photos left this shows "0/0", because currentIndex is -1.
					countText.setText(new StringBuilder()
						.append(currentIndex+1).append("/")
						.append(photoUrls.size()));		
					break;
				}
			case 1006: // delete failed
				{
					progressDialogBuilder.dismiss();
					String err = (String) msg.obj;
					ToastUtils.toast(err);
					break;
				}
			default:
				break;
			}
		}
	};

	/**
	 * Takes the text between the last '/' and the first '_'. For example, "h/p/123_87_87.jpg"
	 * gives "123". If that substring throws, for instance on null input or when a '_' comes before
	 * the last '/', it falls back to the photoId query value. It returns "" when both attempts
	 * fail.
	 */
	private static String extractPhotoId(String photoUrl) {
		String result = "";
		try {
			int startIndex = photoUrl.lastIndexOf("/");
			int endIndex = photoUrl.indexOf("_");
			result = photoUrl.substring(startIndex+1, endIndex);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Fallback example: "x?photoId=77&key=a" gives the slice "photoId=77", and the
				// value after '=' is "77".
				int startIndex = photoUrl.indexOf("photoId=");
				int endIndex = photoUrl.indexOf("&key");
				String photoIdParam = photoUrl.substring(startIndex, endIndex);
				int valueStart = photoIdParam.indexOf("=") + 1;
				result = photoIdParam.substring(valueStart);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_browser_back_iv:
			finishWithResult();
			break;
		case R.id.photo_browser_more_iv:
			{
				PhotoItem photoItem = photoItems.get(currentIndex);
				// The dialog mode starts as 1 for any status other than 1. Status 1 gives 2 for
				// the main or cover photo and 0 otherwise.
				int type = 1;
				if(photoItem.status == 1)
				{
					if(isMainOrCover(photoItem.photoId))
					{
						type = 2;
					}
					else
					{
						type = 0;
					}
				}
				// The dialog gets the handler and the three request codes, so the user's choice
				// comes back as message 830, 831 or 832.
				new PhotoSettingDialog(PhotoBrowserActivity.this, handler, 830,
						831, 832, type );
				break;
			}
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photo_browser);
		inflater = LayoutInflater.from(context);
		// For someone else's photos, the URLs come only from the intent.
		photoUrls = getIntent().getStringArrayListExtra("PhotoUrls");
		isMySelf = getIntent().getBooleanExtra("IsMySeft", false);
		currentIndex = getIntent().getIntExtra("CurrentIndex", 0);
		// For the user's own album, the intent URLs are replaced by the cached photo list so
		// photoItems and photoUrls line up.
		if(isMySelf)
		{
			String mainPhoto = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMainPhoto();
			String coverPhoto = PrilaviaDateApplication.getInstance().getUser_info().getResult().getCoverPhoto();
			mainPhotoId = extractPhotoId(mainPhoto);
			coverPhotoId = extractPhotoId(coverPhoto);
			photoItems = new ArrayList<PhotoItem>();
			photoUrls = new ArrayList<String>();
			for(int i = 0; i < PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().size(); i++)
			{
				PhotoItem photoItem = new PhotoItem();
				photoItem.photoId = PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().get(i).getId();
				// Integer.parseInt throws NumberFormatException if the cached user id or status is
				// not numeric.
				photoItem.userId = Integer.parseInt(PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().get(i).getUserid());
				photoItem.status = Integer.parseInt(PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().get(i).getStatus());
				photoItem.title = PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().get(i).getTitle();
				photoItems.add(photoItem);
				photoUrls.add(PrilaviaDateApplication.getInstance().getUser_info().getResult().getPhotoInfo().get(i).getPhotoUrl());
			}
		}
		// Guards against a missing "PhotoUrls" extra, so getCount and the counter work on an empty
		// list.
		if(photoUrls == null)
		{
			photoUrls = new ArrayList<String>();
		}
		backButton = (ImageView) findViewById(R.id.photo_browser_back_iv);
		moreButton = (ImageView) findViewById(R.id.photo_browser_more_iv);
		countText = (TextView) findViewById(R.id.photo_browser_count_tv);
		viewPager = (ViewPager) findViewById(R.id.photo_browser_vp);
		progressDialogBuilder = new PrilaviaProgressDialog.Builder(this);
		countText.setText(new StringBuilder().append(currentIndex+1).append("/").append(photoUrls.size()));
		// Repeats the rule in PageChangeListener.onPageSelected for the starting page, so both
		// copies must change together.
		if(isMySelf)
		{
			PhotoItem photoItem = photoItems.get(currentIndex);
			if(photoItem.status == 1)
			{
				moreButton.setVisibility(View.VISIBLE);
			}
			else
			{
				switch (photoItem.status) {
				case 5:
					moreButton.setVisibility(View.GONE);
					break;
				case 6:
					moreButton.setVisibility(View.GONE);
					break;
				case 11:
					if(isMainOrCover(photoItem.photoId))
					{
						moreButton.setVisibility(View.GONE);
					}
					else
					{
						moreButton.setVisibility(View.VISIBLE);
					}
					break;
				case 12:
					if(isMainOrCover(photoItem.photoId))
					{
						moreButton.setVisibility(View.GONE);
					}
					else
					{
						moreButton.setVisibility(View.VISIBLE);
					}
					break;
				case 13:
					if(isMainOrCover(photoItem.photoId))
					{
						moreButton.setVisibility(View.GONE);
					}
					else
					{
						moreButton.setVisibility(View.VISIBLE);
					}
					break;
				case 14:
					if(isMainOrCover(photoItem.photoId))
					{
						moreButton.setVisibility(View.GONE);
					}
					else
					{
						moreButton.setVisibility(View.VISIBLE);
					}
					break;
				case 15:
					if(isMainOrCover(photoItem.photoId))
					{
						moreButton.setVisibility(View.GONE);
					}
					else
					{
						moreButton.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}				
		}
		pagerAdapter = new PhotoPagerAdapter();
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		// The listener is attached after setCurrentItem, so the initial jump does not reach
		// onPageSelected. That is why the counter and button are set up explicitly above.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// On KitKat and later the status bar is made translucent and tinted black. The root layout
		// is then padded by the system bar insets so content does not sit under the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.parent_fl);
			Window window = getWindow();
			// translucent status bar
			WindowManager.LayoutParams winParams = window.getAttributes(); winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window. setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(0, 0, 0));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			mainFrameLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
		}

	}

	/**
	 * Back returns the current index through finishWithResult instead of finishing with no result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
