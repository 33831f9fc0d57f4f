/*
 * Hosts a three-page swipe view of like lists (mutual likes, people the user likes, people who
 * like the user), with image tabs kept in step with the pager. On creation it starts a background
 * like-list search into the static likeListResult. The handler takes the completion message, shows
 * or hides the title's right button and refreshes the mutual page. AlertSettings is observed, so
 * changes to the new-item flags bothLove and likeMe repaint the tab backgrounds and trigger a page
 * refresh when that tab is opened. Results from child screens either refresh a page at once or set
 * pending flags that onPageSelected consumes.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragmentActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.state.AlertSettings;
import com.prilavia.date.fragments.Fragment_Find_Love_Both;
import com.prilavia.date.fragments.Fragment_Find_Love_Likes_Me;
import com.prilavia.date.fragments.Fragment_Find_Love_My;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SeachListUtils;
import com.prilavia.date.utils.ThreadUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 搜索心有灵犀
 */

public class FindLoveActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, Observer {

	public LayoutInflater inflater;

	private TextView titleView;
	/**
	 * The index order 0, 1, 2 matches the pager positions, so selectTab and onPageSelected use one
	 * index for both.
	 */
	private List<ImageView> tabViews = new ArrayList<ImageView>();
	private ImageView eachOtherTab;
	private ImageView myLoveTab;
	private ImageView likesMeTab;
	private ViewPager viewPager;
	private ImageView leftButton;
	private ImageView rightButton;
	private FindLoveTabAdapter pagerAdapter;
	private FragmentManager fragmentManager;
	/**
	 * Pager position last shown. Tab clicks and swipes (through onPageSelected) both update it.
	 */
	private int currentTab = 0;
	private Fragment_Find_Love_Both bothFragment;
	private Fragment_Find_Love_My myFragment;
	private Fragment_Find_Love_Likes_Me likesMeFragment;
	private final int logMessageCode = 100;
	/**
	 * Set when a child result changes the mutual list while another page is shown. It is cleared
	 * and acted on the next time page 0 is selected, unless the bothLove branch runs first.
	 */
	public boolean pendingBothRefresh;
	/**
	 * Same deferral as pendingBothRefresh, for page 1, set by request 403.
	 */
	public boolean pendingMyRefresh;
	private AlertSettings loveStateManager;
	/**
	 * Copies of the AlertSettings flags, reloaded in onCreate and on every update call. While a
	 * flag is true, selecting the matching tab closes it in AlertSettings and refreshes that page.
	 */
	public boolean bothLove;
	public boolean likeMe;

	/**
	 * Static, so the list outlives this activity. The search thread fills it, and the handler,
	 * onResume and the right button read it.
	 */
	public static LikeListSearchResponse likeListResult = new LikeListSearchResponse();

	/**
	 * 消息处理Handler
	 * <p>
	 * 重载以实现更新进行中的找TA界面的目的
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case logMessageCode:
				// 日志打印操作
				Logger.e("findlove", msg.arg1 + "");
				break;
			case SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE:
				// 喜欢列表查询完成
				if (PrilaviaDateApplication.dialog != null
						&& PrilaviaDateApplication.dialog.isShowing()) {
					PrilaviaDateApplication.dialog.dismiss();
				}
				// The right button opens the considered-users screen, so it is visible only when
				// the search returned at least one entry.
				if (likeListResult.getResult().getList().size() > 0) {
					rightButton.setVisibility(View.VISIBLE);
					for (int i = 0; i < likeListResult.getResult().getList()
							.size(); i++) {
						// Reading each entry's main photo works as a probe. If the access throws,
						// the photo field is cleared, but only when the opposite-user info is
						// non-null, since a null info also lands in the catch.
						try {
							Logger.d("Fragment_Find_Love_Both", likeListResult
									.getResult().getList().get(i).getOppInfo()
									.getMainPhoto());
						} catch (Exception e) {
							Logger.d("Fragment_Find_Love_Both", "url 出错 index is"
									+ i);
							if (likeListResult.getResult().getList().get(i).getOppInfo() != null) {
								likeListResult.getResult().getList().get(i)
										.getOppInfo().setMainPhoto("");
							}
						}
					}
				} else {
					rightButton.setVisibility(View.GONE);
				}

				// Page 0 is refreshed after every completed search, whatever the list size. This
				// relies on bothFragment having been created by the pager or restored in onCreate.
				bothFragment.refreshData();
				break;
			// Message 1301 only switches the mutual tab to its with-new background; it leaves
			// bothLove unchanged.
			case 1301:
				// 相互喜欢有新消息
				Logger.d("FindLoveActivity", "打开相互喜欢红点");
				eachOtherTab
						.setBackgroundResource(R.drawable.selector_find_love_title_both_love_with_new_bg);
				break;

			default:
				break;
			}
		}
	};

	private Runnable updateTask;

	/**
	 * 刷新标签背景
	 */
	private void refreshTabBackgrounds() {
		// The Runnable is built once and reused, so repeated calls just queue the same task again.
		if (updateTask == null) {
			updateTask = new Runnable() {

				@Override
				public void run() {
					if (bothLove) {
						eachOtherTab
								.setBackgroundResource(R.drawable.selector_find_love_title_both_love_with_new_bg);
					} else {
						eachOtherTab
								.setBackgroundResource(R.drawable.selector_find_love_title_both_love_bg);
					}
					if (likeMe) {
						likesMeTab
								.setBackgroundResource(R.drawable.selector_find_love_title_likes_me_with_new_bg);
					} else {
						likesMeTab
								.setBackgroundResource(R.drawable.selector_find_love_title_likes_me_bg);
					}
				}
			};
		}
		// Posted with a 10 ms delay instead of run directly, so calls from update always change
		// the views on the handler's thread.
		handler.postDelayed(updateTask, 10);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_love_v3);
		inflater = LayoutInflater.from(this);
		eachOtherTab = (ImageView) findViewById(R.id.iv_find_love_each_other);
		myLoveTab = (ImageView) findViewById(R.id.iv_find_love_my_love);
		likesMeTab = (ImageView) findViewById(R.id.iv_find_love_likes_me);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText(getResources().getString(R.string.findlove_title));

		leftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
		rightButton = (ImageView) findViewById(R.id.iv_common_title_right_button);
		rightButton
				.setBackgroundResource(R.drawable.icon_my_consider_btn);
		tabViews.add(0, eachOtherTab);
		tabViews.add(1, myLoveTab);
		tabViews.add(2, likesMeTab);

		// Marks tab 0 as selected before the pager exists, since currentTab starts at 0.
		selectTab(currentTab);
		fragmentManager = getSupportFragmentManager();
		// After recreation, FragmentPagerAdapter reuses fragments already in the manager under its
		// "android:switcher:<pager id>:<position>" tags and does not call getItem. The fields are
		// looked up here for that reason; otherwise they would stay null and later refreshData
		// calls would fail.
		if (savedInstanceState != null) {
			bothFragment = (Fragment_Find_Love_Both) fragmentManager
					.findFragmentByTag("android:switcher:" + R.id.fragment_content_vp + ":0");
			myFragment = (Fragment_Find_Love_My) fragmentManager
					.findFragmentByTag("android:switcher:" + R.id.fragment_content_vp + ":1");
			likesMeFragment = (Fragment_Find_Love_Likes_Me) fragmentManager
					.findFragmentByTag("android:switcher:" + R.id.fragment_content_vp + ":2");
		}

		// The search starts only when the user id is not -1. Otherwise no loading dialog is shown
		// and the shared list keeps its old contents.
		if (PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {
			CommonMethod.createLoadingDialog(this,
					"加载中...").show();
			ThreadUtils.getInstances().getPool().execute(new Thread() {
				@Override
				public void run() {

					// The shared list is cleared on the worker thread before the search refills
					// it, so entries from an earlier visit do not mix in.
					likeListResult.getResult().getList().clear();
					SeachListUtils.SearchLikeList(FindLoveActivity.this, 4,
							handler, 40, likeListResult);
				}

			});
		}

		eachOtherTab.setOnClickListener(this);
		myLoveTab.setOnClickListener(this);
		likesMeTab.setOnClickListener(this);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.fragment_content_vp);
		pagerAdapter = new FindLoveTabAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// With three pages, a limit of 3 keeps every fragment alive once created, so the fragment
		// fields stay usable from onActivityResult and onPageSelected.
		viewPager.setOffscreenPageLimit(3);

		loveStateManager = PrilaviaDateApplication.getInstance().alertSettings;
		// The mutual flag is closed before it is read, so bothLove holds the state after this
		// screen opens. likeMe is read as is and stays set until its tab is opened.
		loveStateManager.closeBothLove();
		bothLove = loveStateManager.isBothLove();
		likeMe = loveStateManager.isLikeMe();
		// Registered here and removed in onDestroy, so AlertSettings stops calling this activity
		// once it is destroyed.
		loveStateManager.addObserver(this);

		/*
		 * 设置 Status Bar 透明
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout rootLayout = (LinearLayout) findViewById(R.id.find_love_ll);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);

			// 修改 Status Bar 颜色
			com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(
					this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));

			// Status Bar 区域空出来
			com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();

			rootLayout.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loveStateManager.deleteObserver(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 选择标签
	 * 
	 * @param index
	 *            标签索引
	 */
	private void selectTab(int index) {
		// Only the tab at index is selected; an index outside 0 to 2 clears all three.
		for (int i = 0; i < tabViews.size(); i++) {
			if (index == i) {
				tabViews.get(i).setSelected(true);
			} else {
				tabViews.get(i).setSelected(false);
			}
		}
	}

