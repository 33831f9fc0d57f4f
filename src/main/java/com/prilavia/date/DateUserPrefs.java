package com.prilavia.date;

import android.content.SharedPreferences;

import com.prilavia.date.state.PreferenceHolder;

public final class DateUserPrefs {
    public static String settings_config_set_path = "settings_config_set_path";
    public static String settings_config_text_path = "settings_config_text_path";
    public static String city_dirctory_version = "city_dirctory_version";
    public static String config_dirctory_version = "config_dirctory_version";

    public static String prilavia_meet_cookie_set = "prilavia_meet_cookie_set";

    public static String splash_version = "splash_version";

    public static String REGISTER_GENDER_CODE = "register_gender_code";
    public static String REGISTER_BIRTHDAY_VALUE = "register_borthday_value";
    public static String REGISTER_HEIGHT_VALUE = "register_height_value";
    public static String REGISTER_CITY_CODE = "register_city_code";
    public static String REGISTER_EDUCATION_CODE = "register_education_code";
    public static String REGISTER_INCOME_CODE = "register_income_code";
    public static String REGISTER_BLOOD_CODE = "register_blood_code";
    public static String REGISTER_NATIONALITY_CODE = "register_nationality_code";
    public static String REGISTER_WEIGHT_VALUE = "register_weight_value";
    public static String REGISTER_CENSUS_CODE = "register_census_code";
    public static String REGISTER_HOMETOWN_CODE = "register_hometown_code";
    public static String REGISTER_MARRIAGE_CODE = "register_marriage_code";
    public static String REGISTER_HOUSING_CODE = "register_housing_code";
    public static String REGISTER_HAVECHILDREN_CODE = "register_havechildren_code";
    public static String REGISTER_WANTCHILDREN_CODE = "register_wantchildren_code";
    public static String REGISTER_COMPANY_CODE = "register_company_code";
    public static String REGISTER_CAR_CODE = "register_car_code";

    public static String REGISTER_WORK_TIME = "register_work_time";
    public static String PRILAVIA_DATE_USER_COOKIE = "date_user_cookie";


    public static String PRILAVIA_DATE_USER_LOGIN_CODE = "date_user_login_code";

    //HUMAN INFO
    public static String PRILAVIA_DATE_USER_PHONE_NUMBER = "date_user_phone_num";
    public static String PRILAVIA_DATE_USER_PASSWORD = "date_user_password";
    public static String PRILAVIA_USER_NAME = "prilavia_user_name";
    public static String PRILAVIA_USER_PASSWORD = "prilavia_user_password";
    public static String PRILAVIA_DATE_USER_ID = "date_user_id";
    public static String PRILAVIA_DATE_USER_LOGIN_TIME = "date_user_login_time";

    public static String PRILAVIA_DATE_USER_REGISTER_BASIC_BIRTHDAY_STRING = "date_user_register_birthday_string";


    //Important
    public static String PRILAVIA_DATE_CITY_IS_SAVED = "date_user_city_save_to_db";
    public static String PRILAVIA_DATE_CONFIG_IS_SAVED = "date_user_config_save_to_db";
    public static String PRILAVIA_DATE_USER_IS_AUTHENTICATED = "date_user_passed_authentication";
    public static String PRILAVIA_DATE_USER_NEED_FINISHED = "date_user_need_complete";
    public static String PRILAVIA_DATE_USER_HOME_INDEX = "date_user_home_index";
    public static String last_saved_account = "user_last_saved_account";
    public static String PRILAVIA_DATE_USER_FIRST_ENTER_MSG_CENTER = "date_user_first_enter_msg_center";
    public static String PRILAVIA_DATE_USER_UNREAD_ITEM_COUNT = "date_user_unread_item_count";
    public static String APP_STORE_IN_BACKGROUND = "app_store_in_background";
    public static String titleHaveNewMsg = "title_have_new_msg";
    public static String menuCenterHaveMsg = "menu_center_have_msg";
    public static String menuTraceHaveMsg = "menu_trace_have_msg";
    public static String traceLikeMeNew = "trace_like_me_new";
    public static String traceBothLikeNew = "trace_both_like_new";
    public static String user_share_preference_key = "user_share_preference_key";

