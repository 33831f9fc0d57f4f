/*
 * Shows one recommended user's profile and lets the current user like or dislike that user, open a
 * chat, ask for a matchmaking service or report the user. onCreate reads the profile from the
 * starting Intent and wires the views. After a 200 ms delay it fills the photo pager and the tab
 * labels and starts the answer-list and similarity requests. Each HTTP reply is parsed on a worker
 * thread and posted as a numbered message to the handler, which changes views on the main thread.
 * The fields page, maxPage, canLoadAsk and the three bottom heights are shared by the handler, the
 * scroll view's load-more callback and both tab listeners. Leaving by the back icon or the Back
 * key hands the possibly changed profile back to the caller.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.been.ComparisonItem;
import com.prilavia.date.been.PairGroup;
import com.prilavia.date.been.QuestionAnswer;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.BitmapCache2;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.listener.SwitchQueTagListener;
import com.prilavia.date.state.BitmapSlots;
import com.prilavia.date.utils.PrilaviaAuthenticateDialog;
import com.prilavia.date.utils.PrilaviaBuyVipDialog;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.AskInfoParentView;
import com.prilavia.date.view.MyRadioGroup;
import com.prilavia.date.view.PreferredMatchInfoView;
import com.prilavia.date.view.PreferredMatchProgressView;
import com.prilavia.date.view.PreferredMatchView;
import com.prilavia.date.view.PreferredProfileInfoView;
import com.prilavia.date.view.PreferredScrollView;
import com.prilavia.date.view.PreferredSuspendView;
import com.prilavia.date.view.PreferredViewPager;
import com.prilavia.date.view.QuestionClassifyDialog;
import com.prilavia.date.view.ReportUserDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 推荐个人信息界面
 */
