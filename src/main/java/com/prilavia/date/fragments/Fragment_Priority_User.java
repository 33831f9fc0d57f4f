/*
 * Builds the priority-user card from shared application state and wires its clicks to other
 * screens. onCreateView reads the first entry of the application's display list. A user id of
 * -100012 shows a lock overlay that opens a pay prompt; any other user fills the name, age, photo
 * count, head and cover views. Dialogs are handed the handler field and one of two message codes,
 * and handleMessage turns each code into starting the service page or the album activity. The same
 * onCreateView call may also raise the photo-status prompt, gated by a process-wide flag, and it
 * dismisses any dialog the application holds.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.activity.DateUserAlbumActivity;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.admire.AdmirePhotoEntity;
import com.prilavia.date.been.common.AlbumItem;
import com.prilavia.date.been.common.AlbumPhotoList;
import com.prilavia.date.been.priority.PriorityUser;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.view.PayPromptDialog;
import com.prilavia.date.view.PhotoStatusDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the first user of PrilaviaDateApplication.getDisplay_list(): either a lock overlay or that
 * user's name, age, photo count, head and cover images. It also shows the photo-status prompt at
 * most once per process.
 */
public class Fragment_Priority_User extends Fragment{
	
	private RelativeLayout picRootLayout;
	private RelativeLayout lockLayout;
	private TextView usernameText;
	private TextView userAgeText;
	private TextView picCountText;
	private ImageView coverImage;
	private ImageView headImage;
	
