/*
 * Collects a new user's ten profile answers and sends them to the server in one request. onCreate
 * turns the stored codes for eight fields into display names on eight pool tasks and writes those
 * names back into the shared application user info. A handler polls until the tasks are done and
 * then builds the rows. Tapping a row opens a picker that gets the handler and the row's position,
 * and handler cases 0 to 9 store the pick and rebuild the rows. The title-bar button checks every
 * field, submits, and on success routes to phone binding or home, depending on a flag carried in
 * the intent.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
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
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.prilavia.date.view.AddressPickerDialog;
import com.prilavia.date.view.BirthdayWheelDialog;
import com.prilavia.date.view.EntityWheelDialog;
import com.prilavia.date.view.NumericWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen shows ten profile fields as list rows and lets each be changed through a picker. It
 * submits them all at once, then moves on to phone binding or the home screen. The values live on
 * the shared PrilaviaDateApplication user info, and the rows are rebuilt from it after each change.
 */
@SuppressLint("HandlerLeak")
public class PrilaviaUserConfirmActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * These views are looked up in onCreate. The left title button is hidden, and the right one is
	 * the submit button handled in onClick.
	 */
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView titleText;
	private ListView listView;
	/**
	 * This adapter is created once, in the initMessage case. The refreshMessage case calls Refresh
	 * on it, so refreshes rely on init having already run.
	 */
	private UserInfoAdapter adapter;
	/**
	 * These are read from the Code and Value extras. UpdateSource is called only when they and
	 * className are all non-null.
	 */
	private String code;
	private String value;
	/**
	 * This becomes true only after the rows are first built, and onClick submits only while it is
	 * true.
	 */
	private boolean ready=false;
	private String className;
	/**
	 * onClick checks this together with ready, and a submit starts only while it is false.
	 */
	private boolean submitting=false;
	/**
	 * These are the row models in labelResIds order. initResource appends all ten each time it
	 * runs, so a rebuild must clear the list first.
	 */
	private List<UserEntity> entities=new ArrayList<UserEntity>();
	/**
	 * This is the row the list scrolls to when it is first built. It comes from the selected extra
	 * and drops to 0 if reading the extras throws. Each handler case 0 to 9 then sets it to the
	 * row just edited.
	 */
	private int selectedIndex=0;
	/**
	 * initMessage builds the rows only once this reads zero. onCreate sets it to 8 before queuing
	 * the lookups.
	 */
	final AtomicInteger pendingTasks=new AtomicInteger(); // counted down by eight pool threads at once
	/**
	 * This comes from the CompletePhone extra and is copied onto
	 * PrilaviaDateApplication.completePhone, which is the copy the submit response reads. A value
	 * of 1 sends the user to phone binding, and any other value sends them home.
	 */
	private int completePhone=-1;
	/**
	 * onCreate calls this only when the Code, Value and className extras are all present.
	 */
	public void UpdateSource(String className, String value) {
		
	}

	/**插入或修改用户的个人信息
	 * 
	 */	
	public void prilaviaUserConfirm(){
		// The checks run in row order and stop at the first field that is missing, showing a toast
		// that names the field and scrolling the list. A birthday counts as missing when it is 未知,
		// empty, or the literal text empty.
		if(PrilaviaDateApplication.getUser_info().getResult().getBirthday().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getBirthday().equals("")||PrilaviaDateApplication.getUser_info().getResult().getBirthday().equals("empty")){
			ToastUtils.toast("请填写您的生日");
			listView.setSelection(0);
			return;
		}
		
		// Height uses -1 as its unset marker, so it is tested as a number and not with the string
		// checks used for the other fields.
		if(PrilaviaDateApplication.getUser_info().getResult().getHeight()==-1){
			ToastUtils.toast("请填写您的身高");
			listView.setSelection(1);
			return;
		}
		
		// The code-backed fields are tested on their Details display text, which the onCreate
		// lookups and the picker handler cases fill in. The null test comes first, so equals is
		// never called on null.
		if(PrilaviaDateApplication.getUser_info().getResult().getCity().getDetails()==null||PrilaviaDateApplication.getUser_info().getResult().getCity().getDetails().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getCity().getDetails().equals("")||PrilaviaDateApplication.getUser_info().getResult().getCity().getDetails().equals("empty")){
			ToastUtils.toast("请填写您的居住地");
			listView.setSelection(2);
			return;
		}
		
		if(PrilaviaDateApplication.getUser_info().getResult().getHometown().getDetails()==null||PrilaviaDateApplication.getUser_info().getResult().getHometown().getDetails().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getHometown().getDetails().equals("")||PrilaviaDateApplication.getUser_info().getResult().getHometown().getDetails().equals("empty")){
			ToastUtils.toast("请填写您的家乡");
			listView.setSelection(3);
			return;
		}
		
		if(PrilaviaDateApplication.getUser_info().getResult().getEducation().getDetails()==null||PrilaviaDateApplication.getUser_info().getResult().getEducation().getDetails().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getEducation().getDetails().equals("")||PrilaviaDateApplication.getUser_info().getResult().getEducation().getDetails().equals("empty")){
			ToastUtils.toast("请填写您的学历");
			listView.setSelection(4);
			return;
		}
		
		if(PrilaviaDateApplication.getUser_info().getResult().getIncome().getDetails()==null||PrilaviaDateApplication.getUser_info().getResult().getIncome().getDetails().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getIncome().getDetails().equals("")||PrilaviaDateApplication.getUser_info().getResult().getIncome().getDetails().equals("empty")){
			ToastUtils.toast("请填写您的收入");
			listView.setSelection(4);
			return;
		}
		
		if(PrilaviaDateApplication.getUser_info().getResult().getNewNature().getDetails()==null||PrilaviaDateApplication.getUser_info().getResult().getNewNature().getDetails().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getNewNature().getDetails().equals("")||PrilaviaDateApplication.getUser_info().getResult().getNewNature().getDetails().equals("empty")){
			ToastUtils.toast("请填写您的公司");
			listView.setSelection(4);
			return;
		}
		
		if(PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().getDetails()==null||PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().getDetails().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().getDetails().equals("")||PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().getDetails().equals("empty")){
			ToastUtils.toast("请填写您的工作时间");
			listView.setSelection(4);
			return;
		}
		
		if(PrilaviaDateApplication.getUser_info().getResult().getMarriage().getDetails()==null||PrilaviaDateApplication.getUser_info().getResult().getMarriage().getDetails().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getMarriage().getDetails().equals("")||PrilaviaDateApplication.getUser_info().getResult().getMarriage().getDetails().equals("empty")){
			ToastUtils.toast("请填写您的婚姻状况");
			listView.setSelection(4);
			return;
		}
		
		if(PrilaviaDateApplication.getUser_info().getResult().getHavechildren().getDetails()==null||PrilaviaDateApplication.getUser_info().getResult().getHavechildren().getDetails().equals("未知")||PrilaviaDateApplication.getUser_info().getResult().getHavechildren().getDetails().equals("")||PrilaviaDateApplication.getUser_info().getResult().getHavechildren().getDetails().equals("empty")){
			ToastUtils.toast("请填写您的子女状况");
			listView.setSelection(4);
			return;
		}

		// The dialog is kept in PrilaviaDateApplication.dialog. Every exit path below
		// dismisses it and sets it to null, so a later call can create a fresh one.
		CommonMethod.createLoadingDialog(PrilaviaUserConfirmActivity.this, "加载中...");
		
		// The request sends codes, not display names, for the eight code-backed fields, plus the
		// raw birthday string and the height as text. For example, a height of 170 is sent as
		// "170".
		String url=ApiUrls.setBasicApi;
		HttpParams params=new HttpParams();
		params.put("birthday", PrilaviaDateApplication.getUser_info().getResult().getBirthday());
		params.put("height", PrilaviaDateApplication.getUser_info().getResult().getHeight()+"");
		params.put("city", PrilaviaDateApplication.getUser_info().getResult().getCity().getCode()+"");
		params.put("education", PrilaviaDateApplication.getUser_info().getResult().getEducation().getCode()+"");
		params.put("income", PrilaviaDateApplication.getUser_info().getResult().getIncome().getCode()+"");
		params.put("homeTown", PrilaviaDateApplication.getUser_info().getResult().getHometown().getCode()+"");
		params.put("newWorkStatus", PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().getCode()+"");
		params.put("newNature", PrilaviaDateApplication.getUser_info().getResult().getNewNature().getCode()+"");
		params.put("marriage", PrilaviaDateApplication.getUser_info().getResult().getMarriage().getCode()+"");
		params.put("haveChildren", PrilaviaDateApplication.getUser_info().getResult().getHavechildren().getCode()+"");
		// With no network the request is never sent. The loading dialog just opened is closed at
		// once and a network toast is shown.
		if (CommonMethod.isNet(PrilaviaUserConfirmActivity.this)) {
			
			HttpRequestUtils.sendRequestByGet(url, params,new Listener<String>() {
				@Override
				public void onResponse(String response) {	

					Logger.d("PrilaviaLoginActivity", response);

					try {
						JSONObject json=new JSONObject(response);
						// A code of 0 means success. Any other code comes with a ret number, which
						// RetErrorCodeHelper turns into the message shown in the toast.
						int code=json.getInt("code");	
						if(code==0){
							
							// Navigation happens before the response is stored. Both target
							// methods call finish, so the storing task below runs after this
							// screen has closed but is still handed this activity.
							if(PrilaviaDateApplication.completePhone==1){
								toConfirmPhone();
							}else{
								toHomeActiviy();
							}
							
							// The raw response JSON is passed to DataOptionUtils on a pool thread
							// rather than on the response callback.
							ThreadUtils.getInstances().getPool().execute(new Thread() {
								public void run() {
									super.run();
									DataOptionUtils.addUserInfoByJson(response, PrilaviaUserConfirmActivity.this);
								};
							});
						}else{
							RetErrorCodeHelper errorCodeHelper=new RetErrorCodeHelper();
							int ret=json.getInt("ret");
							String errorMsg=errorCodeHelper.getMessage(ret);
							Logger.e("response error", "get proving num error:"+errorMsg);
							ToastUtils.toast(errorMsg);	
						}
					} catch (JSONException e) {
						
					}
					
					// This also runs when the JSON fails to parse, because that exception is
					// caught above, so a received response closes the dialog in each of those
					// branches.
					if(PrilaviaDateApplication.dialog!=null){
						PrilaviaDateApplication.dialog.dismiss();
						PrilaviaDateApplication.dialog=null;
					}
				}
			},new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logger.d("PrilaviaLoginActivity", "error");				
					
					if(PrilaviaDateApplication.dialog!=null){
						PrilaviaDateApplication.dialog.dismiss();
						PrilaviaDateApplication.dialog=null;
					}
					// On a network failure the dialog is closed first and then the generic network
					// toast is shown.
					ToastUtils.toastNetError();
				}
			});
		} else {
			if(PrilaviaDateApplication.dialog!=null){
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog=null;
			}
			ToastUtils.toastNetError();
		}
		
		
	
	}
	/**
	 * This appends one row per labelResIds entry, in that order. The birthday is read directly
	 * from the shared user info, and the other rows use this class's name fields and height. It
	 * never clears entities itself.
	 */
	public void initResource(){
	
		String birthday=PrilaviaDateApplication.getUser_info().getResult().getBirthday();
		try {
			// A long birthday keeps only its first 10 characters, so a 19-character value shows as
			// characters 0 to 9. Any exception here, such as from a null birthday, leaves the row
			// text empty.
			if(birthday.trim().length()>10){
				birthday=birthday.substring(0, 10);
			}
		} catch (Exception e) {
			birthday="";
		}
		
		entities.add(new UserEntity(getResources().getString(labelResIds[0]), birthday,RegisterBindBirthdayActivity.class));
		try {
			// The height is converted to text on every rebuild, so an unset height shows as "-1".
			// If the getter chain throws, the previous text is kept.
			height=PrilaviaDateApplication.getUser_info().getResult().getHeight()+"";
		} catch (Exception e) {
		}
		
		entities.add(new UserEntity(getResources().getString(labelResIds[1]), height,RegisterBindHeightActivity.class));
		
		String shownCityName="";
		// A name longer than 8 trimmed characters is cut to 7 and followed by "...". For example,
		// a 10-character name shows its first 7 characters plus "...", while an 8-character name
		// is shown in full.
		if(cityName.trim().length()>8){
			shownCityName=cityName.trim().substring(0, 7)+"...";
		}else{
			shownCityName=cityName.trim();
		}
		entities.add(new UserEntity(getResources().getString(labelResIds[2]), shownCityName,RegisterBindCityActivity.class));
		
		String shownHometownName="";
		// The hometown is logged before and after truncation, between markers, so leading or
		// trailing whitespace can be seen in the log.
		Logger.d("PrilaviaLoginActivity", "--->>>"+hometownName+"<<<---");
		if(hometownName.trim().length()>8){
			shownHometownName=hometownName.trim().substring(0, 7)+"...";
		}else{
			shownHometownName=hometownName.trim();
		}
		Logger.d("PrilaviaLoginActivity", "--->>>"+shownHometownName+"<<<---");
		entities.add(new UserEntity(getResources().getString(labelResIds[3]), shownHometownName,RegisterBindHomeActivity.class));
		// The remaining six rows use the name fields as they stand, with no truncation.
		entities.add(new UserEntity(getResources().getString(labelResIds[4]), educationName,RegisterBindDegreeActivity.class));
		entities.add(new UserEntity(getResources().getString(labelResIds[5]), incomeName,RegisterBindIncomeActivity.class));
		entities.add(new UserEntity(getResources().getString(labelResIds[6]), natureName,RegisterBindCompanyActivity.class));
		entities.add(new UserEntity(getResources().getString(labelResIds[7]), workStatusName,RegisterBindWorkTimeActivity.class));
		entities.add(new UserEntity(getResources().getString(labelResIds[8]), marriageName,RegisterBindMarriageActivity.class));
		entities.add(new UserEntity(getResources().getString(labelResIds[9]), childrenName,RegisterBindChildrenActivity.class));
	
	}
	/**
	 * These message codes sit well above 0 to 9, so they never clash with the handler cases for
	 * row positions.
	 */
	private final int initMessage=551;
	private final int refreshMessage=552;
	
	/**
	 * The order here fixes the row order. Positions 0–9 in onItemClick, the handler cases and the
	 * setSelection calls in prilaviaUserConfirm all rely on it.
	 */
	private int [] labelResIds=new int[] {
			R.string.prilavia_user_confirm_birthday,
			R.string.prilavia_user_confirm_hight,
			R.string.prilavia_user_confirm_current_living,
			R.string.prilavia_user_confirm_hometown,
			R.string.prilavia_user_confirm_degree,
			R.string.prilavia_user_confirm_income,
			R.string.prilavia_user_confirm_company,
			R.string.prilavia_user_confirm_working_time,
			R.string.prilavia_user_confirm_marriage_cendition,
			R.string.prilavia_user_confirm_children_cendition };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {				
			case R.id.iv_common_title_right_button:	
			// A quick second tap is dropped. The event is logged for every tap that gets through,
			// even when ready or submitting then blocks the submit.
			if(!CommonMethod.isFastDoubleClick()){
				MobclickAgent.onEvent(PrilaviaUserConfirmActivity.this, "BHL_confirm_submit");
				if(ready&&!submitting){
					prilaviaUserConfirm();
				}
			}
				break;
			default:
				break;					
		}
	}

	
	/**
	 * These are the display names for the code-backed rows. onCreate's pool tasks fill them, the
	 * handler cases replace them after a pick, and initResource reads them. They start empty, so
	 * initResource can trim them before any lookup has run.
	 */
	String cityName="";
	String hometownName="";
	String educationName="";
	String incomeName="";
	String natureName="";
	String workStatusName="";
	String marriageName="";
	String childrenName="";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_prilavia_user_confirm);
        // All the extras are read inside one try. If the intent has no extras, getExtras returns
        // null, the catch resets selectedIndex to 0, and the CompletePhone copy is skipped. A
        // missing selected or CompletePhone key reads as 0.
        try {
        	Intent intent=getIntent();
        	code=intent.getExtras().getString("Code");
        	value=intent.getExtras().getString("Value");
        	className=intent.getExtras().getString("className");
        	selectedIndex=intent.getExtras().getInt("selected");
        	completePhone=intent.getExtras().getInt("CompletePhone");
        	// The value is stored on the application because the submit response callback reads it
        	// from there.
        	PrilaviaDateApplication.completePhone=completePhone;
        	Logger.d("PrilaviaUserConfirmActivity", completePhone+"");
        	if(value!=null&&className!=null&&code!=null){
        		UpdateSource(className,value);
        	}
		} catch (Exception e) {
			selectedIndex=0;
		}
    	
		listView=(ListView)this.findViewById(R.id.lv_prilavia_user_confirm);
		titleText=(TextView)this.findViewById(R.id.tv_common_title_center_msg);
		titleText.setText("示例交友");
		rightButton=(ImageView) this.findViewById(R.id.iv_common_title_right_button);
		rightButton.setVisibility(View.VISIBLE);
		
		leftButton=(ImageView) this.findViewById(R.id.iv_common_title_left_button);
		leftButton.setVisibility(View.INVISIBLE);
		
		// The same right button is looked up again here and wired to onClick, which starts the
		// submit.
		this.findViewById(R.id.iv_common_title_right_button).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		///初始化
		pendingTasks.set(8);
		// The first check runs on a later pass of the main loop. While lookups are still pending,
		// the check re-posts itself every 500 ms.
		handler.sendEmptyMessage(initMessage);
		
		ThreadUtils.getInstances().getPool().execute(new Thread() {
			public void run() {
				super.run();
				// Each lookup turns a stored code into its display name and writes it back into
				// the shared user info Details. That is the text prilaviaUserConfirm later tests for
				// "未知", "" or "empty".
				cityName=DataOptionUtils.CheckCityNameByCode(PrilaviaDateApplication.getCity_drictory(), PrilaviaDateApplication.getUser_info().getResult().getCity().getCode());
				PrilaviaDateApplication.getUser_info().getResult().getCity().setDetails(cityName);
				pendingTasks.decrementAndGet();
			};
		});
		
		ThreadUtils.getInstances().getPool().execute(new Thread() {
			public void run() {
				super.run();
				hometownName=DataOptionUtils.CheckCityNameByCode(PrilaviaDateApplication.getCity_drictory(), PrilaviaDateApplication.getUser_info().getResult().getHometown().getCode());
				PrilaviaDateApplication.getUser_info().getResult().getHometown().setDetails(hometownName);
				pendingTasks.decrementAndGet();
			};
		});
		
		// The education, income, company, work-time, marriage and children lookups work the same
		// way. Each finds a name in its config list by the stored code, sets one name field and
		// one Details value, and then counts down once.
		ThreadUtils.getInstances().getPool().execute(new Thread() {
			public void run() {
				super.run();
				educationName=DataOptionUtils.getConfigValueByCode(PrilaviaDateApplication.getConfig_dirctory().getResult().getEducation(), PrilaviaDateApplication.getUser_info().getResult().getEducation().getCode());
				PrilaviaDateApplication.getUser_info().getResult().getEducation().setDetails(educationName);
				pendingTasks.decrementAndGet();
			};
		});
		
		ThreadUtils.getInstances().getPool().execute(new Thread() {
			public void run() {
				super.run();
				incomeName=DataOptionUtils.getConfigValueByCode(PrilaviaDateApplication.getConfig_dirctory().getResult().getIncome(), PrilaviaDateApplication.getUser_info().getResult().getIncome().getCode());
				PrilaviaDateApplication.getUser_info().getResult().getIncome().setDetails(incomeName);
				pendingTasks.decrementAndGet();
			};
		});
		
		ThreadUtils.getInstances().getPool().execute(new Thread() {
			public void run() {
				super.run();
				natureName=DataOptionUtils.getConfigValueByCode(PrilaviaDateApplication.getConfig_dirctory().getResult().getCompany(), PrilaviaDateApplication.getUser_info().getResult().getNewNature().getCode());
				PrilaviaDateApplication.getUser_info().getResult().getNewNature().setDetails(natureName);
				pendingTasks.decrementAndGet();
			};
		});
		
		ThreadUtils.getInstances().getPool().execute(new Thread() {
			public void run() {
				super.run();
				workStatusName=DataOptionUtils.getConfigValueByCode(PrilaviaDateApplication.getConfig_dirctory().getResult().getTime(), PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().getCode());
				PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().setDetails(workStatusName);
				pendingTasks.decrementAndGet();
			};
		});
		
		ThreadUtils.getInstances().getPool().execute(new Thread() {
			public void run() {
				super.run();
				marriageName=DataOptionUtils.getConfigValueByCode(PrilaviaDateApplication.getConfig_dirctory().getResult().getMarrage(), PrilaviaDateApplication.getUser_info().getResult().getMarriage().getCode());
				PrilaviaDateApplication.getUser_info().getResult().getMarriage().setDetails(marriageName);
				pendingTasks.decrementAndGet();
			};
		});
		
	    ThreadUtils.getInstances().getPool().execute(new Thread() {
			public void run() {
				super.run();
				childrenName=DataOptionUtils.getConfigValueByCode(PrilaviaDateApplication.getConfig_dirctory().getResult().getHavechildren(), PrilaviaDateApplication.getUser_info().getResult().getHavechildren().getCode());
				PrilaviaDateApplication.getUser_info().getResult().getHavechildren().setDetails(childrenName);
				pendingTasks.decrementAndGet();
			};
		});
    }
    
	/**
	 * This is the text form of the height. initResource and handler case 1 set it, and onItemClick
	 * reads it to choose where the height wheel starts.
	 */
	private String height="";

    
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public final void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The birthday arrives as a String in msg.obj and is written straight into the
				// shared user info.
				String birthday=(String)msg.obj;
				Logger.d("case 0", birthday);
				PrilaviaDateApplication.getUser_info().getResult().setBirthday(birthday);
				selectedIndex=0;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 1:
				// The height arrives as an Integer. Both the text field and the shared int are
				// updated, so the rebuilt row and the submitted value match.
				Integer pickedHeight=( Integer)msg.obj;
				Logger.d("case 1", pickedHeight+"");
				height=pickedHeight+"";
				PrilaviaDateApplication.getUser_info().getResult().setHeight(pickedHeight);
				selectedIndex=1;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 2:
				// The address picker sends a BaseEntity that carries both a code and a name. The
				// code is what gets submitted, and the name is what validation and the row display
				// use.
				BaseEntity cityEntity=(BaseEntity)msg.obj;
				Logger.d("case 2", cityEntity.getDetails()+"");
				cityName=cityEntity.getDetails();			
				PrilaviaDateApplication.getUser_info().getResult().getCity().setCode(cityEntity.getCode());
				PrilaviaDateApplication.getUser_info().getResult().getCity().setDetails(cityEntity.getDetails());
				Logger.d("case 2", PrilaviaDateApplication.getUser_info().getResult().getCity().getDetails()+"");
				selectedIndex=2;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 3:
				// Case 3 does for the hometown what case 2 does for the city.
				BaseEntity hometown=(BaseEntity)msg.obj;
				hometownName=hometown.getDetails();
				PrilaviaDateApplication.getUser_info().getResult().getHometown().setCode(hometown.getCode());
				PrilaviaDateApplication.getUser_info().getResult().getHometown().setDetails(hometown.getDetails());
				Logger.d("case 3", PrilaviaDateApplication.getUser_info().getResult().getHometown().getDetails()+"");
				selectedIndex=3;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 4:
				// For the wheel rows the message carries no value. The name is read back from the
				// same user-info entity that onItemClick gave to the dialog.
				educationName=PrilaviaDateApplication.getUser_info().getResult().getEducation().getDetails();
				selectedIndex=4;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 5:
				incomeName=PrilaviaDateApplication.getUser_info().getResult().getIncome().getDetails();
				selectedIndex=5;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 6:
				natureName=PrilaviaDateApplication.getUser_info().getResult().getNewNature().getDetails();
				selectedIndex=6;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 7:
				workStatusName=PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().getDetails();
				selectedIndex=7;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 8:
				marriageName=PrilaviaDateApplication.getUser_info().getResult().getMarriage().getDetails();
				selectedIndex=8;
				handler.sendEmptyMessage(refreshMessage);
				break;
			case 9:
				childrenName=PrilaviaDateApplication.getUser_info().getResult().getHavechildren().getDetails();
				selectedIndex=9;
				handler.sendEmptyMessage(refreshMessage);
				break;

			case initMessage:
				// The rows are built only after all eight lookups have finished, because
				// initResource reads the name fields those lookups fill.
				if(pendingTasks.get()==0){					
					initResource();
					adapter=new UserInfoAdapter(PrilaviaUserConfirmActivity.this, entities);
					listView.setAdapter(adapter);
					// This scrolls to the row named by the selected extra, or to row 0.
					listView.setSelection(selectedIndex);
					ready=true;
				}else{
					// background lookups still running, check again shortly
					handler.sendEmptyMessageDelayed(initMessage, 500);
				}
				break;
			case refreshMessage:
				// Clearing first keeps the list at ten rows, because initResource only appends.
				entities.clear();
				initResource();
				adapter.Refresh();
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each position opens the picker for that row and passes it the handler and the position.
		// The handler case with the matching number then takes the result.
		switch (position) {
		case 0:
			new BirthdayWheelDialog(PrilaviaUserConfirmActivity.this, handler, "你的生日是", PrilaviaDateApplication.getUser_info().getResult().getBirthday(), position);
			break;
		case 1:
			// When the height text is unusable the wheel starts at 0. Otherwise it starts at the
			// parsed value, so "170" starts the wheel at 170. The wheel's range comes from the
			// configured height minimum and maximum.
			if (height.equals("未知") || height.equals("") || height.equals("empty")) {
				new NumericWheelDialog(getApplicationContext(),
						PrilaviaUserConfirmActivity.this, handler, "你的身高是",
						PrilaviaDateApplication.getConfig_dirctory().getResult()
								.getHeight().getMax(),
						PrilaviaDateApplication.getConfig_dirctory().getResult()
								.getHeight().getMin(), 0, position);
			} else {
				new NumericWheelDialog(getApplicationContext(),
						PrilaviaUserConfirmActivity.this, handler, "你的身高是",
						PrilaviaDateApplication.getConfig_dirctory().getResult()
								.getHeight().getMax(),
						PrilaviaDateApplication.getConfig_dirctory().getResult()
								.getHeight().getMin(), Integer.parseInt(height), position);
			}
			break;
		case 2:
			// Both address pickers start from the current code of their field, as text.
			new AddressPickerDialog(PrilaviaUserConfirmActivity.this,handler, "居住地",PrilaviaDateApplication.getUser_info().getResult().getCity().getCode() + "",position);
			break;
		case 3:
			new AddressPickerDialog(PrilaviaUserConfirmActivity.this,handler, "家乡",PrilaviaDateApplication.getUser_info().getResult().getHometown().getCode() + "",position);
			break;
		case 4:		
			// Each wheel picker gets its config list, the user-info entity it fills in, and the
			// list's first visible position. The marriage and children rows pass that position
			// plus one.
			new EntityWheelDialog(getApplicationContext(),PrilaviaUserConfirmActivity.this, handler, "学历:",PrilaviaDateApplication.getConfig_dirctory().getResult().getEducation(),PrilaviaDateApplication.getUser_info().getResult().getEducation(),
						(listView.getFirstVisiblePosition()),position);
			break;
		case 5:
				new EntityWheelDialog(getApplicationContext(),PrilaviaUserConfirmActivity.this, handler, "月收入:",PrilaviaDateApplication.getConfig_dirctory().getResult().getIncome(),PrilaviaDateApplication.getUser_info().getResult().getIncome(),
								(listView.getFirstVisiblePosition()),position);
			break;
		case 6:
				new EntityWheelDialog(getApplicationContext(),PrilaviaUserConfirmActivity.this, handler, "公司性质:",PrilaviaDateApplication.getConfig_dirctory().getResult().getCompany(),PrilaviaDateApplication.getUser_info().getResult().getNewNature(),
								(listView.getFirstVisiblePosition()),position);
			break;
		case 7:	
				new EntityWheelDialog(getApplicationContext(),PrilaviaUserConfirmActivity.this, handler, "工作时间:",PrilaviaDateApplication.getConfig_dirctory().getResult().getTime(),PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus(),
							(listView.getFirstVisiblePosition()),position);
			break;
		case 8:
			new EntityWheelDialog(getApplicationContext(),PrilaviaUserConfirmActivity.this, handler, "婚姻状况:",PrilaviaDateApplication.getConfig_dirctory().getResult().getMarrage(),PrilaviaDateApplication.getUser_info().getResult().getMarriage(),
							(listView.getFirstVisiblePosition()+1),position);
			break;
		case 9:		
				new EntityWheelDialog(getApplicationContext(),PrilaviaUserConfirmActivity.this, handler, "有无子女:",PrilaviaDateApplication.getConfig_dirctory().getResult().getHavechildren(),PrilaviaDateApplication.getUser_info().getResult().getHavechildren(),
								(listView.getFirstVisiblePosition()+1),position);
			break;
	    default :break;
		}
	}

	/*
	 * 拦回键不执行任何操作
	 * 
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed on key-up, so pressing it does not leave this screen. All other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			return true;
		} else
			return super.onKeyUp(keyCode, event);

	}
	
	/**
	 * This saves the ten values to DateUserPrefs on a pool thread. The birthday is saved as it
	 * stands, the height as text, and the others as code strings.
	 */
	public void toConfirmPhone(){
		ThreadUtils.getInstances().getPool().execute(new Thread(){
			public void run() {
				super.run();
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_BIRTHDAY, PrilaviaDateApplication.getUser_info().getResult().getBirthday());
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_HEIGHT, PrilaviaDateApplication.getUser_info().getResult().getHeight()+"");
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_CITY, PrilaviaDateApplication.getUser_info().getResult().getCity().getCode()+"");
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_HOMETOWN, PrilaviaDateApplication.getUser_info().getResult().getHometown().getCode()+"");
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_EDUCATION, PrilaviaDateApplication.getUser_info().getResult().getEducation().getCode()+"");
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_INCOME, PrilaviaDateApplication.getUser_info().getResult().getIncome().getCode()+"");
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_NATURE, PrilaviaDateApplication.getUser_info().getResult().getNewNature().getCode()+"");
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_WORK_STATUS, PrilaviaDateApplication.getUser_info().getResult().getNewWorkStatus().getCode()+"");
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_MARRIAGE, PrilaviaDateApplication.getUser_info().getResult().getMarriage().getCode()+"");
				DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_CHILDREN, PrilaviaDateApplication.getUser_info().getResult().getHavechildren().getCode()+"");
			};
		});

		// The phone-binding screen is opened without waiting for the save above, and this screen
		// finishes so it is not returned to.
		startActivity(new Intent(this, RegisterBindPhoneActivity.class));
		finish();
	}
	
	/**
	 * This opens the home screen and finishes, so this screen is not left on the back stack.
	 */
	public void toHomeActiviy(){		
		startActivity(new Intent(PrilaviaUserConfirmActivity.this,HomeActivity.class));
		finish();
	}
}
