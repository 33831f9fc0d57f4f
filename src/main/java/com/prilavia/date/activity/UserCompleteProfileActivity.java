/*
 * Lists each basic profile field that the shared user info still marks with code -1, lets the user
 * fill those fields in, and closes itself only after a successful submit. onCreate checks thirteen
 * fields of PrilaviaDateApplication's user info. For each unfilled one it adds a question row to
 * entities and a matching field code from 0 to 12 to itemCodes. Tapping a row opens a picker
 * dialog chosen by that code, and the dialog reports back through refreshHandler, which rebuilds
 * every row's text from the shared user info. The finish button points the user at the first row
 * still showing a placeholder; if there is none, it sends all thirteen codes to the server.
 */
package com.prilavia.date.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.adapter.UserInfoAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.UserEntity;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.AddressPickerDialog;
import com.prilavia.date.view.EntityWheelDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserCompleteProfileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView leftButton;
	private Button rightButton;
	private TextView titleView;
	private UserInfoAdapter adapter;
	private ListView profileListView;
	/**
	 * Kept parallel to itemCodes: entry i is the row for the field whose code is itemCodes.get(i).
	 * Every add and every rebuild keeps the two lists the same length and in the same order.
	 */
	private List<UserEntity> entities=new ArrayList<UserEntity>();
	private List<Integer> itemCodes=new ArrayList<Integer>();//完善用户信息itemcode的集合
	

	private final int itemLimit = 13;
	private int selectedPosition = 0;

	/**
	 * Only the title bar's right button is handled. The guard below skips a tap that
	 * CommonMethod.isFastDoubleClick reports as a quick repeat, so a fast second press does not
	 * run the check or the submit again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.iv_common_title_right_button:// 完成
			if(!CommonMethod.isFastDoubleClick()){
				MobclickAgent.onEvent(UserCompleteProfileActivity.this, "RD_addinformation_finish");
				
				/** 判断字段是否完善 **/
				int unfinishedItemCode = -1;
				int unfinishedPosition = -1;
				
				// Scans rows in list order and stops at the first unfinished one, so only the
				// topmost gap is reported. Example: with itemCodes [1, 4, 9] and only the row at
				// index 1 empty, the loop ends at i = 1 with unfinishedItemCode 4 and
				// unfinishedPosition 1. If onCreate found nothing unfilled, both lists are empty,
				// the loop never runs, and the code goes straight to submitting.
				for (int i = 0; i < entities.size(); i++) {
					
					Logger.d("completeUserInfo", i+"");
					Logger.d("completeUserInfo_src_list_code", "" + String.valueOf(itemCodes.get(i)));

					// A row counts as unfinished when the adapter's item for it equals any of the
					// three literal placeholders checked here, one of which is the empty string.
					if (adapter.getItem(i).equals("未知") || adapter.getItem(i).equals("") || adapter.getItem(i).equals("empty")) {
						// 自动选中未完善选项
						unfinishedItemCode = itemCodes.get(i);
						unfinishedPosition = i;
						break;
					}
				}
				Logger.d("completeUserInfo_resultcode", unfinishedItemCode + "");

				// -1 stays only when no row matched, since every real field code is 0 to 12.
				if (unfinishedItemCode == -1) {
					
					// Without a network the user gets a toast, and the method returns before any
					// loading dialog is shown or any request is sent.
					if (!CommonMethod.isNet(this)) {
						ToastUtils.toastNetError();
						return;
					}
					// A loading dialog is created only while the shared
					// PrilaviaDateApplication.dialog slot is null. Each response path below
					// dismisses whatever dialog is in that slot and clears it.
					if (PrilaviaDateApplication.dialog == null) {
						CommonMethod.createLoadingDialog(UserCompleteProfileActivity.this, "加载中...").show();
					}
					/*************************完善资料，提交*********************************/
					String url = ApiUrls.setBasicApi;
					// Sends all thirteen field codes read from the shared user info, not just the
					// rows this screen showed, so fields that were already filled in go back with
					// their current codes. Appending "" turns each int code into a string.
					HttpParams params = new HttpParams();
					params.put("housing", PrilaviaDateApplication.getUser_info().getResult().getHousing().getCode()+"");
					params.put("newcar", PrilaviaDateApplication.getUser_info().getResult().getNewcar().getCode()+"");
					params.put("registered", PrilaviaDateApplication.getUser_info().getResult().getRegistered().getCode()+"");
					params.put("industry", PrilaviaDateApplication.getUser_info().getResult().getIndustry().getCode()+"");
					params.put("bloodType", PrilaviaDateApplication.getUser_info().getResult().getBloadType().getCode()+"");
					params.put("newsmoking", PrilaviaDateApplication.getUser_info().getResult().getNewsmoking().getCode()+"");
					params.put("newdrinking", PrilaviaDateApplication.getUser_info().getResult().getNewdrinking().getCode()+"");
					params.put("housework", PrilaviaDateApplication.getUser_info().getResult().getHousework().getCode()+"");
					params.put("cuisine", PrilaviaDateApplication.getUser_info().getResult().getCuisine().getCode()+"");
					params.put("nationality", PrilaviaDateApplication.getUser_info().getResult().getNationality().getCode()+"");
					params.put("religion", PrilaviaDateApplication.getUser_info().getResult().getReligion().getCode()+"");
					params.put("tophome", PrilaviaDateApplication.getUser_info().getResult().getTophome().getCode()+"");
					params.put("parentssituationu", PrilaviaDateApplication.getUser_info().getResult().getParentssituationu().getCode()+"");
					
					// Volley delivers both callbacks on the main thread after onClick has already
					// returned.
					HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.e("UserCompleteProfileActivity", response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// A reply counts as success only when its JSON holds "code" equal
								// to 0. A missing code or a body that is not JSON throws and lands
								// in the catch below.
								if (jsonObject.getInt("code") == 0) {
									if (PrilaviaDateApplication.dialog != null) {
										PrilaviaDateApplication.dialog.dismiss();
										PrilaviaDateApplication.dialog = null;
									}
									ToastUtils.toastFinish("更新成功");
									// The DateUserPrefs flag saying completion is no longer needed
									// is set only on this success path, and before finish().
									DateUserPrefs.setDateUserNoNeedComplete(true);
									finish();
								} else {
									// 验证失败
									if (PrilaviaDateApplication.dialog != null) {
										PrilaviaDateApplication.dialog.dismiss();
										PrilaviaDateApplication.dialog = null;
									}
									ToastUtils.toast("更新失败");
								}

							} catch (Exception e) {
								ToastUtils.toast("更新失败");
								if (PrilaviaDateApplication.dialog != null) {
									PrilaviaDateApplication.dialog.dismiss();
									PrilaviaDateApplication.dialog = null;
								}
							}
							// The activity closes only when the server returns code 0. A non-zero
							// code, an unparsable response or a network error leaves it open.
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if (PrilaviaDateApplication.dialog != null) {
								PrilaviaDateApplication.dialog.dismiss();
								PrilaviaDateApplication.dialog = null;
							}
							ToastUtils.toast("更新失败");
						}
					});
				} else {
					
					String s = "";
					
					// unfinishedItemCode is always 0 to 12 here, because itemCodes only ever holds those
					// values.
					switch (unfinishedItemCode) {
					case 0:// 购房
						s = "请完成购房情况";
						break;
					case 1:// 购车
						s = "请完善购车情况";
						break;
					case 2://户口
						s = "请完善户口";
						break;
					case 3://公司行业
						s = "请完善公司行业";
						break;
					case 4://血型
						s = "请完善血型";
						break;
					case 5://是否吸烟
						s = "请完是否吸烟";
						break;
					case 6://是否喝酒
						s = "请完善是否喝酒";
						break;
					case 7://家务情况
						s = "请完善家务情况";
						break;
					case 8://厨艺情况
						s = "请完善厨艺情况";
						break;
					case 9://民族情况
						s = "请完善民族情况";
						break;
					case 10://宗教信仰
						s = "请完善宗教信仰";
						break;
					case 11://家中排行
						s = "请完善家中排行";
						break;
					case 12://父母情况
						s = "请完善父母情况";
						break;
					}

					ToastUtils.toast(s);
					// Brings the first unfinished row into view after the field-specific prompt is
					// shown.
					profileListView.setSelection(unfinishedPosition);
				}
			}		
			break;

		}
	}
	/**
	 * Builds the row and code lists from the shared user info before any view is bound, so the
	 * adapter created further down starts with the full set. Checks run in code order, so rows
	 * always appear sorted by field code from 0 to 12.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_complete_profile);
		
		/*************组装信息完善数据 带入******************************/
		
		entities.clear();
		itemCodes.clear();
		
		
		// A code of -1 marks a field as not yet set, and only such fields get a row. The row's
		// value is the field's current details text.
		if (PrilaviaDateApplication.getUser_info().getResult().getHousing().getCode() == -1) {
			entities.add(new UserEntity("你的购房情况是？", PrilaviaDateApplication.getUser_info().getResult().getHousing().getDetails(), null));
			itemCodes.add(0);
		}
		if (PrilaviaDateApplication.getUser_info().getResult().getNewcar().getCode() == -1) {
			entities.add(new UserEntity("你的购车情况是？", PrilaviaDateApplication.getUser_info().getResult().getNewcar().getDetails(), null));
			itemCodes.add(1);
		}
		if (PrilaviaDateApplication.getUser_info().getResult().getRegistered().getCode() == -1) {
			String registeredText = PrilaviaDateApplication.getUser_info().getResult().getRegistered().getDetails();
			// Registered-place text longer than 4 characters is cut to its first 4 plus "...", so
			// a 6-character name shows as 4 characters and "...". refreshHandler trims this row by
			// a different rule.
			if(registeredText.length()>4){
				registeredText = registeredText.substring(0, 4)+"...";
			}
			entities.add(new UserEntity("你的户口所在地是？", registeredText, null));
			itemCodes.add(2);
		}
		if (PrilaviaDateApplication.getUser_info().getResult().getIndustry().getCode() == -1) {
			entities.add(new UserEntity("你从事的行业是？",  PrilaviaDateApplication.getUser_info().getResult().getIndustry().getDetails(), null));
			itemCodes.add(3);
		}
		if (PrilaviaDateApplication.getUser_info().getResult().getBloadType().getCode() == -1) {
			entities.add(new UserEntity("你的血型是？", PrilaviaDateApplication.getUser_info().getResult().getBloadType().getDetails(), null));
			itemCodes.add(4);
		}
		
		
		if (PrilaviaDateApplication.getUser_info().getResult().getNewsmoking().getCode() == -1) {
			entities.add(new UserEntity("你是否吸烟？", PrilaviaDateApplication.getUser_info().getResult().getNewsmoking().getDetails(), null));
			itemCodes.add(5);
		}
		
		if (PrilaviaDateApplication.getUser_info().getResult().getNewdrinking().getCode() == -1) {
			entities.add(new UserEntity("你是否喝酒？", PrilaviaDateApplication.getUser_info().getResult().getNewdrinking().getDetails(), null));
			itemCodes.add(6);
		}
		
		if (PrilaviaDateApplication.getUser_info().getResult().getHousework().getCode() == -1) {
			entities.add(new UserEntity("家务如何分配？", PrilaviaDateApplication.getUser_info().getResult().getHousework().getDetails(), null));
			itemCodes.add(7);
		}
		
		if (PrilaviaDateApplication.getUser_info().getResult().getCuisine().getCode() == -1) {
			entities.add(new UserEntity("你的厨艺怎样？", PrilaviaDateApplication.getUser_info().getResult().getCuisine().getDetails(), null));
			itemCodes.add(8);
		}
		
		if (PrilaviaDateApplication.getUser_info().getResult().getNationality().getCode() == -1) {
			entities.add(new UserEntity("你的民族是？", PrilaviaDateApplication.getUser_info().getResult().getNationality().getDetails(), null));
			itemCodes.add(9);
		}
		
		if (PrilaviaDateApplication.getUser_info().getResult().getReligion().getCode() == -1) {
			entities.add(new UserEntity("你的宗教信仰是？", PrilaviaDateApplication.getUser_info().getResult().getReligion().getDetails(), null));
			itemCodes.add(10);
		}
		
		if (PrilaviaDateApplication.getUser_info().getResult().getTophome().getCode() == -1) {
			entities.add(new UserEntity("你的家中排行是？", PrilaviaDateApplication.getUser_info().getResult().getTophome().getDetails(), null));
			itemCodes.add(11);
		}
		
		if (PrilaviaDateApplication.getUser_info().getResult().getParentssituationu().getCode() == -1) {
			entities.add(new UserEntity("你的父母状况是？", PrilaviaDateApplication.getUser_info().getResult().getParentssituationu().getDetails(), null));
			itemCodes.add(12);
		}
		
		
		/** 左侧返回按钮设置不可见 ***/
		leftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
		// Hiding the back arrow, together with onKeyUp swallowing the Back key, leaves the shown
		// code no way to close this screen other than a successful submit.
		leftButton.setVisibility(View.INVISIBLE);

		rightButton = (Button) findViewById(R.id.iv_common_title_right_button);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("星缘交友");
		profileListView = (ListView) findViewById(R.id.lv_prilavia_user_confirm);
		// The adapter gets the entities list. refreshHandler refills that same list object instead
		// of assigning a new one, then calls adapter.Refresh().
		adapter = new UserInfoAdapter(UserCompleteProfileActivity.this,entities);
		profileListView.setAdapter(adapter);
		
		rightButton.setOnClickListener(this);
		
		profileListView.setOnItemClickListener(this);
		
		// From KitKat on, the status bar is made translucent and tinted. The root layout is then
		// padded by the bar's insets so content does not sit beneath it. getPixelInsetTop(false)
		// leaves the action bar height out of the top padding.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			LinearLayout main = (LinearLayout) this.findViewById(R.id.parent_ll);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
			// 状态栏Rect区域
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			main.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());

		}
	}

	/**
	 * Opens the picker for the tapped row. Dispatch goes by itemCodes.get(position), the field
	 * code, not by position, because rows exist only for unfilled fields. With itemCodes [2, 8],
	 * for example, position 1 runs case 8. Wheel dialogs get the application context, this
	 * activity, the configured option list for the field and the user's current entry for it. The
	 * address picker gets only a title, with null in place of an entry. Every dialog gets
	 * refreshHandler and the row position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d("UserCompleteProfileActivity", position+"");
		
		switch (itemCodes.get(position)) {
		case 0:// 购房
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "购房情况:", PrilaviaDateApplication.getConfig_dirctory().getResult()
					.getHousing(), PrilaviaDateApplication.getUser_info().getResult().getHousing(), 0,position);
			break;
		case 1:// 购车
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "购车情况:", PrilaviaDateApplication.getConfig_dirctory().getResult()
					.getCar(), PrilaviaDateApplication.getUser_info().getResult().getNewcar(), 0, position);
			break;
			
		case 2:// 户口
			new AddressPickerDialog(UserCompleteProfileActivity.this, refreshHandler, "户口", null, position);
			break;
		
	
		
		case 3://公司行业
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "公司行业:", PrilaviaDateApplication.getConfig_dirctory().getResult().getIndustry(),
					PrilaviaDateApplication.getUser_info().getResult().getIndustry(), 0, position);
			break;
		case 4://血型
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "血型:", PrilaviaDateApplication.getConfig_dirctory().getResult().getBloodtype(),
					PrilaviaDateApplication.getUser_info().getResult().getBloadType(), 0, position);
			break;
		case 5://是否吸烟
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "是否吸烟:", PrilaviaDateApplication.getConfig_dirctory().getResult().getSmoking(),
					PrilaviaDateApplication.getUser_info().getResult().getNewsmoking(), 0, position);
			break;
		case 6://是否喝酒
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "是否喝酒:", PrilaviaDateApplication.getConfig_dirctory().getResult().getDrinking(),
					PrilaviaDateApplication.getUser_info().getResult().getNewdrinking(), 0, position);
			break;
		case 7://家务情况
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "家务:", PrilaviaDateApplication.getConfig_dirctory().getResult().getHousehold(),
					PrilaviaDateApplication.getUser_info().getResult().getHousework(), 0, position);
			break;
		case 8://厨艺情况
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "厨艺:", PrilaviaDateApplication.getConfig_dirctory().getResult().getCooking(),
					PrilaviaDateApplication.getUser_info().getResult().getCuisine(), 0, position);
			break;
		case 9://民族情况
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "民族:", PrilaviaDateApplication.getConfig_dirctory().getResult().getNationality(),
					PrilaviaDateApplication.getUser_info().getResult().getNationality(), 0, position);
			break;
		case 10://宗教信仰
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "宗教信仰:", PrilaviaDateApplication.getConfig_dirctory().getResult().getReligion(),
					PrilaviaDateApplication.getUser_info().getResult().getReligion(), 0, position);
			break;
		case 11://家中排行
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "家中排行:", PrilaviaDateApplication.getConfig_dirctory().getResult().getSeniority(),
					PrilaviaDateApplication.getUser_info().getResult().getTophome(), 0, position);
			break;
		case 12://父母情况
			new EntityWheelDialog(UserCompleteProfileActivity.this.getApplicationContext(), this, refreshHandler, "父母情况:", PrilaviaDateApplication.getConfig_dirctory().getResult().getParants_condition(),
					PrilaviaDateApplication.getUser_info().getResult().getParentssituationu(), 0, position);
			break;
		}
		// selectedPosition becomes 6 only when a row past index 6 is tapped in a list of more than
		// 6 rows; otherwise it is 0. Tapping position 8 of 10 gives 6, and tapping position 3
		// gives 0.
		if (position > 6 && itemCodes.size() > 6) {
			selectedPosition = 6;
		} else {
			selectedPosition = 0;
		}
		
	}
	
	/**
	 * Any message, whatever it carries, triggers a full rebuild of the rows. When msg.obj is a
	 * BaseEntity, msg.what must be a valid row index into itemCodes; otherwise the && stops before
	 * itemCodes.get is evaluated.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The address picker hands back its pick, the registered place, as msg.obj.
			if (msg.obj instanceof BaseEntity && itemCodes.get(msg.what) == 2) {
				// Only the registered field is written here. For every other field, this handler
				// just rereads whatever the shared user info holds when the message arrives.
				PrilaviaDateApplication.getUser_info().getResult().setRegistered((BaseEntity) msg.obj);
			}
			// Rebuilding from scratch in itemCodes order keeps entities parallel to itemCodes,
			// since each case adds exactly one row.
			entities.clear();
			for (int i = 0; i < itemCodes.size(); i++) {
				switch (itemCodes.get(i)) {
				case 0:// 购房
					entities.add(new UserEntity("你的购房情况是？", PrilaviaDateApplication.getUser_info().getResult().getHousing().getDetails(), null));
					break;
				case 1:// 购车
					entities.add(new UserEntity("你的购车情况是？", PrilaviaDateApplication.getUser_info().getResult().getNewcar().getDetails(), null));
					break;
				case 2:// 户口
					String registeredText = PrilaviaDateApplication.getUser_info().getResult().getRegistered().getDetails();
					// Here the registered text is cut only when it exceeds 8 characters, and then
					// it keeps 7 plus "...". A 9-character name shows as 7 characters and "...",
					// while one of exactly 8 stays whole. onCreate used a 4-character rule for the
					// first display.
					if(registeredText.length()>8){
						registeredText = registeredText.substring(0, 7)+"...";
					}
					entities.add(new UserEntity("你的户口所在地是？",registeredText, null));
					break;
			
				case 3://公司行业
					entities.add(new UserEntity("你从事的行业是？", PrilaviaDateApplication.getUser_info().getResult().getIndustry().getDetails(), null));
					break;
				case 4://血型
					entities.add(new UserEntity("你的血型是？",   PrilaviaDateApplication.getUser_info().getResult().getBloadType().getDetails(), null));
					break;
				case 5://是否吸烟
					entities.add(new UserEntity("你是否吸烟？", PrilaviaDateApplication.getUser_info().getResult().getNewsmoking().getDetails(), null));
					break;
				case 6://是否喝酒
					entities.add(new UserEntity("你是否喝酒？", PrilaviaDateApplication.getUser_info().getResult().getNewdrinking().getDetails(), null));
					break;
				case 7://家务情况
					entities.add(new UserEntity("家务如何分配？", PrilaviaDateApplication.getUser_info().getResult().getHousework().getDetails(), null));
					break;
				case 8://厨艺情况
					String cuisineText =PrilaviaDateApplication.getUser_info().getResult().getCuisine().getDetails();
					// Details for field code 8 longer than 8 characters keep their first 8 plus
					// "...". onCreate shows this row untrimmed.
					if(cuisineText.length()>8){
						cuisineText = cuisineText.substring(0, 8)+"...";
					}
					entities.add(new UserEntity("你的厨艺怎样？",  cuisineText, null));
					break;
				case 9://民族情况
					entities.add(new UserEntity("你的民族是？",  PrilaviaDateApplication.getUser_info().getResult().getNationality().getDetails(), null));
					break;
				case 10://宗教信仰
					entities.add(new UserEntity("你的宗教信仰是？", PrilaviaDateApplication.getUser_info().getResult().getReligion().getDetails(), null));
					break;
				case 11://家中排行
					entities.add(new UserEntity("你的家中排行是？",  PrilaviaDateApplication.getUser_info().getResult().getTophome().getDetails(), null));
					break;
				case 12://父母情况
					entities.add(new UserEntity("你的父母状况是？",  PrilaviaDateApplication.getUser_info().getResult().getParentssituationu().getDetails(), null));
					break;

				}
			}
			// Called only after the list holds every row again, so the adapter never redraws from
			// a half-filled list.
			adapter.Refresh();
		}

	};
	
	/***************************拦截手机Back键*******************************************/

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true for Back on key up, without calling super, keeps Activity's default Back
		// handling from running, so Back does not close this screen. All other keys fall through
		// to the default.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
}
