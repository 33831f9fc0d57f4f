/*
 * Shows one question with its answer radio buttons, submits the checked answer, and then either
 * loads another question or reports back to the caller. A question comes from getQueInfoApi when
 * the intent names one, or otherwise from getOneQueApi by tag and page. The question request and
 * the answer request share one response listener, which branches on the requestType field as it
 * stands when the response arrives. So requestType must be set before every request, and each new
 * request overrides the previous one.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.discover.Question;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.WheelDialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener roles live here: onClick handles the title and top buttons, and onCheckedChanged
 * turns a radio selection into a submit request.
 */
public class PrilaviaAskAndAnswerActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * The three panels are toggled so that one of them is shown: the question, the empty state
	 * after a parse failure, or the comparison after answering when the intent carried his_answer.
	 */
	private View questionPanel, emptyPanel, comparePanel;
	private TextView questionView;
	private RadioGroup answersGroup;
	private Question question;
	/**
	 * Holds requestQuestionTag, doneQuestionTag or tagListTag and tells responseListener how to
	 * read the next response.
	 */
	private String requestType;
	/**
	 * Set when the intent carried tag_key or question_key. A successful submit then returns a
	 * result instead of loading another question.
	 */
	private boolean questionIdGiven = false;
	/**
	 * answer is the text of the option last checked; it is sent back in the result intent as
	 * answer_key.
	 */
	private String myAnswer, hisAnswer, answer;
	/**
	 * Set only when the intent carried my_answer. It switches submits to updateDoneQueApi and adds
	 * doneId.
	 */
	private boolean hasMyAnswer;
	private String doneId;
	/**
	 * Index of the option already submitted; in update mode a re-check of the same index is
	 * ignored.
	 */
	private int checkedIndex = -1;
	private final String requestQuestionTag = "request_question";
	private final String doneQuestionTag = "done_question";
	private final String tagListTag = "tagList";

	//标签列表
	ArrayList<Categary> tags;
	/**
	 * selectedTagId and tagChosen are set together by the wheel dialog, after which every reload
	 * uses that tag instead of "0".
	 */
	String selectedTagId;
	boolean tagChosen;
	/**
	 * Sent with each question request, bumped by the roll button and replaced by the page value
	 * the server returns.
	 */
	private int page = 1;
	int selectedTagIndex;
	private TextView askTipView;

	/**
	 * Passed through unchanged from the intent to the result intent.
	 */
	private int answerIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_and_answer);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(
				this);
		TextView titleText = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleText.setText("百合问答");

		questionPanel = findViewById(R.id.panel1);
		emptyPanel = findViewById(R.id.panel2);
		comparePanel = findViewById(R.id.panel3);
		askTipView = (TextView) findViewById(R.id.ask_tip_tv);

		questionView = (TextView) findViewById(R.id.question);
		answersGroup = (RadioGroup) findViewById(R.id.answers_group);
		answersGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.roll_question).setOnClickListener(this);
		findViewById(R.id.show_catagerys).setOnClickListener(this);
		findViewById(R.id.view_my_questions).setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// Absent extras default to "" so that the single emptiness test below covers them.
			String tag = "";
			if (intent.getStringExtra("tag_key") != null)
				tag = intent.getStringExtra("tag_key");
			String id = "";
			if (intent.getStringExtra("question_key") != null)
				id = intent.getStringExtra("question_key");
			if (intent.getStringExtra("my_answer") != null) {
				myAnswer = intent.getStringExtra("my_answer");
				doneId = intent.getStringExtra("doneid_key");
				hasMyAnswer = true;
			}
			if (intent.getStringExtra("his_answer") != null)
				hisAnswer = intent.getStringExtra("his_answer");
			answerIndex = intent.getIntExtra("answer_index", -1);

			// Only the question id is sent in the given-question branch; tag_key just decides
			// which branch runs.
			if (tag.equals("") && id.equals(""))
				loadQuestion("0");
			else {
				questionIdGiven = true;
				// hide top buttons
				findViewById(R.id.roll_question).setVisibility(View.GONE);
				findViewById(R.id.show_catagerys).setVisibility(View.GONE);

				requestType = requestQuestionTag;
				String url = ApiUrls.getQueInfoApi;
				HttpParams params = new HttpParams();
				params.put("queid", id);
				// Unlike loadQuestion, no loading dialog and no offline toast here.
				if (CommonMethod.isNet(PrilaviaAskAndAnswerActivity.this)) {
					HttpRequestUtils.sendRequestByGet(url, params,
							responseListener, errorListener);
				}
			}
		}
		// On KitKat and later the status bar is made translucent and tinted, and the root is
		// padded by the top inset so content is not drawn beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.parent_ll);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color
					.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			linearLayout.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	/**
	 * Sets requestType before sending so the question branch of responseListener handles the
	 * reply; the dialog opens only when a network is available.
	 */
	final void loadQuestion(String tagId) {
		requestType = requestQuestionTag;
		String url = ApiUrls.getOneQueApi;
		HttpParams params = new HttpParams();
		params.put("tag", tagId);
		params.put("page", page + "");
		if (CommonMethod.isNet(PrilaviaAskAndAnswerActivity.this)) {
			HttpRequestUtils.sendRequestByGet(url, params, responseListener,
					errorListener);
			CommonMethod.showDialog(this);
		}
	}

	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
			// Stays -1 when no child matches, as with the -1 id reported by clearCheck, so nothing
			// is submitted.
			int index =  -1;
		try {
			View v = group.findViewById(checkedId);
			 index = group.indexOfChild(v);
		}catch(Exception e) { 
		}
		if (index >= 0) {
			RadioButton button = (RadioButton) group.findViewById(checkedId);
			if (button.isChecked()) {
				System.out.println("check index = " + index + " id = "
						+ checkedId);
				// 为已有答案则需要用更新接口
				if (hasMyAnswer) {
					// check() at the prefill below also fires this callback; checkedIndex is set
					// first, so this return stops the prefilled answer from being resubmitted.
					if (checkedIndex == index)
						return;
					checkedIndex = index;
				}
				// Radio index equals list position because empty answers were dropped and extra
				// radios hidden.
				answer = question.getAns().get(index);
				requestType = doneQuestionTag;
				String url = hasMyAnswer ? ApiUrls.updateDoneQueApi
						: ApiUrls.doneQueApi;
				HttpParams params = new HttpParams();
				if (question != null) {
					params.put("queid", question.getId());
					// The answer goes out as its index, so checking the third radio sends "2".
					params.put("ans", index + "");
					if (hasMyAnswer)
						params.put("doneId", doneId);
					if (CommonMethod.isNet(PrilaviaAskAndAnswerActivity.this)) {
						CommonMethod.showDialog(this);
						HttpRequestUtils.sendRequestByGet(url, params,
								responseListener, errorListener);
					} else
						ToastUtils.toastNetError();
				}
			}
		}
	}

	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				int code = json.getInt("code");
				// requestType is read at response time, not at request time.
				if (requestQuestionTag.equals(requestType)) {
					if (code == 0) {
						question = new Question();
						JSONObject result = json.getJSONObject("result");

						try {
							JSONObject questionJson = result
									.getJSONObject("queInfo");
							String id = questionJson.getString("queid");
							question.setId(id);
							String que = questionJson.getString("question");
							question.setQue(que);
							String tag = questionJson
									.getString("classification");
							question.setTag(tag);
							JSONArray array = questionJson
									.getJSONArray("answer");
							// Empty answer strings are skipped, so the list can be shorter than
							// the server array.
							for (int i = 0; i < array.length(); i++) {
								if (array.getString(i).length() > 0)
									question.getAns().add(array.getString(i));
							}

							if (question != null) {
								CommonMethod.closeDialog();
								questionPanel.setVisibility(View.VISIBLE);
								emptyPanel.setVisibility(View.GONE);
								askTipView.setVisibility(View.VISIBLE);

								if (hasMyAnswer) {
									// Prefills the option whose text equals myAnswer.
									for (int i = 0; i < question.getAns()
											.size(); i++)
										if (myAnswer.equals(question.getAns()
												.get(i))) {
											checkedIndex = i;
											answersGroup
													.check(answersGroup
															.getChildAt(
																	checkedIndex)
															.getId());
										}
								} else
									answersGroup.clearCheck();

								questionView.setText(question.getQue());
								// With 3 answers and 4 radios, the fourth becomes INVISIBLE and
								// keeps its space in the layout.
								for (int j = 0; j < answersGroup
										.getChildCount(); j++) {
									RadioButton radio = (RadioButton) (answersGroup
											.getChildAt(j));
									if (question.getAns().size() > j) {
										if (radio.getVisibility() != View.VISIBLE)
											radio.setVisibility(View.VISIBLE);
										radio.setText(question.getAns().get(j));
									} else {
										radio.setVisibility(View.INVISIBLE);
									}
								}
							}

							// The server's page replaces the local counter, so the next roll
							// continues from there.
							if (result.has("page"))
								page = Integer.valueOf(result.getString("page"));
						} catch (Exception e) {
							// 解析失败时显示空面板
							CommonMethod.closeDialog();
							// Any missing key in queInfo ends here with the empty panel shown,
							// while question holds the partly filled object.
							askTipView.setVisibility(View.GONE);
							questionPanel.setVisibility(View.GONE);
							emptyPanel.setVisibility(View.VISIBLE);

						}

					} else {
						CommonMethod.closeDialog();
						ToastUtils.toast("获取问题失败");
					}
				} else if (doneQuestionTag.equals(requestType)) {
					// 回答成功后会返回code0，result 大于0
					if (code == 0) {
						// A submit counts as successful only with code 0 and a result above 0.
						if (json.getInt("result") > 0) {
							if (questionIdGiven) {
								// Given-question mode stays open after setting the result; with
								// hisAnswer it switches to the comparison panel.
								Intent intent = new Intent();
								intent.putExtra("answer_key", answer);
								intent.putExtra("answer_index", answerIndex);
								setResult(RESULT_OK, intent);
								CommonMethod.closeDialog();
								if (myAnswer != null)
									ToastUtils.toast("答案提交成功");
								if (hisAnswer != null) {
									askTipView.setVisibility(View.VISIBLE);
									questionPanel.setVisibility(View.GONE);
									emptyPanel.setVisibility(View.GONE);
									comparePanel.setVisibility(View.VISIBLE);
									TextView questionText = (TextView) PrilaviaAskAndAnswerActivity.this
											.findViewById(R.id.question_panel3);
									TextView hisAnswerText = (TextView) PrilaviaAskAndAnswerActivity.this
											.findViewById(R.id.his_answer_panel3);
									TextView myAnswerText = (TextView) PrilaviaAskAndAnswerActivity.this
											.findViewById(R.id.my_answer_panel3);
									questionText.setText(question.getQue());
									hisAnswerText.setText(hisAnswer);
									myAnswerText.setText("我的回答：" + answer);
								}
							} else {
								// Browsing mode sets RESULT_OK without data and loads another
								// question with the same tag and page; the dialog stays open until
								// that response closes it.
								PrilaviaAskAndAnswerActivity.this.setResult(RESULT_OK);
								String tagId = "0";
								if (tagChosen)
									tagId = selectedTagId;
								loadQuestion(tagId);
							}
						} else {
							CommonMethod.closeDialog();
							ToastUtils.toast("提交答案失败");
						}
					} else {
						CommonMethod.closeDialog();
						ToastUtils.toast("提交答案失败");
					}
				}
			} catch (JSONException e) {
				// Malformed JSON closes the dialog with no toast.
				e.printStackTrace();
				CommonMethod.closeDialog();
			}
		}
	};


	/**
	 * Shared by the question and submit requests.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			CommonMethod.closeDialog();
			ToastUtils.toastNetError();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes directly and returns true so the default back handling is skipped.
			PrilaviaAskAndAnswerActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are ignored.
		if (!CommonMethod.isFastDoubleClick())
			switch (v.getId()) {
			case R.id.iv_common_title_left_button:
			case R.id.view_my_questions:
				// The back arrow and view_my_questions both just close the screen.
				PrilaviaAskAndAnswerActivity.this.finish();
				break;
			case R.id.show_catagerys:
				MobclickAgent.onEvent(context, "MP_qa_class");
				// This request has its own listener, but setting tagListTag makes any pending
				// question or submit response match neither branch of responseListener.
				requestType = tagListTag;
				String url = ApiUrls.tagListApi;
				HttpParams params = new HttpParams();
				params.put("userId", PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+ "");
				if (CommonMethod.isNet(PrilaviaAskAndAnswerActivity.this)) {
					CommonMethod.showDialog(this);
					HttpRequestUtils.sendRequestByGet(url, params,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										CommonMethod.closeDialog();
										JSONObject json = new JSONObject(response);
										int code = json.getInt("code");
										if (code == 0) {
											// The list is rebuilt on every open, so
											// selectedTagIndex refers to the newest list.
											tags = new ArrayList<Categary>();
											JSONArray tagsArray = json.getJSONArray("result");
											for (int i = 0; i < tagsArray.length(); i++) {
												Categary tag = new Categary();
												JSONObject tagJson = tagsArray.getJSONObject(i);
												tag.setId(tagJson.getString("id"));
												tag.setTag_str(tagJson.getString("tag_str"));
												tag.setTagCountDone(tagJson.getString("tagCountDone"));
												tag.setTagCount(tagJson.getString("tagCount"));
												tags.add(tag);
											}
											WheelDialogUtil
													.showCategaryDialog(
															PrilaviaAskAndAnswerActivity.this,
															tags, 5,
															selectedTagIndex,
															new WheelDialogUtil.OnWheelDialogItemSelectedListener() {

																@Override
																public void onWheelDialogItemSelected(
																		View wheelView,
																		int position) {
																	// The chosen tag is kept for later rolls and
																	// submits; page is not reset before loading.
																	selectedTagIndex = position;
																	tagChosen = true;
																	selectedTagId = tags
																			.get(selectedTagIndex)
																			.getId();
																	loadQuestion(selectedTagId);
																}

																@Override
																public void onWheelDialogItemSCanceled() {

																}
															});
										}
									} catch (JSONException e) {
										e.printStackTrace();
										CommonMethod.closeDialog();
									}
								}
							}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Failure here closes the dialog without a toast.
							CommonMethod.closeDialog();
						}
					});
				}
				break;
			case R.id.roll_question:
				MobclickAgent.onEvent(PrilaviaAskAndAnswerActivity.this,
						"MP_qa_next");
				String tagId = "0";
				if (tagChosen)
					tagId = selectedTagId;
				// With page 3 this sends 4, which the server's page value then replaces.
				page++;
				loadQuestion(tagId);
				break;
			}
	}

}
