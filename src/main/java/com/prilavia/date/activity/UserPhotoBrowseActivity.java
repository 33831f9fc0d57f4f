/*
 * Shows a swipeable full-screen browser over a list of album photos and, when opened with entrance
 * code 5, lets the user manage their own photos. onCreate either takes the list from an intent
 * extra or builds it from the application's cached user info, then wires a MyViewPager whose page
 * changes go through switchPhotoStatus to refresh the status banner, the "more" button and the
 * page counter. The "more" button opens PhotoSettingDialog, which sends request codes back to the
 * shared handler; the handler sends a GET request, parses the reply on a worker thread and posts a
 * result code back to itself, where the progress dialog, toasts and list edits happen. Leaving by
 * the back button or back key returns the current page as "PhotoIndex".
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.PhotoBrowseAdapter;
import com.prilavia.date.been.common.AlbumItem;
import com.prilavia.date.been.common.AlbumPhotoList;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.PhotoSettingDialog;
import com.prilavia.date.widgets.MyViewPager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserPhotoBrowseActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Entry code read from the intent; 5 selects the own-album path (list built from cached user
	 * info, "more" menu wired, status banner used), and any other value shows a list passed in the
	 * intent.
	 */
	private int mEntrance = -1;
	private ImageView back, more;
	private RelativeLayout rl_status;
	private TextView tv_status;
	private TextView tv_photo_num;
	private AlbumPhotoList photoList;
	private PhotoBrowseAdapter adapter;
	private MyViewPager vp;
	/**
	 * Position of the page being shown; set from the intent, by onPageSelected and after a delete,
	 * and read by the handler to pick which photo a request acts on. It becomes -1 once the last
	 * photo is deleted.
	 */
	int index = 0;
	/**
	 * Request codes handed to PhotoSettingDialog and handled below by starting the matching network
	 * call.
	 */
	private final int MSG_SET_HEAD_PHOTO = 830;
	private final int MSG_SET_COVER_PHOTO = 831;
	private final int MSG_DELETE_PHOTO = 832;
	/**
	 * Result codes that the worker threads post back to handler, so the dialog, toasts and list
	 * changes run on the handler's thread.
	 */
	private final int MSG_SET_HEAD_SUCCESS = 1001;
	private final int MSG_SET_HEAD_FAILED = 1002;
	private final int MSG_SET_COVER_SUCCESS = 1003;
	private final int MSG_SET_COVER_FAILED = 1004;
	private final int MSG_DELETE_SUCCESS = 1005;
	private final int MSG_DELETE_FAILED = 1006;
	private final int MSG_CLOSE = 833;
	/**
	 * Same value as the literal 930 that onPageSelected sends to profileHandler.
	 */
	private final int MSG_PAGE_SELECTED = 930;
	private final int MSG_PAGE_SCROLL = 931;
	/**
	 * Shown when a request starts; every success, failure and Volley error path dismisses it.
	 */
	private PrilaviaProgressDialog.Builder pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_photo_browser);
		pb = new PrilaviaProgressDialog.Builder(this);
		Bundle data = getIntent().getExtras();
		mEntrance = data.getInt(CommonUtils.KEYOFLEAVETAG);
		index = data.getInt(CommonUtils.KEYOFCURRENIDX);
		// For any entrance other than 5, the photo list must arrive as a parcelable extra under
		// this key.
		if (mEntrance != 5) {		
			photoList = data.getParcelable("com.prilavia.date.dateuserprofile.photolist");
			Logger.d("UserPhotoBrowseActivity", mEntrance+"~~"+photoList.getItem_list().size()+"~~"+index);
		}
		if (mEntrance == 5) {
			initPhotoList();
		}
		// The handler maps MSG_CLOSE to close().
		adapter = new PhotoBrowseAdapter(photoList, this, handler, MSG_CLOSE);
		vp = (MyViewPager) findViewById(R.id.vp_user_photo_browse);
		vp.setAdapter(adapter);
		vp.setCurrentItem(index);
		back = (ImageView) findViewById(R.id.iv_photo_browse_title_back);

		more = (ImageView) findViewById(R.id.iv_photo_browse_title_more);
		if (mEntrance == 5) {
			back.setVisibility(View.VISIBLE);
			more.setVisibility(View.VISIBLE);
		}
		rl_status = (RelativeLayout)findViewById(R.id.rl_photo_browse_status);
		tv_photo_num = (TextView) findViewById(R.id.tv_photo_browse_photo_count);
		// The counter is 1-based: index 0 of a 4-photo list shows "1/4".
		tv_photo_num.setText(index+1+"/"+photoList.getItem_list().size());
		tv_status = (TextView) findViewById(R.id.tv_user_photo_status_describe);
		// Called directly because the page-change listener is attached only afterwards, so the
		// first page gets its banner and counter here.
		switchPhotoStatus(index);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				Logger.d("onPageSelected",index+"");
				UserPhotoBrowseActivity.this.index = index;
				switchPhotoStatus(index);
				// Tells the profile screen which page is now showing: what is 930 and obj is the
				// boxed index.
				if (PrilaviaDateApplication.profileHandler != null) {
					Message msg = new Message();
					msg.what = 930;
					msg.obj = index;
					PrilaviaDateApplication.profileHandler.sendMessage(msg);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Logger.d("onPageScrollStateChanged",state+"");
			}
		});

		if (mEntrance == 5) {
			more.setOnClickListener(this);
		}
		back.setOnClickListener(this);
		// On KitKat and later the status bar is made translucent and tinted dark grey, and the
		// root layout is padded by the bar's insets so the pager starts below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout parent = (RelativeLayout) this
					.findViewById(R.id.parent_rl);
			Window window = this.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintColor(Color.rgb(51, 51, 51));
			SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
			parent.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	/**
	 * Copies each cached photo into an AlbumItem in the same order, so position i here matches
	 * position i of the cached photoInfo list, which the handler relies on when it reads a photo
	 * id by index. Integer.parseInt requires the userid and status strings to be decimal integers.
	 */
	private void initPhotoList() {
		photoList = new AlbumPhotoList();
		photoList.setMain_photo_url(PrilaviaDateApplication.getUser_info()
				.getResult().getMainPhoto());
		photoList.setCover_photo_url(PrilaviaDateApplication.getUser_info()
				.getResult().getCoverPhoto());
		Logger.d("initPhotoList",PrilaviaDateApplication.getUser_info()
				.getResult().getPhotoInfo().size()+"");
		for (int i = 0; i < PrilaviaDateApplication.getUser_info().getResult()
				.getPhotoInfo().size(); i++) {
			Logger.d("initPhotoList",i+"");
			AlbumItem item = new AlbumItem();
			item.setId(PrilaviaDateApplication.getUser_info().getResult()
					.getPhotoInfo().get(i).getId());
			item.setUserid(Integer.parseInt(PrilaviaDateApplication
					.getUser_info().getResult().getPhotoInfo().get(i)
					.getUserid()));
			item.setStatus(Integer.parseInt(PrilaviaDateApplication
					.getUser_info().getResult().getPhotoInfo().get(i)
					.getStatus()));
			item.setTitle(PrilaviaDateApplication.getUser_info().getResult()
					.getPhotoInfo().get(i).getTitle());
			item.setPhotoUrl(PrilaviaDateApplication.getUser_info().getResult()
					.getPhotoInfo().get(i).getPhotoUrl());
			photoList.getItem_list().add(item);
		}
	}
	
	/**
	 * Compares the id in the photo's URL with the ids in the cached main and cover URLs; an empty
	 * id on any compared side gives false.
	 */
	private boolean isMainOrCoverPhoto(int index){
		String currentUrl = photoList.getItem_list().get(index).getPhotoUrl();
		// Swaps the 200_200 size tag for 87_87, the form in which the handler stores the main and
		// cover URLs.
		currentUrl = currentUrl.replace("200_200","87_87");
		String mainUrl = PrilaviaDateApplication.getUser_info()
				.getResult().getMainPhoto();
		String coverUrl = PrilaviaDateApplication.getUser_info()
				.getResult().getCoverPhoto();
		String current_id = getPhotoId(currentUrl);
		String main_id = getPhotoId(mainUrl);
		String cover_id = getPhotoId(coverUrl);
		// Only when the cover id contains the text "photoId" is the cover compared as well;
		// otherwise the photo is checked against the main photo alone.
		if(cover_id.contains("photoId")){
			if(current_id.equals("")||main_id.equals("")||cover_id.equals("")){
				return false;
			}else{
				if(current_id.equals(main_id)||current_id.equals(cover_id)){
					return true;
				}else{
					return false;
				}
			}
		}else{
			if(current_id.equals("")||main_id.equals("")){
				return false;
			}else{
				if(current_id.equals(main_id)){
					return true;
				}else{
					return false;
				}
			}
		}
	}

	/**
	 * Only on the own-album path does this move the pager and update the banner and more button;
	 * the counter below is refreshed for every entrance.
	 */
	final void switchPhotoStatus(int index) {
		if (mEntrance == 5) {
			// After deleting the only photo the index is -1, so the status lookup is skipped.
			if (index >= 0) {
				Logger.d("switchPhotoStatus","index is"+index+"size id"+photoList.getItem_list().size());
				vp.setCurrentItem(index);				
				int status = photoList.getItem_list().get(index).getStatus();
				Logger.d("switchPhotoStatus",status+"");
				// Statuses without a case below leave the banner showing its previous text and the
				// more button as it was.
				if ( status != 1) {//展示状态
					if (rl_status.getVisibility() != View.VISIBLE) {
						rl_status.setVisibility(View.VISIBLE);
					}
					switch (status) {
					// Statuses 5 and 6 share one text and always hide the more button.
					case 5:
					case 6:
						tv_status
								.setText(getResources().getString(R.string.photo_status_5));
						more.setVisibility(View.GONE);
						break;

					// Statuses 11 to 15 each show their own text and hide the more button when the
					// photo is the main or cover photo.
					case 11:
						tv_status
								.setText(getResources().getString(R.string.photo_status_11));
					
						if (isMainOrCoverPhoto(index)) {
							more.setVisibility(View.GONE);
						} else {
							more.setVisibility(View.VISIBLE);
						}
						break;

					case 12:
						tv_status
								.setText(getResources().getString(R.string.photo_status_12));
					
						if (isMainOrCoverPhoto(index)) {
							more.setVisibility(View.GONE);
						} else {
							more.setVisibility(View.VISIBLE);
						}
						break;

					case 13:
						tv_status
								.setText(getResources().getString(R.string.photo_status_13));
					
						if (isMainOrCoverPhoto(index)) {
							more.setVisibility(View.GONE);
						} else {
							more.setVisibility(View.VISIBLE);
						}
						break;

					case 14:
						tv_status
								.setText(getResources().getString(R.string.photo_status_14));
					
						if (isMainOrCoverPhoto(index)) {
							more.setVisibility(View.GONE);
						} else {
							more.setVisibility(View.VISIBLE);
						}
						break;

					case 15:
						tv_status
								.setText(getResources().getString(R.string.photo_status_15));
					
						if (isMainOrCoverPhoto(index)) {
							more.setVisibility(View.GONE);
						} else {
							more.setVisibility(View.VISIBLE);
						}
						break;

					}
				} else {// 不展示状态，更多按钮可见

					if (rl_status.getVisibility() == View.VISIBLE) {
						rl_status.setVisibility(View.GONE);
					}
					more.setVisibility(View.VISIBLE);
				}				
			}
			
		} 
		// With index -1 and an empty list this shows "0/0".
		tv_photo_num.setText(index+1+"/"+photoList.getItem_list().size());
	}

	/**
	 * Returns the pager's current position to the caller as "PhotoIndex" with RESULT_OK before
	 * finishing.
	 */
	public void close() {
		Intent data = new Intent();
		data.putExtra("PhotoIndex", vp.getCurrentItem());
		setResult(RESULT_OK, data);
		this.finish();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
/**
 * 设置为形象照
 */
			case MSG_SET_HEAD_PHOTO:
				MobclickAgent.onEvent(UserPhotoBrowseActivity.this, "MP_photo_headsculpture");
				pb.show();
				String setMainPhotoUrl = ApiUrls.setMainPhotoApi;
				// Captured when the request is sent, so the reply updates the photo that was
				// chosen even if the user swipes before it arrives.
				final int headIndex = index;
				HttpParams setMainPhotoParams = new HttpParams();
				// The id is read from the cached photoInfo list at the pager index, which lines up
				// with photoList because initPhotoList copies in the same order.
				setMainPhotoParams
						.put("photoId", PrilaviaDateApplication.getUser_info()
								.getResult().getPhotoInfo().get(index).getId());
				HttpRequestUtils.sendRequestByGet(setMainPhotoUrl,
						setMainPhotoParams, new Response.Listener<String>() {
							@Override
							public void onResponse(final String response) {

								// The reply is parsed on a new thread; results reach the UI only
								// through handler messages.
								Thread thread = new Thread() {
									@Override
									public void run() {

										Logger.d("onResponse", response);
										try {

											JSONObject json = new JSONObject(
													response);
											int code = json.getInt("code");
											// A code of 0 means success; any other code passes the
											// server's "message" text to the failure toast.
											if (code == 0) {

												String main_photo = PrilaviaDateApplication
														.getUser_info().getResult().getPhotoInfo().get(headIndex).getPhotoUrl();
											
												main_photo = main_photo
														.replace("200_200",
																"87_87");
												Logger.d("设置形象照成功",
														main_photo);
												// Cuts the query string, e.g.
												// ".../77_200_200.jpg?k=v" becomes
												// ".../77_87_87.jpg"; a URL without "?" makes
												// indexOf return -1, and the exception path then
												// posts MSG_SET_HEAD_FAILED.
												main_photo = main_photo
														.substring(
																0,
																main_photo
																		.indexOf("?"));
												Logger.d("设置形象照",
														main_photo);
												PrilaviaDateApplication
														.getUser_info()
														.getResult()
														.setMainPhoto(
																main_photo);
												PrilaviaDateApplication
												.getUser_info()
												.getResult()
												.setMainphotoStatus(Integer.parseInt(
														(PrilaviaDateApplication
														.getUser_info().getResult().getPhotoInfo().get(headIndex).getStatus()))
														);
												PrilaviaDateApplication.getInstance().avatarAdded = true;
												photoList
														.setMain_photo_url(photoList
																.getItem_list()
																.get(headIndex)
																.getPhotoUrl());
												handler.sendEmptyMessage(MSG_SET_HEAD_SUCCESS);

											} else {
												String message = json
														.getString("message");
												Message msg = new Message();
												msg.what = MSG_SET_HEAD_FAILED;
												msg.obj = message;
												handler.sendMessage(msg);
											}

										} catch (Exception e) {
											// Any parse or lookup exception ends in the generic
											// failure text.
											e.printStackTrace();
											Message msg = new Message();
											msg.what = MSG_SET_HEAD_FAILED;
											msg.obj = "设置形象照失败";
											handler.sendMessage(msg);
										}

									}
								};
								thread.start();

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								// Volley's error callback shows the toast itself instead of
								// posting a message.
								pb.dismiss();
								ToastUtils.toast("设置形象照失败");
							}
						});
				break;

			case MSG_SET_COVER_PHOTO:
				MobclickAgent.onEvent(UserPhotoBrowseActivity.this, "MP_photo_coverphoto");
				pb.show();
				String setCoverPhotoUrl = ApiUrls.setCoverPhotoApi;
				// Same flow as the head photo, but only the cover URL is stored.
				final int coverIndex = index;
				HttpParams setCoverPhotoParams = new HttpParams();
				setCoverPhotoParams.put("photoId", PrilaviaDateApplication
						.getUser_info().getResult().getPhotoInfo().get(index)
						.getId());
				HttpRequestUtils.sendRequestByGet(setCoverPhotoUrl,
						setCoverPhotoParams, new Response.Listener<String>() {
							@Override
							public void onResponse(final String response) {
								Thread thread = new Thread() {
									@Override
									public void run() {
										Logger.d("onResponse", response);
										try {

											JSONObject json = new JSONObject(
													response);
											int code = json.getInt("code");
											if (code == 0) {

												// Same 87_87 and query-string handling as the head
												// photo, with the same failure if "?" is absent.
												String cover_photo = PrilaviaDateApplication
														.getUser_info()
														.getResult()
														.getPhotoInfo()
														.get(coverIndex)
														.getPhotoUrl();
												cover_photo = cover_photo
														.replace("200_200",
																"87_87");
												Logger.d("设置封面照成功",
														cover_photo);
												cover_photo = cover_photo
														.substring(
																0,
																cover_photo
																		.indexOf("?"));
												Logger.d("设置封面照成功",
														cover_photo);
												PrilaviaDateApplication
														.getUser_info()
														.getResult()
														.setCoverPhoto(
																cover_photo);
												photoList
														.setCover_photo_url(photoList
																.getItem_list()
																.get(coverIndex)
																.getPhotoUrl());
												handler.sendEmptyMessage(MSG_SET_COVER_SUCCESS);
											} else {
												String message = json
														.getString("message");
												Message msg = new Message();
												msg.what = MSG_SET_COVER_FAILED;
												msg.obj = message;
												handler.sendMessage(msg);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message msg = new Message();
											msg.what = MSG_SET_COVER_FAILED;
											msg.obj = "设置封面照失败";
											handler.sendMessage(msg);
										}
									}
								};
								thread.start();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								pb.dismiss();
								ToastUtils.toast("设置封面照失败");
							}
						});
				break;

/**
 * 删除照片
 */
			case MSG_DELETE_PHOTO:
				MobclickAgent.onEvent(UserPhotoBrowseActivity.this, "MP_photo_delete");
				pb.show();
				String url_photo_delete = ApiUrls.delPhotoApi;
				// Captured at send time and carried in arg1, so the removal below targets the
				// photo the request named.
				final int deleteIndex = index;
				HttpParams photo_delete_param = new HttpParams();
				photo_delete_param.put("photoId", PrilaviaDateApplication
						.getUser_info().getResult().getPhotoInfo().get(index)
						.getId());
				Logger.d("UserPhotoBrowseActivity","currentIndex"+vp.getCurrentItem()+"index::"+index);
				if (PrilaviaDateApplication.profileHandler != null) {
					Logger.d("UserPhotoBrowseActivity","profile_NOT_NULL");
				}
				if (PrilaviaDateApplication.albumHandler != null) {
					Logger.d("UserPhotoBrowseActivity","ALBUM_NOT_NULL");
				}
				HttpRequestUtils.sendRequestByGet(url_photo_delete,
						photo_delete_param, new Response.Listener<String>() {
							@Override
							public void onResponse(final String response) {
								Thread thread = new Thread() {
									@Override
									public void run() {
										try {
											Logger.d("onResponse", response);
											JSONObject json = new JSONObject(
													response);
											int code = json.getInt("code");
											if (code == 0) {
												// The position captured when the request was sent is
												// passed on, so the removal matches the photo the
												// server deleted. The lists are changed on the
												// handler's thread.
												Message msg = new Message();
												msg.what = MSG_DELETE_SUCCESS;
												msg.arg1 = deleteIndex;
												handler.sendMessage(msg);
											} else {
												String message = json
														.getString("message");
												Message msg = new Message();
												msg.what = MSG_DELETE_FAILED;
												msg.obj = message;
												handler.sendMessage(msg);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message msg = new Message();
											msg.what = MSG_DELETE_FAILED;
											msg.obj = "删除照片失败";
											handler.sendMessage(msg);
										}
									}
								};
								thread.start();

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError arg0) {
								Logger.d("onResponse", "error");
								pb.dismiss();
								ToastUtils.toast("删除照片失败");
							}
						});

				break;

			case MSG_SET_HEAD_SUCCESS:
				pb.dismiss();
				ToastUtils.toastFinish("设置形象照成功");
				break;

			case MSG_SET_HEAD_FAILED:
				pb.dismiss();
				ToastUtils.toast((String) msg.obj);
				break;

			case MSG_SET_COVER_SUCCESS:
				pb.dismiss();
				ToastUtils.toastFinish("设置封面照成功");
				break;

			case MSG_SET_COVER_FAILED:
				pb.dismiss();
				ToastUtils.toast((String) msg.obj);
				break;

			case MSG_DELETE_SUCCESS:
				pb.dismiss();
				ToastUtils.toast("删除照片成功");
				// The current index is replaced by the deleted position before removing.
				index = msg.arg1;
				// Removing at the same position from both the cached list and photoList keeps them
				// aligned for later requests.
				PrilaviaDateApplication
						.getUser_info()
						.getResult()
						.getPhotoInfo()
						.remove(index);
				photoList.getItem_list()
						.remove(index);
				// A fresh adapter is set so the pager rebuilds its pages from the shortened list.
				adapter = new PhotoBrowseAdapter(photoList,
						UserPhotoBrowseActivity.this, handler, MSG_CLOSE);
				vp.setAdapter(adapter);
				int size = photoList.getItem_list().size();
				// Clamps when the last page was deleted: with 3 photos, deleting index 2 leaves
				// size 2 and index 1; deleting the only photo leaves index -1.
				if (index >= size) {
					index = size - 1;
				}
				switchPhotoStatus(index);
				break;

			case MSG_DELETE_FAILED:
				pb.dismiss();
				ToastUtils.toast((String) msg.obj);
				break;

			// Sent by the adapter, so a tap inside a page closes the browser with the current
			// index.
			case MSG_CLOSE:
				close();
				break;
			}
		}

	};
	

	@Override
	public boolean onKeyUp(int key, KeyEvent e) {
		if (key == KeyEvent.KEYCODE_BACK) {
			this.close();
			return true;
		}

		return super.onKeyUp(key, e);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_photo_browse_title_back:
			close();
			break;

		case R.id.iv_photo_browse_title_more:
			// Ignores rapid repeat taps and taps after the last photo was deleted.
			if(!CommonMethod.isFastDoubleClick() && index >= 0){
				Logger.d("onClick","index"+index);
				String currentPhotoUrl = photoList.getItem_list().get(index).getPhotoUrl();
				// Same normalisation and id comparison as isMainOrCoverPhoto, done here to choose
				// the dialog's mode.
				currentPhotoUrl = currentPhotoUrl.replace("200_200","87_87");
				String mainPhotoUrl = PrilaviaDateApplication.getUser_info().getResult()
						.getMainPhoto();
				String coverPhotoUrl = PrilaviaDateApplication.getUser_info().getResult()
						.getCoverPhoto();
				String current_id = getPhotoId(currentPhotoUrl);
				String main_id = getPhotoId(mainPhotoUrl);
				String cover_id = getPhotoId(coverPhotoUrl);
				Logger.d("onClick","current_id"+current_id);
				Logger.d("onClick","main_id"+main_id);
				Logger.d("onClick","cover_id"+cover_id);
				Logger.d("onClick","mainpgoto"+(current_id.equals(main_id)));
				Logger.d("onClick","coverphoto"+(current_id.equals(cover_id)));
				Logger.d("onClick","index"+index);
				// 1 when the photo's status is not 1. 2 when it is the main or cover photo. 0
				// otherwise. Passed to PhotoSettingDialog along with the three request codes.
				int viewstate;
				if (photoList.getItem_list().get(index).getStatus() == 1) {
					if (current_id.equals(main_id)) {
						viewstate = 2;
					} else if (current_id.equals(cover_id)) {
						viewstate = 2;
					} else {
						viewstate = 0;
					}
				} else {
					viewstate = 1;
				}
				// The dialog sends the chosen request code back through handler, which acts on the
				// photo at index.
				new PhotoSettingDialog(this,handler,
						MSG_SET_HEAD_PHOTO,
						MSG_SET_COVER_PHOTO,
						MSG_DELETE_PHOTO,
						viewstate);
				
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Takes the text from the last "/" up to the first "_", keeping the slash:
	 * ".../abc/123_87_87.jpg" gives "/123". If that throws (no "/", or the first "_" comes before
	 * the last "/"), it falls back to parsing the original string as a query.
	 */
	public String getPhotoId(String str) {
		Logger.d("getPhotoId",str);
		String photoid;
		try {
			str = str.substring(str.lastIndexOf("/"), str.indexOf("_"));
			photoid = str;
		} catch (Exception e) {
			e.printStackTrace();
			photoid = getPhotoIdOfExit(str);
		}
		return photoid;
	}

	/**
	 * Takes the value between "photoId=" and "&key": "a?photoId=42&key=z" gives "42". Any failure,
	 * including a missing marker, leaves the empty string.
	 */
	public String getPhotoIdOfExit(String str) {
		String photoid = "";
		try {
			str = str.substring(str.indexOf("photoId="),
					str.indexOf("&key"));
			str = str.substring(str.indexOf("=") + 1);
			photoid = str;
		} catch (Exception er) {
			// 解析失败时返回空串
		}
		return photoid;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only logs the URL of each cached photo; nothing on screen changes on resume.
		for (int i = 0; i < PrilaviaDateApplication.getUser_info()
				.getResult().getPhotoInfo().size(); i++) {
			Logger.d("UserPhotoBrowseActivity",PrilaviaDateApplication.getUser_info().getResult().getPhotoInfo()
					.get(i).getPhotoUrl());
		}
		
	}
}