    //注册向导各步的保存键（RegisterBind*）
    public static String KEY_GENDER = "register_key_gender";
    public static String KEY_BIRTHDAY = "register_key_birthday";
    public static String KEY_HEIGHT = "register_key_height";
    public static String KEY_CITY = "register_key_city";
    public static String KEY_HOMETOWN = "register_key_hometown";
    public static String KEY_EDUCATION = "register_key_education";
    public static String KEY_INCOME = "register_key_income";
    public static String KEY_NATURE = "register_key_nature";
    public static String KEY_WORK_STATUS = "register_key_work_status";
    public static String KEY_MARRIAGE = "register_key_marriage";
    public static String KEY_CHILDREN = "register_key_children";



    public static String getSettings_config_set_path() {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        return _phone_sp.getString(settings_config_set_path, "");
    }

    public static void setSettings_config_set_path(String str) {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        _phone_sp.edit().putString(settings_config_set_path, str).commit();
    }


    public static String getSettings_config_text_path() {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        return _phone_sp.getString(settings_config_text_path, "");
    }

    public static void setSettings_config_text_path(String str) {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        _phone_sp.edit().putString(settings_config_text_path, str).commit();
    }


    public static int getCITY_DIRCTORY_VERSION() {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        return _phone_sp.getInt(city_dirctory_version, 1);
    }

    public static void setCITY_DIRCTORY_VERSION(int value) {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        _phone_sp.edit().putInt(city_dirctory_version, value).commit();
    }


    public static int getCONFIG_DIRCTORY_VERSION() {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        return _phone_sp.getInt(config_dirctory_version, 1);
    }

    public static void setCONFIG_DIRCTORY_VERSION(int value) {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        _phone_sp.edit().putInt(config_dirctory_version, value).commit();
    }

    public static boolean isSetCookies(SharedPreferences _sp) {
        return _sp.getBoolean(prilavia_meet_cookie_set, false);
    }

    public static String getCurrentUserId(SharedPreferences _sp) {
        return _sp.getString("meet_current_user", "");
    }

    public static void storeCurrentUid(android.content.SharedPreferences.Editor _edit, String uid) {
        _edit.putString("meet_current_user", uid);
        _edit.commit();
    }

    public static void removeCurrentUid(android.content.SharedPreferences.Editor _edit) {
        _edit.remove("meet_current_user");
        _edit.commit();
    }

    public static void saveRegisterValue(String key, String value) {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        _phone_sp.edit().putString(key, value).commit();
    }

    public static String getRegisterValue(String key) {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        return _phone_sp.getString(key, "empty");
    }

    public static void saveUserRegisterValue(String key, String value) {
        SharedPreferences userSp = PreferenceHolder.getInstance().getUserSP();
        userSp.edit().putString(key, value).commit();
    }

    public static String getUserRegisterValue(String key) {
        SharedPreferences userSp = PreferenceHolder.getInstance().getUserSP();
        return userSp.getString(key, "empty");
    }


    public static void saveUserIntegerValue(String key, int value) {
        SharedPreferences userSp = PreferenceHolder.getInstance().getUserSP();
        userSp.edit().putInt(key, value).commit();
    }

    public static int getUserIntegerValue(String key) {
        SharedPreferences userSp = PreferenceHolder.getInstance().getUserSP();
        return userSp.getInt(key, -1);
    }


    public static String getDATE_CLIENT_LOGIN_TAG() {

        return PreferenceHolder.getInstance().getPhoneSP().getString(PRILAVIA_DATE_USER_LOGIN_CODE, "empty");
    }

    public static void setDATE_CLIENT_LOGIN_TAG(String value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(PRILAVIA_DATE_USER_LOGIN_CODE, value).commit();
    }

