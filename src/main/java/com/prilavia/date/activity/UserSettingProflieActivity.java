/*
 * Edits the signed-in user's profile details in a list screen and saves them to the server.
 * onCreate copies the height and twenty-one code/details pairs out of the application's shared
 * user info into the activity's own fields. buildProfileItems then turns those fields into the
 * rows of profileItems. Tapping a row opens a picker dialog that reports back through
 * pickerHandler, which updates one field and rebuilds the rows. The save button sends every set
 * value through SettingsHttpUtils, and saveHandler copies the edited values back into the shared
 * user info only after a success reply, then shows a confirmation that closes the screen.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.SettingProfileListAdapter;
import com.prilavia.date.been.UI.SettingProfileEntity;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.AddressPickerDialog;
import com.prilavia.date.view.NumericWheelDialog;
import com.prilavia.date.view.SingleWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the two title-bar buttons and its own item-click
 * listener for the profile list, so all user input arrives through onClick and onItemClick below.
 */
public class UserSettingProflieActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView titleView;
	private ListView profileListView;
	private SettingProfileListAdapter profileAdapter;
	/**
	 * Rows shown by the list, in a fixed order built by buildProfileItems: age at index 0, height
	 * at 1, then nationality, blood type, city, hometown, household registration, education,
	 * income, company nature, industry, work hours, car, housing, marriage, children, smoking,
	 * drinking, housework, cuisine, religion, parents, and sibling rank at 22. onItemClick and
	 * pickerHandler both depend on this order.
	 */
	private List<SettingProfileEntity> profileItems = new ArrayList<SettingProfileEntity>();
	/**
	 * Edited height. A value of 0 or -1 shows as a blank row, and any value not above zero is left
	 * out of the save request.
	 */
	private int height;
	/**
	 * Working copies of each coded profile choice, filled by copyEntity in onCreate and changed by
	 * pickerHandler. A code of -1 means unset, and onClick leaves such a field out of the request.
	 */
	private BaseEntity bloodType = new BaseEntity();
	private BaseEntity nationality = new BaseEntity();
	private BaseEntity hometown = new BaseEntity();
	private BaseEntity siblingRank = new BaseEntity();
	private BaseEntity education = new BaseEntity();
	private BaseEntity city = new BaseEntity();
	private BaseEntity householdRegistration = new BaseEntity();
	private BaseEntity companyNature = new BaseEntity();
	private BaseEntity industry = new BaseEntity();
	private BaseEntity workHours = new BaseEntity();
	private BaseEntity income = new BaseEntity();
	private BaseEntity car = new BaseEntity();
	private BaseEntity housing = new BaseEntity();
	private BaseEntity marriage = new BaseEntity();
	private BaseEntity haveChildren = new BaseEntity();
	private BaseEntity smoking = new BaseEntity();
	private BaseEntity drinking = new BaseEntity();
	private BaseEntity housework = new BaseEntity();
	private BaseEntity cuisine = new BaseEntity();
	private BaseEntity religion = new BaseEntity();
	private BaseEntity parentsSituation = new BaseEntity();

	private ImageView leftButton;
	private ImageView rightButton;

	/**
	 * Created once in onCreate. It is shown when onClick starts a save, and saveHandler dismisses
	 * it on every reply, whatever the outcome.
	 */
	private PrilaviaProgressDialog.Builder progressDialogBuilder;

	/**
	 * Confirmation dialog built from the toast layout in onCreate. Its dismiss listener finishes
	 * the activity, so showing it is the last step of a successful save.
	 */
	private Dialog saveSuccessDialog;

	/**
	 * Handles the reply of SettingsHttpUtils.RetSetUserInfo, which onClick hands this handler to.
	 * It is created while the activity is constructed and so runs its messages on that thread's
	 * looper.
	 */
	@SuppressLint("HandlerLeak")
	Handler saveHandler = new Handler() {

		public void handleMessage(Message msg) {
			// The progress dialog is closed before the switch, so it closes for every reply,
			// including a what value that none of the cases match.
			progressDialogBuilder.dismiss();
			switch (msg.what) {

			// SAVED means the save succeeded, NOT_SAVED means the server refused it, and NET_ERROR means a
			// network error.
			case SettingsHttpUtils.SAVED:
				// On success, the working values are written into the shared user info object
				// field by field, each as code then details, so that object matches what was sent.
				// This runs on a new thread, and the confirmation below is shown without waiting
				// for it.
				new Thread() {
					@Override
					public void run() {
						// Height is written back as it stands; each pair below copies one working
						// entity into the matching getter of the user result.
						PrilaviaDateApplication.getInstance().getUser_info()
								.getResult().setHeight(height);

						// Getter names need not match field names here. Each target is the same
						// getter that onCreate read the value from, so a round trip lands in the
						// same object.
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getBloadType()
								.setCode(
										UserSettingProflieActivity.this.bloodType
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getBloadType()
								.setDetails(
										UserSettingProflieActivity.this.bloodType
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNationality()
								.setCode(
										UserSettingProflieActivity.this.nationality
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNationality()
								.setDetails(
										UserSettingProflieActivity.this.nationality
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getHometown()
								.setCode(
										UserSettingProflieActivity.this.hometown
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getHometown()
								.setDetails(
										UserSettingProflieActivity.this.hometown
												.getDetails());

						// siblingRank is written through getTophome, the getter it was copied from
						// in onCreate.
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getTophome()
								.setCode(
										UserSettingProflieActivity.this.siblingRank
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getTophome()
								.setDetails(
										UserSettingProflieActivity.this.siblingRank
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getEducation()
								.setCode(
										UserSettingProflieActivity.this.education
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getEducation()
								.setDetails(
										UserSettingProflieActivity.this.education
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getCity()
								.setCode(
										UserSettingProflieActivity.this.city
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getCity()
								.setDetails(
										UserSettingProflieActivity.this.city
												.getDetails());

						// householdRegistration goes back through getRegistered, which matches the
						// "registered" request parameter in onClick.
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getRegistered()
								.setCode(
										UserSettingProflieActivity.this.householdRegistration
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getRegistered()
								.setDetails(
										UserSettingProflieActivity.this.householdRegistration
												.getDetails());

						// companyNature is stored through getNewNature, and workHours further down
						// through getNewWorkStatus.
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewNature()
								.setCode(
										UserSettingProflieActivity.this.companyNature
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewNature()
								.setDetails(
										UserSettingProflieActivity.this.companyNature
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getIndustry()
								.setCode(
										UserSettingProflieActivity.this.industry
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getIndustry()
								.setDetails(
										UserSettingProflieActivity.this.industry
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewWorkStatus()
								.setCode(
										UserSettingProflieActivity.this.workHours
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewWorkStatus()
								.setDetails(
										UserSettingProflieActivity.this.workHours
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getIncome()
								.setCode(
										UserSettingProflieActivity.this.income
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getIncome()
								.setDetails(
										UserSettingProflieActivity.this.income
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewcar()
								.setCode(
										UserSettingProflieActivity.this.car
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewcar()
								.setDetails(
										UserSettingProflieActivity.this.car
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getHousing()
								.setCode(
										UserSettingProflieActivity.this.housing
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getHousing()
								.setDetails(
										UserSettingProflieActivity.this.housing
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getMarriage()
								.setCode(
										UserSettingProflieActivity.this.marriage
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getMarriage()
								.setDetails(
										UserSettingProflieActivity.this.marriage
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getHavechildren()
								.setCode(
										UserSettingProflieActivity.this.haveChildren
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getHavechildren()
								.setDetails(
										UserSettingProflieActivity.this.haveChildren
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewsmoking()
								.setCode(
										UserSettingProflieActivity.this.smoking
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewsmoking()
								.setDetails(
										UserSettingProflieActivity.this.smoking
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewdrinking()
								.setCode(
										UserSettingProflieActivity.this.drinking
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getNewdrinking()
								.setDetails(
										UserSettingProflieActivity.this.drinking
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getHousework()
								.setCode(
										UserSettingProflieActivity.this.housework
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getHousework()
								.setDetails(
										UserSettingProflieActivity.this.housework
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getCuisine()
								.setCode(
										UserSettingProflieActivity.this.cuisine
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getCuisine()
								.setDetails(
										UserSettingProflieActivity.this.cuisine
												.getDetails());

						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getReligion()
								.setCode(
										UserSettingProflieActivity.this.religion
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getReligion()
								.setDetails(
										UserSettingProflieActivity.this.religion
												.getDetails());

						// parentsSituation is the last pair written; it goes through
						// getParentssituationu, the getter onCreate copied it from.
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getParentssituationu()
								.setCode(
										UserSettingProflieActivity.this.parentsSituation
												.getCode());
						PrilaviaDateApplication
								.getInstance()
								.getUser_info()
								.getResult()
								.getParentssituationu()
								.setDetails(
										UserSettingProflieActivity.this.parentsSituation
												.getDetails());
					}
				}.start();
				// The confirmation appears at once, and after 1000 ms the posted Runnable
				// dismisses it. That triggers the dismiss listener from onCreate and finishes the
				// activity. A posted Runnable runs directly and never reaches pickerHandler's
				// handleMessage switch.
				saveSuccessDialog.show();
				pickerHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						saveSuccessDialog.dismiss();
					}
				}, 1000);
				break;
			case SettingsHttpUtils.NOT_SAVED:
				// Working values stay in the activity and the screen remains open, so the user can
				// change them and press save again.
				ToastUtils.toast("保存失败");
				break;
			case SettingsHttpUtils.NET_ERROR:
				// Nothing is written back here either; the shared user info keeps its earlier
				// values.
				ToastUtils.toastNetError();
				break;
			}
		};
	};

	/**
	 * Copies code and details from source into target. Used so
	 * the activity edits its own BaseEntity objects and never the application's.
	 */
	private static void copyEntity(BaseEntity target, BaseEntity source) {

		// A null source throws NullPointerException here. Every user-info getter read in onCreate,
		// and every BaseEntity sent to pickerHandler, must therefore be non-null.
		target.setCode(source.getCode());
		target.setDetails(source.getDetails());
	}

	/**
	 * Rebuilds all 23 rows from the current working fields. It clears and refills the same list
	 * object that onCreate handed to the adapter instead of assigning a new list, and callers then
	 * refresh with notifyDataSetChanged.
	 */
	private void buildProfileItems() {

		profileItems.clear();

		// Age is read straight from the shared user info rather than from a working field, and no
		// picker changes it. A positive age such as 28 shows as "28岁"; zero or less shows the unit
		// alone.
		int age = PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getAge();
		if (age > 0)
			profileItems
					.add(new SettingProfileEntity("年龄", age + "岁"));
		else
			profileItems.add(new SettingProfileEntity("年龄", "岁"));

		// Both 0 and -1 mean no height and give an empty value, while a height of 172 would show
		// as "172cm".
		if (height == 0 || height == -1)
			profileItems.add(new SettingProfileEntity("身高", ""));
		else
			profileItems.add(new SettingProfileEntity("身高", height + "cm"));
		// Every entity row follows one rule: null details, an empty string or the literal "empty"
		// all show as a blank value, and anything else shows the details text. The code is never
		// displayed, only sent on save.
		if (nationality.getDetails() == null || nationality.getDetails().equals("")
				|| nationality.getDetails().equals("empty")
				|| nationality.getDetails() == null)
			profileItems.add(new SettingProfileEntity("民族", ""));
		else
			profileItems.add(new SettingProfileEntity("民族", nationality
					.getDetails()));
		if (bloodType.getDetails() == null || bloodType.getDetails().equals("")
				|| bloodType.getDetails().equals("empty")
				|| bloodType.getDetails() == null)
			profileItems.add(new SettingProfileEntity("血型", ""));
		else
			profileItems.add(new SettingProfileEntity("血型", bloodType
					.getDetails()));
		// Address rows display only details; the matching code is what onItemClick hands to
		// AddressPickerDialog.
		if (city.getDetails() == null || city.getDetails().equals("") || city.getDetails().equals("empty")
				|| city.getDetails() == null)
			profileItems.add(new SettingProfileEntity("居住地", ""));
		else
			profileItems.add(new SettingProfileEntity("居住地", city.getDetails()));
		if (hometown.getDetails() == null || hometown.getDetails().equals("")
				|| hometown.getDetails().equals("empty")
				|| hometown.getDetails() == null)
			profileItems.add(new SettingProfileEntity("家乡", ""));
		else
			profileItems.add(new SettingProfileEntity("家乡", hometown
					.getDetails()));
		if (householdRegistration.getDetails() == null || householdRegistration.getDetails().equals("")
				|| householdRegistration.getDetails().equals("empty")
				|| householdRegistration.getDetails() == null)
			profileItems.add(new SettingProfileEntity("户口", ""));
		else
			profileItems.add(new SettingProfileEntity("户口",
					householdRegistration.getDetails()));
		if (education.getDetails() == null || education.getDetails().equals("")
				|| education.getDetails().equals("empty")
				|| education.getDetails() == null)
			profileItems.add(new SettingProfileEntity("学历", ""));
		else
			profileItems.add(new SettingProfileEntity("学历", education
					.getDetails()));
		if (income.getDetails() == null || income.getDetails().equals("")
				|| income.getDetails().equals("empty")
				|| income.getDetails() == null)
			profileItems.add(new SettingProfileEntity("月收入", ""));
		else
			profileItems.add(new SettingProfileEntity("月收入", income
					.getDetails()));
		if (companyNature.getDetails() == null || companyNature.getDetails().equals("")
				|| companyNature.getDetails().equals("empty")
				|| companyNature.getDetails() == null)
			profileItems.add(new SettingProfileEntity("公司性质", ""));
		else
			profileItems.add(new SettingProfileEntity("公司性质", companyNature
					.getDetails()));
		if (industry.getDetails() == null || industry.getDetails().equals("")
				|| industry.getDetails().equals("empty")
				|| industry.getDetails() == null)
			profileItems.add(new SettingProfileEntity("公司行业", ""));
		else
			profileItems.add(new SettingProfileEntity("公司行业", industry
					.getDetails()));
		if (workHours.getDetails() == null || workHours.getDetails().equals("")
				|| workHours.getDetails().equals("empty")
				|| workHours.getDetails() == null)
			profileItems.add(new SettingProfileEntity("工作时间", ""));
		else
			profileItems.add(new SettingProfileEntity("工作时间", workHours
					.getDetails()));
		if (car.getDetails() == null || car.getDetails().equals("") || car.getDetails().equals("empty")
				|| car.getDetails() == null)
			profileItems.add(new SettingProfileEntity("购车情况", ""));
		else
			profileItems.add(new SettingProfileEntity("购车情况", car.getDetails()));
		if (housing.getDetails() == null || housing.getDetails().equals("")
				|| housing.getDetails().equals("empty")
				|| housing.getDetails() == null)
			profileItems.add(new SettingProfileEntity("购房情况", ""));
		else
			profileItems.add(new SettingProfileEntity("购房情况", housing
					.getDetails()));
		if (marriage.getDetails() == null || marriage.getDetails().equals("")
				|| marriage.getDetails().equals("empty")
				|| marriage.getDetails() == null)
			profileItems.add(new SettingProfileEntity("婚姻状况", ""));
		else
			profileItems.add(new SettingProfileEntity("婚姻状况", marriage
					.getDetails()));
		if (haveChildren.getDetails() == null || haveChildren.getDetails().equals("")
				|| haveChildren.getDetails().equals("empty")
				|| haveChildren.getDetails() == null)
			profileItems.add(new SettingProfileEntity("有无子女", ""));
		else
			profileItems.add(new SettingProfileEntity("有无子女", haveChildren
					.getDetails()));
		if (smoking.getDetails() == null || smoking.getDetails().equals("")
				|| smoking.getDetails().equals("empty")
				|| smoking.getDetails() == null)
			profileItems.add(new SettingProfileEntity("是否吸烟", ""));
		else
			profileItems.add(new SettingProfileEntity("是否吸烟", smoking
					.getDetails()));
		if (drinking.getDetails() == null || drinking.getDetails().equals("")
				|| drinking.getDetails().equals("empty")
				|| drinking.getDetails() == null)
			profileItems.add(new SettingProfileEntity("是否喝酒", ""));
		else
			profileItems.add(new SettingProfileEntity("是否喝酒", drinking
					.getDetails()));
		if (housework.getDetails() == null || housework.getDetails().equals("")
				|| housework.getDetails().equals("empty")
				|| housework.getDetails() == null)
			profileItems.add(new SettingProfileEntity("家务", ""));
		else
			profileItems.add(new SettingProfileEntity("家务", housework
					.getDetails()));
		if (cuisine.getDetails() == null || cuisine.getDetails().equals("")
				|| cuisine.getDetails().equals("empty")
				|| cuisine.getDetails() == null)
			profileItems.add(new SettingProfileEntity("厨艺", ""));
		else
			profileItems.add(new SettingProfileEntity("厨艺", cuisine.getDetails()));
		if (religion.getDetails() == null || religion.getDetails().equals("")
				|| religion.getDetails().equals("empty")
				|| religion.getDetails() == null)
			profileItems.add(new SettingProfileEntity("宗教信仰", ""));
		else
			profileItems.add(new SettingProfileEntity("宗教信仰", religion
					.getDetails()));
		if (parentsSituation.getDetails() == null || parentsSituation.getDetails().equals("")
				|| parentsSituation.getDetails().equals("empty")
				|| parentsSituation.getDetails() == null)
			profileItems.add(new SettingProfileEntity("父母情况", ""));
		else
			profileItems.add(new SettingProfileEntity("父母情况", parentsSituation
					.getDetails()));
		// Sibling rank is added last, at index 22, even though onCreate copies it fourth; display
		// order and copy order are independent.
		if (siblingRank.getDetails() == null || siblingRank.getDetails().equals("")
				|| siblingRank.getDetails().equals("empty")
				|| siblingRank.getDetails() == null)
			profileItems.add(new SettingProfileEntity("家中排行", ""));
		else
			profileItems.add(new SettingProfileEntity("家中排行", siblingRank
					.getDetails()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters below: the dialogs and the working fields must exist before
		// buildProfileItems and the adapter use them, and the listeners are attached last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_edit_profile);
		// Both dialogs are built once and reused. context is the field inherited from
		// BaseActivity.
		progressDialogBuilder = new PrilaviaProgressDialog.Builder(this.context);
		saveSuccessDialog = new PrilaviaDialog(context, R.style.Theme_Light_Dialog2);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The confirmation reuses the toast layout. It is inflated with no parent, given the
		// finish icon, its background and 15 dp of padding (converted to pixels by Utils.dip2px),
		// then set as the dialog's content.
		View toastView = inflater.inflate(R.layout.layout_toast, null);
		TextView content = (TextView) toastView.findViewById(R.id.toast_tv);
		ImageView image = (ImageView) toastView.findViewById(R.id.toast_iv);
		LinearLayout toast_ll = (LinearLayout) toastView
				.findViewById(R.id.toast_ll);
		image.setBackgroundResource(R.drawable.bg_finsih_icon);
		toast_ll.setBackgroundResource(R.drawable.toast_bg);
		int padding = Utils.dip2px(context, 15);
		toast_ll.setPadding(padding, padding, padding, padding);
		content.setText("保存成功");
		saveSuccessDialog.setContentView(toastView);
		// The dialog is not cancelable, so the back key and outside taps cannot close it. Only the
		// delayed dismiss in saveHandler closes it, which keeps finish() tied to a completed save.
		saveSuccessDialog.setCancelable(false);
		saveSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Finishing from the dismiss listener keeps the confirmation visible for its full
				// second before the screen closes.
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("我的资料");

		// The working copies must be filled before buildProfileItems, which reads only these
		// fields. Each copyEntity call pairs a field with the user-info getter of the same data,
		// for example companyNature with getNewNature.
		height = PrilaviaDateApplication.getInstance().getUser_info().getResult()
				.getHeight();
		copyEntity(bloodType, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getBloadType());
		copyEntity(nationality, PrilaviaDateApplication.getInstance()
				.getUser_info().getResult().getNationality());
		copyEntity(hometown, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getHometown());
		copyEntity(siblingRank, PrilaviaDateApplication.getInstance()
				.getUser_info().getResult().getTophome());
		copyEntity(education, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getEducation());

		copyEntity(city, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getCity());
		copyEntity(householdRegistration, PrilaviaDateApplication.getInstance()
				.getUser_info().getResult().getRegistered());
		copyEntity(companyNature, PrilaviaDateApplication.getInstance()
				.getUser_info().getResult().getNewNature());
		copyEntity(industry, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getIndustry());
		copyEntity(workHours, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getNewWorkStatus());
		copyEntity(income, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getIncome());
		copyEntity(car, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getNewcar());
		copyEntity(housing, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getHousing());
		copyEntity(marriage, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getMarriage());
		copyEntity(haveChildren, PrilaviaDateApplication.getInstance()
				.getUser_info().getResult().getHavechildren());
		copyEntity(smoking, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getNewsmoking());
		copyEntity(drinking, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getNewdrinking());
		copyEntity(housework, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getHousework());
		copyEntity(cuisine, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getCuisine());
		copyEntity(religion, PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getReligion());
		copyEntity(parentsSituation, PrilaviaDateApplication.getInstance()
				.getUser_info().getResult().getParentssituationu());

		// create profile items
		this.buildProfileItems();

		profileAdapter = new SettingProfileListAdapter(
				UserSettingProflieActivity.this, profileItems, false);
		profileListView = (ListView) findViewById(R.id.lv_setting_profile_item);
		profileListView.setAdapter(profileAdapter);

		leftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
		rightButton = (ImageView) findViewById(R.id.iv_common_title_right_button);
		rightButton.setBackgroundResource(R.drawable.icon_save);
		rightButton.setVisibility(View.VISIBLE);
		profileListView.setSelection(0);

		profileListView.setOnItemClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// On API 19 and later the status bar is made translucent and tinted with the colour
		// rgb(255, 53, 67). The parent layout is then padded by the library's insets: the status
		// bar at the top, excluding any action bar, and the navigation bar at right and bottom, so
		// content does not sit under the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout linearLayout = (LinearLayout) this
					.findViewById(R.id.parent_ll);
			Window window = this.getWindow();
			// 透明状态栏
			WindowManager.LayoutParams attributes = window.getAttributes();
			// The flag is OR-ed into the existing attributes, so flags already set on the window
			// are kept.
			attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(attributes);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// 自定义颜色
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			linearLayout.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	/**
	 * Receives picker results. The switch treats msg.what as a row position from
	 * buildProfileItems, and msg.obj carries the new value: an Integer for height and a BaseEntity
	 * for every other row. A what of 0, the age row, is ignored.
	 */
	Handler pickerHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (msg.what == 0) {

				// do nothing
			} else {

				// Subtracting one turns the row into a case index. For example, what 1 gives case
				// 0 (height), what 4 gives case 3 (city) and what 22 gives case 21 (sibling rank).
				// Any other value falls to default and changes nothing.
				switch (msg.what - 1) {
				case 0:
					// The cast throws ClassCastException if the height picker sends anything but
					// an Integer. Every case then rebuilds all rows and notifies the adapter,
					// because buildProfileItems has no way to update a single row.
					height = (Integer) msg.obj;
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 1:
					// copyEntity writes into the existing working object instead of storing
					// msg.obj. The field therefore keeps pointing at the same object that
					// onItemClick passed to the picker dialog.
					copyEntity(UserSettingProflieActivity.this.nationality,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 2:
					copyEntity(UserSettingProflieActivity.this.bloodType,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 3:
					// For the three address rows (what 4, 5 and 6), the picker was given only the
					// old code as a string, yet the result must still be a BaseEntity for this
					// cast.
					copyEntity(UserSettingProflieActivity.this.city,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 4:
					copyEntity(UserSettingProflieActivity.this.hometown,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 5:
					copyEntity(
							UserSettingProflieActivity.this.householdRegistration,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 6:
					copyEntity(UserSettingProflieActivity.this.education,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 7:
					copyEntity(UserSettingProflieActivity.this.income,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 8:
					copyEntity(UserSettingProflieActivity.this.companyNature,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;
				case 9:
					copyEntity(UserSettingProflieActivity.this.industry,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 10:
					copyEntity(UserSettingProflieActivity.this.workHours,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 11:
					copyEntity(UserSettingProflieActivity.this.car,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 12:
					copyEntity(UserSettingProflieActivity.this.housing,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 13:
					copyEntity(UserSettingProflieActivity.this.marriage,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 14:
					copyEntity(UserSettingProflieActivity.this.haveChildren,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 15:
					copyEntity(UserSettingProflieActivity.this.smoking,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 16:
					copyEntity(UserSettingProflieActivity.this.drinking,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 17:
					copyEntity(UserSettingProflieActivity.this.housework,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 18:
					copyEntity(UserSettingProflieActivity.this.cuisine,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 19:
					copyEntity(UserSettingProflieActivity.this.religion,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				case 20:
					copyEntity(UserSettingProflieActivity.this.parentsSituation,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				// Case 21 maps to row 22. This pairing with siblingRank depends on sibling rank
				// being added last in buildProfileItems.
				case 21:
					copyEntity(UserSettingProflieActivity.this.siblingRank,
							(BaseEntity) msg.obj);
					buildProfileItems();
					profileAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			// The back arrow drops unsaved edits. Working fields reach the shared user info only
			// through a successful save.
			finish();
			break;
		case R.id.iv_common_title_right_button:
			// An analytics event is recorded before the request, and the progress dialog stays up
			// until saveHandler receives a reply.
			MobclickAgent.onEvent(this, "MP_profile_save");
			progressDialogBuilder.show();
			// Only set values go into the request: a height above zero and codes other than -1.
			// With height 0 and every code -1, the request carries no profile fields but is still
			// sent. Values travel as decimal strings, so code 3 becomes "3".
			HttpParams params = new HttpParams();
			if (height > 0)
				params.put("height", height + "");
			if (bloodType.getCode() != -1)
				params.put("bloodType", bloodType.getCode() + "");
			if (nationality.getCode() != -1)
				params.put("nationality", nationality.getCode() + "");
			// Several parameter names differ from the field names: hometown is sent as "homeTown",
			// siblingRank as "tophome", householdRegistration as "registered", companyNature as
			// "newNature", workHours as "newWorkStatus" and parentsSituation as
			// "parentssituationu".
			if (hometown.getCode() != -1)
				params.put("homeTown", hometown.getCode() + "");
			if (siblingRank.getCode() != -1)
				params.put("tophome", siblingRank.getCode() + "");
			if (education.getCode() != -1)
				params.put("education", education.getCode() + "");
			if (city.getCode() != -1)
				params.put("city", city.getCode() + "");
			if (householdRegistration.getCode() != -1)
				params.put("registered", householdRegistration.getCode() + "");
			if (companyNature.getCode() != -1)
				params.put("newNature", companyNature.getCode() + "");
			if (industry.getCode() != -1)
				params.put("industry", industry.getCode() + "");
			if (workHours.getCode() != -1)
				params.put("newWorkStatus", workHours.getCode() + "");
			if (income.getCode() != -1)
				params.put("income", income.getCode() + "");
			if (car.getCode() != -1)
				params.put("newcar", car.getCode() + "");
			if (housing.getCode() != -1)
				params.put("housing", housing.getCode() + "");
			if (marriage.getCode() != -1)
				params.put("marriage", marriage.getCode() + "");
			if (haveChildren.getCode() != -1)
				params.put("haveChildren", haveChildren.getCode() + "");
			if (smoking.getCode() != -1)
				params.put("newsmoking", smoking.getCode() + "");
			if (drinking.getCode() != -1)
				params.put("newdrinking", drinking.getCode() + "");
			if (housework.getCode() != -1)
				params.put("housework", housework.getCode() + "");
			if (cuisine.getCode() != -1)
				params.put("cuisine", cuisine.getCode() + "");
			if (religion.getCode() != -1)
				params.put("religion", religion.getCode() + "");
			if (parentsSituation.getCode() != -1)
				params.put("parentssituationu", parentsSituation.getCode() + "");
			// The result comes back to saveHandler as message SAVED, NOT_SAVED or NET_ERROR.
			SettingsHttpUtils.RetSetUserInfo(UserSettingProflieActivity.this,
					params, saveHandler);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Each dialog gets position as its last argument, matching the row numbers pickerHandler
		// switches on. Row 0 (age) opens nothing.
		switch (position) {
		case 0:// Age
			break;
		case 1:// Height
			// The height wheel's bounds come from the application's config directory, with the
			// maximum passed first and then the minimum. The current height, possibly 0 or -1, is
			// passed as the starting value.
			new NumericWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"你的身高是",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getHeight().getMax(),
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getHeight().getMin(), height, position);
			break;
		case 2:// Nationality
			// Single-choice rows pass the option list from the config directory, the working
			// entity holding the current choice, and the list's first visible position.
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"民族:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getNationality(), nationality,
					profileListView.getFirstVisiblePosition(), position);
			break;
		case 3:// bloodType
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"血型:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getBloodtype(), bloodType,
					profileListView.getFirstVisiblePosition(), position);
			break;

		case 4:// City
			// Address rows pass the current code as a string, so an unset code becomes "-1". This
			// dialog is built with the activity itself, while the wheel dialogs also receive the
			// application context.
			new AddressPickerDialog(
					UserSettingProflieActivity.this,
					pickerHandler,
					"居住地",
					city.getCode()+"",
					position);
			break;
		case 5:// home
			new AddressPickerDialog(
					UserSettingProflieActivity.this,
					pickerHandler,
					"家乡",
					hometown.getCode()+"",
					position);
			break;
		case 6:// household registration
			new AddressPickerDialog(
					UserSettingProflieActivity.this,
					pickerHandler,
					"户口",
					householdRegistration.getCode()+"",
					position);
			break;

		case 7:// Education
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"学历:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getEducation(), education,
					profileListView.getFirstVisiblePosition(), position);
			break;

		case 8:// Income
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"月收入:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getIncome(), income,
					profileListView.getFirstVisiblePosition(), position);
			break;

		case 9:// Company nature
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"公司性质:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getCompany(), companyNature,
					profileListView.getFirstVisiblePosition(), position);
			break;
		case 10:// Industry
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"公司行业:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getIndustry(), industry,
					profileListView.getFirstVisiblePosition(), position);
			break;
		case 11:// Work hours
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"工作时间:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getTime(), workHours,
					profileListView.getFirstVisiblePosition(), position);
			break;
		case 12:// Car
			// For rows 12 through 21 the first visible position is passed plus one; rows 2 to 11
			// and row 22 pass it unchanged.
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"购车情况:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getCar(), car,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 13:// Housing
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"购房状况:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getHousing(), housing,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 14:// Marriage
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"婚姻状况:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getMarrage(), marriage,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 15:// Children
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"有无子女:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getHavechildren(), haveChildren,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 16:// Smoking
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"是否吸烟:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getSmoking(), smoking,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 17:// Drinking
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"是否喝酒:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getDrinking(), drinking,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 18:// Housework
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"家务:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getHousehold(), housework,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 19:// Cooking
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"厨艺:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getCooking(), cuisine,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 20:// Religion
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"宗教信仰:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getReligion(), religion,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 21:// Parents
			// Options for the parents row come from getParants_condition, and its result is
			// handled by case 20 in pickerHandler (what 21).
			new SingleWheelDialog(getApplicationContext(), this, pickerHandler,
					"父母情况:", PrilaviaDateApplication.getInstance()
							.getConfig_dirctory().getResult()
							.getParants_condition(), parentsSituation,
					profileListView.getFirstVisiblePosition() + 1, position);
			break;
		case 22:// Sibling rank
			// Sibling rank is the last row, 22. Its options come from getSeniority, and its result
			// is case 21 in pickerHandler.
			new SingleWheelDialog(
					getApplicationContext(),
					this,
					pickerHandler,
					"家中排行:",
					PrilaviaDateApplication.getInstance().getConfig_dirctory()
							.getResult().getSeniority(), siblingRank,
					profileListView.getFirstVisiblePosition(), position);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and returns true, so the key is consumed and not passed
		// to the superclass. Like the back arrow, it drops unsaved edits; other keys get default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