public class PrefferUserActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Created only on KitKat and later, after setContentView; below that level it and
	 * systemBarConfig stay null and are never read.
	 */
	private SystemBarTintManager systemBarTintManager;
	private SystemBarTintManager.SystemBarConfig systemBarConfig;

	/**
	 * Spacer views that onCreate sizes to the status bar's top inset, so the content is pushed
	 * below the translucent status bar.
	 */
	private View statusTitleView;
	private View statusTitle1View;

	/**
	 * Scroll container whose scrollable bottom part is set to the height of the visible tab, and
	 * which calls askLoad when more answers should be fetched.
	 */
	PreferredScrollView scrollView;
	/**
	 * Registered as an observer of photoIndexObservable in the delayed setup, so it hears the
	 * pager's current photo index.
	 */
	private PreferredSuspendView suspendView;
	/**
	 * Photo pager at the top; its size, adapter and page listener are set only in the delayed
	 * setup block.
	 */
	PreferredViewPager topViewPager;
	LinearLayout userInfoLl;
	LinearLayout matchInfoLl;

	private TextView titleTv;
	private ImageView backIv;
	/**
	 * Two copies of the dislike/like buttons exist; every click and success callback treats both
	 * pairs the same way so they always look alike.
	 */
	ImageView notLikeIv;
	ImageView likeIv;
	ImageView notLikeIv2;
	ImageView likeIv2;
	private TextView userNameTv;
	private ImageView moreIv;

	/**
	 * Two tab groups show the same three tabs; each listener checks the matching button in the
	 * other group so the pair stays in step.
	 */
	MyRadioGroup infoTabGroup;
	private RadioButton infoTabRb;
	private RadioButton askTabRb;
	private RadioButton matchTabRb;

	MyRadioGroup infoTabGroup2;
	private RadioButton infoTabRb2;
	private RadioButton askTabRb2;
	private RadioButton matchTabRb2;

	/**
	 * Id last checked in each group. The listeners compare against it to decide whether the other
	 * group must be checked, and message 109 reads it to decide whether to start the similarity
	 * animation.
	 */
	int infoTabCheckedId = R.id.preferred_info_rb;
	int infoTabCheckedId2 = R.id.preferred_info2_rb;

	private LayoutInflater inflater;

	/**
	 * Its load state is true while the similarity request is running; the match tab animates only
	 * when it is false.
	 */
	PreferredMatchInfoView matchInfoView;

	private TextView userIdTv;
	private ImageView userIsVipIv;
	/**
	 * Built in the delayed setup from the profile's photo URLs.
	 */
	private TopPagerAdapter topPagerAdapter;
	private PreferredProfileInfoView userInfoView;
	private AskAdapter askAdapter;

	/**
	 * Holds the answer list, the "more" row, the empty text and the error block; its visibility
	 * marks the answer tab as the one on screen.
	 */
	AskInfoParentView askInfoParentView;
	private ListView askListView;
	private PreferredMatchView matchView;
	private LinearLayout photoCountLl;
	private TextView photoCountTv;
	PreferredMatchProgressView matchProgressView;
	TextView matchProgressTv;
	private ImageView heHeadIv;
	private ImageView meHeadIv;
	/**
	 * Shown only while maxPage is above the page just loaded, i.e. while more answer pages can
	 * still be fetched.
	 */
	private LinearLayout askMoreLl;
	private TextView askNoTv;
	private LinearLayout askErrorLl;
	private Button askErrorBtn;

	/**
	 * Set once in onCreate from the current user's gender; shown above the other user's answer in
	 * each row and put in front of it when opening the answer screen.
	 */
	private String hisAnswerTitle;

	/**
	 * 推荐人信息
	 */
	UserProfile2 recommendInfo;

	/**
	 * 请求tag
	 */
	String queryTag = "0";

	/**
	 * 请求第几页
	 */
	int page = 1;

	/**
	 * 最大页数
	 */
	int maxPage;

	/**
	 * 答案列表
	 */
	List<QuestionAnswer> askList = new ArrayList<QuestionAnswer>();

	/**
	 * 个人信息底部高度
	 */
	int profileBottomHeight;

	/**
	 * 答案底部高度
	 */
	int askBottomHeight;

	/**
	 * 匹配底部高度
	 */
	int matchBottomHeight;

	/**
	 * 答案条目高度
	 */
	private int askItemHeight;

	/**
	 * 是否允许刷新答案列表
	 */
	boolean canLoadAsk;

	/**
	 * Error block and retry button for the similarity request; the button's listener is replaced
	 * on each failure message.
	 */
	private LinearLayout matchErrorLl;
	private Button matchErrorBtn;

	/**
	 * 加载弹出框
	 */
	PrilaviaProgressDialog.Builder loadingDialog;

	/**
	 * 是否可以进行操作
	 */
	boolean actionEnabled;

	/**
	 * 问答数量
	 */
	private int queCount;

	/**
	 * 请求的列表index
	 */
	private int requestListIndex;

	/**
	 * 请求tag的名称
	 */
	private String requestTagName;

	/**
	 * 请求tag列表的index
	 */
	private int requestTagIndex;

	/**
	 * 当前用户性别
	 */
	private int gender;

	/**
	 * 是否进入chat
	 */
	private boolean isChatStep;

	/**
	 * Created in the delayed setup with one slot per photo, before the pager adapter is set,
	 * because instantiateItem passes it to the image loader and onPageSelected writes to it.
	 */
	BitmapSlots photoIndexObservable;

	/**
	 * 身份认证提示框
	 */
	private PrilaviaAuthenticateDialog authenticateDialog;

	// 开通会员对话框
	private PrilaviaBuyVipDialog buyVipDialog;
	
	/**
	 * Created as an instance field while the activity is built on the main thread, so every
	 * message from the worker threads is handled there. Codes: 103, 104 and 108 for answers, 109
	 * and 110 for similarity, 105 for the service account, 106 and 107 for the tag list, 724 for
	 * the reason chosen in the report dialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 问答列表加载成功
			case 103:
				// Stops the answer loading indicator before the new page is shown.
				askInfoParentView.setLoadStaet(false);
				List<QuestionAnswer> answers = (List<QuestionAnswer>) msg.obj;
				// The tag button appears only when the answer tab is on screen and this page
				// brought at least one answer.
				if (askInfoParentView.getVisibility() == View.VISIBLE
						&& answers.size() > 0) {
					questionClassifyRl.setVisibility(View.VISIBLE);
				}
				askList.addAll(answers);
				askAdapter.notifyDataSetChanged();

				// One row layout is measured once with an unspecified spec and its height is
				// cached, so the list height can be computed without laying out the ListView.
				if (askItemHeight == 0) {
					View view = inflater.inflate(
							R.layout.layout_preferred_askinfo_item, null);
					view.measure(0, 0);
					askItemHeight = view.getMeasuredHeight();
				}

				// page is still the page just loaded here. If more pages remain, a 40 dp strip is
				// added for the "more" row. Example: 10 rows of 120 px with dip2px giving 80 and 1
				// yields 80 + 1200 + 9 = 1289 px. The count covers every page loaded so far, not
				// just this one.
				if (maxPage > page) {
					int titleBarHeight = Utils.dip2px(context, 40);
					int backDropHeight = Utils.dip2px(context, 0.5f);
					int count = askList.size();
					askBottomHeight = titleBarHeight + askItemHeight * count
							+ backDropHeight * (count - 1);
				} else {
					int backDropHeight = Utils.dip2px(context, 0.5f);
					int count = askList.size();
					askBottomHeight = backDropHeight * (count - 1)
							+ askItemHeight * askList.size();
				}

				// The height goes to the scroll view only while the answer tab is visible;
				// otherwise it is kept in askBottomHeight and applied when that tab is chosen.
				if (askInfoParentView.getVisibility() == View.VISIBLE) {
					if (maxPage > page) {
						askMoreLl.setVisibility(View.VISIBLE);
						scrollView.setBottomHeight(askBottomHeight);
					} else {
						askMoreLl.setVisibility(View.GONE);
						scrollView.setBottomHeight(askBottomHeight);
					}
				} else {
					if (maxPage > page) {
						askMoreLl.setVisibility(View.VISIBLE);
					} else {
						askMoreLl.setVisibility(View.GONE);
					}
				}

				// Allows the scroll callback to fetch again, and moves page on to the next page to
				// request.
				canLoadAsk = true;
				page++;

				break;

			// 问答列表加载失败
			case 104:
				// The flag is reopened on failure as well, so a later scroll can retry the same
				// page, since page was not advanced.
				canLoadAsk = true;
				// Only a failure on the first page shows the error block; failures on later pages
				// leave the rows already loaded untouched.
				if (page == 1) {
					askInfoParentView.setLoadStaet(false);
					// loadAskList packs the user id and tag as "userId,tag"; the retry splits that
					// back into its two parts.
					final String userIdAndTag = (String) msg.obj;
					askErrorLl.setVisibility(View.VISIBLE);
					askErrorBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String[] params = userIdAndTag.split(",");
							loadAskList(params[0], params[1]);
							askInfoParentView.setLoadStaet(true);
						}
					});
				}
				break;

			// 匹配信息加载成功
			case 109:
				// Success shows the comparison block and hides any error block left by an earlier
				// failed try.
				matchInfoView.setLoadState(false);
				matchInfoLl.setVisibility(View.VISIBLE);
				matchErrorLl.setVisibility(View.GONE);
				ImageLoader2.getIntance(context).displayImage(heHeadIv,
						recommendInfo.getMainPhoto(), 6, R.drawable.head_default);
				ImageLoader2.getIntance(context).displayImage(
						meHeadIv,
						PrilaviaDateApplication.getInstance().getUser_info()
								.getResult().getMainPhoto(), 6,
						R.drawable.head_default);

				// Animates only if the match tab is selected in either group; otherwise the tab
				// listener starts the animation when that tab is chosen.
				if (infoTabCheckedId == R.id.preferred_match_rb
						|| infoTabCheckedId2 == R.id.preferred_match2_rb) {
					// Similarity is a percent, so 73 becomes a ratio of 0.73 for the progress
					// view.
					float similarityRatio = recommendInfo.getSimilarity() / 100f;
					matchProgressView.startProgress(similarityRatio,
							new PreferredMatchProgressView.ProgressListener() {

								@Override
								public void progress(float progress) {
									// Each step shows the truncated percent, e.g. progress 0.456
									// becomes "45%", with only the trailing "%" sized to 20 sp.
									String similarity = ((int) (progress * 100))
											+ "";

									String content = similarity + "%";
									SpannableString ss = new SpannableString(
											content);
									int size = (int) Utils.sp2px(context, 20);
									int length = content.length();
									ss.setSpan(new AbsoluteSizeSpan(size),
											length - 1, length,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									matchProgressTv.setText(ss);
								}
							});
				}

				List<ComparisonItem> items = (List<ComparisonItem>) msg.obj;
				// setSimilarityInfos lays out the comparison rows and returns their height; 150 dp
				// is added for the area above them.
				int totalHeight = matchView.setSimilarityInfos(gender, items);
				totalHeight = totalHeight + Utils.dip2px(context, 150);

				matchBottomHeight = totalHeight;
				// As with answers, the height reaches the scroll view now only if the match tab is
				// showing.
				if (matchInfoView.getVisibility() == View.VISIBLE) {
					scrollView.setBottomHeight(matchBottomHeight);
				}
				break;

			// 匹配信息加载失败
			case 110:
				matchInfoView.setLoadState(false);
				matchErrorLl.setVisibility(View.VISIBLE);
				matchInfoLl.setVisibility(View.GONE);

				// The id from loadMatchInfo lets the retry button repeat the same request and turn
				// the loading state back on.
				final String oppId = (String) msg.obj;
				matchErrorBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadMatchInfo(oppId);
						matchInfoView.setLoadState(true);
					}
				});
				break;

			// 举报用户
			case 724:
				loadingDialog.show();
				// msg.obj is the position chosen in ReportUserDialog; the reason sent is one
				// higher, so position 0 sends reason "1".
				int pos = (Integer) msg.obj;
				String reportOppid = String.valueOf(recommendInfo.getUserId());
				String url = ApiUrls.reportApi;
				HttpParams params = new HttpParams();
				params.put("oppId", reportOppid);
				params.put("reason", String.valueOf((pos + 1)));
				HttpRequestUtils.sendRequestByGet(url, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(final String response) {
								loadingDialog.dismiss();
								try {
									// A code of 0 counts as success; any other code, a missing
									// code or a reply that does not parse shows the failure toast.
									JSONObject obj = JSON.parseObject(response);
									if (obj.getInteger("code") == 0) {
										ToastUtils.toast("举报成功");
									} else {
										ToastUtils.toast("举报失败");
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtils.toast("举报失败");
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								loadingDialog.dismiss();
								ToastUtils.toastNetError();
							}
						});
				break;

			// 对方没有回答问题
			case 108:
				// Sent when the reply holds no answer array and maxPage is 0; it shows the empty
				// text instead of rows.
				canLoadAsk = true;
				askInfoParentView.setLoadStaet(false);
				askNoTv.setVisibility(View.VISIBLE);
				break;

			// 牵线服务信息获取成功
			case 105:
				// Closes the dialog shown when the like button was pressed at status 55.
				loadingDialog.dismiss();
				ServiceAccount personMsg = (ServiceAccount) msg.obj;
				// Only account type 2 gets an in-page dialog; any other type opens the service
				// centre with the account passed as "XQServiceBean".
				if (personMsg.getAccountType() == 2) {
					int freeTimes = personMsg.getUserServiceTotal();
					PrilaviaDialog.Builder builder = new PrilaviaDialog.Builder(context);
					// With at least 2 services left the rules dialog is shown; with fewer, a
					// dialog offers the service purchase page instead.
					if (freeTimes >= 2) {
						builder.setTitle("单向倾心红娘牵线使用规则")
								.setMessage(
										"你即将使用单向倾心人工牵线服务，由于对方未明确表达喜欢意向，所以单向倾心的牵线难度较大。当牵线完成时：\n\n"
												+ "如对方明确表示同意牵线，扣除人工牵线次数2次；\n"
												+ "如对方明确表示拒绝牵线，扣除人工牵线次数1次；\n"
												+ "如多次无法联系到对方，不扣除人工牵线次数。")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton(
										"确认牵线",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												String oppId = recommendInfo
														.getUserId() + "";
												// Sends like type "2". On success the like buttons
												// are hidden, both other buttons get the line_p icon
												// and the status becomes 56, which onCreate also
												// maps to this look when the page is opened again.
												sendLikeStatus(
														"2",
														new OperateCallback() {

															@Override
															public void operateSuccess() {
																actionEnabled = false;
																notLikeIv
																		.setBackgroundResource(R.drawable.preferred_line_p);
																notLikeIv2
																		.setBackgroundResource(R.drawable.preferred_line_p);
																likeIv.setVisibility(View.GONE);
																likeIv2.setVisibility(View.GONE);

																recommendInfo
																		.setEnjoyStatus(56);
															}
														});
											}
										});
						builder.show();
					} else {
						builder.setTitle("没有足够的牵线次数了")
								.setMessage("购买人工服务获得更多牵线次数就能找红娘牵线啦，不要犹豫哦，说不定Ta就是你要找的人！")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton("立即购买",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Intent intentPersonService = new Intent(
														context, UserServicePageActivity.class);
												startActivity(intentPersonService);
											}
										});
						builder.show();
					}
				} else {
					Intent intent = new Intent(context,
							PrilaviaServiceCenterActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("XQServiceBean", personMsg);
					intent.putExtras(b);
					startActivity(intent);
				}

				break;

			// 弹出问答分类
			case 106:
				loadingDialog.dismiss();
				List<Categary> tags = (List<Categary>) msg.obj;
				// The tag chooser is built from the list the handler just received.
				new QuestionClassifyDialog(
						PrefferUserActivity.this, "问答分类", tags,
						new SwitchQueTagListener() {

							@Override
							public void OnSwitchTag(String queTag) {
								// Switching tags starts paging over: height 0, list emptied, page
								// back to 1, extra rows hidden and scroll reset. page must be 1
								// before loadAskList runs, because the request reads page when it
								// executes.
								askBottomHeight = 0;
								scrollView.setBottomHeight(0);
								askInfoParentView.setLoadStaet(true);
								askList.clear();
								queryTag = queTag;
								page = 1;
								askMoreLl.setVisibility(View.GONE);
								askNoTv.setVisibility(View.GONE);
								askErrorLl.setVisibility(View.GONE);
								scrollView.restScroll();
								loadAskList(recommendInfo.getUserId() + "",
										queryTag);
							}

							@Override
							public void OnCancel() {

							}
						});
				break;

			// 问答分类获取失败
			case 107:
				loadingDialog.dismiss();
				ToastUtils.toast("问答分类列表获取失败", Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	/**
	 * 发送喜欢请求
	 * 
	 * @param likeType
	 */
	private void sendLikeStatus(String likeType, final OperateCallback callback) {
		// The loading dialog stays up until the reply or the error arrives; both paths dismiss it.
		loadingDialog.show();
		String oppId = recommendInfo.getUserId() + "";
		String likeUrl = ApiUrls.ilikeApi;
		HttpParams params = new HttpParams();
		params.put("oppid", oppId);
		params.put("islike", likeType);
		// Sends the target id and like type ("0", "1" or "2" in this class) as query parameters.
		HttpRequestUtils.sendRequestByGet(likeUrl, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						JSONObject obj = JSON.parseObject(response);
						int code = obj.getInteger("code");
						// Only code 0 runs the caller's callback; the other branch either opens
						// the service centre when ret is 40035 or shows the server's message.
						if (code == 0) {
							if (callback != null) {
								callback.operateSuccess();
							}
						} else {
							int ret = obj.getInteger("ret");
							if (ret == 40035) {
								Intent intent = new Intent(context,
										PrilaviaServiceCenterActivity.class);
								startActivity(intent);
							} else {
								ToastUtils.toast(obj.getString("message"));
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});
	}

	/**
	 * 加载问答列表
	 * 
	 * @param userId
	 * @param tag
	 */
	private void loadAskList(final String userId, final String tag) {
		// Cleared before the request so the scroll callback cannot start a second one; messages
		// 103, 104 and 108 set it back.
		canLoadAsk = false;
		// The request is started from a pooled thread and page is read when it runs, so the page
		// number reflects any change made before then.
		ThreadUtils.getInstances().getPool().execute(new Thread() {

			public void run() {
				String urlStr = ApiUrls.showPersonDoneApi;
				HttpParams params = new HttpParams();
				params.put("userId", userId);
				params.put("tag", tag);
				params.put("page", page + "");
				HttpRequestUtils.sendRequestByGet(urlStr, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								// Parsing runs on its own thread; only the numbered message
								// reaches the main thread.
								new Thread() {
									public void run() {

										try {
											JSONObject all = JSON
													.parseObject(response);
											JSONObject result = all
													.getJSONObject("result");
											// maxPage is stored from every successful reply and
											// drives both the "more" row and the load-more check.
											maxPage = result
													.getInteger("maxPage");
											JSONArray array = result
													.getJSONArray("queInfo");
											// Only a missing array together with maxPage 0 counts
											// as "no answers"; every other reply is turned into a
											// list and posted as 103.
											if (array == null && maxPage == 0) {
												handler.sendEmptyMessage(108);
											} else {
												List<QuestionAnswer> answers = JsonUtils
														.jsonToListObject(
																array,
																QuestionAnswer.class);
												Message m = new Message();
												m.what = 103;
												m.obj = answers;
												handler.sendMessage(m);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message msg = new Message();
											msg.what = 104;
											msg.obj = userId + "," + tag;
											handler.sendMessage(msg);
										}

									};
								}.start();

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Message msg = new Message();
								msg.what = 104;
								msg.obj = userId + "," + tag;
								handler.sendMessage(msg);

							}
						});

			};
		});

	}

	/**
	 * 加载匹配信息
	 * 
	 * @param oppid
	 */
	private void loadMatchInfo(final String oppid) {
		// Unlike the answer list, no flag guards this request; the retry button turns the loading
		// state on again after calling it.
		String url = ApiUrls.similarityApi;
		HttpParams params = new HttpParams();
		params.put("oppid", oppid);
		HttpRequestUtils.sendRequestByGet(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						new Thread() {

							public void run() {
								try {
									JSONObject json = JSON.parseObject(response);
									// Only code 0 posts 109. Any other code, a parse exception or a
									// network error posts 110 with the id so the retry button can reload.
									if (json.getInteger("code") == 0) {
										// The "result" field is read as a JSON array of comparison
										// items.
										List<ComparisonItem> items = JSON
												.parseArray(
														json.getString("result"),
														ComparisonItem.class);
										Message msg = new Message();
										msg.what = 109;
										msg.obj = items;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 110;
										msg.obj = oppid;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = 110;
									msg.obj = oppid;
									handler.sendMessage(msg);
								}
							};
						}.start();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						msg.what = 110;
						msg.obj = oppid;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * 返回时携带返回结果
	 */
	private void returnResult() {
		// Puts the profile, whose enjoy status the buttons may have changed, and the three list
		// positions received in onCreate into the result. It only sets the result; the caller
		// still has to finish.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("PreferredRecommendInfo", recommendInfo);
		intent.putExtras(b);
		intent.putExtra("RequestListIndex", requestListIndex);
		intent.putExtra("RequestTagName", requestTagName);
		intent.putExtra("RequestTagIndex", requestTagIndex);
		setResult(RESULT_OK, intent);
	}

	// 不喜欢按钮点击事件
	private void handleNotLikeClick() {
		// Every success callback below clears actionEnabled, so after one successful like or
		// dislike further clicks do nothing.
		if (actionEnabled) {
			int enjoyStatus = recommendInfo.getEnjoyStatus();
			String uid = recommendInfo.getUserId() + "";

			String nickname = recommendInfo.getNickName();
			// 用户头像
			List<String> urls = recommendInfo.getPhotoList();
			String url = null;
			if (urls != null && urls.size() > 0) {
				String sourceUrl = urls.get(0);
				url = BitmapCache2.getInstance(context).dealUrl(sourceUrl, 7);
			}

			// Statuses 0, 55, 57, 58, 61, 63 and 64 send a dislike and on success set status 60;
			// 50, 51, 52, 53, 59 and 65 open the chat. Any other status does nothing.
			switch (enjoyStatus) {
			case 0:
				MobclickAgent.onEvent(context, "U_dislike");
				// Type "0" is the dislike request; the callback presses both dislike buttons and
				// records status 60.
				sendLikeStatus("0", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						notLikeIv
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						notLikeIv2
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						recommendInfo.setEnjoyStatus(60);
					}
				});
				break;

			case 50:
				MobclickAgent.onEvent(context, "U_talk");
				// When this page was opened from the chat screen, finishing it returns there
				// instead of opening a second chat.
				if (isChatStep) {
					finish();
				} else {
					// Opens the chat only if checkChatPermission allows it; otherwise that method
					// has already shown the matching dialog.
					if (checkChatPermission()) {
						CommonUtils.leaveToChatActivity(PrefferUserActivity.this,
										CommonUtils.getEMChatUserNameByDateId(uid),
										nickname, url, uid);
					}
				}
				break;

			case 51:
				MobclickAgent.onEvent(context, "U_talk");
				if (isChatStep) {
					finish();
				} else {
					if (checkChatPermission()) {
						CommonUtils.leaveToChatActivity(PrefferUserActivity.this,
								CommonUtils.getEMChatUserNameByDateId(uid),
								nickname, url, uid);
					}
				}
				break;

			case 52:
				MobclickAgent.onEvent(context, "U_talk");
				if (isChatStep) {
					finish();
				} else {
					if (checkChatPermission()) {
						CommonUtils.leaveToChatActivity(PrefferUserActivity.this,
								CommonUtils.getEMChatUserNameByDateId(uid),
								nickname, url, uid);
					}
				}
				break;

			case 53:
				MobclickAgent.onEvent(context, "U_talk");
				if (isChatStep) {
					finish();
				} else {
					if (checkChatPermission()) {
						CommonUtils.leaveToChatActivity(PrefferUserActivity.this,
								CommonUtils.getEMChatUserNameByDateId(uid),
								nickname, url, uid);
					}
				}
				break;

			case 55:
				MobclickAgent.onEvent(context, "U_dislike");
				sendLikeStatus("0", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						notLikeIv
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						notLikeIv2
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						recommendInfo.setEnjoyStatus(60);
					}
				});
				break;

			case 57:
				MobclickAgent.onEvent(context, "U_dislike");
				sendLikeStatus("0", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						notLikeIv
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						notLikeIv2
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						recommendInfo.setEnjoyStatus(60);
					}
				});
				break;

			case 58:
				MobclickAgent.onEvent(context, "U_dislike");
				sendLikeStatus("0", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						notLikeIv
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						notLikeIv2
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						recommendInfo.setEnjoyStatus(60);
					}
				});
				break;

			case 59:
				MobclickAgent.onEvent(context, "U_talk");
				if (isChatStep) {
					finish();
				} else {
					if (checkChatPermission()) {
						CommonUtils.leaveToChatActivity(PrefferUserActivity.this,
								CommonUtils.getEMChatUserNameByDateId(uid),
								nickname, url, uid);
					}
				}
				break;

			case 61:
				MobclickAgent.onEvent(context, "U_dislike");
				sendLikeStatus("0", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						notLikeIv
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						notLikeIv2
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						recommendInfo.setEnjoyStatus(60);
					}
				});
				break;

			case 63:
				MobclickAgent.onEvent(context, "U_dislike");
				sendLikeStatus("0", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						notLikeIv
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						notLikeIv2
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						recommendInfo.setEnjoyStatus(60);
					}
				});
				break;

			case 64:
				MobclickAgent.onEvent(context, "U_dislike");
				sendLikeStatus("0", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						notLikeIv
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						notLikeIv2
								.setBackgroundResource(R.drawable.preferred_not_like_p);
						recommendInfo.setEnjoyStatus(60);
					}
				});
				break;

			case 65:
				MobclickAgent.onEvent(context, "U_talk");
				if (isChatStep) {
					finish();
				} else {
					if (checkChatPermission()) {
						CommonUtils.leaveToChatActivity(PrefferUserActivity.this,
								CommonUtils.getEMChatUserNameByDateId(uid),
								nickname, url, uid);
					}
				}
				break;
			}
		}
	}

	// 喜欢按钮点击事件
	private void handleLikeClick() {
		if (actionEnabled) {
			int enjoyStatus = recommendInfo.getEnjoyStatus();
			final String oppId = recommendInfo.getUserId() + "";
			// Statuses 0 and 60 send a like and set 55, with 60 also restoring the dislike
			// buttons. 61 and 63 send a like and set 50. 64 sets 50 without any request. 55
			// fetches the service account. Other statuses are ignored.
			switch (enjoyStatus) {
			case 0:
				MobclickAgent.onEvent(context, "U_like");
				sendLikeStatus("1", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						likeIv.setBackgroundResource(R.drawable.preferred_like_p);
						likeIv2.setBackgroundResource(R.drawable.preferred_like_p);
						recommendInfo.setEnjoyStatus(55);
					}
				});
				break;

			// 申请牵线
			case 55:
				MobclickAgent.onEvent(context, "U_line");
				// The dialog shown here is dismissed by message 105 on success or by the error
				// listener.
				loadingDialog.show();
				String urlStr = ApiUrls.getServiceInfoApi;
				HttpParams params = new HttpParams();
				params.put("client", "1");
				HttpRequestUtils.sendRequestByGet(urlStr, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(final String response) {
								new Thread() {
									public void run() {

										// Parsed on a worker thread. Before posting 105 it sets
										// the global user's VIP flag from whether the account type
										// is non-zero, and stores the account in the application.
										ServiceAccount serviceBean = Utils
												.parserXQServiceBean(response);
										if (serviceBean.getAccountType() != 0) {
											PrilaviaDateApplication
													.getInstance()
													.getUser_info()
													.getResult()
													.setVIP(true);
										} else {
											PrilaviaDateApplication
													.getInstance()
													.getUser_info()
													.getResult()
													.setVIP(false);
										}
										PrilaviaDateApplication.getInstance().userBean = serviceBean;

										Message msg = new Message();
										msg.what = 105;
										msg.obj = serviceBean;
										handler.sendMessage(msg);
									};
								}.start();
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								loadingDialog.dismiss();
								ToastUtils.toastNetError();
							}
						});

				break;

			case 60:
				MobclickAgent.onEvent(context, "U_like");
				sendLikeStatus("1", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						likeIv.setBackgroundResource(R.drawable.preferred_like_p);
						likeIv2.setBackgroundResource(R.drawable.preferred_like_p);
						notLikeIv.setBackgroundResource(R.drawable.preferred_not_like_n);
						notLikeIv2.setBackgroundResource(R.drawable.preferred_not_like_n);
						recommendInfo.setEnjoyStatus(55);
					}
				});
				break;

			case 61:
				MobclickAgent.onEvent(context, "U_like");
				sendLikeStatus("1", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						likeIv.setBackgroundResource(R.drawable.preferred_like_p);
						likeIv2.setBackgroundResource(R.drawable.preferred_like_p);
						recommendInfo.setEnjoyStatus(50);
					}
				});
				break;

			case 63:
				MobclickAgent.onEvent(context, "U_like");
				sendLikeStatus("1", new OperateCallback() {

					@Override
					public void operateSuccess() {
						actionEnabled = false;
						likeIv.setBackgroundResource(R.drawable.preferred_like_p);
						likeIv2.setBackgroundResource(R.drawable.preferred_like_p);
						recommendInfo.setEnjoyStatus(50);
					}
				});
				break;

			case 64:
				// Status 64 is changed locally only: no request is sent, but the buttons lock as
				// if a like had succeeded.
				actionEnabled = false;
				likeIv.setBackgroundResource(R.drawable.preferred_like_p);
				likeIv2.setBackgroundResource(R.drawable.preferred_like_p);
				recommendInfo.setEnjoyStatus(50);
				break;
			}
		}
	}

	/**
	 * Tag chooser row; the tab listeners show it only on the answer tab and only when answers are
	 * loaded.
	 */
	RelativeLayout questionClassifyRl;
	private ImageButton questionClassifyIb;

	/**
	 * 查看是否能执行聊天
	 * 
	 * @return true能进入聊天，false不能进入聊天
	 */
	private boolean checkChatPermission() {
		// The real-name check comes first and the account-type check second; each dialog is built
		// once and reused. Only a real-named user whose account type is not 0 may chat.
		boolean result = false;
		if (!app.getUser_info().getResult().isRealname()) {
			if (authenticateDialog == null) {
				authenticateDialog = new PrilaviaAuthenticateDialog.Builder(context, 1)
						.create();
			}
			authenticateDialog.show();
			result = false;

		} else if (app.getUser_info().getResult().getAccountType() == 0) {

			if (buyVipDialog == null) {
				buyVipDialog = new PrilaviaBuyVipDialog.Builder(context).create();
			}
			buyVipDialog.show();
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 照片浏览返回
			case 112:
				// 112 is the code used by the pager when it opens the photo browser; the pager
				// jumps to the photo the browser ended on, without animation.
				int currentIndex = data.getIntExtra("PhotoIndex", 0);
				topViewPager.setCurrentItem(currentIndex, false);
				break;

			// 回答问题返回
			case CommonUtils.REQUEST_ANSWER:
				String newAnswer = data
						.getStringExtra("answer_key");
				// The index is the row position the adapter put in the request; -1 means it is
				// missing and nothing is updated.
				int index = data.getIntExtra("answer_index", -1);
				if (index != -1) {
					QuestionAnswer answer = askList.get(index);
					answer.setMyAnswer(newAnswer);
					askAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both button pairs go to the same two handlers, so either copy behaves the same way.
		switch (v.getId()) {
		case R.id.preferred_back_iv:
			returnResult();
			finish();
			break;

		case R.id.preferred_not_like_iv:
			handleNotLikeClick();
			break;

		case R.id.preferred_like_iv:
			handleLikeClick();
			break;

		case R.id.preferred_not_like2_iv:
			handleNotLikeClick();
			break;

		case R.id.preferred_like2_iv:
			handleLikeClick();
			break;

		case R.id.preferred_user_isvip_iv:
			Intent intent = new Intent(context, UserServicePageActivity.class);
			startActivity(intent);
			break;

		case R.id.preferred_more_iv:
			MobclickAgent.onEvent(context, "U_report");
			// The dialog is given the handler and code 724; the chosen reason comes back as
			// message 724 with its position as msg.obj.
			new ReportUserDialog(PrefferUserActivity.this, handler, 724);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_preferred_user);
		// Needed by the pager, the list adapter and the row measuring in message 103.
		inflater = LayoutInflater.from(context);

		// 获取推荐人信息
		recommendInfo = (UserProfile2) getIntent().getSerializableExtra(
				"PreferredRecommendInfo");
		// 请求的列表index
		requestListIndex = getIntent().getIntExtra("RequestListIndex", -1);
		// 请求tag的名称
		requestTagName = getIntent().getStringExtra("RequestTagName");
		// 请求tag列表的index
		requestTagIndex = getIntent().getIntExtra("RequestTagIndex", -1);
		// 是否从chat界面进入，此时点击聊天只需关闭界面
		isChatStep = getIntent().getBooleanExtra("isChatStep", false);

		// 顶部pager
		topViewPager = (PreferredViewPager) findViewById(R.id.preferred_top_vp);

		// 基本信息
		userInfoView = (PreferredProfileInfoView) findViewById(R.id.preferred_userinfo_ppiv);
		// 顶层scroll
		scrollView = (PreferredScrollView) findViewById(R.id.preferred_psv);
		// 悬浮布局
		suspendView = (PreferredSuspendView) findViewById(R.id.preferred_psupendv);
		notLikeIv = (ImageView) findViewById(R.id.preferred_not_like_iv);
		likeIv = (ImageView) findViewById(R.id.preferred_like_iv);
		notLikeIv2 = (ImageView) findViewById(R.id.preferred_not_like2_iv);
		likeIv2 = (ImageView) findViewById(R.id.preferred_like2_iv);
		userNameTv = (TextView) findViewById(R.id.preferred_user_name_tv);
		moreIv = (ImageView) findViewById(R.id.preferred_more_iv);
		infoTabGroup = (MyRadioGroup) findViewById(R.id.preferred_rg);
		infoTabRb = (RadioButton) findViewById(R.id.preferred_info_rb);
		askTabRb = (RadioButton) findViewById(R.id.preferred_ask_rb);
		matchTabRb = (RadioButton) findViewById(R.id.preferred_match_rb);
		infoTabGroup2 = (MyRadioGroup) findViewById(R.id.preferred2_rg);
		infoTabRb2 = (RadioButton) findViewById(R.id.preferred_info2_rb);
		askTabRb2 = (RadioButton) findViewById(R.id.preferred_ask2_rb);
		matchTabRb2 = (RadioButton) findViewById(R.id.preferred_match2_rb);
		titleTv = (TextView) findViewById(R.id.preferred_title_tv);
		userIdTv = (TextView) findViewById(R.id.preferred_userid_tv);
		userIsVipIv = (ImageView) findViewById(R.id.preferred_user_isvip_iv);
		userInfoLl = (LinearLayout) findViewById(R.id.preferred_userinfo_ll);
		askInfoParentView = (AskInfoParentView) findViewById(R.id.preferred_askinfo_apv);
		askListView = (ListView) findViewById(R.id.preferred_askinfo_lv);
		askMoreLl = (LinearLayout) findViewById(R.id.preferred_askinfo_more_ll);
		askNoTv = (TextView) findViewById(R.id.preferred_askinfo_no_tv);
		askErrorLl = (LinearLayout) findViewById(R.id.preferred_askinfo_error_ll);
		askErrorBtn = (Button) findViewById(R.id.preferred_askinfo_error_btn);
		matchErrorLl = (LinearLayout) findViewById(R.id.preferred_match_error_ll);
		matchErrorBtn = (Button) findViewById(R.id.preferred_match_error_btn);
		matchInfoLl = (LinearLayout) findViewById(R.id.preferred_matchinfo_ll);
		heHeadIv = (ImageView) findViewById(R.id.preferred_match_he_head_iv);
		meHeadIv = (ImageView) findViewById(R.id.preferred_match_me_head_iv);
		matchProgressView = (PreferredMatchProgressView) findViewById(R.id.preferred_match_pmpv);
		matchProgressTv = (TextView) findViewById(R.id.preferred_match_progress_tv);
		matchView = (PreferredMatchView) findViewById(R.id.preferred_match_pmv);
		questionClassifyRl = (RelativeLayout) findViewById(R.id.preferred_question_classify_rl);
		questionClassifyIb = (ImageButton) findViewById(R.id.preferred_question_classify_ib);
		matchInfoView = (PreferredMatchInfoView) findViewById(R.id.preferred_matchinfo_pmif);
		backIv = (ImageView) findViewById(R.id.preferred_back_iv);
		photoCountTv = (TextView) findViewById(R.id.preferred_photo_count_tv);
		photoCountLl = (LinearLayout) findViewById(R.id.preferred_photo_count_ll);

		statusTitleView = findViewById(R.id.preferred_statue_title_view);
		statusTitle1View = findViewById(R.id.preferred_statue_title1_view);

		// The translucent status flag is set before the tint manager is created; the manager must
		// be created after setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);

			// create our manager instance after the content view is set
			systemBarTintManager = new SystemBarTintManager(this);
			systemBarConfig = systemBarTintManager.getConfig();
		}

		// Repeats the version check because systemBarConfig is set only in the block above; both
		// spacers take the top inset height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusTitleView.getLayoutParams().height = systemBarConfig
					.getPixelInsetTop(false);
			statusTitle1View.getLayoutParams().height = systemBarConfig
					.getPixelInsetTop(false);

			statusTitleView.setVisibility(View.VISIBLE);
			statusTitle1View.setVisibility(View.VISIBLE);

		}
		// Set before the click listeners are attached, so the first like or dislike is accepted.
		actionEnabled = true;
		loadingDialog = new PrilaviaProgressDialog.Builder(context);
		askAdapter = new AskAdapter();
		askListView.setAdapter(askAdapter);
		titleTv.setText(recommendInfo.getNickName());

		gender = PrilaviaDateApplication.getInstance().getUser_info().getResult()
				.getGender().getCode();
		// A gender code of 0 picks one pronoun form for the answer title and the empty text; any
		// other code picks the other form.
		if (gender == 0) {
			hisAnswerTitle = "他的回答：";
			askNoTv.setText("他还没有回答问题");
		} else {
			hisAnswerTitle = "她的回答：";
			askNoTv.setText("她还没有回答问题");
		}

		// Sets the starting look of the buttons from the enjoy status: 0, 61, 63 and 64 keep the
		// layout defaults, and the other listed groups change the icons and may hide the like
		// buttons. A status in no list also keeps the defaults.
		int enjoyStatus = recommendInfo.getEnjoyStatus();
		if (enjoyStatus == 0
				|| enjoyStatus == 61
				|| enjoyStatus == 63
				|| enjoyStatus == 64) {

		} else {
			if (enjoyStatus == 60) {
				// 直接取消喜欢
				notLikeIv.setBackgroundResource(R.drawable.preferred_not_like_p);
				notLikeIv2.setBackgroundResource(R.drawable.preferred_not_like_p);

			} else if (enjoyStatus == 55) {
				// 喜欢
				likeIv.setBackgroundResource(R.drawable.preferred_line_n);
				likeIv2.setBackgroundResource(R.drawable.preferred_line_n);

			} else if (enjoyStatus == 57
					|| enjoyStatus == 58) {
				notLikeIv
						.setBackgroundResource(R.drawable.preferred_not_like_n);
				likeIv.setVisibility(View.GONE);
				notLikeIv2
						.setBackgroundResource(R.drawable.preferred_not_like_n);
				likeIv2.setVisibility(View.GONE);
			} else if (enjoyStatus == 56
					|| enjoyStatus == 62) {
				notLikeIv
						.setBackgroundResource(R.drawable.preferred_line_p);
				likeIv.setVisibility(View.GONE);
				notLikeIv2
						.setBackgroundResource(R.drawable.preferred_line_p);
				likeIv2.setVisibility(View.GONE);
			} else if (enjoyStatus == 50
					|| enjoyStatus == 51
					|| enjoyStatus == 52
					|| enjoyStatus == 53
					|| enjoyStatus == 59
					|| enjoyStatus == 65) {
				// 可以直接聊天
				notLikeIv
						.setBackgroundResource(R.drawable.preferred_message_n);
				likeIv.setVisibility(View.GONE);
				notLikeIv2
						.setBackgroundResource(R.drawable.preferred_message_n);
				likeIv2.setVisibility(View.GONE);
			}
		}
		// Kept hidden until the delayed setup knows the photo count.
		photoCountLl.setVisibility(View.GONE);

		userIsVipIv.setOnClickListener(this);
		notLikeIv.setOnClickListener(this);
		likeIv.setOnClickListener(this);
		notLikeIv2.setOnClickListener(this);
		likeIv2.setOnClickListener(this);
		moreIv.setOnClickListener(this);

		// Each tab shows its own section, applies that section's stored bottom height, scrolls
		// back to the top and moves the tab indicator. infoTabCheckedId is updated only after the
		// switch, so the comparison always sees the previous tab.
		infoTabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.preferred_info_rb:
					if (infoTabCheckedId != R.id.preferred_info_rb) {
						infoTabGroup2.check(R.id.preferred_info2_rb);
					}
					askInfoParentView.setVisibility(View.GONE);
					matchInfoView.setVisibility(View.GONE);
					userInfoLl.setVisibility(View.VISIBLE);
					scrollView.setBottomHeight(profileBottomHeight);
					scrollView.restScroll();
					questionClassifyRl.setVisibility(View.INVISIBLE);
					infoTabGroup.move(0, 0f);
					break;

				case R.id.preferred_ask_rb:
					if (infoTabCheckedId != R.id.preferred_ask_rb) {
						infoTabGroup2.check(R.id.preferred_ask2_rb);
					}
					MobclickAgent.onEvent(context, "U_qa");
					userInfoLl.setVisibility(View.GONE);
					matchInfoView.setVisibility(View.GONE);
					askInfoParentView.setVisibility(View.VISIBLE);
					scrollView.setBottomHeight(askBottomHeight);
					scrollView.restScroll();
					if (askList != null && askList.size() > 0) {
						questionClassifyRl.setVisibility(View.VISIBLE);
					} else {
						questionClassifyRl.setVisibility(View.INVISIBLE);
					}
					infoTabGroup.move(1, 0f);
					break;

				case R.id.preferred_match_rb:
					if (infoTabCheckedId != R.id.preferred_match_rb) {
						infoTabGroup2.check(R.id.preferred_match2_rb);
					}
					MobclickAgent.onEvent(context, "U_match");
					userInfoLl.setVisibility(View.GONE);
					askInfoParentView.setVisibility(View.GONE);
					matchInfoView.setVisibility(View.VISIBLE);
					scrollView.setBottomHeight(matchBottomHeight);
					scrollView.restScroll();
					questionClassifyRl.setVisibility(View.INVISIBLE);

					infoTabGroup.move(2, 0f);
					// Animates only when the comparison data is on screen and not loading; while
					// the request is running, message 109 starts the animation instead.
					if (matchInfoLl.getVisibility() == View.VISIBLE) {
						if (!matchInfoView.getLoadState()) {
							float similarityRatio = recommendInfo.getSimilarity() / 100f;
							matchProgressView
									.startProgress(
											similarityRatio,
											new PreferredMatchProgressView.ProgressListener() {

												@Override
												public void progress(
														float progress) {
													String similarity = ((int) (progress * 100))
															+ "";
													String content = similarity
															+ "%";
													SpannableString ss = new SpannableString(
															content);
													int size = (int) Utils
															.sp2px(context, 20);
													int length = content
															.length();
													ss.setSpan(
															new AbsoluteSizeSpan(
																	size),
															length - 1,
															length,
															Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													matchProgressTv.setText(ss);
												}
											});
						}
					}
					break;
				}

				infoTabCheckedId = checkedId;
			}
		});

		// Mirrors the first group's listener for the second set of tabs.
		infoTabGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.preferred_info2_rb:
					if (infoTabCheckedId2 != R.id.preferred_info_rb) {
						infoTabGroup.check(R.id.preferred_info_rb);
					}
					userInfoLl.setVisibility(View.VISIBLE);
					askInfoParentView.setVisibility(View.GONE);
					scrollView.setBottomHeight(profileBottomHeight);
					scrollView.restScroll();
					questionClassifyRl.setVisibility(View.INVISIBLE);

					infoTabGroup2.move(0, 0f);
					break;

				case R.id.preferred_ask2_rb:
					if (infoTabCheckedId2 != R.id.preferred_ask2_rb) {
						infoTabGroup.check(R.id.preferred_ask_rb);
					}
					MobclickAgent.onEvent(context, "U_qa");
					userInfoLl.setVisibility(View.GONE);
					askInfoParentView.setVisibility(View.VISIBLE);
					scrollView.setBottomHeight(askBottomHeight);
					scrollView.restScroll();
					if (askList != null && askList.size() > 0) {
						questionClassifyRl.setVisibility(View.VISIBLE);
					} else {
						questionClassifyRl.setVisibility(View.INVISIBLE);
					}

					infoTabGroup2.move(1, 0f);
					break;

				case R.id.preferred_match2_rb:
					if (infoTabCheckedId2 != R.id.preferred_match2_rb) {
						infoTabGroup.check(R.id.preferred_match_rb);
					}
					MobclickAgent.onEvent(context, "U_match");
					userInfoLl.setVisibility(View.GONE);
					askInfoParentView.setVisibility(View.GONE);
					scrollView.setBottomHeight(matchBottomHeight);
					scrollView.restScroll();
					questionClassifyRl.setVisibility(View.INVISIBLE);

					infoTabGroup2.move(2, 0f);
					if (matchInfoLl.getVisibility() == View.VISIBLE) {
						if (!matchInfoView.getLoadState()) {
							float similarityRatio = recommendInfo.getSimilarity() / 100f;
							matchProgressView
									.startProgress(
											similarityRatio,
											new PreferredMatchProgressView.ProgressListener() {

												@Override
												public void progress(
														float progress) {
													String similarity = ((int) (progress * 100))
															+ "";
													String content = similarity
															+ "%";
													SpannableString ss = new SpannableString(
															content);
													int size = (int) Utils
															.sp2px(context, 20);
													int length = content
															.length();
													ss.setSpan(
															new AbsoluteSizeSpan(
																	size),
															length - 1,
															length,
															Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
													matchProgressTv.setText(ss);
												}
											});
						}

					}
					break;
				}

				infoTabCheckedId2 = checkedId;
			}
		});

		backIv.setOnClickListener(this);

		scrollView.setOnAskLoadListener(new PreferredScrollView.AskLoadListener() {

			@Override
			public void askLoad() {
				// Fetches only while page is not past maxPage and no request is running. Example:
				// with maxPage 3, three successes bring page to 4, so scrolling stops fetching.
				// Before the first reply maxPage is 0, so scrolling cannot add a request.
				if (maxPage >= page) {
					if (canLoadAsk) {
						loadAskList(recommendInfo.getUserId() + "", queryTag);
					}
				}
			}
		});

		questionClassifyIb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "U_qa_class");
				// The loading dialog is dismissed by message 106 or 107, or by the error listener.
				loadingDialog.show();

				String urlStr = ApiUrls.tagListApi;
				HttpParams params = new HttpParams();
				params.put("userId", recommendInfo.getUserId() + "");
				HttpRequestUtils.sendRequestByGet(urlStr, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(final String response) {
								new Thread() {
									public void run() {
										// Parsed off the main thread like the other responses. A
										// non-zero code or an answer that does not parse posts 107.
										try {
											JSONObject obj = JSON.parseObject(response);
											if (obj.getInteger("code") == 0) {
												List<Categary> tags = JSON
														.parseArray(
																obj.getString("result"),
																Categary.class);
												Message msg = new Message();
												msg.what = 106;
												msg.obj = tags;
												handler.sendMessage(msg);
											} else {
												handler.sendEmptyMessage(107);
											}
										} catch (Exception e) {
											e.printStackTrace();
											handler.sendEmptyMessage(107);
										}
									};
								}.start();
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
								loadingDialog.dismiss();
								ToastUtils.toastNetError();
							}
						});
			}
		});

		// Runs on the main thread 200 ms after onCreate; everything that depends on the photo
		// list, the tab counts or the profile height is set up here.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Sized to the photo count; getPhotoList must not be null here, because its size
				// is read without a check.
				photoIndexObservable = new BitmapSlots(recommendInfo
						.getPhotoList().size());
				photoIndexObservable.addObserver(suspendView);

				int photoCount = recommendInfo.getPhotoList().size();
				topViewPager.setSize(photoCount);
				if (photoCount > 1) {
					photoCountLl.setVisibility(View.VISIBLE);
				} else {
					photoCountLl.setVisibility(View.GONE);
				}
				photoCountTv.setText(photoCount + "");

				// Load-more is enabled only from here on, so scrolling does nothing before the
				// profile is set up.
				canLoadAsk = true;

				int saturation = recommendInfo.getSaturation();
				String queCountText = recommendInfo.getQueCount();
				// A question count that is null or not a number is treated as 0, so no answer
				// request is sent.
				try {
					queCount = Integer.valueOf(queCountText);
				} catch (Exception e) {
					queCount = 0;
				}
				int similarity = recommendInfo.getSimilarity();
				// Tab text is a label, a space and a value. Spans start after the label: "资料 " is
				// 3 characters, so saturation 80 gives "资料 80%" with the span covering indices 3
				// to 6. The match label is one character longer, hence 4.
				String infoTabText = "资料" + " " + saturation + "%";
				String askTabText = "问答" + " " + queCountText;
				String matchTabText = "匹配度" + " " + similarity + "%";

				SpannableString infoTabLabel = new SpannableString(infoTabText);
				SpannableString askTabLabel = new SpannableString(askTabText);
				SpannableString matchTabLabel = new SpannableString(matchTabText);

				int size = (int) Utils.sp2px(context, 14);
				// The numeric part of each label is drawn at 14 sp in the colour rgb(255, 91, 99).
				infoTabLabel.setSpan(new AbsoluteSizeSpan(size), 3, infoTabText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				infoTabLabel.setSpan(new ForegroundColorSpan(Color.rgb(255, 91, 99)), 3,
						infoTabText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				askTabLabel.setSpan(new AbsoluteSizeSpan(size), 3, askTabLabel.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				askTabLabel.setSpan(new ForegroundColorSpan(Color.rgb(255, 91, 99)), 3,
						askTabLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				matchTabLabel.setSpan(new AbsoluteSizeSpan(size), 4, matchTabLabel.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				matchTabLabel.setSpan(new ForegroundColorSpan(Color.rgb(255, 91, 99)), 4,
						matchTabLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				infoTabRb.setText(infoTabLabel);
				infoTabRb2.setText(infoTabLabel);
				askTabRb.setText(askTabLabel);
				askTabRb2.setText(askTabLabel);
				matchTabRb.setText(matchTabLabel);
				matchTabRb2.setText(matchTabLabel);

				userNameTv.setText(recommendInfo.getNickName());
				userIdTv.setText("ID:" + recommendInfo.getUserId());
				int accountType = recommendInfo.getAccountType();
				// Account type 1 and 2 each get their own badge; any other type hides the badge
				// but keeps its space.
				if (accountType == 1) {
					userIsVipIv.setVisibility(View.VISIBLE);
					userIsVipIv.setBackgroundResource(R.drawable.user_isvip);
				} else if (accountType == 2) {
					userIsVipIv.setVisibility(View.VISIBLE);
					userIsVipIv
							.setBackgroundResource(R.drawable.user_islinevip);
				} else {
					userIsVipIv.setVisibility(View.INVISIBLE);
				}

				topPagerAdapter = new TopPagerAdapter(
						recommendInfo.getPhotoList());
				topViewPager.setAdapter(topPagerAdapter);

				topViewPager.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// Forwards scroll offsets so the pager's own move method can follow the
						// swipe.
						topViewPager.move(position, positionOffset);
					}

					@Override
					public void onPageSelected(int position) {
						// Tells the slots, and through them suspendView, which photo is now
						// selected.
						photoIndexObservable.setIndex(position);
					}
				});

				// The answer list is requested only when the profile reports a positive question
				// count; otherwise the empty text is shown at once.
				if (queCount > 0) {
					loadAskList(recommendInfo.getUserId() + "", queryTag);
				} else {
					askInfoParentView.setLoadStaet(false);
					askNoTv.setVisibility(View.VISIBLE);
				}

				loadMatchInfo(recommendInfo.getUserId() + "");

				List<PairGroup> basicGroup = recommendInfo.getBasicGroup();
				// The profile section height is the module height returned by the view plus 80 dp,
				// and is applied at once because the info tab is checked first.
				int titleBarHeight = Utils.dip2px(context, 80);
				int height = userInfoView.setProfileModuleInfos(basicGroup);
				profileBottomHeight = height + titleBarHeight;
				scrollView.setBottomHeight(profileBottomHeight);
			}
		}, 200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The result is set before super handles the key, which finishes the page, so the caller
		// receives the updated profile.
		case KeyEvent.KEYCODE_BACK:
			returnResult();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pages the profile photos at the top of the screen; the URL list is read directly, not
	 * copied.
	 */
	final class TopPagerAdapter extends PagerAdapter {

		private List<String> photoUrls;

		public TopPagerAdapter(List<String> photoUrls) {
			this.photoUrls = photoUrls;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photoUrls.size();
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page inflates a new view; the loader receives the position and the slots object
			// so it can report the page's image to the observer.
			View view = inflater.inflate(R.layout.layout_preferred_top_item,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.preferred_top_item_iv);
			ImageLoader2
					.getIntance(context)
					.displayImageForSuspend(imageView,
							photoUrls.get(position), 1,
							R.drawable.bg_user_album_default, position,
							photoIndexObservable);
			// Sets the pager's container height to the screen width on every new page, which makes
			// the photo area square.
			container.getLayoutParams().height = DeviceInfo.getInstances()
					.getSCREEN_WIDTH();
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PrefferUserActivity.this,
							PhotoBrowserActivity.class);
					// The cast needs the profile's photo list to be an ArrayList; the browser
					// result returns with code 112.
					intent.putStringArrayListExtra("PhotoUrls",
							(ArrayList<String>) photoUrls);
					intent.putExtra("CurrentIndex", position);
					startActivityForResult(intent, 112);
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Row views cached in each recycled row's tag so getView does not search the layout again.
	 */
	final class ViewHolder {
		ImageView icon;
		TextView discriptionTv;
		TextView myAnswerTv;
		TextView hisAnswerTv;
		TextView hisAnswerTitleTv;
		LinearLayout answerBottomLl;
		Button answerBtn;
	}

	/**
	 * Reads askList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	final class AskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return askList.size();
		}

		@Override
		public Object getItem(int position) {
			return askList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row reuses its holder; every field is set again below so no earlier row's
			// state remains.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.layout_preferred_askinfo_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.preferred_askinfo_iv);
				holder.discriptionTv = (TextView) convertView
						.findViewById(R.id.preferred_askinfo_content_tv);
				holder.myAnswerTv = (TextView) convertView
						.findViewById(R.id.preferred_askinfo_my_answer_tv);
				holder.hisAnswerTv = (TextView) convertView
						.findViewById(R.id.preferred_askinfo_him_answer_tv);
				holder.hisAnswerTitleTv = (TextView) convertView
						.findViewById(R.id.preferred_askinfo_him_answer_title_tv);
				holder.answerBottomLl = (LinearLayout) convertView
						.findViewById(R.id.preferred_askinfo_bottom_ll);
				holder.answerBtn = (Button) convertView
						.findViewById(R.id.preferred_askinfo_answer_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final QuestionAnswer item = askList.get(position);
			String description = item.getDiscription();
			String hisAnswer = item.getHisAnswer();
			String myAnswer = item.getMyAnswer();

			holder.discriptionTv.setText(description);

			// A null or empty answer of my own marks the question as unanswered: the answer button
			// is shown and both answers are hidden.
			if (myAnswer == null || "".equals(myAnswer)) {
				holder.icon.setBackgroundResource(R.drawable.icon_user_profile_ask_undone);
				holder.answerBottomLl.setVisibility(View.GONE);
				holder.answerBtn.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setBackgroundResource(R.drawable.icon_user_profile_ask_done);
				holder.myAnswerTv.setText(myAnswer);
				holder.hisAnswerTv.setText(hisAnswer);
				holder.hisAnswerTitleTv.setText(hisAnswerTitle);
				holder.answerBottomLl.setVisibility(View.VISIBLE);
				holder.answerBtn.setVisibility(View.GONE);
			}

			if (gender == 0) {
				holder.answerBtn.setText("回答并查看他的答案");
			} else {
				holder.answerBtn.setText("回答并查看她的答案");
			}
			// The listener is bound again on each call so it captures the current row's position
			// and item.
			holder.answerBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "U_qa_answer");
					Intent intent = new Intent(context,
							PrilaviaAskAndAnswerActivity.class);
					intent.putExtra("question_key",
							item.getQueid());
					// The other user's answer is sent with the pronoun title in front of it.
					intent.putExtra("his_answer", hisAnswerTitle
							+ item.getHisAnswer());
					// Sent back in the result (REQUEST_ANSWER) so onActivityResult can update this row.
					intent.putExtra("answer_index", position);
					startActivityForResult(intent, CommonUtils.REQUEST_ANSWER);
				}
			});

			return convertView;
		}
	}

	/**
	 * 操作回调
	 */
	interface OperateCallback {
		/**
		 * Called only when the like request returns code 0; each caller uses it to lock the
		 * buttons and record the new enjoy status.
		 */
		void operateSuccess();
	}
}