    public static void clearLOGIN_TAG() {

        setDATE_CLIENT_LOGIN_TAG("empty");
    }

    //getPRILAVIA_DATE_USER_PHOME_NUMBER
    public static String getPRILAVIA_DATE_USER_PHOME_NUMBER() {
        return PreferenceHolder.getInstance().getPhoneSP().getString(PRILAVIA_DATE_USER_PHONE_NUMBER, "empty");
    }

    public static void setPRILAVIA_DATE_USER_PHOME_NUMBER(String value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(PRILAVIA_DATE_USER_PHONE_NUMBER, value).commit();
    }

    public static void clearPRILAVIA_DATE_USER_PHONE_NUMBER() {
        setPRILAVIA_DATE_USER_PHOME_NUMBER("empty");
    }

    //getPRILAVIA_DATE_USER_PASSWORD
    public static String getPRILAVIA_DATE_USER_PASSWORD() {
        return PreferenceHolder.getInstance().getPhoneSP().getString(PRILAVIA_DATE_USER_PASSWORD, "empty");
    }

    public static void setPRILAVIA_DATE_USER_PASSWORD(String value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(PRILAVIA_DATE_USER_PASSWORD, value).commit();
    }

    public static void clearPRILAVIA_DATE_USER_PASSWORD() {
        setPRILAVIA_DATE_USER_PASSWORD("empty");
    }

    //getPRILAVIA_DATE_USER_COOKIE
    public static String getPRILAVIA_DATE_USER_COOKIE() {
        return PreferenceHolder.getInstance().getPhoneSP().getString(PRILAVIA_DATE_USER_COOKIE, "empty");
    }

    public static void setPRILAVIA_DATE_USER_COOKIE(String value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(PRILAVIA_DATE_USER_COOKIE, value).commit();
    }

    //getPRILAVIA_USER_NAME
    public static String getPRILAVIA_USER_NAME() {
        return PreferenceHolder.getInstance().getPhoneSP().getString(PRILAVIA_USER_NAME, "empty");
    }

    public static void setPRILAVIA_USER_NAME(String value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(PRILAVIA_USER_NAME, value).commit();
    }

    public static void clearPRILAVIA_USER_NAME() {
        setPRILAVIA_USER_NAME("empty");
    }

    //getPRILAVIA_USER_PASSWORD
    public static String getPRILAVIA_USER_PASSWORD() {
        return PreferenceHolder.getInstance().getPhoneSP().getString(PRILAVIA_USER_PASSWORD, "empty");
    }

    public static void setPRILAVIA_USER_PASSWORD(String value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(PRILAVIA_USER_PASSWORD, value).commit();
    }

    public static void clearPRILAVIA_USER_PASSWORD() {
        setPRILAVIA_USER_PASSWORD("empty");
    }

    //getPRILAVIA_DATE_USER_ID
    public static String getPRILAVIA_DATE_USER_ID() {
        return PreferenceHolder.getInstance().getPhoneSP().getString(PRILAVIA_DATE_USER_ID, "empty");
    }

    public static void setPRILAVIA_DATE_USER_ID(String value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(PRILAVIA_DATE_USER_ID, value).commit();
    }

    //getPRILAVIA_DATE_USER_LOGIN_TIME
    //setPRILAVIA_DATE_USER_LOGIN_TIME
    public static String getPRILAVIA_DATE_USER_LOGIN_TIME() {

        return PreferenceHolder.getInstance().getPhoneSP().getString(PRILAVIA_DATE_USER_LOGIN_TIME, "empty");
    }

    public static void setPRILAVIA_DATE_USER_LOGIN_TIME(String value) {

        PreferenceHolder.getInstance().getPhoneSP().edit().putString(PRILAVIA_DATE_USER_LOGIN_TIME, value).commit();
    }


