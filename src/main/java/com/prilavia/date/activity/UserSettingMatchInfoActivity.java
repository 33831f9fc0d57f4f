/*
 * Lets the user view and edit partner-match conditions and save them to the server: age range,
 * height range, education, residence city, income, marital status and housing. onCreate seeds the
 * editable fields from the application's cached user match info, and the option lists from the
 * application's config directory. buildProfileItems then turns that state into seven list rows.
 * Tapping a row opens a picker dialog that reports back through dataHandler, which updates the
 * fields, unblocks saving and rebuilds the rows. The save button sends the non-empty fields
 * through SettingsHttpUtils.ReSetUserMatchInfo, and on success submitHandler copies them into the
 * cached match info and closes the page one second later.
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
import com.prilavia.date.been.common.DoubleNumberEntity;
import com.prilavia.date.been.common.MatchEntity;
import com.prilavia.date.been.common.UserMatchEntity;
import com.prilavia.date.been.user.UserValueBase;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.AddressPickerDialog;
import com.prilavia.date.view.DoubleNumberWheelDialog;
import com.prilavia.date.view.MulityMatchDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 择偶条件修改页面
 */

public class UserSettingMatchInfoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    private ListView profileListView;
    private SettingProfileListAdapter profileAdapter;
    /**
     * Rows shown by the list. A row's index here is the position onItemClick switches on, so
     * buildProfileItems must keep adding them in the order age, height, education, city, income,
     * marriage, housing.
     */
    private List<SettingProfileEntity> profileItems = new ArrayList<SettingProfileEntity>();
    private ImageView leftButton;
    private ImageView rightButton;
    /**
     * Each option list holds one entry per config value, with a selected flag set by
     * fillSelections. The flag is read when building rows and request parameters, and these same
     * list objects are handed to MulityMatchDialog.
     */
    private List<UserMatchEntity> educationOptions = new ArrayList<UserMatchEntity>();
    private List<UserMatchEntity> marriageOptions = new ArrayList<UserMatchEntity>();
    private List<UserMatchEntity> housingOptions = new ArrayList<UserMatchEntity>();
    private List<UserMatchEntity> incomeOptions = new ArrayList<UserMatchEntity>();
    /**
     * Chosen residence city. onCreate sets code -1 when the cached city is empty, and onClick
     * leaves the city parameter out while the code is -1.
     */
    private BaseEntity city = new BaseEntity();
    private Dialog saveSuccessDialog;
    /**
     * Callers test !submitBlocked, so false is the state that lets the save button send a request.
     */
    private Boolean submitBlocked = true;// 为 true 时不发起提交：尚无修改，或上次提交已返回
    /**
     * Range bounds as decimal strings, where an empty string means unset. In that case
     * buildProfileItems shows an empty row and onClick omits the parameter.
     */
    private String minHeight = "";
    private String maxHeight = "";
    private String minAge = "";
    private String maxAge = "";
    /**
     * Comma-joined selections. buildProfileItems fills them with display details, while onClick
     * overwrites them with codes just before sending.
     */
    private String incomeString = "";
    private String marriageString = "";
    private String housingString = "";
    private String educationString = "";

    /**
     * Receives picker results. A what of 0 or 1 carries a DoubleNumberEntity of wheel indexes, and
     * 3 carries the chosen BaseEntity city. Any other what changes no field here and only triggers
     * a rebuild from the option lists' current selected flags.
     */
    @SuppressLint("HandlerLeak")
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The rows are cleared first because buildProfileItems only appends; without this
            // every pick would add another seven rows.
            profileItems.clear();
            switch (msg.what) {
                case 0: // 年龄
                    DoubleNumberEntity entity = (DoubleNumberEntity) msg.obj;
                    // Wheel indexes are offsets from the lowest age, 18, which is the same floor
                    // passed to the dialog, so index 7 becomes age 25.
                    minAge = String.valueOf(entity.getMin() + 18);
                    maxAge = String.valueOf(entity.getMax() + 18);
                    break;
                case 1: // 身高
                    DoubleNumberEntity height = (DoubleNumberEntity) msg.obj;
                    // Height indexes are offsets from the config's minimum height; with a config
                    // minimum of 144, index 26 becomes 170.
                    minHeight = String.valueOf(height.getMin() + PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHeight().getMin());
                    maxHeight = String.valueOf(height.getMax() + PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getHeight().getMin());
                    break;
                case 3: // 城市
                    city = (BaseEntity) msg.obj;
                    break;
                default:
                    break;
            }
            submitBlocked = false;// 有修改，允许提交
            // Rebuilding creates a new adapter, so refreshAdapter must follow to put it on the
            // list view.
            buildProfileItems();
            refreshAdapter();

        }

    };

    /**
     * Builds one UserMatchEntity per config value, in config order, and marks it selected when its
     * code equals (==) the name of the next stored match. Because k only moves forward, stored
     * matches must appear in config order. With config codes 1, 2, 3 and stored names 2, 3, both
     * are selected; with stored names 3, 2, only 3 is selected. Entries are appended, so the
     * target list should start empty.
     */
    private static void fillSelections(List<UserMatchEntity> baseEntities,
                                       List<MatchEntity> matchEntenties, UserValueBase values) {
        int k = 0;
        // 按顺序匹配已选项，k 指向下一个待匹配的已选项
        for (int i = 0; i < values.getList().size(); i++) {
            UserMatchEntity entity = new UserMatchEntity();
            // The size checks keep k in range once all stored matches are used up, and leave every
            // entry unselected when there are no stored matches.
            if ((k < matchEntenties.size())
                    && (matchEntenties.size() > 0)
                    && (values.getList().get(i).getCode() == matchEntenties.get(k)
                    .getName())) {
                entity.setSelected(true);
                k++;
            }
            entity.setEneity(new BaseEntity(values.getList().get(i).getCode(),
                    values.getList().get(i).getDetails()));
            baseEntities.add(entity);
        }
    }

    /**
     * Appends the seven rows in the fixed order onItemClick expects, then wraps them in a new
     * adapter. It does not clear profileItems and does not touch the list view.
     */
    private void buildProfileItems() {
        if (!maxAge.equals("") && !minAge.equals("")) {
            // Equal bounds show one number, so 25 and 25 give "25", while 25 and 30 give "25-30".
            // If either bound is empty, the row value is empty.
            if (maxAge.equals(minAge)) {
                profileItems.add(new SettingProfileEntity("年龄", minAge));
            } else {
                profileItems.add(new SettingProfileEntity("年龄", minAge + "-"
                        + maxAge));
            }
        } else {
            profileItems.add(new SettingProfileEntity("年龄", ""));
        }

        if (!maxHeight.equals("") && !minHeight.equals("")) {
            if (maxHeight.equals(minHeight)) {
                profileItems.add(new SettingProfileEntity("身高", minHeight));
            } else {
                profileItems.add(new SettingProfileEntity("身高", minHeight + "-"
                        + maxHeight));
            }
        } else {
            profileItems.add(new SettingProfileEntity("身高", ""));
        }
        // Selected details are joined, each followed by a comma, and the string is cut at its last
        // comma, so selections X and Y give "X,Y". When the option list is empty, the field is
        // left as it was.
        if (educationOptions.size() > 0) {
            educationString = "";
            for (int i = 0; i < educationOptions.size(); i++) {
                if (educationOptions.get(i).isSelected()) {
                    educationString += (educationOptions.get(i).getEneity()
                            .getDetails() + ",");
                }
            }
            if (educationString.length() > 0) {
                educationString = educationString.substring(0,
                        educationString.lastIndexOf(","));
            }
        }
        profileItems.add(new SettingProfileEntity("学历", educationString));
        // The city row shows the details text even when the code is the -1 sentinel.
        profileItems.add(new SettingProfileEntity("居住地", city.getDetails()));
        // Income, marriage and housing rows repeat the same join over their own option lists.
        if (incomeOptions.size() > 0) {
            incomeString = "";
            for (int i = 0; i < incomeOptions.size(); i++) {
                if (incomeOptions.get(i).isSelected()) {
                    incomeString += (incomeOptions.get(i).getEneity()
                            .getDetails() + ",");
                }
            }
            if (incomeString.length() > 0) {
                incomeString = incomeString.substring(0,
                        incomeString.lastIndexOf(","));
            }
        }
        profileItems.add(new SettingProfileEntity("收入", incomeString));
        if (marriageOptions.size() > 0) {
            marriageString = "";
            for (int i = 0; i < marriageOptions.size(); i++) {
                if (marriageOptions.get(i).isSelected()) {
                    marriageString += (marriageOptions.get(i).getEneity()
                            .getDetails() + ",");
                }
            }
            if (marriageString.length() > 0) {
                marriageString = marriageString.substring(0,
                        marriageString.lastIndexOf(","));
            }
        }
        profileItems.add(new SettingProfileEntity("婚姻状况", marriageString));
        if (housingOptions.size() > 0) {
            housingString = "";
            for (int i = 0; i < housingOptions.size(); i++) {
                if (housingOptions.get(i).isSelected()) {
                    housingString += (housingOptions.get(i).getEneity()
                            .getDetails() + ",");
                }
            }
            if (housingString.length() > 0) {
                housingString = housingString.substring(0,
                        housingString.lastIndexOf(","));
            }
        }
        profileItems.add(new SettingProfileEntity("购房情况", housingString));
        // Each call builds a new adapter over the same profileItems list.
        profileAdapter = new SettingProfileListAdapter(
                UserSettingMatchInfoActivity.this, profileItems, true);
    }

    /**
     * Attaches the latest adapter. profileListView must already be found, which is why onCreate
     * calls this only after findViewById.
     */
    private void refreshAdapter() {
        profileListView.setAdapter(profileAdapter);
    }

    /**
     * Joins the codes, not the display details, of the selected education options for the request;
     * selected codes 2 and 5 give "2,5". No selection or no options gives an empty string, which
     * onClick treats as "omit this parameter".
     */
    public String getAllEducationString() {
        String allEducation = "";
        if (educationOptions.size() > 0) {
            for (int i = 0; i < educationOptions.size(); i++) {
                if (educationOptions.get(i).isSelected()) {
                    allEducation += (educationOptions.get(i).getEneity()
                            .getCode() + ",");
                }
            }
            if (allEducation.length() > 0) {
                allEducation = allEducation.substring(0,
                        allEducation.lastIndexOf(","));
            }
        }
        return allEducation;
    }

    /**
     * Same code join as getAllEducationString, over the housing options.
     */
    public String getAllHousingString() {
        String allHousing = "";
        if (housingOptions.size() > 0) {
            for (int i = 0; i < housingOptions.size(); i++) {
                if (housingOptions.get(i).isSelected()) {
                    allHousing += (housingOptions.get(i).getEneity().getCode() + ",");
                }
            }
            if (allHousing.length() > 0) {
                allHousing = allHousing.substring(0, allHousing.lastIndexOf(","));
            }
        }
        return allHousing;
    }

    /**
     * Same code join as getAllEducationString, over the income options.
     */
    public String getAllIncomingString() {
        String allIncoming = "";
        if (incomeOptions.size() > 0) {
            for (int i = 0; i < incomeOptions.size(); i++) {
                if (incomeOptions.get(i).isSelected()) {
                    allIncoming += (incomeOptions.get(i).getEneity().getCode() + ",");
                }
            }
            if (allIncoming.length() > 0) {
                allIncoming = allIncoming.substring(0, allIncoming.lastIndexOf(","));
            }
        }
        return allIncoming;
    }

    /**
     * Same code join as getAllEducationString, over the marriage options.
     */
    public String getAllMarriageString() {
        String allMarriageIds = "";
        if (marriageOptions.size() > 0) {
            for (int i = 0; i < marriageOptions.size(); i++) {
                if (marriageOptions.get(i).isSelected()) {
                    allMarriageIds += (marriageOptions.get(i).getEneity().getCode() + ",");
                }
            }
            if (allMarriageIds.length() > 0) {
                allMarriageIds = allMarriageIds.substring(0,
                        allMarriageIds.lastIndexOf(","));
            }
        }
        return allMarriageIds;
    }

    /**
     * Handles the reply to ReSetUserMatchInfo: SAVED means saved, NOT_SAVED means rejected, NET_ERROR means a
     * network error.
     */
    @SuppressLint("HandlerLeak")
    Handler submitHandler = new Handler() {
        // Runs on every reply. The loading dialog is dismissed and its static reference cleared
        // first, so the next save can create a fresh one. submitBlocked is reset for every
        // outcome, so even a failed save needs a new edit before saving again.
        public void handleMessage(Message msg) {
            if (PrilaviaDateApplication.dialog != null) {
                PrilaviaDateApplication.dialog.dismiss();
                PrilaviaDateApplication.dialog = null;
            }
            submitBlocked = true;// 提交已返回，需再次修改后才能提交
            switch (msg.what) {
                case SettingsHttpUtils.SAVED:

                    // On success, the cached match info is updated from this page's fields so
                    // other screens see the new values without reloading. reSetMatchInfo is called
                    // before the option loops append MatchEntity entries to the cached lists.
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().reSetMatchInfo();
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMaxAge(maxAge);
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMinAge(minAge);
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMaxHeight(maxHeight);
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setMinHeight(minHeight);
                    // A city code of -1 is stored as the string "-1", which onCreate parses back
                    // to -1 on the next open.
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setCity(city.getCode() + "");
                    PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().setCityZH(city.getDetails());


                    // Each selected option is copied as a code-and-details MatchEntity into the
                    // same cached lists that onCreate passes to fillSelections.
                    for (int i = 0; i < housingOptions.size(); i++) {
                        if (housingOptions.get(i).isSelected()) {
                            BaseEntity eneity = housingOptions.get(i).getEneity();
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchHousing().add(new MatchEntity(eneity.getCode(), eneity.getDetails()));
                        }
                    }
                    for (int i = 0; i < educationOptions.size(); i++) {
                        if (educationOptions.get(i).isSelected()) {
                            BaseEntity eneity = educationOptions.get(i).getEneity();
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchEducation().add(new MatchEntity(eneity.getCode(), eneity.getDetails()));
                        }
                    }
                    for (int i = 0; i < incomeOptions.size(); i++) {
                        if (incomeOptions.get(i).isSelected()) {
                            BaseEntity eneity = incomeOptions.get(i).getEneity();
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchIncoming().add(new MatchEntity(eneity.getCode(), eneity.getDetails()));
                        }
                    }
                    for (int i = 0; i < marriageOptions.size(); i++) {
                        if (marriageOptions.get(i).isSelected()) {
                            BaseEntity eneity = marriageOptions.get(i).getEneity();
                            PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchMarriage().add(new MatchEntity(eneity.getCode(), eneity.getDetails()));
                        }
                    }
                    // The success dialog is dismissed after 1000 ms by a runnable posted on
                    // dataHandler, and its dismiss listener then finishes the activity.
                    saveSuccessDialog.show();
                    dataHandler.postDelayed(new Runnable() {
                        public void run() {
                            saveSuccessDialog.dismiss();
                        }
                    }, 1000);
                    break;
                // On rejection or a network error, the page stays open with its edits intact.
                case SettingsHttpUtils.NOT_SAVED:
                    ToastUtils.toast("保存失败");
                    break;
                case SettingsHttpUtils.NET_ERROR:
                    ToastUtils.toastNetError();
                    break;
            }
        }
    };

    /**
     * Reads the cached user match info and the config directory from the application, so both must
     * be loaded before this activity starts. The fields must be set and the option lists filled
     * before buildProfileItems runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edit_profile);
        // The success dialog reuses the toast layout with a finish icon and 15 dp padding. It is
        // not cancelable, so only the delayed dismiss in submitHandler closes it.
        saveSuccessDialog = new PrilaviaDialog(context, R.style.Theme_Light_Dialog2);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast,
                null);
        TextView tv = (TextView) layout.findViewById(R.id.toast_tv);
        ImageView iv = (ImageView) layout.findViewById(R.id.toast_iv);
        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.toast_ll);
        iv.setBackgroundResource(R.drawable.bg_finsih_icon);
        ll.setBackgroundResource(R.drawable.toast_bg);
        int padding = Utils.dip2px(context, 15);
        ll.setPadding(padding, padding, padding, padding);
        tv.setText("保存成功");
        saveSuccessDialog.setContentView(layout);
        saveSuccessDialog.setCancelable(false);

        // Closing the success dialog closes the page.
        saveSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
        titleView.setText("择偶条件");

        rightButton = (ImageView) findViewById(R.id.iv_common_title_right_button);
        rightButton.setBackgroundResource(R.drawable.icon_save);
        rightButton.setVisibility(View.VISIBLE);
        minHeight = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMinHeight();
        maxHeight = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMaxHeight();
        minAge = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMinAge();
        maxAge = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMaxAge();
        // If reading the cached age bounds throws, both are reset to empty strings, so the row
        // shows empty and no age is sent.
        try {
            maxAge = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMaxAge();
            minAge = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMinAge();
        } catch (Exception e) {
            maxAge = "";
            minAge = "";
        }
        try {
            maxHeight = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMaxHeight();
            minHeight = PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMinHeight();
        } catch (Exception e) {
            maxHeight = "";
            minAge = "";
        }
        // An empty cached city maps to code -1. Otherwise the cached value must be a decimal
        // integer string, since Integer.parseInt throws NumberFormatException on anything else.
        if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getCity().equals("")) {
            city.setCode(-1);
        } else {
            city.setCode(Integer.parseInt(PrilaviaDateApplication.getInstance()
                    .getUser_info().getResult().getMatchInfo().getCity()));
        }

        city.setDetails(PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getCityZH());
        // Each option list pairs the user's stored matches with the full config values for that
        // category.
        UserSettingMatchInfoActivity.fillSelections(educationOptions,
                PrilaviaDateApplication.getInstance().getUser_info().getResult()
                        .getMatchInfo().getMatchEducation(),
                PrilaviaDateApplication.getInstance().getConfig_dirctory()
                        .getResult().getEducation());
        UserSettingMatchInfoActivity.fillSelections(incomeOptions,
                PrilaviaDateApplication.getInstance().getUser_info().getResult()
                        .getMatchInfo().getMatchIncoming(),
                PrilaviaDateApplication.getInstance().getConfig_dirctory()
                        .getResult().getIncome());
        UserSettingMatchInfoActivity.fillSelections(housingOptions,
                PrilaviaDateApplication.getInstance().getUser_info().getResult()
                        .getMatchInfo().getMatchHousing(),
                PrilaviaDateApplication.getInstance().getConfig_dirctory()
                        .getResult().getHousing());

        UserSettingMatchInfoActivity.fillSelections(marriageOptions,
                PrilaviaDateApplication.getInstance().getUser_info().getResult()
                        .getMatchInfo().getMatchMarriage(),
                PrilaviaDateApplication.getInstance().getConfig_dirctory()
                        .getResult().getMarrage());
        // Rows are built before the list view is looked up; refreshAdapter attaches them once the
        // view is found.
        buildProfileItems();
        profileListView = (ListView) findViewById(R.id.lv_setting_profile_item);
        leftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
        refreshAdapter();
        profileListView.setOnItemClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // On KitKat and later, the status bar is made translucent and tinted with rgb(255, 53,
        // 67). The root layout is padded by the tint manager's top inset so the title bar is not
        // drawn under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
            SystemBarTintManager.SystemBarConfig config = tintManager
                    .getConfig();
            parent_ll.setPadding(0, config.getPixelInsetTop(false),
                    config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    /**
     * Back finishes without saving and returns true to consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The left title button discards edits by finishing; the right one saves.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_title_left_button:
                finish();
                break;
            case R.id.iv_common_title_right_button:// 提交修改后的择偶条件
                // The analytics event is logged before the double-tap check, so every tap is
                // counted even when it is then dropped.
                MobclickAgent.onEvent(UserSettingMatchInfoActivity.this,
                        "MP_matecondition_save");
                // A tap that CommonMethod.isFastDoubleClick flags is ignored.
                if (CommonMethod.isFastDoubleClick())
                    break;
                if (!submitBlocked) {
                    // A loading dialog is created only when none is referenced; submitHandler
                    // dismisses and clears that reference.
                    if (PrilaviaDateApplication.dialog == null) {
                        CommonMethod.createLoadingDialog(this, "加载中...").show();
                    }

                    // Each parameter is sent only when it has a value, so an empty field leaves
                    // that condition out of the request.
                    HttpParams params = new HttpParams();
                    if (!maxAge.equals(""))
                        params.put("maxage", maxAge);
                    if (!minAge.equals(""))
                        params.put("minage", minAge);
                    if (!maxHeight.equals(""))
                        params.put("maxheight", maxHeight);
                    if (!minHeight.equals(""))
                        params.put("minheight", minHeight);

                    // The string fields are overwritten with comma-joined codes here.
                    // buildProfileItems recomputes display details from the option lists on the
                    // next rebuild.
                    educationString = this.getAllEducationString();
                    incomeString = this.getAllIncomingString();
                    marriageString = this.getAllMarriageString();
                    housingString = this.getAllHousingString();

                    if (!educationString.equals(""))
                        params.put("education", educationString);
                    if (!incomeString.equals(""))
                        params.put("incoming", incomeString);
                    if (!marriageString.equals(""))
                        params.put("marriage", marriageString);
                    if (!housingString.equals(""))
                        params.put("housing", housingString);
                    // The -1 sentinel keeps the city out of the request.
                    if (city.getCode() != -1)
                        params.put("city", city.getCode() + "");
                    // The reply arrives on submitHandler, which sets submitBlocked back to true.
                    SettingsHttpUtils.ReSetUserMatchInfo(
                            UserSettingMatchInfoActivity.this, params,
                            submitHandler);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Positions follow the row order from buildProfileItems. Each dialog gets dataHandler and the
     * position as its last argument, matching the what values dataHandler checks for age (0),
     * height (1) and city (3).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (position) {
            case 0:// 年龄
                // The age wheel is seeded from the cached match info rather than the minAge and
                // maxAge fields, so it reopens at the saved range even after an unsaved pick. An
                // empty value becomes 18, the wheel's lower end.
                String minAgeTemp = PrilaviaDateApplication.getInstance().getUser_info().getResult()
                        .getMatchInfo().getMinAge();
                String maxAgeTemp = PrilaviaDateApplication.getInstance().getUser_info().getResult()
                        .getMatchInfo().getMaxAge();
                int minAgeInit = 0, maxAgeInit = 0;
                minAgeTemp = minAgeTemp.equals("") ? "18" : minAgeTemp; // default value if empty
                maxAgeTemp = maxAgeTemp.equals("") ? "18" : maxAgeTemp; // default value if empty
                minAgeInit = Integer.parseInt(minAgeTemp);
                maxAgeInit = Integer.parseInt(maxAgeTemp);
                // The range 18 to 75 is passed along with the initial values; dataHandler adds 18
                // back to the returned indexes.
                new DoubleNumberWheelDialog(
                        getApplicationContext(),
                        UserSettingMatchInfoActivity.this,
                        dataHandler,
                        "年龄",
                        18,
                        75,
                        minAgeInit,
                        maxAgeInit, position);
                break;
            case 1:// 身高
                // Height is seeded from the current fields and falls back to 170 when empty.
                // Integer.parseInt requires these values to be decimal integers.
                String minHeightTemp = minHeight.equals("") ? "170" : minHeight;
                String maxHeightTemp = maxHeight.equals("") ? "170" : maxHeight;
                int minHeightInit = 0, maxHeightInit = 0;
                minHeightInit = Integer.parseInt(minHeightTemp);
                maxHeightInit = Integer.parseInt(maxHeightTemp);
                // The wheel spans 144 to 220, while dataHandler converts its indexes using the
                // config minimum height, so the two must agree for a pick to come back as the
                // shown value.
                new DoubleNumberWheelDialog(
                        getApplicationContext(),
                        UserSettingMatchInfoActivity.this,
                        dataHandler,
                        "身高",
                        144,
                        220,
                        minHeightInit,
                        maxHeightInit, position);
                break;
            case 2:// 学历
                // The option list itself is handed to the dialog. The final 2 is not a case in
                // dataHandler, so a message with that what only rebuilds the rows from the list's
                // selected flags.
                new MulityMatchDialog(UserSettingMatchInfoActivity.this,
                        dataHandler, "学历", educationOptions, 2);
                break;
            case 3:// 居住地
                // The address picker is seeded with the user's own city code, not the match city.
                new AddressPickerDialog(UserSettingMatchInfoActivity.this,
                        dataHandler, "居住地", PrilaviaDateApplication.getInstance().getUser_info()
                        .getResult().getCity().getCode() + "", 3);
                break;
            case 4:// 收入
                // Income, marriage and housing follow the education pattern with 4, 5 and 6, none
                // of which dataHandler handles as a case.
                new MulityMatchDialog(UserSettingMatchInfoActivity.this,
                        dataHandler, "收入", incomeOptions, 4);
                break;
            case 5:// 婚姻状况
                new MulityMatchDialog(UserSettingMatchInfoActivity.this,
                        dataHandler, "婚姻状况", marriageOptions, 5);
                break;
            case 6:// 购房情况
                new MulityMatchDialog(UserSettingMatchInfoActivity.this,
                        dataHandler, "购房情况", housingOptions, 6);
                break;
            default:
                break;
        }

    }
}