	/**
	 * These message codes are shared between the dialogs and the handler. Both must stay final
	 * with constant initializers, because handleMessage uses them as switch case labels.
	 */
	private final int serviceClickWhat = 757;
	private final int albumClickWhat = 758;
	/**
	 * Set from the display list in onCreateView and read again by the click listeners when they
	 * fire, so they see this same object. It stays null when the list is empty.
	 */
	PriorityUser priorityUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d("Fragment_Priority_User", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_day_priority_user_msg,
				container, false);
		picRootLayout = (RelativeLayout) view
				.findViewById(R.id.rl_priority_item_pic_root);
		picRootLayout.setBackgroundResource(R.drawable.bg_priority_pic_item);
		lockLayout = (RelativeLayout) view.findViewById(R.id.rl_center_lock);
		Logger.d("Fragment_Priority_User", PrilaviaDateApplication.getDisplay_list().size()
				+ "");
		// With an empty display list no user view is filled and no listener is set, but the photo
		// prompt and dialog steps below still run.
		if (PrilaviaDateApplication.getDisplay_list().size() > 0) {
			priorityUser = PrilaviaDateApplication.getDisplay_list()
					.get(0);
			// For a user id of -100012 only the lock overlay is shown. The name, age, count and
			// image views are then never looked up, so those fields remain null.
			if (priorityUser.getUserId() == -100012) {
				lockLayout.setVisibility(View.VISIBLE);
				lockLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						if (!CommonMethod.isFastDoubleClick()) {
							MobclickAgent.onEvent(
									Fragment_Priority_User.this.getActivity(),
									"RD_unlock");
							// The pay prompt is skipped while one is open: PayPromptDialog sets
							// isPayDialogShowing while it shows.
							if (!PrilaviaDateApplication.isPayDialogShowing) {
								// The dialog is handed the handler and serviceClickWhat, the code
								// that handleMessage turns into opening the service page.
								new PayPromptDialog(
										Fragment_Priority_User.this
												.getActivity(), handler,
										serviceClickWhat);
							}
						}
					}
				});

			} else {
				usernameText = (TextView) view
						.findViewById(R.id.tv_priority_username);
				// An empty nickname, like an empty age below, is shown as three spaces. Calling
				// equals on a null getter result would throw NullPointerException.
				if (priorityUser.getUserNickName().equals("")) {
					usernameText.setText("   ");
				} else {
					usernameText.setText(priorityUser.getUserNickName());
				}
				userAgeText = (TextView) view
						.findViewById(R.id.tv_priority_userage);
				if (priorityUser.getUserAge().equals("")) {
					userAgeText.setText("   ");
				} else {
					userAgeText.setText(priorityUser.getUserAge());
				}
				picCountText = (TextView) view
						.findViewById(R.id.tv_priority_pic_num);
				Logger.d("initView",
						priorityUser.getPhotolist().size()
								+ "");
				// The count is the photo list size plus a fixed suffix, so four photos display as
				// "4张".
				picCountText.setText(priorityUser.getPhotolist().size()
						+ "张");

				headImage = (ImageView) view
						.findViewById(R.id.iv_user_round_head_pic);
				coverImage = (ImageView) view
						.findViewById(R.id.niv_photoImg);
				String user_head_url = priorityUser.getUserHeadUrl();
				// image type 7: round head picture
				if (user_head_url != null && !user_head_url.equals(""))
					ImageLoader2.getIntance(
							Fragment_Priority_User.this.getActivity())
							.displayImage(headImage, user_head_url,
									7,
									R.drawable.default_round_header);
				else {

					headImage.setImageResource(R.drawable.default_round_header);
				}
				final String user_photo_url = priorityUser.getUserCoverPhoto();

				// image type 2: cover photo
				if (user_photo_url != null && !user_photo_url.equals("")) {
					ImageLoader2.getIntance(Fragment_Priority_User.this.getActivity())
							.displayImage(coverImage, user_photo_url,
									2, -1);
					
				}

				headImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						CommonUtils.leaveToUserProfilePage(Fragment_Priority_User.this.getActivity(),
								priorityUser.getUserId() + "", 6);
					}
				});

				coverImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						if (!CommonMethod.isFastDoubleClick()) 
						{
							MobclickAgent.onEvent(Fragment_Priority_User.this.getActivity(), "RD_coverphoto");

							Logger.d("Fragment_Priority_User", "pic click");
							// The browser's album is rebuilt on each click: first the head and
							// cover URLs, then one AlbumItem per photo in list order.
							AlbumPhotoList albumPhotoList = new AlbumPhotoList();
							albumPhotoList.setMain_photo_url(priorityUser
									.getUserHeadUrl());
							albumPhotoList.setCover_photo_url(priorityUser
									.getUserCoverPhoto());
							for (int i = 0; i < priorityUser
									.getPhotolist().size(); i++) {
								AlbumItem albumItem = new AlbumItem();
								albumItem.setId(priorityUser
										.getPhotolist().get(i)
										.getId());
								// The photo's user id and status arrive as strings and are parsed
								// here. A value that isn't a decimal integer makes parseInt throw
								// NumberFormatException inside the click.
								albumItem
										.setUserid(Integer
												.parseInt(priorityUser
														.getPhotolist().get(
																i)
														.getUserId()));
								albumItem.setStatus((Integer.parseInt(priorityUser
										.getPhotolist().get(i)
										.getStatus())));
								albumItem.setTitle(priorityUser
										.getPhotolist().get(i)
										.getTitle());
								albumItem
										.setPhotoUrl(priorityUser
												.getPhotolist().get(i)
												.getPhotoUrl());
								albumPhotoList.getItem_list().add(albumItem);
							}
							CommonUtils.leaveToPhotoBrowser(
									Fragment_Priority_User.this.getActivity(),
									priorityUser.getUserId() + "", 6, 0,
									albumPhotoList);
						}

					}
				});
			}
		}
		// The photo prompt runs at most once per process and is skipped when the user id is -1.
		// Status 0 picks variant 0, a status above 10 picks variant 1, an empty photo info list
		// picks variant 2, status 1, 5 or 6 shows no dialog, and anything else picks variant 2.
		// For example, status 3 with photos gives variant 2.
		if (PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1 && !PrilaviaDateApplication.photoPromptShown) {
			if (PrilaviaDateApplication.getUser_info().getResult().getMainphotoStatus() == 0)
				new PhotoStatusDialog(getActivity(), handler, albumClickWhat, 0);
			else if (PrilaviaDateApplication.getUser_info().getResult().getMainphotoStatus() > 10)
				new PhotoStatusDialog(getActivity(), handler, albumClickWhat, 1);
			else if (PrilaviaDateApplication.getUser_info().getResult().getPhotoInfo().size() == 0)
				new PhotoStatusDialog(getActivity(), handler, albumClickWhat, 2);
			else if (PrilaviaDateApplication.getUser_info().getResult().getMainphotoStatus() == 1
					|| PrilaviaDateApplication.getUser_info().getResult().getMainphotoStatus() == 5
					|| PrilaviaDateApplication.getUser_info().getResult().getMainphotoStatus() == 6)
				;
			else
				new PhotoStatusDialog(getActivity(), handler, albumClickWhat, 2);
			// The flag is set even when no dialog was shown, so a user with status 5 is not
			// prompted again in this process.
			PrilaviaDateApplication.photoPromptShown = true;
		}

		// Closes and clears any dialog kept in the application's shared field. Exceptions from
		// dismiss are swallowed, so the view is still returned.
		try {
			if (null != PrilaviaDateApplication.dialog) {
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog = null;
			}
		} catch (Exception e) {

		}
		return view;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case serviceClickWhat:
				Logger.d("Fragment_Priority_User",
						"receive_SERVICE_CLICK__");

				Logger.d("Fragment_Priority_User",
						"-->" + "");

				Intent intent = new Intent(
						Fragment_Priority_User.this
								.getActivity(),
						UserServicePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("fromTag", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case albumClickWhat:
				Intent intent2 = new Intent();
				intent2.setClass(
						Fragment_Priority_User.this.getActivity(),
						DateUserAlbumActivity.class);
				Fragment_Priority_User.this.startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * These lifecycle overrides only call super and then log the callback name.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.e("Fragment_Priority_User", "onDestroy");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Logger.e("Fragment_Priority_User", "onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.e("Fragment_Priority_User", "onResume");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Logger.e("Fragment_Priority_User", "onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.e("Fragment_Priority_User", "onStop");
	}
}
