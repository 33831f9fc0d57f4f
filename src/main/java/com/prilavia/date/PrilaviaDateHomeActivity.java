package com.prilavia.date;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.fragments.PrilaviaMenuFragment;
import com.prilavia.date.listener.OnSwitchContentListener;

/**
 * Home of the sliding-menu UI: the menu (PrilaviaMenuFragment) slides over the content page. It opens on
 * the menu, with no page chosen yet; the menu keeps the number of the page shown
 * (getCurrentPage/setCurrentPage) and swaps pages in with switchContent; a panel such as the alarm status is put over the page with replaceFragment,
 * closing the menu, and taken away with closePanel, after which the page shows again, or the menu where no page was chosen. A fling to
 * the right from the left edge opens the menu again; another horizontal fling is handed to the page that registered for it.
 * It is the home (HomeActivity) with the menu in place of the bottom bar, so the pages that want their
 * HomeActivity (the day's recommendations, messages) run in it.
 */
public class PrilaviaDateHomeActivity extends HomeActivity {

	private View menuFrame;
	private int currentPage = -1;
	private Handler menuHandler;
	private Fragment panel;
	private OnSwitchContentListener switchContentListener;
	private GestureDetector flingDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenumain);
		menuFrame = findViewById(R.id.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new PrilaviaMenuFragment()).commit();
		flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// from the left edge, to the right: the menu comes back over any page, as a sliding menu's edge swipe
				if (velocityX > 0 && e1 != null && e1.getX() < 48 * getResources().getDisplayMetrics().density
						&& menuFrame.getVisibility() != View.VISIBLE) {
					toggleMenu();
					return true;
				}
				if (switchContentListener == null) {
					return false;
				}
				// 1: the finger moved right, to the tab on the left
				switchContentListener.OnSwitchContent(velocityX > 0 ? 1 : 2);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 551: the menu reloads the head photo after it was changed
		if (menuHandler != null && app.avatarAdded) {
			menuHandler.sendEmptyMessage(551);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (flingDetector.onTouchEvent(ev)) {
			// the views that got the down event are told the gesture ended, without a click
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** The menu, not the bottom bar, chooses the page. */
	@Override
	public void setContent(String tag) {
	}

	public void toggleMenu() {
		menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int page) {
		currentPage = page;
	}

	public void registerHandler(Handler handler) {
		menuHandler = handler;
	}

	public void registerOnSwitchContentListener(OnSwitchContentListener listener) {
		switchContentListener = listener;
	}

	/** Shows the page chosen in the menu and closes the menu. */
	public void switchContent(Fragment fragment) {
		switchContentListener = null;
		getSupportFragmentManager().beginTransaction().replace(R.id.slidingmenumain, fragment).commit();
		menuFrame.setVisibility(View.GONE);
	}

	public void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (panel != null) {
			transaction.remove(panel);
		}
		transaction.add(R.id.slidingmenumain, fragment).commit();
		panel = fragment;
		menuFrame.setVisibility(View.GONE);
	}

	public void closePanel() {
		if (panel != null) {
			getSupportFragmentManager().beginTransaction().remove(panel).commit();
			panel = null;
		}
		if (currentPage == -1) { // no page under the panel: back on the menu
			menuFrame.setVisibility(View.VISIBLE);
		}
	}
}
