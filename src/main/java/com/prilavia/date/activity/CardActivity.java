/*
 * Shows a deck of cards, asks the server how many draws remain, and lets the user open a card by
 * tapping it or by shaking the phone. Each draw request runs on a pool thread. Its JSON reply
 * becomes a DateNotice, which is passed as a numbered message to the main-thread handler. The
 * handler flips the card in CardView and then shows a result dialog after a delay. The cardReady
 * flag stops repeat draws from shaking: it is cleared when a draw starts and set again when the
 * dialog closes or the draw fails. The accelerometer listener is registered in onResume and
 * unregistered in onPause.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.DateNotice;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.CardDialogView;
import com.prilavia.date.view.CardView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registered with the card view in onCreate as its open-card listener, so the view calls openCard
 * and openFilpCard on this activity.
 */
@SuppressLint("HandlerLeak")
public class CardActivity extends BaseActivity implements OnClickListener, CardView.OpenCardListener {
	
	CardView cardView;
	private TextView luckNumView;
	private ImageView restButton,userButton,backButton;
	private LayoutInflater inflater;
	/**
	 * Starts at 3 and is replaced by the server's count. When it is 0, openCard shows the
	 * no-chances dialog and sends no request.
	 */
	int remainChances=3;
	Vibrator vibrator;
	private SensorManager sensorManager;
	private SensorEventListener sensorListener;
	/**
	 * Gates the shake draw. It is false while a draw or its dialog is in progress and true again
	 * on dialog dismiss, on handler codes 4 and 5, on an unknown card type, or when no unflipped
	 * card is left.
	 */
	boolean cardReady;
	/**
	 * Shown before each request; every handler branch dismisses it.
	 */
	private PrilaviaProgressDialog.Builder progressBuilder;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_card);
		inflater = LayoutInflater.from(context);
		cardView=(CardView) findViewById(R.id.card_cv);
		luckNumView=(TextView) findViewById(R.id.card_luck_num_tv);
		restButton=(ImageView) findViewById(R.id.card_rest_iv);
		userButton=(ImageView) findViewById(R.id.card_user_iv);
		backButton=(ImageView) findViewById(R.id.card_back_iv);
		restButton.setOnClickListener(this);
		userButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cardView.setOpenCardInterface(this);
		progressBuilder=new PrilaviaProgressDialog.Builder(context);
		progressBuilder.show();
		// The request is sent from a pool thread, and each outcome is posted to the handler so
		// views are only touched on the main thread.
		ThreadUtils.getInstances().getPool().execute(new Thread(){
			public void run() {
				HttpParams params=new HttpParams();
				params.put("apver","1.1.0");
				HttpRequestUtils.sendRequestByGet(ApiUrls.getRemainChancesApi, params, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json=new JSONObject(response);
							// Any parse failure here sends code 2, which still deals the cards but
							// shows 0 chances.
							int remainChance=json.getInt("result");
							remainChances=remainChance;
							String objStr=String.valueOf(remainChances);
							Message message=new Message();
							message.what=1;
							message.obj=objStr;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					}
					
				},new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyerror) {
						handler.sendEmptyMessage(2);
					}
				});
			};
		});
		// Set before the count arrives, but onSensorChanged also checks isFinishDealCard, so
		// shakes during dealing are ignored.
		cardReady=true;
		sensorManager=(SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		sensorListener=new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent sensorevent) {
				if(!cardView.isFinishDealCard()){
					return;
				}
				int sensorType=sensorevent.sensor.getType();
				float[]values=sensorevent.values;
				if (sensorType==Sensor.TYPE_ACCELEROMETER) {
					if(cardReady){
						//摇一摇随机翻开一张未翻的牌
						if ((Math.abs(values[0])>14 || Math.abs(values[1])>14)) {
							// Cleared first so the burst of events from one shake starts only one
							// draw.
							cardReady=false;
							vibrator.vibrate(500);
							Random random=new Random();
							Map<Integer, DateNotice>filpCardMap=cardView.getFilpCards();
							List<Integer>noFilpList=new ArrayList<Integer>();
							// Positions 0 to 5 are candidates unless they are already in the
							// flipped map. For example, if 0, 2 and 5 are flipped, the list is [1,
							// 3, 4] and nextInt(3) picks one of them.
							for (int i = 0; i < 6; i++) {
								if(!filpCardMap.containsKey(i)){
									noFilpList.add(i);
								}
							}
							// Every card is already open, so the gate is reopened and nothing is
							// drawn.
							if(noFilpList.isEmpty()){
								cardReady=true;
								return;
							}
							int index=random.nextInt(noFilpList.size());
							int position=noFilpList.get(index);
							// Uses the same path as a tap.
							openCard(position);
						}
					}
				}
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}
		};
		// From KitKat on, the status bar is made translucent and tinted, and the root is padded by
		// the bar insets so content is not drawn under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout root=(RelativeLayout) findViewById(R.id.parent_rl);
			//透明状态栏
			Window window=getWindow();
			WindowManager.LayoutParams attributes=window.getAttributes();
			attributes.flags|=WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(attributes);
			SystemBarTintManager mSystemBarTintManager = new SystemBarTintManager(this);
			mSystemBarTintManager.setStatusBarTintEnabled(true);
			mSystemBarTintManager.setStatusBarTintColor(Color.argb(220, 0, 0, 0));
			SystemBarConfig sysConfig=mSystemBarTintManager.getConfig();
			root.setPadding(0, sysConfig.getPixelInsetTop(false), sysConfig.getPixelInsetRight(), sysConfig.getPixelInsetBottom());
		}

	}
	/**
	 * Created on the main thread as a field, so handleMessage runs there. Codes: 1 count loaded, 2
	 * count failed, 3 draw result, 4 draw network error, 5 draw parse failure, 6 reply without
	 * remaining-chance info.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler =new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBuilder.dismiss();
				String remain=(String) msg.obj;
				luckNumView.setText(remain);
				// Dealing starts in both code 1 and code 2, so the board appears even when the
				// count fails.
				cardView.startCard();
				break;
			case 2:
				progressBuilder.dismiss();
				cardView.startCard();
				luckNumView.setText("0");
				break;
			case 3:
				progressBuilder.dismiss();
				// remainChances was already updated by the draw callback before this message was
				// sent.
				luckNumView.setText(remainChances+"");
				DateNotice dateObj=(DateNotice) msg.obj;
				int dateType=dateObj.getType();
				int poisition=msg.arg1;
				// The type group picks the second argument to cardView.openCard (3, 3, 2, 1 or 0)
				// and the dialog delay (750 ms for the first group, 700 ms for the others).
				if(dateType==1||dateType==5||dateType==10){
					cardView.openCard(poisition,3,dateObj);
					showCardDialog(dateObj,750);
				}else if(dateType==1000||dateType==1005||dateType==1010){
					cardView.openCard(poisition,3,dateObj);
					showCardDialog(dateObj,700);
				}else if(dateType==2000||dateType==2005||dateType==2010){
					cardView.openCard(poisition,2,dateObj);
					showCardDialog(dateObj,700);
				}else if(dateType==3000){
					cardView.openCard(poisition,1,dateObj);
					showCardDialog(dateObj,700);
				}else if(dateType==4000){
					cardView.openCard(poisition,0,dateObj);
					showCardDialog(dateObj,700);
				}else{
					cardReady=true;
					ToastUtils.toast("卡牌抽取失败,请稍后再试...", Toast.LENGTH_SHORT);
				}
				break;
			case 4:
				cardReady=true;
				progressBuilder.dismiss();
				ToastUtils.toastNetError();
				break;
			case 5:
				cardReady=true;
				progressBuilder.dismiss();
				ToastUtils.toast("卡牌抽取失败,请稍后再试...", Toast.LENGTH_SHORT);
				break;
			case 6:
				progressBuilder.dismiss();
				// A null notice makes the dialog show the no-chances text.
				showCardDialog(null, 0);
				break;
			}
		}
	};
	/**
	 * Waits delay milliseconds on the main thread, then builds a full-screen dialog for dateObj. A
	 * null dateObj means draws are used up. After a successful draw, only closing this dialog sets
	 * cardReady back to true.
	 */
	private void showCardDialog(final DateNotice dateObj,int delay){
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("InflateParams")
			@Override
			public void run() {
				try {
					// Marks the card view as having a flipped card before the dialog appears.
					cardView.setFilpCard(true);
					final Dialog dialog = new Dialog(context, R.style.dialog);
					View alertV=inflater.inflate(R.layout.layout_card_dialog, null);
					ImageView closeIv=(ImageView) alertV.findViewById(R.id.card_dialog_close_iv);
					CardDialogView closeCv=(CardDialogView) alertV.findViewById(R.id.card_dialog_close_cv);
					TextView closeTv=(TextView) alertV.findViewById(R.id.card_dialog_close_tv);
					ImageView useIv=(ImageView) alertV.findViewById(R.id.card_dialog_use_iv);
					// The card view inside the dialog gets the dialog it belongs to.
					closeCv.setDialog(dialog);
					closeIv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					closeCv.setCardInfo(dateObj);
					// The text depends on the type group. Only the 2000 group wires the use
					// button, which opens the buying screen when a network is available. Types in
					// no group keep the layout's default text.
					if(dateObj!=null){
						int type=dateObj.getType();
						if(type==1||type==5||type==10){
							closeTv.setText("今日优选推荐会员增加"+dateObj.getCount()+"人，有效期：至今日23：59：59");
						}else if(type==1000||type==1005||type==1010){
							closeTv.setText("明日优选推荐会员增加"+dateObj.getCount()+"人，有效期：次日0时起到23：59：59");
						}else if(type==2000||type==2005||type==2010){
							closeTv.setText("自助单月包买一送一：使用该卡购买相亲98元自助单月包，赠送1个月");
							useIv.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View view) {
									if(CommonMethod.isNet(CardActivity.this)){
										CommonUtils.leaveToBuyActivity(CardActivity.this, 3);
									}else{
										ToastUtils.toastNetError();
									}
								}
							});
						}else if(type==3000){
							closeTv.setText("爱情箴言卡将在卡包中保存7天");
						}
					}else{
						closeTv.setText("今天的抽奖次数用完啦，明天再来吧！");
					}
					dialog.setContentView(alertV);
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					dialog.show();
					// Attached after show; any way the dialog closes reopens the shake gate.
					dialog.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialoginterface) {
							cardReady=true;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delay);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.card_rest_iv:
			// Asks the card view to deal again.
			cardView.restDeal();
			break;
		case R.id.card_user_iv:
			startActivity(new Intent(context, CardPackActivity.class));
			break;
		case R.id.card_back_iv:
			finish();
			break;
		}
	}
	/**
	 * Paired with registration in onResume, so shakes count only while the activity is in the
	 * foreground.
	 */
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(sensorListener);
	};
	/**
	 * If the user left during the deal animation, the animation is cleared and the final dealt
	 * state is drawn at once.
	 */
	protected void onRestart() {
		super.onRestart();
		if(!cardView.isFinishDealCard()){
			cardView.clearAnimation();
			cardView.drawDealFinish();
		}
	};
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(sensorListener,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
	};
	/**
	 * Reached from a tap on the card view and from a shake. It blocks further shakes, then either
	 * shows the no-chances dialog or requests a draw for this position.
	 */
	@Override
	public void openCard(final int index) {
		cardReady=false;
		if(remainChances==0){
			showCardDialog(null, 0);
		}else{
			progressBuilder.show();
			ThreadUtils.getInstances().getPool().execute(new Thread(){

				public void run() {
					HttpParams params=new HttpParams();
					params.put("apver","1.1.0");
					HttpRequestUtils.sendRequestByGet(ApiUrls.luckDrawApi, params, new Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject responseJson=new JSONObject(response);
								final DateNotice dateInfo=new DateNotice();
								try {
									// If other.remainChances is missing, code 6 is sent and the
									// result is not parsed.
									JSONObject other=responseJson.getJSONObject("other");
									int remainChance=other.getInt("remainChances");
									remainChances=remainChance;
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(6);
									return;
								}
								// These base fields are required; if any is missing, the outer
								// catch sends code 5.
								JSONObject result=responseJson.getJSONObject("result");
								String id=result.getString("id");
								int type=result.getInt("type");
								String dtime=result.getString("dtime");
								int status=result.getInt("status");
								dateInfo.setType(type);
								dateInfo.setDtime(dtime);
								dateInfo.setStatus(status);
								dateInfo.setId(id);
								// Which descMetaData fields are read depends on the type group.
								// Other types keep only the base fields.
								if(type==1||type==5||type==10||type==1000||type==1005||type==1010){
									JSONObject descMetaData=result.getJSONObject("descMetaData");
									int count=descMetaData.getInt("count");
									String starttime=descMetaData.getString("starttime");
									String endtime=descMetaData.getString("endtime");
									dateInfo.setCount(count);
									dateInfo.setStarttime(starttime);
									dateInfo.setEndtime(endtime);
								}else if(type==2000||type==2005||type==2010){
									JSONObject descMetaData=result.getJSONObject("descMetaData");
									String endtime=descMetaData.getString("endtime");
									dateInfo.setEndtime(endtime);
								}else if(type==3000){
									JSONObject descMetaData=result.getJSONObject("descMetaData");
									String text=descMetaData.getString("text");
									dateInfo.setText(text);
								}
								Message message=new Message();
								message.what=3;
								message.obj=dateInfo;
								// arg1 carries the tapped or shaken position so the handler flips
								// that card.
								message.arg1=index;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(5);
							}
						}
						
					},new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyerror) {
							// Volley error reports as code 4, a network-error toast.
							handler.sendEmptyMessage(4);
						}
					});
					
				};
			});
		}
	}
	/**
	 * Shows the dialog for a notice supplied by the card view right away, with no request and no
	 * delay, and blocks shakes until it closes.
	 */
	@Override
	public void openFilpCard(int index,DateNotice dateObj) {
		cardReady=false;
		showCardDialog(dateObj, 0);
	}
}
