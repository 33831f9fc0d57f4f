/*
 * Collects a new user's gender, birthday, city, marital status and head photo, then submits them
 * and moves on to RegisterOtherInfoActivity. Each field starts from the app-wide user info and
 * falls back to values saved in DateUserPrefs during registration. The pickers report back through
 * handler codes that store the value, save it, and re-check the finish button. A photo goes from
 * gallery or camera through compressPhoto on a worker thread, then a crop activity, a circular
 * preview and a POST upload. The upload's state is observed so three local flags mirror
 * headUploader.
 */
package com.prilavia.date.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.city.Date_City;
import com.prilavia.date.been.city.Date_provience;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.state.UploadState;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.http.OnFailurerListener;
import com.prilavia.date.http.OnSuccessListener;
import com.prilavia.date.http.RequestCallBack;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.prilavia.date.view.UploadHeadView;
import com.prilavia.date.view.AddressPickerDialog;
import com.prilavia.date.view.BirthdayWheelDialog;
import com.prilavia.date.view.SingleWheelDialog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Acts as the click listener for the rows, the two head images and the finish button, and as an
 * Observer of headUploader so update() can copy its flags.
 */
public class RegisterBaseInfoActivity extends BaseActivity  implements View.OnClickListener,Observer{

	private ImageView backButton;
	private TextView titleText;
	private ImageView uploadHeadImage;
	private UploadHeadView headView;
	private RadioGroup genderGroup;
	private LinearLayout birthdayLayout;
	private LinearLayout addressLayout;
	private LinearLayout matrimonyLayout;
	private Button finishButton;
	
	private TextView birthdayText;
	private TextView addressText;
	private TextView matrimonyText;
	
	/**
	 * Option lists from the app's config and city dictionaries, used to turn stored codes back
	 * into display labels.
	 */
	private List<BaseEntity> marriageList;
	private List<Date_provience> cityList;
	
	/**
	 * Date text in year-month-day form; "1900-01-01", "" and "empty" all count as not chosen.
	 */
	private String birthday;
	/**
	 * Like marriageCode and genderCode, -1 means not chosen yet.
	 */
	private int cityCode;
	private int marriageCode;
	/**
	 * Not used on this screen except to be forwarded to the next activity in message 113; -1 when
	 * the extra is absent.
	 */
	private int needPhoneCode;
	
	/**
	 * Shared upload state; this activity registers itself as observer in initData and removes
	 * itself in onDestroy.
	 */
	private UploadState headUploader;
	private boolean uploadSucceeded;//上传是否已成功
	private boolean uploadBusy;//判断是否正在上传
	private boolean animationDone;//判断动画是否完成
	
	private UpgradeResult upgradeResult;//保存跳转过来的UpgradeResult对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_baseinfo);
		
