/*
 * Shows a paged list of questions with the user's own answers, filtered by one category tag at a
 * time. loadQuestions sends a GET for the current tag and page, and successListener appends each
 * returned entry to questions, the same list the adapter draws, then advances page and decides
 * from maxPage whether the footer and scroll loading stay on. The noMoreData flag is shared by the
 * loader, both response listeners and the scroll listener, and stops scrolling from requesting
 * another page while one is pending. Picking a category or returning from the add screen clears
 * the list and restarts at page 1, while returning from the answer editor edits a single row in
 * place.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.MyQuestionListAdatper;
import com.prilavia.date.been.discover.MyQuestionInfo;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;
import com.prilavia.date.pullrefresh.view.PullToRefreshListView;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.WheelDialogUtil;
import com.prilavia.date.utils.WheelDialogUtil.OnWheelDialogItemSelectedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionsActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private View questionsLayout;
	private View noQuestionsTip;
	private ImageButton showCategoriesButton;
	private ImageButton addButton;
	private Button doRightNowButton;
	private View footerContent;
	private MyQuestionListAdatper adapter;
	private LayoutInflater inflater;
	/**
	 * Created in onCreate before the first load, since loadQuestions and each response handler
	 * show or dismiss it.
	 */
	PrilaviaProgressDialog.Builder progressDialog;
	/**
	 * Backing list handed to the adapter in onCreate; each change to it is followed by
	 * notifyDataSetChanged so the rows follow.
	 */
	ArrayList<MyQuestionInfo> questions = new ArrayList<MyQuestionInfo>();
	/**
	 * Page count last sent by the server; it keeps an earlier value when a later response omits
	 * it, and is 0 until any response carries it.
	 */
	private int maxPage;
	/**
	 * True while a page request is pending or when no pages remain; the scroll listener loads only
	 * while it is false.
	 */
	boolean noMoreData;
	private int selectedQuestionIndex = -1;
	/**
	 * Categories from the last tag-list response, keeping only those whose tagCountDone is above
	 * 0; selectedCategoryIndex indexes this filtered list.
	 */
	ArrayList<Categary> categories;
	int selectedCategoryIndex;
	/**
	 * Next page to request; set to 1 before each fresh load and advanced by one after each
	 * successful response.
	 */
	int page;
	/**
	 * Tag sent with every page request; "0" until a category is picked, then that category's id.
	 */
	String currentTag = "0";

	/**
	 * Results arrive in successListener or errorListener. Setting noMoreData first keeps the
	 * scroll listener from sending a second request for the same page before this one answers.
	 */
	final void loadQuestions(String tag, boolean showReloading) {
		noMoreData = true;
		if (showReloading) {
			progressDialog.show();
		}
		String url = ApiUrls.showMyDoneQueApi;
		HttpParams requestParams = new HttpParams();
		requestParams.put("tag", tag);
		requestParams.put("page", String.valueOf(page));
		HttpRequestUtils.sendRequestByGet(url, requestParams, successListener, errorListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave the list untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CommonUtils.REQUEST_ANSWER:// 编辑答案
				// The edited answer comes back under answer_key and is written into the row
				// remembered by onItemClick; that row object is in the list the adapter draws, so
				// a redraw is enough.
				String newAnswer = data.getStringExtra("answer_key");
				questions.get(selectedQuestionIndex).setMyAnswer(newAnswer);
				adapter.notifyDataSetChanged();
				break;

			// Request code used by both the add button and the do-right-now button; the list is
			// thrown away and reloaded from page 1 of the current tag rather than patched.
			case 4659:// 添加答案
				if (noQuestionsTip!=null&&noQuestionsTip.getVisibility()==View.VISIBLE) {
					noQuestionsTip.setVisibility(View.GONE);
				}
				// Clearing and notifying before the load drops stale rows at once; page must be 1
				// before loadQuestions reads it.
				questions.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				loadQuestions(currentTag, true);
				break;
			}
		}
	}

	/**
	 * On code 0 it advances page, turns each queInfo entry into a MyQuestionInfo row and appends
	 * it; any other code, or any parse failure, only shows a network error toast.
	 */
	private Listener<String> successListener = new Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Dismissed before parsing so the dialog closes on every outcome, including the error
			// toasts below.
			progressDialog.dismiss();
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("code") == 0) {
					// Advanced before maxPage is compared, so page now names the next page to
					// fetch.
					page++;
					JSONObject result = json.getJSONObject("result");
					if (result.has("maxPage")) {
						// maxPage arrives as a string; a non-numeric value throws and lands in the
						// catch below.
						maxPage = Integer.valueOf(result.getString("maxPage"));
					}
					JSONArray internalArray = result.getJSONArray("queInfo");
					// An empty queInfo array swaps the list for the no-questions tip and leaves
					// noMoreData true, so scrolling asks for nothing more.
					if (internalArray.length()!=0) {
						questionsLayout.setVisibility(View.VISIBLE);
						noQuestionsTip.setVisibility(View.GONE);
						for (int i = 0; i < internalArray.length(); i++) {
							JSONObject internalObject = internalArray.getJSONObject(i);
							MyQuestionInfo answer = new MyQuestionInfo();
							answer.setQueid(internalObject.getString("queid"));
							answer.setClassification(internalObject.getString("classification"));
							answer.setDiscription(internalObject.getString("discription"));
							answer.setMyAnswer(internalObject.getString("myAnswer"));
							answer.setDoneId(internalObject.getString("doneId"));
							questions.add(answer);
							adapter.notifyDataSetChanged();
						}
						// Example: with maxPage 3, the response for page 3 moves page to 4, and 4
						// > 3 sets noMoreData and hides the footer; the response for page 2 moves
						// page to 3, which keeps loading on and the footer visible.
						if (page > maxPage) {
							noMoreData = true;
						} else {
							noMoreData = false;
						}
						if (noMoreData) {
							footerContent.setVisibility(View.GONE);
						} else {
							footerContent.setVisibility(View.VISIBLE);
						}
					}else {
						questionsLayout.setVisibility(View.GONE);
						noQuestionsTip.setVisibility(View.VISIBLE);
					}
				}else {
					ToastUtils.toastNetError();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.toastNetError();
			}
		}
	};
	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// page was not advanced, so clearing the flag lets the next scroll to the footer retry
			// the same page.
			noMoreData = false;
			progressDialog.dismiss();
			ToastUtils.toastNetError();
		}
	};

	@Override
	public void onClick(View v) {
		// Returns early when CommonMethod.isFastDoubleClick reports a repeated tap, so one burst
		// of taps sends at most one request or opens one screen.
		if (CommonMethod.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			finish();
			break;

		// Fetches the category list for this user and shows it in a wheel dialog; nothing is
		// requested when CommonMethod.isNet reports no connection.
		case R.id.show_catagerys:
			MobclickAgent.onEvent(context,"MP_qa_class");
			String url = ApiUrls.tagListApi;
			HttpParams httpParams = new HttpParams();
			// The user id is read from the application's user info and appended to an empty string
			// to make it text.
			httpParams.put("userId", PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId() + "");
			if (CommonMethod.isNet(this)) {
				progressDialog.show();
				HttpRequestUtils.sendRequestByGet(url, httpParams, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject json = new JSONObject(response);
							if (json.getInt("code") == 0) {
								categories = new ArrayList<Categary>();
								JSONArray array = json.getJSONArray("result");
								for (int i = 0; i < array.length(); i++) {
									Categary category = new Categary();
									JSONObject internalObject = array.getJSONObject(i);
									category.setId(internalObject.getString("id"));
									category.setTag_str(internalObject.getString("tag_str"));
									category.setTagCountDone(internalObject.getString("tagCountDone"));
									category.setTagCount(internalObject.getString("tagCount"));
									// tagCountDone is parsed from its string form; entries with 0
									// are dropped, so the wheel can list fewer entries than the
									// response holds.
									if (Integer.valueOf(internalObject.getString("tagCountDone")) > 0) {
										categories.add(category);
									}
								}
								// selectedCategoryIndex preselects the wheel entry chosen last
								// time.
								WheelDialogUtil.showCategaryDialog(MyQuestionsActivity.this, categories, 5,
										selectedCategoryIndex, new OnWheelDialogItemSelectedListener() {
											@Override
											public void onWheelDialogItemSelected(View wheelView, int selectedIndex) {
												// A pick resets paging as on a fresh start: the new
												// tag, an empty list, page 1, then a load with the
												// progress dialog.
												selectedCategoryIndex = selectedIndex;
												currentTag = categories.get(selectedCategoryIndex).getId();
												questions.clear();
												adapter.notifyDataSetChanged();
												page = 1;
												refreshListView.setHasMoreData(true);
												loadQuestions(currentTag, true);
											}

											@Override
											public void onWheelDialogItemSCanceled() {
											}
										});
							} else {
								// For a nonzero code the server's message text is shown as is.
								ToastUtils.toast(json.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.toastNetError();
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});
			} else {
				ToastUtils.toastNetError();
			}
			break;
		// Both add entry points open the ask-and-answer screen under request code 4659, which
		// onActivityResult answers by reloading the list.
		case R.id.show_add:
			MobclickAgent.onEvent(context, "MP_qa_answer");
			startActivityForResult(new Intent(context, PrilaviaAskAndAnswerActivity.class), 4659);
			break;
			//立即填写
		case R.id.do_rightnow:
			MobclickAgent.onEvent(context, "MP_qa_answer");
			startActivityForResult(new Intent(this, PrilaviaAskAndAnswerActivity.class), 4659);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_questions);
		inflater = LayoutInflater.from(context);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_common_title_center_msg)).setText("我的问答");
		questionsLayout = findViewById(R.id.questions_layout);
		showCategoriesButton = (ImageButton) findViewById(R.id.show_catagerys);
		showCategoriesButton.setOnClickListener(this);
		addButton = (ImageButton) findViewById(R.id.show_add);
		addButton.setOnClickListener(this);
		
		noQuestionsTip = findViewById(R.id.no_questions_tip);
		doRightNowButton = (Button) findViewById(R.id.do_rightnow);
		doRightNowButton.setOnClickListener(this);
		
		// The pull-to-refresh widget wraps a plain ListView; paging is driven by the scroll
		// listener below, so the widget's own pull and scroll loading are all switched off.
		refreshListView = (PullToRefreshListView) findViewById(R.id.question_list);
		listView = refreshListView.getRefreshableView();
		// The footer follows the last row and is shown only while more pages remain; it is added
		// before setAdapter, which older Android versions require for footer views.
		View footView = inflater.inflate(R.layout.pull_to_load_footer2, null);
		footerContent = footView.findViewById(R.id.pull_to_load_footer_content);
		footerContent.setVisibility(View.GONE);
		listView.addFooterView(footView);
		// Empty drawables remove the press highlight and the divider lines between rows.
		listView.setSelector(new BitmapDrawable());
		listView.setDivider(new BitmapDrawable());
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(false);

		// Both callbacks do nothing; pull refresh and pull load are disabled above.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops with the footer last on screen: the
				// footer follows the rows, so its position equals questions.size() when the list
				// has no header rows. noMoreData blocks this while a request is pending or after
				// the last page.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == questions.size()) {
					if (!noMoreData) {
						loadQuestions(currentTag, false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(this);
		adapter = new MyQuestionListAdatper(this, questions);

		listView.setAdapter(adapter);
		page = 1;
		// The dialog must exist before the first loadQuestions call below, which shows it.
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		loadQuestions(currentTag, true);
		{
			// On KitKat and later the status bar is made translucent and tinted, and parent_ll is
			// padded by the bar insets (action bar excluded) so content starts below the bar
			// instead of under it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				int color = Color.rgb(0xff, 0x35, 0x43);
				LinearLayout ll = (LinearLayout) findViewById(R.id.parent_ll);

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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the last question, such as the footer, are ignored.
		if (position >= questions.size()) {
			return;
		}
		MyQuestionInfo currentQuestionAnswer = questions.get(position);
		CommonUtils.leaveToAskAndAnswer(MyQuestionsActivity.this, currentQuestionAnswer.getClassification(),
				currentQuestionAnswer.getQueid(), currentQuestionAnswer.getMyAnswer(),
				currentQuestionAnswer.getDoneId());
		// Remembered so that the REQUEST_ANSWER result updates this row.
		selectedQuestionIndex = position;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
