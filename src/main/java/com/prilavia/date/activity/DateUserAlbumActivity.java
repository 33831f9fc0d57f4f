/*
 * Shows the signed-in user's album photos in a grid and uploads a new photo picked from the
 * gallery or camera after it has been cropped. loadPhotos turns the cached PhotoInfoEntity list
 * from PrilaviaDateApplication into AlbumItems, newest first, plus an upload placeholder. The grid
 * adapter is rebuilt in onCreate, in onResume when adapterValid is false, and when the handler
 * gets a refresh or delete message. onActivityResult records the picked path, starts the crop and,
 * on the crop result, uploads the file, replaces the cached photo list from the response and posts
 * refresh and photo-count messages. The handler is published as
 * PrilaviaDateApplication.albumHandler from onCreate until exit or destroy, and the uploading flag
 * blocks grid taps while an upload is pending.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.R;
import com.prilavia.date.adapter.UserAlbumGrideAdapter;
import com.prilavia.date.been.common.AlbumItem;
import com.prilavia.date.been.common.AlbumPhotoList;
import com.prilavia.date.been.user.PhotoInfoEntity;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.HeadUploadUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.StringDealwith;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public class DateUserAlbumActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView titleText;
	private GridView albumGrid;
	/**
	 * The list the grid shows. It is the same object handed to every new adapter and refilled in
	 * place by loadPhotos.
	 */
	private AlbumPhotoList albumPhotoList = new AlbumPhotoList();
	/**
	 * Taken from the application's cached user info on each loadPhotos call; onItemClick indexes
	 * into it to find the tapped photo.
	 */
	ArrayList<PhotoInfoEntity> photoInfoList;
	private UserAlbumGrideAdapter adapter;
	private PopupWindow uploadPopWindow;
	private Bitmap cropBitmap = null;
	/**
	 * True only right after onCreate or onResume has built an adapter. It is set false whenever
	 * photos may have changed elsewhere, so the next onResume rebuilds the grid.
	 */
	private boolean adapterValid = false;
	/**
	 * Looked up in loadPhotos, which onCreate calls before any upload can start. The upload
	 * callbacks use it to show a success or failure icon for 3 seconds.
	 */
	ImageView warningImage;
	private final int msgStart = 840;
	private final int msgProgress = 841;
	/**
	 * handleMessage acts only on msgRefresh, msgHideWarning and msgDelete; any other code falls to
	 * default and is ignored.
	 */
	private final int msgRefresh = 842;
	private final int msgHideWarning = 843;
	private final int msgDelete = 931;
	public static int MODE_DEFAULT = 0, MODE_UPLOAD_HEAD = 1, MODE_RESERVED = 2;
	/**
	 * A crop is started only in MODE_UPLOAD_HEAD, and both places in this class that assign
	 * pickMode set that mode.
	 */
	public int pickMode = MODE_DEFAULT;
	/**
	 * While true, onItemClick ignores taps. It is cleared by the upload's onSuccess or by
	 * msgHideWarning.
	 */
	boolean uploading = false;

	/**
	 * Created during activity construction, so it runs on the main thread. It is passed to the
	 * upload popup and published for other screens, so its messages can touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached from other screens through PrilaviaDateApplication.albumHandler. msgDelete
			// below does the same rebuild.
			case msgRefresh:
				albumPhotoList.getItem_list().clear();
				loadPhotos();
				adapter = new UserAlbumGrideAdapter(
						DateUserAlbumActivity.this,
						albumPhotoList);
				albumGrid.setAdapter(adapter);
				// Leaving adapterValid false makes the next onResume build the grid again from the
				// cache.
				adapterValid = false;

				break;
			case msgHideWarning:
				warningImage.setVisibility(View.GONE);
				// After a failed upload this is the only place uploading is cleared, so taps stay
				// blocked for the 3 seconds the failure icon is shown.
				uploading = false;
				break;

			case msgDelete:
				Logger.d("DateUserAlbumActivity", "ALBUN_DELETE");
				albumPhotoList.getItem_list().clear();
				loadPhotos();
				adapter = new UserAlbumGrideAdapter(
						DateUserAlbumActivity.this,
						albumPhotoList);
				albumGrid.setAdapter(adapter);
				adapterValid = false;
				break;
			default:
				break;
			}
		}

	};

	private void loadPhotos() {
		// Clearing first makes repeated calls replace the items rather than append to them.
		albumPhotoList.getItem_list().clear();
		warningImage = (ImageView) findViewById(R.id.iv_center_result_warning);
		photoInfoList = PrilaviaDateApplication.getUser_info().getResult()
				.getPhotoInfo();
		Logger.d("DateUserAlbumActivity", photoInfoList.size() + "");
		Logger.d("DateUserAlbumActivity", albumPhotoList.getItem_list().size() + "");
		albumPhotoList
				.setMain_photo_url(PrilaviaDateApplication.getUser_info()
						.getResult().getMainPhoto());
		albumPhotoList
				.setCover_photo_url(PrilaviaDateApplication.getUser_info()
						.getResult().getCoverPhoto());
		for (int i = 0; i < photoInfoList.size(); i++) {
			AlbumItem item = new AlbumItem();
			item.setId(photoInfoList.get(i).getId());
			// userid and status are held as strings on PhotoInfoEntity and parsed here. A
			// non-numeric value throws NumberFormatException out of loadPhotos.
			item.setUserid(Integer.parseInt(photoInfoList.get(i)
					.getUserid()));
			item.setStatus(Integer.parseInt(photoInfoList.get(i)
					.getStatus()));
			item.setTitle(photoInfoList.get(i).getTitle());
			item.setPhotoUrl(photoInfoList.get(i).getPhotoUrl());
			// Inserting at 0 reverses the order: cached photos [a, b, c] become grid items [c, b,
			// a].
			albumPhotoList.getItem_list().add(0, item);
		}

		// placeholder item that opens the upload popup
		if (albumPhotoList.getItem_list().size() < 12) {
			AlbumItem item = new AlbumItem();
			// onItemClick recognises the placeholder by this exact id.
			item.setId("-10010");
			albumPhotoList.getItem_list().add(0, item);
		}

	}

	private void exitActivity() {
		// Unregistering both handlers stops other screens from posting to a finished activity.
		PrilaviaDateApplication.albumHandler = null;
		PrilaviaDateApplication.photoCountHandler = null;
		finish();
	}

	// Tells the registered handler the current number of album photos.
	private void sendBroadCastToRefreshPhotoCount() {
		if (PrilaviaDateApplication.photoCountHandler != null) {
			Message message = new Message();
			message.what = 751;
			message.obj = photoInfoList.size();
			PrilaviaDateApplication.photoCountHandler.sendMessage(message);
		}
	}

	// 相册返回拍照上传
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("DateUserAlbumActivity", "onActivityResult---->>>>"
				+ requestCode + "---->>>" + resultCode);
		// Holds compressImage's result, which is stored and passed to cropImage the same way the
		// other branches use a path.
		String base64 = null;
		switch (requestCode) {
		case HeadUploadUtils.TAKE_FROM_PHOTO:
			// 处理相册返回操作.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Logger.e("DateUserAlbumActivity", "___1");
				if (data.getData() != null) {
					String photoPath = CommonMethod.getPathFromPhoto(this,
							data.getData(), false);
					// An empty path stores nothing and starts no crop.
					if (!StringDealwith.isEmpty(photoPath)) {
						PreferenceHolder
								.getInstance()
								.getPhoneSP()
								.edit()
								.putString(
										"field_src_photo",
										photoPath).commit();
						if (pickMode == MODE_UPLOAD_HEAD) {
							CommonMethod
									.cropImage(
											this,
											photoPath,
											"crop_circle");
						}
					}
				}
			}
			break;

		case HeadUploadUtils.TAKE_FROM_CAMERA:// 处理拍照返回操作.
			if (resultCode == Activity.RESULT_OK) {
				Logger.e("DateUserAlbumActivity", "___0");
				try {
					base64 = CommonMethod.compressImage(this,
							HeadUploadUtils.DEFAULT_IMAGE_PATH, 70);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				if (!StringDealwith.isEmpty(base64)) {
					PreferenceHolder
							.getInstance()
							.getPhoneSP()
							.edit()
							.putString(
									"field_src_photo",
									base64).commit();
					if (pickMode == MODE_UPLOAD_HEAD) {
						CommonMethod
								.cropImage(this, base64,
										"crop_circle");
					}
				}
			}
			break;
		case 31232:
			// The chosen path arrives in the "path" extra. Unlike the gallery branch, it is stored
			// and cropped without an emptiness check.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Logger.e("DateUserAlbumActivity", "___2");
				String path = data.getStringExtra("path");
				Logger.d("DateUserAlbumActivity", "^^^^^^^^" + path);
				PreferenceHolder
						.getInstance()
						.getPhoneSP()
						.edit()
						.putString(
								"field_src_photo",
								path).commit();
				if (pickMode == MODE_UPLOAD_HEAD) {
					CommonMethod.cropImage(this, path,
							"crop_circle");
				}
			}
			break;
		case HeadUploadUtils.REQUEST_CODE_CUT:// 裁剪完成,返回
		{
			if (resultCode == Activity.RESULT_OK) {
				Logger.e("DateUserAlbumActivity", "___3");
				try {
					// Any bitmap from an earlier crop is released before the next upload.
					if (cropBitmap != null && !cropBitmap.isRecycled()) {
						cropBitmap.recycle();
						cropBitmap = null;
					}
					String targetPath = HeadUploadUtils.DEFAULT_CROP_IMAGE_PATH;
					if (!StringDealwith.isEmpty(targetPath)) {
						String[] paths = new String[] { targetPath };
						if (pickMode == MODE_UPLOAD_HEAD) {
							Logger.e("DateUserAlbumActivity", "裁剪完圆形头像后返回");
							// The file uploaded is the path saved under "field_crop_photo", not
							// targetPath.
							String cropPhotoPath = PreferenceHolder
									.getInstance()
									.getPhoneSP()
									.getString(
											"field_crop_photo",
											"");
							String uploadURL = ApiUrls.upPhotoApi;
							Logger.e("DateUserAlbumActivity", "cropFile url is"
									+ cropPhotoPath);
							HttpParams params = new HttpParams();
							// Set before the request starts so that grid taps are ignored until
							// onSuccess or msgHideWarning clears the flag.
							uploading = true;
							PrilaviaDateApplication.photoUploaded = false;
							HttpRequestUtils.uploadPhotoByAsync(uploadURL,
									params, cropPhotoPath,
									new AsyncHttpResponseHandler() {

										@Override
										public final void onFailure(
												int statusCode,
												Throwable error,
												String content) {
											super.onFailure(statusCode,
													error, content);
											Logger.d("sendUserHeadPhoto",
													"onFailure" + content);
											warningImage.setVisibility(View.VISIBLE);
											warningImage
													.setBackgroundResource(R.drawable.icon_upload_failure);
											// Three seconds later msgHideWarning hides the icon
											// and re-enables taps.
											handler.sendEmptyMessageDelayed(
													msgHideWarning, 3000);
										}

										@Override
										public final void onProgress(
												int bytesWritten, int totalSize) {
											super.onProgress(bytesWritten,
													totalSize);
											// The long multiply avoids int overflow on large
											// files; 512 of 2048 bytes logs 25.
											Logger.d("sendUserHeadPhoto",
													bytesWritten * 100L / totalSize
															+ "");
										}

										@Override
										public final void onStart() {
											super.onStart();
											Logger.d("sendUserHeadPhoto",
													"onstart");
										}

										@Override
										public final void onSuccess(
												int statusCode, String content) {
											super.onSuccess(statusCode,
													content);
											try {
												JSONObject jsonObject = new JSONObject(
														content);
												// If "result" or "photoInfo" is missing, the
												// exception fires before the cache is cleared, so
												// the cached list stays as it was.
												JSONArray photoInfoArray = jsonObject
														.getJSONObject("result")
														.getJSONArray("photoInfo");
												// The cached list is replaced by the server's list.
												// An entry without userId or status is skipped; any
												// other missing field just stays unset on that entity.
												PrilaviaDateApplication
														.getUser_info()
														.getResult()
														.getPhotoInfo().clear();
												for (int j = 0; j < photoInfoArray
														.length(); j++) {
													JSONObject jObject = photoInfoArray
															.getJSONObject(j);
													PhotoInfoEntity info = new PhotoInfoEntity();
													try {
														info.setId(jObject
																.getString("id"));
													} catch (JSONException e) {
													}
													try {
														info.setUserid(jObject
																.getString("userId"));
													} catch (JSONException e) {
														continue;
													}
													try {
														info.setStatus(jObject
																.getString("status"));
													} catch (JSONException e) {
														continue;
													}
													try {
														info.setTitle(jObject
																.getString("title"));
													} catch (JSONException e) {
													}
													try {
														info.setPhotoUrl(jObject
																.getString("photoUrl"));
													} catch (JSONException e) {
													}
													PrilaviaDateApplication
															.getUser_info()
															.getResult()
															.getPhotoInfo()
															.add(info);
													// One refresh message and one count message are sent
													// for each entry kept, and none for an empty array.
													// Each refresh rebuilds from the whole cached list.
													handler.sendEmptyMessage(msgRefresh);
													sendBroadCastToRefreshPhotoCount();
												}
												warningImage
														.setVisibility(View.VISIBLE);
												warningImage
														.setBackgroundResource(R.drawable.icon_upload_success);
												handler.sendEmptyMessageDelayed(
														msgHideWarning, 3000);
											} catch (JSONException e) {
												e.printStackTrace();
												warningImage
														.setVisibility(View.VISIBLE);
												warningImage
														.setBackgroundResource(R.drawable.icon_upload_failure);
												handler.sendEmptyMessageDelayed(
														msgHideWarning, 3000);
											}
											Logger.d("sendUserHeadPhoto",
													"onSuccess" + content);

											// Reached after both the parsed and the exception
											// paths, so taps are re-enabled at once after any
											// response that reaches onSuccess.
											uploading = false;
										}
									});
						}
					}
				} catch (Exception e) {
					// Any exception thrown while preparing or starting the upload is only logged.
					e.printStackTrace();
				}
			}
		}
			break;
		default:
			Logger.e("DateUserAlbumActivity", "___4");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:

			exitActivity();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_user_album);
		titleText = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleText.setText("我的相册");
		albumGrid = (GridView) findViewById(R.id.gv_user_album);
		albumGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		albumGrid.setOnItemClickListener(this);
		loadPhotos();
		adapter = new UserAlbumGrideAdapter(DateUserAlbumActivity.this,
				albumPhotoList);
		albumGrid.setAdapter(adapter);
		adapterValid = true;
		// Lets other screens send msgRefresh or msgDelete here until exitActivity or onDestroy
		// clears it.
		PrilaviaDateApplication.albumHandler = handler;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapterValid = false;
		// Cleared only if the field still holds this instance's handler, so a handler registered
		// by another instance is kept.
		if (PrilaviaDateApplication.albumHandler == handler) {
			PrilaviaDateApplication.albumHandler = null;
		}
		// Drops pending messages such as the delayed msgHideWarning, so none reach the views after
		// destroy.
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored entirely while an upload is pending.
		if(!uploading){
			if (albumPhotoList.getItem_list().get(position).getId()
					.equals("-10010")) {
				pickMode = MODE_UPLOAD_HEAD;
				uploadPopWindow = HeadUploadUtils.showImageuploadPopwindow(this,
						"上传照片", handler);
				MobclickAgent.onEvent(getApplicationContext(),
						"MP_album_upload");
			} else {
				// The grid lists the photos newest first, after the placeholder that is present only
				// below 12 items at position 0, so the photo index counts back from the last photo.
				if (photoInfoList.size() >= 12) {
					// With 12 photos the grid is [p11 … p0] with no placeholder, so position 0
					// maps to index 12-1-0 = 11.
					int index = photoInfoList.size() - 1 - position;
					Logger.d("DateUserAlbumActivity", "--->"
							+ photoInfoList.get(index).getId());
					CommonUtils.leaveToPhotoBrowser(this, photoInfoList
							.get(index).getUserid(), 5,
							index, null);
				} else {
					// With 3 photos the grid is [placeholder, p2, p1, p0], so position 1 maps to
					// index 3-1 = 2.
					int index = photoInfoList.size() - position;
					Logger.d("DateUserAlbumActivity", "--->"
							+ photoInfoList.get(index).getId());
					CommonUtils.leaveToPhotoBrowser(this, photoInfoList
							.get(index).getUserid(), 5,
							index, null);

				}
				// The photo browser may change the photos, so the grid is rebuilt when this screen
				// resumes.
				adapterValid = false;
				MobclickAgent.onEvent(getApplicationContext(),
						"MP_album_photo");
			}
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back exits through exitActivity so that the application handlers are cleared, and the
		// event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("DateUserAlbumActivity", "onresume");
		if (!adapterValid) {
			loadPhotos();
			adapter = new UserAlbumGrideAdapter(DateUserAlbumActivity.this,
					albumPhotoList);
			albumGrid.setAdapter(adapter);
			adapterValid = true;
		}
		// The upload popup opens on its own 300 ms after a resume, but only while no popup has
		// been stored yet. Once showImageuploadPopwindow returns a window, later resumes skip
		// this.
		if (this.uploadPopWindow == null) {
			Handler delayHandler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public final void run() {
					pickMode = MODE_UPLOAD_HEAD;
					uploadPopWindow = HeadUploadUtils.showImageuploadPopwindow(
							DateUserAlbumActivity.this, "上传照片", handler);
				}
			};
			delayHandler.postDelayed(runnable, 300L);
		}
	}

}