		// Both extras are read before initData so they are available when message 113 builds the
		// next intent.
		upgradeResult = (UpgradeResult) getIntent().getSerializableExtra("UpgradeResult");
		needPhoneCode = getIntent().getIntExtra("needPhoneCode", -1);
		
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
		afterCreate();
	}
	
	private void initView() {
		backButton = (ImageView) findViewById(R.id.title_back_iv);
		titleText = (TextView) findViewById(R.id.title_content_tv);
		uploadHeadImage = (ImageView) findViewById(R.id.upload_head_iv);
		headView = (UploadHeadView) findViewById(R.id.upload_head_view);
		genderGroup = (RadioGroup) findViewById(R.id.gender_gr);
		birthdayLayout = (LinearLayout) findViewById(R.id.birthday_ll);
		addressLayout = (LinearLayout) findViewById(R.id.address_ll);
		matrimonyLayout = (LinearLayout) findViewById(R.id.matrimony_ll);
		finishButton = (Button) findViewById(R.id.finish_btn);
		
		birthdayText = (TextView) findViewById(R.id.birthday_tv);
		addressText = (TextView) findViewById(R.id.address_tv);
		matrimonyText = (TextView) findViewById(R.id.matrimony_tv);
	}
	
	/**
	 * Builds the starting state: it reads the saved values, falls back to register prefs, shows
	 * labels for known codes, shows an existing photo, and wires listeners.
	 */
	private void initData() {
		headUploader = new UploadState();
		headUploader.addObserver(this);
		
		// Initial snapshot only; later changes arrive through update().
		uploadSucceeded = headUploader.uploadSucceeded;
		uploadBusy = headUploader.uploading;
		animationDone = headUploader.animationDone;
		
		titleText.setText("个人信息");
		backButton.setVisibility(View.GONE);
		
		// One progress dialog shared by photo processing (103, 104, 114) and submission (113 and
		// the failure path).
		builder = new PrilaviaProgressDialog.Builder(context);
		
		marriageList = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage().getList();
		cityList = PrilaviaDateApplication.getInstance().getCity_drictory().getResult();
		
		// If either dictionary is empty, CommonMethod.getConfigByRaw is called before the lists
		// are searched below.
		if(marriageList.size() == 0 || cityList.size() == 0){
			CommonMethod.getConfigByRaw(context);
		}
		
		// Server values take priority; only unset placeholders (-1 or "1900-01-01") fall through
		// to the prefs checks that follow.
		genderCode = PrilaviaDateApplication.getInstance().getUser_info().getResult().getGender().getCode();
		birthday = PrilaviaDateApplication.getInstance().getUser_info().getResult().getBirthday();
		cityCode = PrilaviaDateApplication.getInstance().getUser_info().getResult().getCity().getCode();
		marriageCode = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMarriage().getCode();
		
		if(genderCode == -1){
			String  genderStr = DateUserPrefs.getUserRegisterValue(DateUserPrefs.REGISTER_GENDER_CODE);
			// Prefs report "empty" for an unsaved gender, which is treated like null.
			if(genderStr != null && !genderStr.equals("empty")){
				genderCode  = Integer.valueOf(genderStr);
			}
		}

		if(birthday.equals("1900-01-01") || Utils.isNullOrEmpty(birthday))
			birthday = DateUserPrefs.getUserRegisterValue(DateUserPrefs.REGISTER_BIRTHDAY_VALUE);
		
		if(cityCode == -1){
			String cityCodeStr = DateUserPrefs.getUserRegisterValue(DateUserPrefs.REGISTER_CITY_CODE);
			if(!Utils.isNullOrEmpty(cityCodeStr))
				cityCode = Integer.valueOf(cityCodeStr);
		}
		
		if(marriageCode ==-1){
			String marriageCodeStr = DateUserPrefs.getUserRegisterValue(DateUserPrefs.REGISTER_MARRIAGE_CODE);
			if(!Utils.isNullOrEmpty(marriageCodeStr))
				marriageCode = Integer.valueOf(marriageCodeStr);
		}
		
		// 0 checks the girl button and 1 the boy button; -1 leaves the group unchecked, so the
		// finish button stays off.
		if(genderCode == 0)
			genderGroup.check(R.id.gender_girl_rb);
		else if(genderCode == 1)
			genderGroup.check(R.id.gender_boy_rb);
		
		if(!birthday.equals("1900-01-01") && !Utils.isNullOrEmpty(birthday)){
			birthdayText.setText(birthday);
		}
		
		// A 4-digit code is matched directly against province codes. A longer one uses its first
		// four digits to find the province and then the full code among its cities. For example,
		// 123456 looks up province 1234, then city 123456, and shows the province name followed by
		// the city name.
		if(cityCode != -1){
			String city = String.valueOf(cityCode);
			String provienceCode = city.substring(0, 4);
			if(city.length()==4){
				for(Date_provience provience : cityList){
					if(provience.getCityCode() == cityCode){
						addressText.setText(provience.getName());
						break;
					}
				}
			}
			else{
				int code = Integer.valueOf(provienceCode);
				for(Date_provience provience : cityList){
					if(provience.getCityCode() == code){
						for(Date_City dateCity : provience.getCities()){
							if(dateCity.getCityCode() == cityCode){
								addressText.setText(provience.getName()+dateCity.getName());
								break;
							}
						}
					}
				}
			}
		}
		
		// Shows the details text of the marriage entry whose code matches; an unknown code leaves
		// the label unchanged.
		if(marriageCode != -1){
			for(BaseEntity marriage : marriageList){
				if(marriage.getCode() == marriageCode){
					matrimonyText.setText(marriage.getDetails());
					break;
				}
			}
		}
		// A missing URL, or one containing "unknow.jpg", counts as no photo, so the finish button
		// stays disabled until an upload succeeds.
		mainPhotoUrl = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMainPhoto();
		if(Utils.isNullOrEmpty(mainPhotoUrl) || mainPhotoUrl.contains("unknow.jpg")){
			mainPhotoUrl = null;
		}else{
			uploadHeadImage.setVisibility(View.INVISIBLE);
			headView.setVisibility(View.VISIBLE);
			com.prilavia.date.image.ImageLoader2.getIntance(context).displayImage(headView, mainPhotoUrl, 6,-1);
		}
		
		// Any checked id other than the boy button maps to 0. Every change re-checks the finish
		// button and repeats the not-changeable notice.
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.gender_boy_rb){
					genderCode = 1;
				}else{
					genderCode = 0;
				}
				updateFinishButton();
				showGenderTipDialog();
			}
		});
		uploadHeadImage.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		matrimonyLayout.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		headView.setOnClickListener(this);
		
		// Must follow the setOnClickListener calls, because setting a listener makes the button
		// clickable again; this call applies the real enabled state.
		updateFinishButton();
	}

	@Override
	public void update(Observable observable, Object data) {
		uploadSucceeded = headUploader.uploadSucceeded;
		uploadBusy = headUploader.uploading;
		animationDone = headUploader.animationDone;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		headUploader.deleteObserver(this);
	}
	
	PrilaviaProgressDialog.Builder builder;
	String mainPhotoUrl;
	int genderCode;

	/**
	 * Enables the button only when a photo URL exists and all four fields are set. For example,
	 * birthday "1900-01-01" or cityCode -1 leaves it unclickable with the grey background.
	 */
	final void updateFinishButton(){
		
		if(!Utils.isNullOrEmpty(mainPhotoUrl) && genderCode!=-1 && !birthday.equals("1900-01-01") && !birthday.equals("") 
				&& !birthday.equals("empty") && cityCode!= -1 && marriageCode!=-1){
			finishButton.setClickable(true);
			finishButton.setBackgroundResource(R.drawable.selector_button);
		}else{
			finishButton.setClickable(false);
			finishButton.setBackgroundResource(R.drawable.bg_button_n_f);
		}
	}
	
	/**
	 * Non-cancelable notice that the gender choice cannot be changed later; its only button
	 * dismisses it.
	 */
	private void showGenderTipDialog() {
		PrilaviaDialog.Builder dialogBuilder = new PrilaviaDialog.Builder(context);
		dialogBuilder.setMessage("性别选择后不可更改");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.show();
	}
	
	//从上传结果中取出头像地址，并附加cookie中的key
	private void parsePhotoUrl(String json) {
		try {
			mainPhotoUrl = new JSONObject(json).getJSONObject("other").getString("photoUrl");
			if (mainPhotoUrl != null) {
				// The key is the value of the first cookie in the store. "a.jpg" becomes
				// "a.jpg?key=K" and "a.jpg?s=1" becomes "a.jpg?s=1&key=K". Any failure, including
				// a missing field or no cookies, leaves mainPhotoUrl null, and the caller then
				// restores the previous URL.
				String key = UserCookieStore.getInstance().getCookie_store().getCookies().get(0).getValue();
				if (mainPhotoUrl.contains("?")) {
					mainPhotoUrl = mainPhotoUrl + "&key=" + key;
				} else {
					mainPhotoUrl = mainPhotoUrl + "?key=" + key;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mainPhotoUrl = null;
		}
	}
	
	/**
	 * Built lazily on first use and reused afterwards, so the listeners are attached only once.
	 */
	Dialog uploadPhotoDialog=null;
	@SuppressLint("InflateParams")
	private void showPhotoPickerDialog() {
		if(uploadPhotoDialog == null){
			uploadPhotoDialog = new Dialog(context,R.style.Theme_Light_Dialog);
			View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_upload_photo, null);
			LinearLayout carmera = (LinearLayout) view.findViewById(R.id.upload_photo_carmera_ll);
			LinearLayout file = (LinearLayout) view.findViewById(R.id.upload_photo_file_ll);
			uploadPhotoDialog.setContentView(view);
			Window win = uploadPhotoDialog.getWindow();
			DisplayMetrics metrics= new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			android.view.WindowManager.LayoutParams params = win.getAttributes();
			// The dialog is the screen width minus 60dp wide.
			params.width = metrics.widthPixels- Utils.dip2px(context, 60.0f);
			carmera.setOnClickListener(new View.OnClickListener() {
				@Override   
				public void onClick(View v) {                       
					uploadPhotoDialog.dismiss();
					// The camera writes the full image to app.tempCameraPath; request 101 then
					// reads it from there, not from the result intent.
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(new File(app.tempCameraPath));
					i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(i, 101);
				}
			});	
			file.setOnClickListener(new View.OnClickListener() {
				@Override   
				public void onClick(View v) {                    
					uploadPhotoDialog.dismiss();
					Intent pickIntent = new Intent(); 
					pickIntent.setAction(Intent.ACTION_PICK);
					pickIntent.setType("image/*");
					// Request 100 reads the chosen image's URI from the result data.
					startActivityForResult(pickIntent, 100);
				}
			});  	
		}
		uploadPhotoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100: {
				Uri uri = data.getData();
				// A null path makes compressPhoto fail inside its try block, which ends in message
				// 103.
				final String path = getPathFromUri(uri);
				builder.show("图片处理中...");
				new Thread() {
					@Override
					public void run() {
						String newPath = compressPhoto(path);
						if (newPath == null) {
							// The one-second delay keeps the progress dialog visible before 103 or
							// 104 closes it.
							handler.sendEmptyMessageDelayed(103, 1000);
						} else {
							Message msg = new Message();
							msg.what = 104;
							msg.obj = newPath;
							handler.sendMessageDelayed(msg, 1000);
						}

					};
				}.start();
				break;
			}

			case 101: {
				final String path = app.tempCameraPath;
				builder.show("图片处理中...");
				new Thread() {
					@Override
					public void run() {
						String newPath = compressPhoto(path);
						if (newPath == null) {
							handler.sendEmptyMessageDelayed(103, 1000);
						} else {
							Message msg = new Message();
							msg.what = 104;
							msg.obj = newPath;
							handler.sendMessageDelayed(msg, 1000);
						}

					};
				}.start();
				break;
			}
			case 102: {
				
				final String path = app.tempCropPath;
				// The finish button is disabled while a new photo is prepared. Messages 103, 107,
				// 108 and 109 re-check it through updateFinishButton.
				finishButton.setClickable(false);
				finishButton.setBackgroundResource(R.drawable.bg_button_n_f);
				new Thread(){
					@Override
					public void run() {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						// The first decode reads only the size. The sample size is then roughly
						// shorter edge / 200, rounded. For example, a 1080-pixel edge gives
						// 1080/200 + 0.5 = 5.9, which truncates to 5. Edges of 200 or less are
						// decoded at full size.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						options.inJustDecodeBounds = false;
						int shorterEdge = options.outHeight > options.outWidth ? options.outWidth : options.outHeight; 
						if (shorterEdge > 200) {
							int inSampleSize = (int) ((float) shorterEdge / (float) 200 +(float)0.5);
							if (inSampleSize <= 1) {
								inSampleSize = 1;
							}
							options.inSampleSize = inSampleSize;
						}
						Bitmap tmpBmp = BitmapFactory.decodeFile(path, options);
						// An unreadable crop file is reported the same way as a missing photo.
						if (tmpBmp == null) {
							handler.sendEmptyMessage(103);
							return;
						}
						Bitmap bitmap = getRoundedCornerBitmap(tmpBmp);
						Message msg = new Message();
						msg.what = 114;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					};
				}.start();
			
					break;
			}
			}
		}
	}
	
	//按较短的边裁成正方形并画成圆形
	private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx = width > height ? height / 2 : width / 2;
		if (width <= height) {
			height = width;
		} else {
			width = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect src = new Rect(0, 0, width, height);
		Rect dst = new Rect(0, 0, width, height);
		RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		bitmap.recycle();
		return output;
	}
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi") 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 103://照片不存在
				builder.dismiss();
				ToastUtils.toast("上传图片不存在");
				updateFinishButton();
				break;
			case 104://照片存在
				builder.dismiss();
				String path = (String) msg.obj;
				File file = new File(path);
				
				if(file.exists()){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					// Aspect ratio and output size are both the shorter edge, which forces a
					// square crop at the image's own resolution. The result is written to
					// app.tempCropPath and returns as request 102.
					int shorterEdge = options.outHeight > options.outWidth ? options.outWidth : options.outHeight; 
					File cropFile =  new File(app.tempCropPath);
					Uri uri = Uri.fromFile(file);
					Intent intent = new Intent();
					intent.setAction("com.android.camera.action.CROP");

					intent.setDataAndType(uri, "image/*");  
					intent.putExtra("output", Uri.fromFile(cropFile) );
			        intent.putExtra("crop", "true");  
			        intent.putExtra("aspectX", shorterEdge );  
			        intent.putExtra("aspectY", shorterEdge );  
			        intent.putExtra("outputX", shorterEdge );
			        intent.putExtra("outputY", shorterEdge );  
			        intent.putExtra("scale", true);  
			        intent.putExtra("noFaceDetection", true);  
			        intent.putExtra("scaleUpIfNeeded", true);
					
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
					intent.putExtra("return-data", false);  
					
					startActivityForResult(intent, 102);
						   
				}
				else{
					ToastUtils.toast("上传图片不存在");
				}
				break;

			case 105://调用上传方法
				// The 3-second animation drives the progress ring through message 106. At 1.0 it
				// sends 107, and it stops sending once animationDone is set.
				headUploader.startUpload();
				ValueAnimator valueAnim = ValueAnimator.ofFloat(0,1.0f);
				valueAnim.setDuration(3000);
				valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
					
						float value = (Float) animation.getAnimatedValue();		
						// Once animationDone turns true through the observer, further animation
						// frames send nothing.
						if(!animationDone){		
							Message progressMsg = new Message();
							progressMsg.obj = value;
							progressMsg.what = 106;
							handler.sendMessage(progressMsg);
							if(value == 1.0f){
								Message progressDoneMsg = new Message();
								progressDoneMsg.obj = value;
								progressDoneMsg.what = 107;
								handler.sendMessage(progressDoneMsg);
							}
						}
			
					}
				});
				valueAnim.start();
				break;
			
			case 106://更新上传进度
				float value = (Float) msg.obj;
				headView.setProgress(value);
				break;
			case 107://使进度条到达100%
				// 107 and 109 each show the success toast only when the other condition already
				// holds in the mirrored flags. The toast therefore follows whichever comes last,
				// ring completion or upload success.
				headUploader.uploadAnimationFinish();
				if(uploadSucceeded){
					ToastUtils.toastFinish("图片上传成功");
					updateFinishButton();
				}
				break;
			case 108://通知图片上传失败
				// A failed upload keeps whatever mainPhotoUrl was before, so the button re-check
				// reflects the earlier photo.
				headUploader.uploadFail();
				ToastUtils.toastNetError("图片上传失败");
				updateFinishButton();
				break;
			case 109://通知图片上传成功
				headUploader.uploadSuccess();
				if(animationDone){
					ToastUtils.toastFinish("图片上传成功");
					updateFinishButton();
				}
				break;
			case 110://更新生日
				// Adds zero-padding: "1990-3-7" becomes "1990-03-07". An empty value skips
				// formatting but is still saved and shown.
				birthday = (String) msg.obj;
				if(!Utils.isNullOrEmpty(birthday)){
					String birthArray[] = birthday.split("-");
					birthday = birthArray[0];
					int month = Integer.parseInt(birthArray[1]);
					int day = Integer.parseInt(birthArray[2]);
					if(month<10)
						birthday = birthday + "-0" +month;
					else
						birthday = birthday + "-" +month;
					if(day<10)
						birthday = birthday + "-0" +day;
					else
						birthday = birthday + "-" +day;
				}
				DateUserPrefs.saveUserRegisterValue(DateUserPrefs.REGISTER_BIRTHDAY_VALUE,birthday);
				birthdayText.setText(birthday); 
				updateFinishButton();
				break;
				
			case 111://更新地址
				BaseEntity city = (BaseEntity) msg.obj;
				// The code is saved as text so initData can restore it with Integer.valueOf.
				DateUserPrefs.saveUserRegisterValue(DateUserPrefs.REGISTER_CITY_CODE,city.getCode()+"");
				addressText.setText(city.getDetails());
				cityCode = city.getCode();
				updateFinishButton();
				break;
			case 112://更新婚姻状况
				BaseEntity marri = (BaseEntity) msg.obj;
				DateUserPrefs.saveUserRegisterValue(DateUserPrefs.REGISTER_MARRIAGE_CODE,marri.getCode()+"");
				matrimonyText.setText(marri.getDetails());
				marriageCode = marri.getCode();
				updateFinishButton();
				break;
			
			case 113:
				//上传成功，跳转完善个人信息页面
				builder.dismiss();
				Intent intent =  new Intent(context,RegisterOtherInfoActivity.class);
				intent.putExtra("needPhoneCode", needPhoneCode);
				
				if(upgradeResult != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("UpgradeResult", upgradeResult);
					intent.putExtras(bundle);
				}
				
				startActivity(intent);
				finish();
				break;
				
			case 114:
				builder.dismiss();
				Bitmap bitmap = (Bitmap) msg.obj;
				uploadHeadImage.setVisibility(View.INVISIBLE);
				headView.setVisibility(View.VISIBLE);
				headView.setImageBitmap(bitmap);
				// The preview and progress ring start before the upload, which runs on a new
				// thread posting app.tempCropPath.
				headView.startUpload();
				//上传裁剪后的头像
				new Thread(){
					public void run() {
						String api = ApiUrls.photoApi;
						HttpParams params = new HttpParams();
						HttpRequestUtils.sendRequestByPost(api, params, app.tempCropPath, new RequestCallBack() {
							
							@Override
							public void requestSuccess(String json) {
								if(json!=null && !json.equals("")){
									// If the response has no usable photo URL, the previous URL is
									// put back and failure message 108 follows.
									String oldPhotoUrl = mainPhotoUrl;
									parsePhotoUrl(json);
									if(!Utils.isNullOrEmpty(mainPhotoUrl)){
										DataOptionUtils.addUserPhoto(json, true);
										// After the photo is recorded, 105 starts the three-second
										// ring and 109 marks the upload successful. Both are
										// posted with the same one-second delay.
										handler.sendEmptyMessageDelayed(105,1000); 
										handler.sendEmptyMessageDelayed(109,1000); // the upload is done: 107 shows it once the ring is full
									}else{
										mainPhotoUrl = oldPhotoUrl;
										handler.sendEmptyMessageDelayed(108,1000); 
									}
								}else {
									handler.sendEmptyMessageDelayed(108,1000);
								}
							}
							
							@Override
							public void requestFail() {
								handler.sendEmptyMessageDelayed(108,1000);
							}
						});
					};
				}.start();
			
				break;
				
				default:
					break;
			}

		};
	};

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.address_ll:
			// Each picker gets the handler and the message code it must reply with: 111 for
			// address, 110 for birthday, 112 for marriage.
			new AddressPickerDialog(RegisterBaseInfoActivity.this, handler, "居住地", cityCode+"", 111);
			break;
		case R.id.birthday_ll:
			// 生日
			new BirthdayWheelDialog(RegisterBaseInfoActivity.this,handler,"你的生日是",birthday,110);
			break;
		case R.id.matrimony_ll:
			//婚姻状况
			new SingleWheelDialog(context, RegisterBaseInfoActivity.this, handler, "婚姻状况:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getMarrage(), null, -1, 112);
			break;
		case R.id.finish_btn://完成选择信息
			//统计日志
			MobclickAgent.onEvent(context, "R_info_finish");
			//上传个人信息
			builder.show();
			String api = ApiUrls.registerBaseApi;
			HttpParams params = new HttpParams();
			
			params.put("gender", genderCode+"");
			params.put("birthday", birthday);
			params.put("city", cityCode+"");
			params.put("marriage", marriageCode+"");
			
			String channel = AnalyticsConfig.getChannel(context);
			// Only the part before "##" is sent; a channel of "abc##x" sends "abc". Channels
			// without "##" are not sent.
			if(channel != null && channel.contains("##")){
				params.put("channel",channel.split("##")[0]);
			}
			
			HttpRequestUtils.sendRequestByGet(api, params, new OnSuccessListener() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					// 刷新本地user_info
					PrilaviaDateApplication.getInstance().getUser_info().getResult()
							.setGender(new BaseEntity(genderCode, genderCode == 1 ? "男" : "女"));
					PrilaviaDateApplication.getInstance().getUser_info().getResult().setBirthday(birthday);
					PrilaviaDateApplication.getInstance().getUser_info().getResult()
							.setCity(new BaseEntity(cityCode, addressText.getText().toString()));
					PrilaviaDateApplication.getInstance().getUser_info().getResult()
							.setMarriage(new BaseEntity(marriageCode, matrimonyText.getText().toString()));
					handler.sendEmptyMessageDelayed(113, 1000);
				}

			}, new OnFailurerListener() {
				@Override
				public void onFailure() {
					ToastUtils.toastNetError();
					builder.dismiss();
				}
			});
			break;
		case R.id.upload_head_iv:
			//上传头像
			if(!uploadBusy){
				if(animationDone){
					showPhotoPickerDialog();
				}	
			}	
			break;
		case R.id.upload_head_view:
			if(!uploadBusy){
				if(animationDone){
					showPhotoPickerDialog();
				}	
			}
			break;
		}
	}
	
	/**
	 * Returns the path of a new JPEG built from filePath, or null if the file is missing or any
	 * step throws. The sample size is file bytes over 1 MiB, rounded: 3.4 MiB gives 3. An image
	 * whose shorter edge is under 400 is scaled up; an edge of 200 gives scale 2. The rotation
	 * comes from CommonMethod.readPictureDegree and is applied before scaling.
	 */
	private String compressPhoto(String filePath) {
		try {
			File srcFile = new File(filePath);
			if (!srcFile.exists()) {
				filePath = null;
			} else {
				long length = srcFile.length();
				int sampleSize = 1;
				if (length > 1048576) {
					sampleSize = (int) ((float) length / (float) 1048576 + 0.5f);
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				options.inPreferredConfig = Bitmap.Config.RGB_565;

				Bitmap image = BitmapFactory.decodeFile(filePath, options);

				int sizeOneEdge;
				if (image.getWidth() > image.getHeight()) {
					sizeOneEdge = image.getHeight();
				} else {
					sizeOneEdge = image.getWidth();
				}
				int maxEdge = 400;
				float scale = 1;
				if (sizeOneEdge < maxEdge) {
					scale = (float) maxEdge / sizeOneEdge;
				}

				// 获取角度
				int degree = CommonMethod.readPictureDegree(filePath);

				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				matrix.postScale(scale, scale);

				Bitmap newbmp = Bitmap.createBitmap(image, 0, 0,
						image.getWidth(), image.getHeight(), matrix, true);
				// createBitmap can return the same object when the matrix changes nothing, so the
				// source is recycled only when a new bitmap was made.
				if (newbmp != image) {
					image.recycle();
				} 

				// The file is named by the current time in milliseconds. An existing file with
				// that name is deleted; otherwise the parent folders are created.
				File uploadFile = new File(app.dealFilesPath + "/"
						+ System.currentTimeMillis());
				if (uploadFile.exists()) {
					uploadFile.delete();
				} else {
					uploadFile.getParentFile().mkdirs();
				}

				FileOutputStream fos = new FileOutputStream(uploadFile);
				newbmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
				fos.close();
				newbmp.recycle();
				filePath = uploadFile.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
			filePath = null;
		}
		return filePath;
	}
	
	/**
	 * Content URIs are resolved through the MediaStore DATA column of the first row; other URIs
	 * give their path directly. Any query failure returns null.
	 */
	private String getPathFromUri(Uri contentUri) {
		String photoPath = null;
		if (contentUri.toString().contains("content")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			try {
				CursorLoader loader = new CursorLoader(context, contentUri, proj,
						null, null, null);
				Cursor cursor = loader.loadInBackground();
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					photoPath = cursor.getString(column_index);
				} finally {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				photoPath = null;
			}
		} else {
			photoPath = contentUri.getPath();
		}
		return photoPath;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
