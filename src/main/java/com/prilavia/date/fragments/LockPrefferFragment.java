/*
 * Shows a locked placeholder whose tap leads to the paid service page. onCreateView sizes the lock
 * image to a square two thirds of the screen width. A tap on the surrounding layout logs an
 * analytics event and opens a pay prompt. When the prompt calls PayListener.pay, a second event is
 * logged and UserServicePageActivity starts with fromTag 0.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilavia.date.BaseFragment;
import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.view.PayPromptDialog;
import com.umeng.analytics.MobclickAgent;

public class LockPrefferFragment extends BaseFragment
{
	private LinearLayout lockPrefferLayout;
	private ImageView lockPrefferImage;
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.layout_lock_preffer, null);
		
		lockPrefferLayout = (LinearLayout) v.findViewById(R.id.lock_preffer_ll);
		lockPrefferImage = (ImageView) v.findViewById(R.id.lock_preffer_iv);
		
		ViewGroup.LayoutParams params = lockPrefferImage.getLayoutParams();
		// A screen 1080 pixels wide gives 720 by 720, with integer division rounding down. The
		// params object is changed in place before the view is first laid out.
		params.height = DeviceInfo.getInstances().getSCREEN_WIDTH() * 2 / 3;
		params.width = DeviceInfo.getInstances().getSCREEN_WIDTH() * 2 / 3;
		
		lockPrefferLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(getActivity(), "RD_unlock");
				new PayPromptDialog(getActivity(), new PayPromptDialog.PayListener()
				{
					@Override
					public void pay()
					{
						MobclickAgent.onEvent(getActivity(), "RD_unlock_update");
						Intent intent = new Intent(context, UserServicePageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("fromTag", 0);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		});
		
		return v;
	}
}