    //设置为已经加载城市列表给SqliteDB
    public static void setPRILAVIA_DATE_CITY_IS_SAVED(boolean value) {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        _phone_sp.edit().putBoolean(PRILAVIA_DATE_CITY_IS_SAVED, value).commit();
    }

    public static boolean getPRILAVIA_DATE_CITY_IS_SAVED() {

        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(PRILAVIA_DATE_CITY_IS_SAVED, false);
    }

    public static void setPRILAVIA_DATE_CONFIG_IS_SAVED(boolean value) {
        SharedPreferences _phone_sp = PreferenceHolder.getInstance().getPhoneSP();
        _phone_sp.edit().putBoolean(PRILAVIA_DATE_CONFIG_IS_SAVED, value).commit();
    }

    public static boolean getPRILAVIA_DATE_CONFIG_IS_SAVED() {

        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(PRILAVIA_DATE_CONFIG_IS_SAVED, false);
    }

    public static boolean getDateUserAuthentication() {
        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(PRILAVIA_DATE_USER_IS_AUTHENTICATED, false);
    }

    public static void setDateUserAuthentication(boolean value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putBoolean(PRILAVIA_DATE_USER_IS_AUTHENTICATED, value).commit();
    }

    //资料已完善，不需再提示补全
    public static boolean isDateUserNoNeedComplete() {
        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(PRILAVIA_DATE_USER_NEED_FINISHED, false);
    }

    public static void setDateUserNoNeedComplete(boolean value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putBoolean(PRILAVIA_DATE_USER_NEED_FINISHED, value).commit();
    }

