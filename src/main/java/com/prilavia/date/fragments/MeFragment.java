/*
 * Shows the signed-in member's own profile page: header with avatar, gender, nickname and id, a
 * horizontal strip of photos, a monologue block and menu rows that open other screens. All
 * displayed data is read from the user object held statically by PrilaviaDateApplication. onResume
 * and a background credit lookup refresh it, and if the stored user id is -1 the fragment logs in
 * again with saved credentials first. Network callbacks never touch views directly; they post
 * message codes to the handler field, and its cases update the UI. Photo picking and camera
 * capture are started through the hosting HomeActivity with request codes that tell avatar and
 * gallery uploads apart.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.activity.PrilaviaUserEditMonologueActivity;
import com.prilavia.date.activity.DateUserLovingStatusChoiceActivity;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.MyQuestionsActivity;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.activity.UserSettingActivityV3;
import com.prilavia.date.activity.UserSettingMatchInfoActivity;
import com.prilavia.date.activity.UserSettingProflieActivity;
import com.prilavia.date.adapter.MyProfilePhotoAdapter;
import com.prilavia.date.image.PhotoLoader;
import com.prilavia.date.been.user.PhotoInfoEntity;
import com.prilavia.date.parser.UserServiceParser;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.HeadUploadUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ProfilePageBgUtil;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MeFragment extends Fragment implements OnClickListener {

	public static final String TAG = MeFragment.class.getSimpleName();

	private LayoutInflater inflater;// 布局填充器
	private RelativeLayout profileRoot;// 个人信息
	private RelativeLayout authenRoot;// 我的认证
	private RelativeLayout answerRoot;// 实时问答
	private RelativeLayout serviceRoot;// 服务查询
	private RelativeLayout matchRoot;// 匹配要求
	private RelativeLayout statusRoot;// 恋爱状态
	private RelativeLayout authenNameLayout;// 身份认证布局
	private RelativeLayout authenPhoneLayout;// 手机认证布局
	private RelativeLayout authenVideoLayout;// 视频认证布局

	private ImageView headPhoto;
	private ImageView genderIcon;

	private TextView nickNameText;
	private TextView userIdText;
	private TextView photoCountText;
	private TextView authenTitleText;
	private TextView monologueText;
	private ImageButton warningButton;
	private RelativeLayout topRoot;
	/**
	 * Shared by all three upload popups and reassigned each time one opens; the cancel and pick
	 * listeners read this field, so they always dismiss the most recently created popup.
	 */
	PopupWindow uploadPopup;
	/**
	 * Assigned only in onAttach; every startActivityForResult call in this fragment goes through
	 * it, so results come back to HomeActivity rather than to this fragment.
	 */
	HomeActivity homeActivity;

	private GridView photoGrid;
	private MyProfilePhotoAdapter photoAdapter;
	/**
	 * Built from the application's photo info in reverse order, with a placeholder entry at index
	 * 0 when there are fewer than 12 photos; grid positions index straight into this list.
	 */
	List<PhotoInfoEntity> photoList;

	/**
	 * Cached copy of the family description, so the expand/collapse toggle can switch between the
	 * full and the shortened text without reading the user object again.
	 */
	private String monologue = "";
	/**
	 * Message codes handled by the handler field; the network callbacks below post them instead of
	 * touching views, which keeps all view updates on the handler's thread.
	 */
	private final int MSG_USER_INFO = 750;// 更新用户信息
	private final int MSG_UPDATE_PHOTO = 751;// 更新用户照片
	private final int MSG_DELETE_PHOTO = 931;// 删除用户照片
	private final int MSG_RELOAD_DONE = 932;
	private final int MSG_NET_ERROR = 728;
	private UserServiceParser authenParser = UserServiceParser.getInstance();
	/**
	 * Filled in place by UserAuthenInfoParser during reloadUserInfo, then read by the
	 * MSG_USER_INFO case to decide which certification rows to show.
	 */
	private List<Integer> authenTypes = new ArrayList<>();// 用户认证列表

	private RelativeLayout monologueMoreLayout;// 独白展开布局
	private RelativeLayout monologueTextRoot;// 显示独白布局
	private ImageView monologueSwitcher;// 显示全部独白
	private LinearLayout scrollContainer;// 个人资料容器
	/**
	 * True while the full monologue is shown; onResume sets it to false only when it shortens a
	 * text longer than 70 characters.
	 */
	private boolean monologueExpanded = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity; any other activity makes this cast throw a
		// ClassCastException when the fragment attaches.
		homeActivity = (HomeActivity) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView titleText = (TextView) view
				.findViewById(R.id.tv_common_title_center_msg);
		titleText.setText("我的");
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout params on the root are not resolved against a
		// container; the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_me, null);
		this.inflater = inflater;
		topRoot = (RelativeLayout) view
				.findViewById(R.id.rl_userprofile_top_root);
		headPhoto = (ImageView) view
				.findViewById(R.id.niv_user_profile_head_photo);
		genderIcon = (ImageView) view
				.findViewById(R.id.iv_user_profile_top_gender);
		nickNameText = (TextView) view.findViewById(R.id.tv_user_profile_age);
		userIdText = (TextView) view.findViewById(R.id.tv_my_profile_user_id);
		photoCountText = (TextView) view
				.findViewById(R.id.tv_user_profile_photo_count);
		photoGrid = (GridView) view.findViewById(R.id.gv_user_photo);
		authenTitleText = (TextView) view
				.findViewById(R.id.tv_user_profile_top_authen);
		authenNameLayout = (RelativeLayout) view
				.findViewById(R.id.rl_user_authen_name);
		authenPhoneLayout = (RelativeLayout) view
				.findViewById(R.id.rl_user_authen_phone);
		authenVideoLayout = (RelativeLayout) view
				.findViewById(R.id.rl_user_authen_video);
		monologueText = (TextView) view
				.findViewById(R.id.tv_user_monologue_content);
		monologueSwitcher = (ImageView) view
				.findViewById(R.id.iv_monologue_switcher);
		profileRoot = (RelativeLayout) view
				.findViewById(R.id.rl_my_profile_root);
		authenRoot = (RelativeLayout) view.findViewById(R.id.rl_my_authen_root);
		answerRoot = (RelativeLayout) view.findViewById(R.id.rl_my_answer_root);
		serviceRoot = (RelativeLayout) view
				.findViewById(R.id.rl_my_service_root);
		matchRoot = (RelativeLayout) view.findViewById(R.id.rl_my_match_root);
		statusRoot = (RelativeLayout) view.findViewById(R.id.rl_my_status_root);
		monologueMoreLayout = (RelativeLayout) view
				.findViewById(R.id.rl_user_monologue_more);
		warningButton = (ImageButton) view
				.findViewById(R.id.btn_user_monologue_warning);
		monologueTextRoot = (RelativeLayout) view
				.findViewById(R.id.rl_my_monologue_text_root);
		scrollContainer = (LinearLayout) view.findViewById(R.id.userprofile_ll);
		// Loop inserts each photo at index 0, so the list is reversed: photos A, B, C become C, B,
		// A, and then the placeholder goes in front, giving five... four entries: placeholder, C,
		// B, A.
		photoList = new ArrayList<PhotoInfoEntity>();
		// 如果照片数表少于12
		if (PrilaviaDateApplication.getUser_info().getResult().getPhotoInfo()
				.size() < 12) {
			for (int i = 0; i < PrilaviaDateApplication.getUser_info().getResult()
					.getPhotoInfo().size(); i++) {
				photoList.add(
						0,
						PrilaviaDateApplication.getUser_info().getResult()
								.getPhotoInfo().get(i));
			}
			// The id "-011" marks this entry as the upload slot; the item click handler checks
			// list size and this id at index 0 to tell it apart from real photos.
			PhotoInfoEntity uploadPlaceholder = new PhotoInfoEntity();
			uploadPlaceholder.setId("-011");
			photoList.add(0, uploadPlaceholder);
		} else {
			for (int i = 0; i < PrilaviaDateApplication.getUser_info().getResult()
					.getPhotoInfo().size(); i++) {
				photoList.add(
						0,
						PrilaviaDateApplication.getUser_info().getResult()
								.getPhotoInfo().get(i));
			}
		}
		photoAdapter = new MyProfilePhotoAdapter(this.inflater, photoList);
		Logger.d(TAG, photoList.size() + "$$$");
		// One column per entry and a grid width of entries times column width keep every photo on
		// a single row.
		photoGrid.setNumColumns(photoList.size());
		// 列宽 = 照片间距 + 照片尺寸
		int columnWidth = (int) (getActivity().getResources().getDimension(
				R.dimen.user_profile_photo_item_margin) + getActivity()
				.getResources().getDimension(
						R.dimen.user_profile_photo_item_size));
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
				photoList.size() * columnWidth, (int) getActivity().getResources()
						.getDimension(R.dimen.user_profile_photo_item_size));
		photoGrid.setLayoutParams(gridParams);
		photoGrid.setColumnWidth(columnWidth);
		photoGrid.setAdapter(photoAdapter);
		profileRoot.setOnClickListener(this);
		authenRoot.setOnClickListener(this);
		answerRoot.setOnClickListener(this);
		serviceRoot.setOnClickListener(this);
		matchRoot.setOnClickListener(this);
		statusRoot.setOnClickListener(this);
		monologueMoreLayout.setOnClickListener(this);
		warningButton.setOnClickListener(this);
		monologueTextRoot.setOnClickListener(this);
		view.findViewById(R.id.rl_my_profile_setting).setOnClickListener(this);

		// Routes a tap by list size, placeholder presence and position: the placeholder slot opens
		// the upload popup, and any other slot opens the photo browser for this user.
		photoGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
				Logger.d(TAG, "gv_click_position" + position + "list_size"
						+ photoList.size());
				// A list of 12 with the placeholder in front means 11 real photos, so position 0
				// is still the upload slot and opens the popup.
				if (photoList.size() == 12
						&& photoList.get(0).getId().equals("-011")
						&& position == 0) {
					MobclickAgent.onEvent(getActivity(), "MP_upload");
					// Always false on this path, so the picker and camera below use the gallery
					// request codes 10001 and 10002 rather than the avatar codes 10008 and 10009.
					final boolean isHead = false;
					final View popupView = LayoutInflater.from(homeActivity)
							.inflate(
									R.layout.common_pop_window_upload_photo,
									null);
					uploadPopup = new PopupWindow(popupView,
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					final TextView pop_title = (TextView) popupView
							.findViewById(R.id.pop_title);
					Button ablum_takepic = (Button) popupView
							.findViewById(R.id.pop_ablum_take_pic);
					Button camera_takepic = (Button) popupView
							.findViewById(R.id.pop_camera_take_pic);
					Button cancle = (Button) popupView
							.findViewById(R.id.pop_cancel_take_pic);
					pop_title.setText("上传照片");
					uploadPopup.setFocusable(true);
					uploadPopup.setBackgroundDrawable(new BitmapDrawable());
					uploadPopup.setOutsideTouchable(true);
					uploadPopup
							.setAnimationStyle(R.style.popupWindowAnim);
					uploadPopup.showAtLocation(popupView,
							Gravity.BOTTOM, 0, 0);
					uploadPopup.showAsDropDown(popupView);
					cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							uploadPopup.dismiss();
						}
					});
					ablum_takepic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both picking and capture need external storage; without an SD card
							// the user only gets a toast and the popup stays open.
							if (HeadUploadUtils.getSDCardStatus() == false) {
								ToastUtils.toast("请插入SD卡后重试");
							} else {
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// The request code is the only thing telling HomeActivity whether
								// the picked image is for the avatar or for the gallery, so each
								// pair of codes must stay distinct.
								if (isHead) {
									homeActivity
											.startActivityForResult(
													intent,
													10008);
								} else {
									homeActivity
											.startActivityForResult(
													intent,
													10001);
								}
								uploadPopup.dismiss();
							}
						}
					});
					camera_takepic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (HeadUploadUtils.getSDCardStatus() == false) {
								ToastUtils.toast("请插入SD卡后重试");
							} else {
								// The camera writes its full-size image to the application's temp
								// path, so the file and its parent folders are created first; a
								// failed createNewFile is only printed and the capture still
								// starts.
								File pic_file = new File(
										PrilaviaDateApplication.getInstance().tempCameraPath);
								if (!pic_file.exists()) {
									pic_file.getParentFile().mkdirs();
									try {
										pic_file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// With EXTRA_OUTPUT set, the camera app saves the image to the
								// given file instead of returning a thumbnail in the result
								// intent.
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(pic_file));
								if (isHead) {
									homeActivity
											.startActivityForResult(
													intent,
													10009);
								} else {
									homeActivity
											.startActivityForResult(
													intent,
													10002);
								}
								uploadPopup.dismiss();
							}
						}
					});
				} else if (photoList.size() <= 12 && position != 0
						&& photoList.get(0).getId().equals("-011")) {
					CommonUtils.leaveToPhotoBrowser(getActivity(),
							PrilaviaDateApplication.getUser_info().getResult()
									.getUserId()
									+ "", 5,
							position - 1, null);
				} else if (photoList.size() > 11) {
					CommonUtils.leaveToPhotoBrowser(getActivity(),
							PrilaviaDateApplication.getUser_info().getResult()
									.getUserId()
									+ "", 5,
							position, null);
				} else if (photoList.size() <= 11 && position == 0) {
					Logger.d(TAG, "上传图像");
					MobclickAgent.onEvent(getActivity(), "MP_upload");
					final boolean isHead = false;
					final View popupView = LayoutInflater.from(homeActivity)
							.inflate(
									R.layout.common_pop_window_upload_photo,
									null);
					uploadPopup = new PopupWindow(popupView,
							LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT);
					final TextView pop_title = (TextView) popupView
							.findViewById(R.id.pop_title);
					Button ablum_takepic = (Button) popupView
							.findViewById(R.id.pop_ablum_take_pic);
					Button camera_takepic = (Button) popupView
							.findViewById(R.id.pop_camera_take_pic);
					Button cancle = (Button) popupView
							.findViewById(R.id.pop_cancel_take_pic);
					pop_title.setText("上传照片");
					uploadPopup.setFocusable(true);
					uploadPopup.setBackgroundDrawable(new BitmapDrawable());
					uploadPopup.setOutsideTouchable(true);
					uploadPopup
							.setAnimationStyle(R.style.popupWindowAnim);
					uploadPopup.showAtLocation(popupView,
							Gravity.BOTTOM, 0, 0);
					uploadPopup.showAsDropDown(popupView);
					cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							uploadPopup.dismiss();
						}
					});
					ablum_takepic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (HeadUploadUtils.getSDCardStatus() == false) {
								ToastUtils.toast("请插入SD卡后重试");
							} else {
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								if (isHead) {
									homeActivity
											.startActivityForResult(
													intent,
													10008);
								} else {
									homeActivity
											.startActivityForResult(
													intent,
													10001);
								}
								uploadPopup.dismiss();
							}
						}
					});
					camera_takepic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (HeadUploadUtils.getSDCardStatus() == false) {
								ToastUtils.toast("请插入SD卡后重试");
							} else {
								File pic_file = new File(
										PrilaviaDateApplication.getInstance().tempCameraPath);
								if (!pic_file.exists()) {
									pic_file.getParentFile().mkdirs();
									try {
										pic_file.createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(pic_file));
								if (isHead) {
									homeActivity
											.startActivityForResult(
													intent,
													10009);
								} else {
									homeActivity
											.startActivityForResult(
													intent,
													10002);
								}
								uploadPopup.dismiss();
							}
						}
					});
				}
				// Runs after every grid tap, whichever branch was taken; it publishes this
				// fragment's handler in a static field of the application, so code holding that
				// field can post to it.
				PrilaviaDateApplication.photoCountHandler = handler;
			}
		});
		monologueText.setOnClickListener(this);
		// Tapping the avatar opens the same upload popup as the gallery, but fixed to the avatar
		// request codes.
		headPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always true here, so album picks use request code 10008 and camera captures use
				// 10009.
				final boolean isHead = true;
				final View popupView = LayoutInflater.from(homeActivity)
						.inflate(R.layout.common_pop_window_upload_photo, null);
				uploadPopup = new PopupWindow(popupView,
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				final TextView pop_title = (TextView) popupView
						.findViewById(R.id.pop_title);
				Button ablum_takepic = (Button) popupView
						.findViewById(R.id.pop_ablum_take_pic);
				Button camera_takepic = (Button) popupView
						.findViewById(R.id.pop_camera_take_pic);
				Button cancle = (Button) popupView
						.findViewById(R.id.pop_cancel_take_pic);
				pop_title.setText("上传照片");
				uploadPopup.setFocusable(true);
				uploadPopup.setBackgroundDrawable(new BitmapDrawable());
				uploadPopup.setOutsideTouchable(true);
				uploadPopup.setAnimationStyle(R.style.popupWindowAnim);
				uploadPopup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
				uploadPopup.showAsDropDown(popupView);
				cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadPopup.dismiss();
					}
				});
				ablum_takepic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (HeadUploadUtils.getSDCardStatus() == false) {
							ToastUtils.toast("请插入SD卡后重试");
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							if (isHead) {
								homeActivity
										.startActivityForResult(
												intent,
												10008);
							} else {
								homeActivity
										.startActivityForResult(
												intent,
												10001);
							}
							uploadPopup.dismiss();
						}
					}
				});
				camera_takepic.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (HeadUploadUtils.getSDCardStatus() == false) {
							ToastUtils.toast("请插入SD卡后重试");
						} else {
							File pic_file = new File(PrilaviaDateApplication.getInstance().tempCameraPath);
							if (!pic_file.exists()) {
								pic_file.getParentFile().mkdirs();
								try {
									pic_file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(pic_file));
							if (isHead) {
								homeActivity
										.startActivityForResult(
												intent,
												10009);
							} else {
								homeActivity
										.startActivityForResult(
												intent,
												10002);
							}
							uploadPopup.dismiss();
						}
					}
				});
			}
		});
		return view;
	}

	/**
	 * Rebuilds the photo strip after a photo is added or removed: it clears and refills the same
	 * list with the rules used in onCreateView, then gives the grid a new adapter and resizes it
	 * to the new count.
	 */
	private void refreshPhotos(){
		photoList.clear();
		if (PrilaviaDateApplication.getUser_info().getResult()
				.getPhotoInfo().size() < 12) {
			for (int i = 0; i < PrilaviaDateApplication.getUser_info()
					.getResult().getPhotoInfo().size(); i++) {
				photoList.add(
						0,
						PrilaviaDateApplication.getUser_info().getResult()
								.getPhotoInfo().get(i));
			}
			PhotoInfoEntity uploadPlaceholder = new PhotoInfoEntity();
			uploadPlaceholder.setId("-011");
			photoList.add(0, uploadPlaceholder);
		} else {
			for (int i = 0; i < PrilaviaDateApplication.getUser_info()
					.getResult().getPhotoInfo().size(); i++) {
				photoList.add(
						0,
						PrilaviaDateApplication.getUser_info().getResult()
								.getPhotoInfo().get(i));
			}
		}
		// A new adapter is built each time rather than notifying the old one, because the column
		// count and grid width change with the list size as well.
		photoAdapter = new MyProfilePhotoAdapter(
				MeFragment.this.inflater, photoList);
		Logger.d(TAG, photoList.size() + "$$$");
		photoGrid.setNumColumns(photoList.size());
		// 列宽 = 照片间距 + 照片尺寸
		int columnWidth = (int) (getActivity().getResources()
				.getDimension(R.dimen.user_profile_photo_item_margin) + getActivity()
				.getResources().getDimension(
						R.dimen.user_profile_photo_item_size));
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
				photoList.size() * columnWidth, (int) getActivity()
						.getResources()
						.getDimension(R.dimen.user_profile_photo_item_size));
		photoGrid.setLayoutParams(gridParams);
		photoGrid.setColumnWidth(columnWidth);
		photoGrid.setAdapter(photoAdapter);
	}

	@Override
	public void onClick(View v) {
		// One intent is created up front and given a target class only in the branches that
		// navigate; the other branches never use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_my_profile_setting:
			MobclickAgent.onEvent(getActivity(), "MP_setting");
			// Guards against a second quick tap starting the same screen twice.
			if (!CommonMethod.isFastDoubleClick()) {
				Logger.d(TAG, "btn_setting");
				intent.setClass(getActivity(), UserSettingActivityV3.class);
				startActivity(intent);
			}
			break;
		// 个人信息
		case R.id.rl_my_profile_root:
			MobclickAgent.onEvent(getActivity(), "MP_profile");
			if (!CommonMethod.isFastDoubleClick()) {
				Logger.d(TAG, "profile");
				intent.setClass(getActivity(), UserSettingProflieActivity.class);
				startActivity(intent);
			}
			break;
		// 我的认证
		case R.id.rl_my_authen_root:
			// This row only logs; no screen is opened.
			Logger.d(TAG, "authen");
			break;
		// 实时问答
		case R.id.rl_my_answer_root:
			Logger.d(TAG, "answer");
			MobclickAgent.onEvent(getActivity(), "MP_qa");
			if (!CommonMethod.isFastDoubleClick()) {
				intent.setClass(getActivity(), MyQuestionsActivity.class);
				startActivity(intent);
			}
			break;
		// 服务查询
		case R.id.rl_my_service_root:
			Logger.d(TAG, "service");
			MobclickAgent.onEvent(getActivity(), "MP_service");
			if (!CommonMethod.isFastDoubleClick()) {
				intent.setClass(getActivity(), UserServicePageActivity.class);
				startActivity(intent);
			}
			break;
		// 匹配要求
		case R.id.rl_my_match_root:
			MobclickAgent.onEvent(getActivity(), "MP_matecondition");
			if (!CommonMethod.isFastDoubleClick()) {
				Logger.d(TAG, "match");
				intent.setClass(getActivity(), UserSettingMatchInfoActivity.class);
				startActivity(intent);
			}
			break;
		// 恋爱状态
		case R.id.rl_my_status_root:
			MobclickAgent.onEvent(getActivity(), "MP_lovestate");
			if (!CommonMethod.isFastDoubleClick()) {
				Logger.d(TAG, "status");
				intent.setClass(getActivity(), DateUserLovingStatusChoiceActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_user_monologue_warning:// 独白警告
			if (!CommonMethod.isFastDoubleClick()) {
				openMonologueEditor();
			}
			break;
		case R.id.rl_my_monologue_text_root:// 独白布局
			Logger.d(TAG, "12121221");
			if (!CommonMethod.isFastDoubleClick()) {
				openMonologueEditor();
			}
			break;
		case R.id.tv_user_monologue_content:// 独白内容
			Logger.d(TAG, "2121212121");
			MobclickAgent.onEvent(getActivity(), "MP_monologue");
			if (!CommonMethod.isFastDoubleClick()) {
				openMonologueEditor();
			}
			break;
		case R.id.rl_user_monologue_more:
			Logger.d(TAG, "more_click");
			// Toggles between the full text and its first 67 characters plus "...". Layout is
			// redrawn after 50 ms so the containing scroll area picks up the new text height.
			if (!monologueExpanded) {
				monologueSwitcher
						.setBackgroundResource(R.drawable.icon_monologue_close);
				monologueText.setText(monologue);
				scrollContainer.postInvalidateDelayed(50);
			} else {
				monologueSwitcher
						.setBackgroundResource(R.drawable.icon_monologue_show);
				monologueText.setText(monologue.substring(0, 67) + "...");
				scrollContainer.postInvalidateDelayed(50);
			}
			// Flips the flag after the text has been swapped, so the next tap takes the other
			// branch.
			monologueExpanded = !monologueExpanded ? true : false;
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the asynchronous credit lookup (or re-login); its results reach the views later
		// through the handler, while the lines below run at once using the data already cached.
		reloadUserInfo();
		// Header height keeps a 418:720 ratio to the screen width; for example, a 1080px wide
		// screen gives 1080 × 418 / 720 = 627px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfo.
				getInstances().getSCREEN_WIDTH(),  DeviceInfo.
				getInstances().getSCREEN_WIDTH() * 418 / 720);
		topRoot.setLayoutParams(params);
		ProfilePageBgUtil.setBackGroundOf(topRoot, getActivity());
		monologue = PrilaviaDateApplication.getUser_info().getResult()
				.getFamilyDescr();
		// "empty" and an empty string both mean no monologue; then only the warning button is
		// shown, which opens the editor on tap.
		if (monologue.equals("empty")
				|| monologue.equals("")) {
			warningButton.setVisibility(View.VISIBLE);
			monologueText.setVisibility(View.GONE);
			monologueMoreLayout.setVisibility(View.GONE);
		} else {
			warningButton.setVisibility(View.GONE);
			monologueText.setVisibility(View.VISIBLE);
			monologueMoreLayout.setVisibility(View.VISIBLE);
			// Text longer than 70 characters is cut to its first 67 characters plus "...". Texts
			// of 68 to 70 characters are shown whole, with the toggle row hidden.
			if (monologue.length() > 70) {
				monologueText.setText(monologue.substring(0, 67) + "...");
				monologueSwitcher
						.setBackgroundResource(R.drawable.icon_monologue_show);
				monologueExpanded = false;
			} else {
				monologueText.setText(monologue);
				// INVISIBLE rather than GONE keeps the row's space in the layout but stops it from
				// receiving the expand tap.
				monologueMoreLayout.setVisibility(View.INVISIBLE);
			}
		}
		Logger.d(TAG, PrilaviaDateApplication.getUser_info().getResult().getMainPhoto());
		// The avatar is reloaded here only when the application flag says a new one was added, and
		// the flag is cleared so later resumes skip the reload.
		if (PrilaviaDateApplication.getInstance().avatarAdded) {
			PhotoLoader.getIntance(getActivity()).displayImage(headPhoto,
					PrilaviaDateApplication.getUser_info().getResult()
							.getMainPhoto(), 7, -1);
			PrilaviaDateApplication.getInstance().avatarAdded = false;
		}
	}

	/**
	 * 编辑独白
	 */
	private void openMonologueEditor(){
		// All three monologue entry points (warning button, text block, text) open the same editor
		// screen.
		Intent monologueIntent = new Intent(getActivity(), PrilaviaUserEditMonologueActivity.class);
		startActivity(monologueIntent);
	}

	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructed the
	 * fragment; the network callbacks and the application's static photoCountHandler field post to
	 * it.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_USER_INFO:// 重载用户信息
				// arg1 is set to 2 only after a successful certification parse, so gender and
				// certification rows are refreshed only then; the nickname, id, avatar and count
				// below are refreshed for any MSG_USER_INFO.
				if (msg.arg1 == 2) {
					if (PrilaviaDateApplication.getUser_info().getResult()
							.getGender().getCode() == 0) {
						genderIcon
								.setBackgroundResource(R.drawable.icon_user_profile_female);
					} else {
						genderIcon
								.setBackgroundResource(R.drawable.icon_user_profile_male);
					}
					authenTitleText.setText(getResources().getString(
							R.string.activity_user_profile_authen_title_me));
					// Each code makes a certification row visible and none is hidden again, so
					// rows stay shown across repeated reloads; codes 15 and 20 both reveal the
					// name row.
					for (int i = 0; i < authenTypes.size(); i++) {
						Logger.e(TAG, "--->>" + authenTypes.get(i));
						if (authenTypes.get(i) == 10) {
							// 认证电话
							authenPhoneLayout.setVisibility(View.VISIBLE);
						} else if (authenTypes.get(i) == 15) {
							// 实名认证
							authenNameLayout.setVisibility(View.VISIBLE);
						} else if (authenTypes.get(i) == 20) {
							// 实名认证
							authenNameLayout.setVisibility(View.VISIBLE);
						} else if (authenTypes.get(i) == 25) {
							// 视频认证
							authenVideoLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// "empty" is the stored value for a missing nickname; the default member label is
				// shown in its place.
				if (!PrilaviaDateApplication.getUser_info().getResult()
						.getNickName().equals("empty")) {
					nickNameText.setText(PrilaviaDateApplication.getUser_info()
							.getResult().getNickName());
				} else {
					nickNameText.setText("相亲会员");
				}
				// A failure while reading or formatting the user id is only printed, so the avatar
				// and photo count below are still updated.
				try {
					userIdText.setText(PrilaviaDateApplication.getUser_info()
							.getResult().getUserId() + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				PhotoLoader.getIntance(getActivity()).displayImage(headPhoto,
						PrilaviaDateApplication.getUser_info().getResult()
								.getMainPhoto(), 7, -1);
				// Count is read from the application's photo info, so it leaves out the upload
				// placeholder that photoList may hold.
				photoCountText.setText("("
						+ PrilaviaDateApplication.getUser_info().getResult()
								.getPhotoInfo().size() + ")");
				break;
			// Closes any progress dialog that may be open and shows a generic network-error toast;
			// every failure path in this fragment ends here.
			case MSG_NET_ERROR:
				CommonMethod.closeDialog();
				ToastUtils.toastNetError();
				break;
			// Both add and delete lead to the same full rebuild of the photo strip from the
			// application's current photo info.
			case MSG_UPDATE_PHOTO:
				Logger.d(TAG, "UPDATE_USER_PHOTO");
				refreshPhotos();
				break;
			case MSG_DELETE_PHOTO:
				Logger.d(TAG, "DELETE_USER_PHOTO");
				refreshPhotos();
				break;
			// Posted after a successful re-login; it runs the same steps as onResume, starting
			// another credit lookup with the newly stored user.
			case MSG_RELOAD_DONE:
				reloadUserInfo();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfo.
						getInstances().getSCREEN_WIDTH(),  DeviceInfo.
						getInstances().getSCREEN_WIDTH() * 418 / 720);
				topRoot.setLayoutParams(params);
				ProfilePageBgUtil.setBackGroundOf(topRoot, getActivity());
				monologue = PrilaviaDateApplication.getUser_info().getResult()
						.getFamilyDescr();
				// Unlike onResume, an empty monologue here hides the text and toggle but leaves
				// the warning button's visibility as it was.
				if (monologue.equals("empty")
						|| monologue.equals("")) {
					monologueText.setVisibility(View.GONE);
					monologueMoreLayout.setVisibility(View.GONE);
				} else {
					warningButton.setVisibility(View.GONE);
					monologueText.setVisibility(View.VISIBLE);
					monologueMoreLayout.setVisibility(View.VISIBLE);
					if (monologue.length() > 70) {
						monologueText.setText(monologue.substring(0, 67)
								+ "...");
						monologueSwitcher
								.setBackgroundResource(R.drawable.icon_monologue_show);
						monologueExpanded = false;
					} else {
						monologueText.setText(monologue);
						monologueMoreLayout.setVisibility(View.INVISIBLE);
					}
				}
				Logger.d(TAG, PrilaviaDateApplication.getUser_info().getResult()
						.getMainPhoto());
				if (PrilaviaDateApplication.getInstance().avatarAdded) {
					PhotoLoader
							.getIntance(getActivity())
							.displayImage(
									headPhoto,
									PrilaviaDateApplication.getUser_info()
											.getResult().getMainPhoto(), 7, -1);
					PrilaviaDateApplication.getInstance().avatarAdded = false;
				}
				break;
			}
		};
	};

	/**
	 * 重新加载用户数据
	 * 
	 */
	private void reloadUserInfo() {
		// Three outcomes: with network and a known user id, credits are fetched in the background;
		// with network but id -1, the user is logged in again; with no network, the error message
		// is posted.
		if (CommonMethod.isNet(getActivity())
				&& PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {
			// The Thread object is only used as a Runnable for the pool; its super.run() has no
			// target and does nothing.
			ThreadUtils.getInstances().getPool().execute(new Thread() {
				public final void run() {
					super.run();
					String url = ApiUrls.userCreditedApi;
					HttpParams params = new HttpParams();
					params.put("userId", PrilaviaDateApplication.getUser_info()
							.getResult().getUserId() + "");
					HttpRequestUtils.sendRequestByGet(url, params,
							new Response.Listener<String>() {
								public final void onResponse(
										final String response) {
									Logger.d(TAG, "CREDITE->>" + response);
									try {
										// Parser fills authenTypes and returns 0 on success; any
										// other return value, or an exception while parsing, is
										// reported as a network error.
										if (authenParser
												.UserAuthenInfoParser(response,
														authenTypes) == 0) {
											Message msg = new Message();
											msg.what = MSG_USER_INFO;
											msg.arg1 = 2;
											handler.sendMessage(msg);
										} else {
											handler.sendEmptyMessage(MSG_NET_ERROR);
										}
									} catch (Exception e) {
										handler.sendEmptyMessage(MSG_NET_ERROR);
									}
								}

							}, new Response.ErrorListener() {
								public final void onErrorResponse(
										VolleyError error) {
									handler.sendEmptyMessage(MSG_NET_ERROR);
								}
							});
				}
			});
		} else {
			// An id of -1 means the cached user info was cleared, so the saved login is replayed
			// instead of querying credits.
			if (CommonMethod.isNet(getActivity())
					&& PrilaviaDateApplication.getUser_info().getResult()
							.getUserId() == -1) {
				Logger.d(TAG, "用户信息被清除");
				toReloadUser();
			} else {
				handler.sendEmptyMessage(MSG_NET_ERROR);
			}
		}
	}

	/**
	 * 根据用户登陆来源重新加载用户信息
	 * 
	 */
	public void toReloadUser() {
		try {
			// The login tag records which account type was used last; it chooses which saved name
			// and password pair is replayed.
			String loginTag = DateUserPrefs.getDATE_CLIENT_LOGIN_TAG();
			Logger.d(TAG, "888" + loginTag);
			// "date" replays the phone-number login, "prilavia" the main-site account; any other
			// tag, or an exception while reading prefs, posts a network error.
			if (loginTag.equals("date")) {
				// 用户登陆来源于相亲
				toReload(DateUserPrefs.getPRILAVIA_DATE_USER_PHOME_NUMBER(),
						DateUserPrefs.getPRILAVIA_DATE_USER_PASSWORD());
			} else if (loginTag
					.equals("prilavia")) {
				// 用户使用主站账号登陆
				toReload(DateUserPrefs.getPRILAVIA_USER_NAME(),
						DateUserPrefs.getPRILAVIA_USER_PASSWORD());
			} else {
				handler.sendEmptyMessage(MSG_NET_ERROR);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(MSG_NET_ERROR);
			Logger.d(TAG, "===4====");
		}
	}

	/**
	 * 用户信息加载
	 * 
	 * @param name 手机号或用户名
	 * @param pwd 密码
	 */
	public void toReload(String name, String pwd) {
		// Without network, or when either saved value is the "empty" marker, nothing is sent and
		// no message is posted, so the page just keeps its cached data.
		if (CommonMethod.isNet(getActivity()) && !name.equals("empty")
				&& !pwd.equals("empty")) {
			String url = ApiUrls.loginApi;
			HttpParams params = new HttpParams();
			params
					.put("mobile", name);
			params.put("password", pwd);
			HttpRequestUtils.sendRequestByPost(url, params,
					new Response.Listener<String>() {
						public final void onResponse(String json) {
							try {
								JSONObject loginJson = new JSONObject(json);
								int code = loginJson.getInt("code");
								// A code of 0 means login succeeded; the response is stored
								// through DataOptionUtils before MSG_RELOAD_DONE is posted, so the
								// handler reads the fresh user.
								if (code == 0) {
									DataOptionUtils.addUserInfoByJson(json,
											getActivity());
									handler.sendEmptyMessage(MSG_RELOAD_DONE);
								} else {
									handler.sendEmptyMessage(MSG_NET_ERROR);
								}
							} catch (Exception e) {
								handler.sendEmptyMessage(MSG_NET_ERROR);
							}
						}
					}, new Response.ErrorListener() {
						public final void onErrorResponse(
								final VolleyError error) {
							handler.sendEmptyMessage(MSG_NET_ERROR);
						}
					});
		}
	}

	/**
	 * 更新头像
	 * 
	 * @param imageURL 头像地址
	 */
	public void updateHead(String imageURL) {
		// The new URL is written into the shared user object first, then read back for display, so
		// the avatar and later screens agree on the same value.
		PrilaviaDateApplication.getUser_info().getResult().setMainPhoto(imageURL);
		String mainPhotoUrl = PrilaviaDateApplication.getUser_info().getResult()
				.getMainPhoto();
		PhotoLoader.getIntance(getActivity()).displayImage(headPhoto,
				mainPhotoUrl, 7, -1);
	}

	/**
	 * 更新照片信息
	 */
	public void updatePhotoInfo() {
		// Count text is set at once; refreshPhotos then rebuilds the strip, adding or removing the
		// upload placeholder as the count crosses 12.
		photoCountText.setText("("
				+ PrilaviaDateApplication.getUser_info().getResult()
						.getPhotoInfo().size() + ")");
		refreshPhotos();
	}

}
