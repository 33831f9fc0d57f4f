/*
 * Hosts two order lists, unpaid and paid, as fragments in one container, switched by the tab
 * RadioGroup. A tab change hides the fragment named by currentTag and shows the one for the new
 * tab, adding it on first use, so each fragment keeps its state while hidden. needRefresh and
 * resultOk are public flags this class only reads: the first makes the next switch to the paid tab
 * call refesh on the existing paid fragment, the second makes close report RESULT_OK. Both the
 * title back button and the Back key leave through close.
 */
package com.prilavia.date.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.BaseFragmentActivity;
import com.prilavia.date.R;
import com.prilavia.date.fragments.Fragment_Order_Not_Payed;
import com.prilavia.date.fragments.Fragment_Order_Payed;

public class OrderCenterActivity extends BaseFragmentActivity implements OnClickListener {

	private RadioGroup tabGroup;
	Fragment currentFragment;
	String currentTag;
	public boolean needRefresh;
	public boolean resultOk;
	FragmentManager fragmentManager;
	
	/**
	 * Single exit path: a result is set only when resultOk is true, otherwise the caller receives
	 * RESULT_CANCELED.
	 */
	public void close() {
		if (resultOk) {
			setResult(RESULT_OK);
		}
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			close();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_center);
		tabGroup = (RadioGroup) findViewById(R.id.order_payed_rg);
		fragmentManager = getSupportFragmentManager();
		currentFragment = fragmentManager.findFragmentByTag(Fragment_Order_Not_Payed.TAG);
		// The unpaid fragment is added first unless it was restored, so currentTag starts at its
		// tag and the first tab switch has a fragment to hide.
		if (currentFragment == null) {
			currentFragment = new Fragment_Order_Not_Payed();
			fragmentManager.beginTransaction()
			.add(R.id.fragment_content, currentFragment, Fragment_Order_Not_Payed.TAG).commit();
		}
		currentTag = Fragment_Order_Not_Payed.TAG;
		// After recreation the paid fragment may already exist; if it is the visible one it
		// becomes current, so the next tab switch hides it rather than the unpaid list.
		Fragment restoredPayed = fragmentManager.findFragmentByTag(Fragment_Order_Payed.TAG);
		if (restoredPayed != null && !restoredPayed.isHidden()) {
			currentFragment = restoredPayed;
			currentTag = Fragment_Order_Payed.TAG;
		}
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both cases run the same steps and differ only in newTag: hide the current
				// fragment, then show, refresh or add the target by its tag.
				switch (checkedId) {
				case R.id.order_not_payed_rb:
					String newTag = Fragment_Order_Not_Payed.TAG;
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					// currentTag names the fragment on screen, so hiding it first leaves only the
					// target visible after the commit.
					if (currentTag != null) {
						Fragment hideFragment = fragmentManager.findFragmentByTag(currentTag);
						if (hideFragment != null) {
							transaction.hide(hideFragment);
						}
					}
					if (Fragment_Order_Not_Payed.TAG.equals(newTag)) {
						currentFragment = fragmentManager.findFragmentByTag(newTag);
						if (currentFragment != null) {
							// A fragment found by tag is shown only once it is attached; a missing
							// one is created and added under its tag so later lookups find it.
							if (currentFragment.isAdded()) {
								transaction.show(currentFragment);
							}
						} else {
							currentFragment = new Fragment_Order_Not_Payed();
							transaction.add(R.id.fragment_content, currentFragment, newTag);
						}
					} else if (Fragment_Order_Payed.TAG.equals(newTag)) {				
						currentFragment = fragmentManager.findFragmentByTag(newTag);
						if (currentFragment != null) {
							Fragment_Order_Payed payedFragment = (Fragment_Order_Payed)currentFragment;
							// A pending refresh is applied only to an existing paid fragment; the
							// flag is cleared whether or not one existed.
							if (needRefresh) {
								payedFragment.refesh();
							}
							if (currentFragment.isAdded()) {
								transaction.show(currentFragment);
							}
						} else {
							currentFragment = new Fragment_Order_Payed();
							transaction.add(R.id.fragment_content, currentFragment, newTag);
						}
						needRefresh = false;
					}
					// commitAllowingStateLoss lets the switch go through even after the activity
					// state has been saved, where commit would throw.
					transaction.commitAllowingStateLoss();
					// Updated after the commit so the next change hides this tab's fragment.
					currentTag = newTag;
					break;
				case R.id.order_payed_rb:
					newTag = Fragment_Order_Payed.TAG;
					transaction = fragmentManager.beginTransaction();
					if (currentTag != null) {
						Fragment hideFragment = fragmentManager.findFragmentByTag(currentTag);
						if (hideFragment != null) {
							transaction.hide(hideFragment);
						}
					}
					if (Fragment_Order_Not_Payed.TAG.equals(newTag)) {
						currentFragment = fragmentManager.findFragmentByTag(newTag);
						if (currentFragment != null) {
							if (currentFragment.isAdded()) {
								transaction.show(currentFragment);
							}
						} else {
							currentFragment = new Fragment_Order_Not_Payed();
							transaction.add(R.id.fragment_content, currentFragment, newTag);
						}
					} else if (Fragment_Order_Payed.TAG.equals(newTag)) {				
						currentFragment = fragmentManager.findFragmentByTag(newTag);
						if (currentFragment != null) {
							Fragment_Order_Payed payedFragment = (Fragment_Order_Payed)currentFragment;
							if (needRefresh) {
								payedFragment.refesh();
							}
							if (currentFragment.isAdded()) {
								transaction.show(currentFragment);
							}
						} else {
							currentFragment = new Fragment_Order_Payed();
							transaction.add(R.id.fragment_content, currentFragment, newTag);
						}
						needRefresh = false;
					}
					transaction.commitAllowingStateLoss();
					currentTag = newTag;
					break;

				default:
					break;
				}
			}
		});
		((TextView) findViewById(R.id.tv_common_title_center_msg)).setText("订单中心");
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		{
			// On KitKat and later the status bar is made translucent and tinted, and main_ll is
			// padded by the bar insets so content starts below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				int color = Color.rgb(0xff, 0x35, 0x43);
				LinearLayout ll = (LinearLayout) findViewById(R.id.main_ll);

				Window window = getWindow();
				WindowManager.LayoutParams attributes = window.getAttributes();
				int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				attributes.flags |= flagTranslucentStatus;
				window.setAttributes(attributes);

				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarTintColor(color);
				SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
				ll.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(),
						config.getPixelInsetBottom());
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back goes through close so resultOk is honoured, and the key is consumed.
			close();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
