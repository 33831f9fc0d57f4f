/*
 * Builds one pager page per PriorityUser for a review-record screen. Each page shows the user's
 * like status, gender, optional age/constellation/height/education rows, a shortened monologue, a
 * cover photo and a head image. Tapping the page root or the cover photo sends an analytics event
 * and stores the page index in PrilaviaDateApplication.currentRecordIndex. It then opens either
 * the profile page or the photo browser through CommonUtils, passing the whole list and the
 * position. Pages are keyed by their own view, as in the other pager adapters here.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.priority.PriorityUser;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RecordPageAdapter extends PagerAdapter implements View.OnClickListener{
	private List<PriorityUser> list;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Shared view fields: each instantiateItem call overwrites them, so they point at the last
	 * page built and not at a particular position.
	 */
	private ImageView niv;
	private ImageView nriv;
	private TextView tv_username;
	private TextView tv_userage;
	private TextView tv_pic_num;

	private LinearLayout ll_priority_item_root;
	private RelativeLayout rl_age_root,rl_consyillation_root,rl_height_root,rl_degree_root;

	private TextView tv_item_priority_monologue;
	private TextView tv_user_statue;
	private TextView tv_user_constillation;
	private TextView tv_user_height;
	private TextView tv_user_degree;

	private ImageView icon_status;
	private ImageView icon_gender;

	/**
	 * The context is kept for the inflater, ImageLoader2, analytics events and the click handlers,
	 * which all use it after construction.
	 */
	public RecordPageAdapter(List<PriorityUser> list,Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = inflater.inflate(R.layout.item_priority_recoed, container, false);
		//进行item中的控件查找和赋值
		assert view != null;
		ll_priority_item_root = (LinearLayout) view.findViewById(R.id.ll_priority_item_root);
		
		//		enjoyStatus	String	0:没感觉 / 1:已喜欢 / 2:考虑中
		icon_status = (ImageView)view.findViewById(R.id.iv_item_priority_status_icon);
		tv_user_statue = (TextView)view.findViewById(R.id.tv_item_priority_status_describe);
		// Status "0", "1" and "2" pick the dislike, like and consider icon and label. Any other
		// value leaves the layout's default icon and text. A null status throws
		// NullPointerException on equals.
		if(list.get(position).getEnjoyStatus().equals("0")){
			icon_status.setBackgroundResource(R.drawable.bg_priority_dislike);
			tv_user_statue.setText("没感觉");
		}else if (list.get(position).getEnjoyStatus().equals("1")) {
			icon_status.setBackgroundResource(R.drawable.bg_priority_like);
			tv_user_statue.setText("已喜欢");
		}else if (list.get(position).getEnjoyStatus().equals("2")) {
			icon_status.setBackgroundResource(R.drawable.bg_priority_consider);
			tv_user_statue.setText("考虑中");
		}
		//		userNickName	String	用户昵称
		tv_username = (TextView) view.findViewById(R.id.tv_item_priority_nickname);
		tv_username.setText(list.get(position).getUserNickName());
		//		gender	int	性别 1男  0女
		icon_gender = (ImageView)view.findViewById(R.id.iv_item_priority_gender_icon);
		// Gender 1 shows the male icon and 0 the female icon. Any other value makes the icon
		// INVISIBLE, so it keeps its space in the layout.
		if(list.get(position).getGender() == 1){
			icon_gender.setBackgroundResource(R.drawable.icon_priority_gender_male);
		}else if (list.get(position).getGender() == 0) {
			icon_gender.setBackgroundResource(R.drawable.icon_priority_gender_female);
		}else{
			icon_gender.setVisibility(View.INVISIBLE);
		}
		//		userAge	String	用户年龄
		rl_age_root = (RelativeLayout)view.findViewById(R.id.rl_item_priority_age_root);
		tv_userage = (TextView) view.findViewById(R.id.tv_item_priority_age);
		// Each detail row is only ever switched to VISIBLE when its value is non-empty. For an
		// empty value the row keeps whatever visibility the layout declares. A null value throws
		// on equals.
		if(!list.get(position).getUserAge().equals("")){
			rl_age_root.setVisibility(View.VISIBLE);
			tv_userage.setText(list.get(position).getUserAge());
		}
		//		userConstellation	String	星座
		rl_consyillation_root = (RelativeLayout)view.findViewById(R.id.rl_item_priority_constillation_root);
		tv_user_constillation = (TextView) view.findViewById(R.id.tv_item_priority_constillation);
		if(!list.get(position).getUserConstellation().equals("")){
			rl_consyillation_root.setVisibility(View.VISIBLE);
			tv_user_constillation.setText(list.get(position).getUserConstellation());
		}
		//		userHeight	String	身高(cm)
		rl_height_root = (RelativeLayout)view.findViewById(R.id.rl_item_priority_height_root);
		tv_user_height = (TextView)view.findViewById(R.id.tv_item_priority_height);
		if(!list.get(position).getUserHeight().equals("")){
			rl_height_root.setVisibility(View.VISIBLE);
			tv_user_height.setText(list.get(position).getUserHeight());
		}
		//		userEducation	String	学历
		rl_degree_root = (RelativeLayout)view.findViewById(R.id.rl_item_priority_degree_root);
		tv_user_degree = (TextView)view.findViewById(R.id.tv_item_priority_degree);
		if(!list.get(position).getUserEducation().equals("")){
			rl_degree_root.setVisibility(View.VISIBLE);
			tv_user_degree.setText(list.get(position).getUserEducation());
		}
		// setTextSize(float) uses scaled pixels, so all four labels become 10sp whether or not
		// their rows are visible.
		tv_userage.setTextSize(10.0f);
		tv_user_constillation.setTextSize(10.0f);
		tv_user_height.setTextSize(10.0f);
		tv_user_degree.setTextSize(10.0f);
		//		userMonologue	String	用户独白
		tv_item_priority_monologue = (TextView) view.findViewById(R.id.tv_item_priority_monologue);
		// Text longer than 70 characters keeps its first 71 characters plus "...". For example, a
		// 100-character text becomes 71 + 3 = 74 characters, and a 71-character text gets "..."
		// appended without losing any characters.
		if(list.get(position).getUserMonologue().length() > 70){
			tv_item_priority_monologue.setText(list.get(position).getUserMonologue().subSequence(0, 71) + "...");
		}else{
			tv_item_priority_monologue.setText(list.get(position).getUserMonologue());
		}

		//		居中尺寸显示整屏的封面区域 userCoverPhotoUrl	String	用户相片地址
		niv = (ImageView) view.findViewById(R.id.niv_item_priority_photo);
		// The cover image is requested only for a non-null, non-empty URL; otherwise the view
		// keeps the layout's default image.
		String userCoverPhotoUrl = list.get(position).getUserCoverPhoto();
		if(userCoverPhotoUrl != null && !userCoverPhotoUrl.equals("")){
			ImageLoader2.getIntance(context).displayImage(niv, userCoverPhotoUrl, 2, -1);
		}
		//小尺寸头像  userHeadUrl	String	用户头像地址
		nriv = (ImageView) view.findViewById(R.id.nriv_item_priority_head_image);
		
		// The head URL is logged before it is null-checked.
		Logger.d("instantiateItem", list.get(position).getUserHeadUrl());
		
		String userHeadUrl = list.get(position).getUserHeadUrl();
		if(userHeadUrl != null && !userHeadUrl.equals("")){
			ImageLoader2.getIntance(context).displayImage(nriv, userHeadUrl, 7, -1);
		}
		//注册点击事件
		ll_priority_item_root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured as final, so each page's listener acts on its own index
				// even after other pages are built.
				MobclickAgent.onEvent(context, "RD_review_profile");

				// The analytics event is sent first. The position is recorded in
				// currentRecordIndex after the profile page call.
				CommonUtils.leaveToUserProfilePage(context, list, position, 7);
				/**记录位置*/
				PrilaviaDateApplication.currentRecordIndex = position;
			}
		});
		niv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Here the index is stored before the branch, so it is recorded even when only the
				// toast is shown.
				MobclickAgent.onEvent(context, "RD_review_coverphoto");
				/**记录位置*/
				PrilaviaDateApplication.currentRecordIndex = position;
				// The photo browser opens at photo index 0 only when the user's photolist has
				// entries; an empty album shows a toast instead.
				if(list.get(position).getPhotolist().size() > 0){
					CommonUtils.leaveToPhotoBrowser(context, list, position, 7, 0);
				}else{
					ToastUtils.toast("该用户相册中无图片");
				}
			}
		});

		// The view is added at child index 0 and returned as the page key that destroyItem and
		// isViewFromObject receive.
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	/**
	 * Returning null means the pager saves no adapter state, which matches the empty restoreState.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}
	private void bindListener(){

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_priority_item_root:
			Logger.d("onclick", "主布局点击");
			break;
		case R.id.niv_item_priority_photo:
			Logger.d("onclick", "相片被点击");
			break;
		default:
			break;
		}

	}

}