	/**
	 * 设置当前页面
	 * 
	 * @param index
	 *            页面索引
	 */
	private void setCurrentPage(int index) {
		viewPager.setCurrentItem(index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. The cases read the returned RecommendInfo profile
		// and RequestListIndex, where -1 means no index was sent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 401:
				UserProfile2 myListProfile = (UserProfile2) data
						.getSerializableExtra("RecommendInfo");
				// For the user's own list, enjoy status 2 removes that row from page 1.
				if (myListProfile != null && myListProfile.getEnjoyStatus() == 2) {
					int removeIndex = data.getIntExtra("RequestListIndex", -1);
					if (removeIndex != -1)
						myFragment.removeIndex(removeIndex);
				}
				break;
			case 402:
				UserProfile2 likesMeProfile = (UserProfile2) data
						.getSerializableExtra("RecommendInfo");
				if (likesMeProfile != null) {
					switch (likesMeProfile.getEnjoyStatus()) {
					// Enjoy status 5 removes the row from the likes-me page and defers a
					// mutual-page refresh until page 0 is selected.
					case 5:
						int removeIndex = data.getIntExtra("RequestListIndex",
								-1);
						if (removeIndex != -1)
							likesMeFragment.removeIndex(removeIndex);
						pendingBothRefresh = true;
						break;

					default:
						break;
					}
				}
				break;
			// Request 403 comes from the considered-users screen opened by the right button. Page
			// 1 is refreshed now if it is shown, else on its next selection.
			case 403:
				if (currentTab == 1) {
					myFragment.refreshData();
				} else {
					pendingMyRefresh = true;
				}

				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_find_love_each_other:
			if (currentTab != 0) {
				selectTab(0);
				setCurrentPage(0);
				currentTab = 0;
			}
			// Clicking the mutual tab refreshes it even when it is already current, as long as the
			// new flag is set.
			if (bothLove) {
				loveStateManager.closeBothLove();
				bothFragment.needsRefresh = true;
				bothFragment.refreshData();
			}
			MobclickAgent.onEvent(getApplicationContext(),
					"RD_history_eachother");
			break;
		case R.id.iv_find_love_my_love:
			if (currentTab != 1) {
				selectTab(1);
				setCurrentPage(1);
				currentTab = 1;
			}
			MobclickAgent.onEvent(getApplicationContext(),
					"RD_history_eachother");
			break;
		case R.id.iv_find_love_likes_me:
			if (currentTab != 2) {
				selectTab(2);
				setCurrentPage(2);
				currentTab = 2;
			}
			if (likeMe) {
				loveStateManager.closeLikeMe();
				likesMeFragment.refreshData();
			}
			MobclickAgent.onEvent(getApplicationContext(),
					"RD_history_likeme");
			break;
		case R.id.iv_common_title_left_button:
			finish();
			break;
		case R.id.iv_common_title_right_button:
			// Fast repeat taps are ignored. Otherwise the considered screen opens only when the
			// like list has entries.
			if(CommonMethod.isFastDoubleClick()){
			}else{
				if (likeListResult.getResult().getList().size() > 0) {
					Logger.d("FindLoveActivity", "打开我考虑的");
					startActivityForResult(
							new Intent(FindLoveActivity.this,
									LoveTraceConsiderActivity.class), 403);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * TAB适配器
	 */
	final class FindLoveTabAdapter extends FragmentPagerAdapter {

		public FindLoveTabAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Creates each page on first request and stores it in the activity's fields, so the
		 * activity can call refreshData on it directly. Positions past 2 give null, but getCount
		 * limits the pager to three pages.
		 */
		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (bothFragment == null) {
					bothFragment = new Fragment_Find_Love_Both();
				}
				fragment = bothFragment;
				break;
			case 1:
				if (myFragment == null) {
					myFragment = new Fragment_Find_Love_My();
				}
				fragment = myFragment;
				break;
			case 2:
				if (likesMeFragment == null) {
					likesMeFragment = new Fragment_Find_Love_Likes_Me();
				}
				fragment = likesMeFragment;
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public final int getCount() {
			return 3;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs for swipes and for setCurrentItem calls from tab clicks, keeping currentTab and the
		// tab highlight in step with the pager.
		currentTab = position;
		selectTab(currentTab);
		switch (position) {
		case 0:
			// The new-mutual flag takes precedence. In that branch pendingBothRefresh is left as
			// is, and page 0 is refreshed once.
			if (bothLove) {
				loveStateManager.closeBothLove();
				bothFragment.needsRefresh = true;
				bothFragment.refreshData();
			} else if (pendingBothRefresh) {
				pendingBothRefresh = false;
				bothFragment.needsRefresh = true;
				bothFragment.refreshData();
			}

			break;
		case 1:
			if (pendingMyRefresh) {
				pendingMyRefresh = false;
				myFragment.refreshData();
			}
			break;
		case 2:
			if (likeMe) {
				loveStateManager.closeLikeMe();
				likesMeFragment.refreshData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tab backgrounds and the right button are reapplied on each return, since the flags or
		// the shared list may have changed while another screen was on top.
		refreshTabBackgrounds();
		if (likeListResult.getResult().getList().size() > 0) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observer callback from AlertSettings. It reloads both flags and repaints the tabs
		// through the posted task.
		bothLove = loveStateManager.isBothLove();
		likeMe = loveStateManager.isLikeMe();
		refreshTabBackgrounds();
	}
}