    //当前用户的SharedPreferences文件名
    public static void setUserSharePreferenceKey(String spName) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(user_share_preference_key, spName).commit();
    }


    public static int getHomeSaveIndex() {

        return PreferenceHolder.getInstance().getPhoneSP().getInt(PRILAVIA_DATE_USER_HOME_INDEX, 0);
    }

    public static void setHomeSavaIndex(int value) {

        PreferenceHolder.getInstance().getPhoneSP().edit().putInt(PRILAVIA_DATE_USER_HOME_INDEX, value).commit();
    }

    public static void clearHomeSavedIndex() {

        setHomeSavaIndex(0);
    }

    //PRILAVIA_DATE_USER_FIRST_ENTER_MSG_CENTER
    public static boolean isDateUserFirstEnterMsgCenter() {

        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(PRILAVIA_DATE_USER_FIRST_ENTER_MSG_CENTER, true);
    }

    public static void setDateUserFirstEnterMsgCenter(boolean value) {

        PreferenceHolder.getInstance().getPhoneSP().edit().putBoolean(PRILAVIA_DATE_USER_FIRST_ENTER_MSG_CENTER, value).commit();
    }

    public static int getDateUserUnReadItemCount() {

        return PreferenceHolder.getInstance().getPhoneSP().getInt(PRILAVIA_DATE_USER_UNREAD_ITEM_COUNT, 0);
    }

    public static void setDateUserUnReadItemCount(int value) {

        PreferenceHolder.getInstance().getPhoneSP().edit().putInt(PRILAVIA_DATE_USER_UNREAD_ITEM_COUNT, value).commit();
    }

    public static boolean isTitleHaveMsg() {
        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(titleHaveNewMsg, false);
    }

    public static void setTitleHaveMsg(boolean value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putBoolean(titleHaveNewMsg, value).commit();
    }

    public static boolean isMenuCenterHaveMsg() {
        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(menuCenterHaveMsg, false);
    }

    public static void setMenuCenterHaveMsg(boolean value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putBoolean(menuCenterHaveMsg, value).commit();
    }

    public static boolean isMenuTraceHaveMsg() {
        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(menuTraceHaveMsg, false);
    }

    public static void setMenuTraceHaveMsg(boolean value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putBoolean(menuTraceHaveMsg, value).commit();
    }

    //traceBothLikeNew
    //traceLikeMeNew
    public static boolean isTraceLikeMeHaveMsg() {
        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(traceLikeMeNew, false);
    }

    public static void setTraceLikeMeHaveMsg(boolean value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putBoolean(traceLikeMeNew, value).commit();
    }

    public static boolean isTraceBothLikeHaveMsg() {
        return PreferenceHolder.getInstance().getPhoneSP().getBoolean(traceBothLikeNew, false);
    }

    public static void setTraceBothLikeHaveMsg(boolean value) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putBoolean(traceBothLikeNew, value).commit();
    }


    public static String splashAdverImgUrl = "splash_adver_img_url";

    public static String getSplashADImagePath() {

        return PreferenceHolder.getInstance().getPhoneSP().getString(splashAdverImgUrl, "");
    }

    public static void setSplashADImagePath(String value) {

        PreferenceHolder.getInstance().getPhoneSP().edit().putString(splashAdverImgUrl, value).commit();
    }

    public static String getSplashVersion() {
        return PreferenceHolder.getInstance().getPhoneSP().getString(splash_version, "");
    }

    public static void setSplashVersion(String versionStr) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString(splash_version, versionStr).commit();
    }

    //用来设置背景图
    public static String getUserWallPaperPath_Earlymorning() {
        return PreferenceHolder.getInstance().getPhoneSP().getString("earlymorinig", "");
    }

    public static void setUserWallPaperPath_Earlymorning(String path) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString("earlymorinig", path).commit();
    }

    public static String getUserWallPaperPath_Morning() {
        return PreferenceHolder.getInstance().getPhoneSP().getString("morinig", "");
    }

    public static void setUserWallPaperPath_Morning(String path) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString("morinig", path).commit();
    }

    public static String getUserWallPaperPath_Noon() {
        return PreferenceHolder.getInstance().getPhoneSP().getString("noon", "");
    }

    public static void setUserWallPaperPath_Noon(String path) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString("noon", path).commit();
    }

    public static String getUserWallPaperPath_Afternoon() {
        return PreferenceHolder.getInstance().getPhoneSP().getString("afternoon", "");
    }

    public static void setUserWallPaperPath_Afternoon(String path) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString("afternoon", path).commit();
    }

    public static String getUserWallPaperPath_Night() {
        return PreferenceHolder.getInstance().getPhoneSP().getString("night", "");
    }

    public static void setUserWallPaperPath_Night(String path) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putString("night", path).commit();
    }

    //设置背景图大小
    public static final void setUserPhoneScreenWidth(int width) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putInt("current_phone_screen_width", width).commit();
    }

    public static final int getUserPhoneScreenWidth() {
        return PreferenceHolder.getInstance().getPhoneSP().getInt("current_phone_screen_width", 0);
    }

    public static final void setUserPhoneScreenHeight(int height) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putInt("current_phone_screen_height", height).commit();
    }

    public static final int getUserPhoneScreenHeight() {
        return PreferenceHolder.getInstance().getPhoneSP().getInt("current_phone_screen_height", 0);
    }

    //DPI setting
    public static final void setUserPhoneXDIP(float xdip) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putFloat("current_phone_screen_dip_x", xdip).commit();
    }

    public static final float getUserPhoneXDIP() {
        return PreferenceHolder.getInstance().getPhoneSP().getFloat("current_phone_screen_dip_x", 0);
    }

    public static final void setUserPhoneYDIP(float ydip) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putFloat("current_phone_screen_dip_y", ydip).commit();
    }

    public static final float getUserPhoneYDIP() {
        return PreferenceHolder.getInstance().getPhoneSP().getFloat("current_phone_screen_dip_y", 0);
    }

    public static void setUserPhoneDensity(float density) {
        PreferenceHolder.getInstance().getPhoneSP().edit().putFloat("current_phone_density", density).commit();
    }

    public static float getUserPhoneDensity() {
        return PreferenceHolder.getInstance().getPhoneSP().getFloat("current_phone_density", 0);
    }


}
