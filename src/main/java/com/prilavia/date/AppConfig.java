/*
 * Holds app-wide settings as mutable static fields: client and app version strings, file and
 * preference key names, storage paths, and the charge and portal base URLs, whose host can be
 * replaced through the prilavia.host system property. The city and config directory versions live
 * both in a static field and in DateUserPrefs. The setters write both, and the getters return the
 * stored value when it is larger than their threshold. A lazily created single instance carries
 * the per-run ServiceConnection, its Activity and bind flag, plus the version name and channel
 * code.
 */
package com.prilavia.date;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Environment;

import java.io.File;

public final class AppConfig 
{
	/**
	 * Created on the first getInstance call. The ServiceConnection, Activity, bind flag, version
	 * name and channel code are kept on this object rather than in static fields.
	 */
	public static AppConfig instance;
	public static final Boolean debugMode = true;
	public static int loggerLevel = 0;
	public static String macAddress; //设备的地址
	public static String clientVersion = "3.3.0"; //终端版本号

	public static int payUserPriorityCount = 20;
	/** 每日一恋里非会员可看的推荐个数（服务端 other.recomNum） */
	public static int recommendNum;

	/** LogUtils 的日志级别：打印该级别及更重要级别的日志 */
	public enum LogLevel { ERROR, WARN, INFO, DEBUG, VERBOSE }
	public static LogLevel LOG_LEVEL = LogLevel.ERROR;
	public static String meetDbCity = "meet_db_city";
	public static boolean featureFlag = false;
	public static String meetConfigName="baihemeet_config";
	public static String settingsProfileConfigFile ="settings_profile_config.txt";
	public static String meetImpressConfigFile="meet_impress_config.txt";
	public static String commonTextFile ="common_text.txt";
	public static String meetCityConfigFile ="meet_city_config.txt";
	public static String dateDbCity = "date_db_city";
	public static String meetSetConfig="meet_set_config";
	public static String meetTextConfig="meet_text_config";
	public static String meetImpressConfig="meet_impress_config";
	/**
	 * Built-in directory versions; the getters below compare them with what DateUserPrefs has
	 * stored.
	 */
	public static int cityDirectoryVersion = 1;
	public static int configDirectoryVersion = 1;
	public static String apverCode = "1.1.0"; //应用程序版本号
	public static String apverName = "2.2.0";//应用程序版本名
	public static String cityFileName = "city.txt";
	public static String cookieFileName = "cookie.txt";
	public static String userDateFileName = "user_date.txt";
	public static String configFileName = "config.txt";
	
	/**个人设置的数据键值**/
	public static String birthdayKey = "birthday";			//生日
	public static String heightKey ="height";				//身高
	public static String educationKey ="education";			//学历
	public static String incomeKey ="income";				//月收入
	public static String bloodTypeKey ="bloodType";			//血型
	public static String nationalityKey ="nationality";		//民族
	public static String marriageKey ="marriage";			//婚姻状况
	public static String housingKey ="housing";				//住房情况
	public static String haveChildrenKey ="haveChildren";	//子女情况
	public static String companyKey ="company";				//单位性质
	public static String carKey ="car";						//是否有车
	public static String creditedKey ="credited";					//公积金
	public static String industryKey ="industry";			//所在行业
	/**个人设置的数据键值**/
	
	/**关于我们的数据键值**/
	public static String newWorkStatusKey ="newWorkStatus";//是否有空
	public static String newSmokingKey ="newsmoking";//是否吸烟
	public static String newDrinkingKey ="newdrinking";//是否喝酒
	public static String houseworkKey = "housework";//家务
	public static String cuisineKey = "cuisine";//饮食喜好
	public static String religionKey = "religion";//宗教
	public static String topHomeKey = "tophome";//独立门户
	public static String parentsSituationKey = "parentssituationu";//父母状况
	public static String loveStatusKey = "lovestatus";//恋爱状态
	public static String wantChildrenKey = "wantchildren";//想要孩子
	
	/**关于我们的数据键值**/
	
	
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();// android获取外部存储地址
	/**
	 * Derived once at class load from the external storage root; for a root of /sdcard,
	 * zoomTempPath becomes /sdcard/baihedate/pic/zoomTemp.jpg.
	 */
	public static final String picDirectory = externalStoragePath + "/baihedate/pic";
	public static final String zoomTempPath = picDirectory + File.separator + "zoomTemp.jpg";
	
	public static int stateCode = -1;
	private ServiceConnection mAlixPayConnection;//支付宝服务连接
	private Activity zhifubaoActivity;//支付宝绑定的活动
	private boolean zhifubaobindService;
	public static String payBaseUrl = host("http://charge.example") + "/";
	public static String miBaseUrl = host("http://portal.example") + "/";	//主站域名

	/** The server host setting (system property prilavia.host) where it is set, else the given host. */
	public static String host(String givenHost) {
		// System.getProperty returns the property when it is present and givenHost otherwise, so
		// the fallback is used exactly as given, scheme included.
		return System.getProperty("prilavia.host", givenHost);
	}
	
	/**
	 * Returns the larger of the stored and the built-in city version: built-in 1 with stored 3
	 * gives 3, and with stored 0 gives 1.
	 */
	public static int getDIRCTORY_CITY_VERSION()
	{
		int directoryVersion = cityDirectoryVersion;
		if(DateUserPrefs.getCITY_DIRCTORY_VERSION() > cityDirectoryVersion)
		{
			directoryVersion = DateUserPrefs.getCITY_DIRCTORY_VERSION();
		}
		return directoryVersion;
	}
	
	/**
	 * 获取本地保存的最新的配置信息文件版本号
	 * @return
	 */
	public static int getDIRCTORY_CONFIG_VERSION()
	{
		int version = configDirectoryVersion;
		// The stored config version is compared with the constant 1: stored 4 gives 4, while
		// stored 1 or less falls back to the field.
		if(DateUserPrefs.getCONFIG_DIRCTORY_VERSION() > 1)
		{
			version = DateUserPrefs.getCONFIG_DIRCTORY_VERSION();
		}
		return version;
	}
	/**
	 * 设置最新的城市目录版本号
	 * @param version
	 */
	public static void setDIRCTORY_CITY_VERSION(int version)
	{
		// Writes the preference first and then the field, so both the getter and later runs see
		// the new version.
		DateUserPrefs.setCITY_DIRCTORY_VERSION(version);
		cityDirectoryVersion = version;
	}
	
	/**
	 * 设置最新的配置文件的版本号
	 * @param version
	 */
	public static void setDIRCTORY_CONFIG_VERSION(int version)
	{
		DateUserPrefs.setCONFIG_DIRCTORY_VERSION(version);
		configDirectoryVersion = version;
	}
	
	/**
	 * These accessors act on the instance from getInstance; each one only stores or returns the
	 * reference or flag, and no binding is done here.
	 */
	public final Activity getZhifubaoActivity() {
		return zhifubaoActivity;
	}

	public final void setZhifubaoActivity(Activity zhifubaoActivity) {
		this.zhifubaoActivity = zhifubaoActivity;
	}

	public final ServiceConnection getmAlixPayConnection() {
		return mAlixPayConnection;
	}

	public final void setmAlixPayConnection(ServiceConnection mAlixPayConnection) {
		this.mAlixPayConnection = mAlixPayConnection;
	}

	public final boolean isZhifubaobindService() {
		return zhifubaobindService;
	}

	public final void setZhifubaobindService(boolean zhifubaobindService) {
		this.zhifubaobindService = zhifubaobindService;
	}
	
	private String versionName;
	
	private String channelCode;

	

	public final String getChennel_Code() {
		return channelCode;
	}

	public final void setChennel_Code(String channo) {
		this.channelCode = channo;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * 构建版本（flavor）名："date"
	 */
	public static String getAppFlavor() {
		return "date";
	}

	public static String getMac_address() {
		return macAddress;
	}
	public static void setMac_address(String macaddress) {
		macAddress = macaddress;
	}
	
	public static String getCLIENT_VERSION()
	{
		return clientVersion;
	}
	
	public static void setCLIENT_VERSION(String version)
	{
		clientVersion = version;
	}
	
	
	
	
	/**
	 * Creates the instance on first use and returns the same object afterwards; the field is
	 * public, so it can also be assigned directly.
	 */
	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	
	public static String getApverCode() {
		return apverCode;
	}
	
	public static void setApverCode(String apverCode) {
		AppConfig.apverCode = apverCode;
	}
	
	public static String getApverName() {
		return apverName;
	}
	
	public static void setApverName(String apverName) {
		AppConfig.apverName = apverName;
	}
	
	/**
	 * Reads the static count, which starts at 20; DeviceInfo keeps a separate instance count with
	 * the same starting value.
	 */
	public static int getPAY_USER_PRIORITY_COUNT() {
		return payUserPriorityCount;
	}
	
	public static void setPAY_USER_PRIORITY_COUNT(int payUserPriorityCount) {
		AppConfig.payUserPriorityCount = payUserPriorityCount;
	}
	/**
	 * 保存从服务器端获取到得最新城市信息文件的路径
	 * @return
	 */
	public static String getDIRCTORY_CITY_FILE_NAME()
	{
		// Returns the bare name city.txt unless the field was reassigned; no directory is
		// prepended here.
		return cityFileName;
	}
	
	/**
	 * 获取配置信息的文件名称
	 * @return
	 */
	public static String getDIRCTORY_CONFIG_FILE_NAME()
	{
		return configFileName;
	}
	
	
	
	/**
	 * 保存相应的cookie文件的路径 
	 */
	public static String getPRILAVIA_DATE_USER_COOKIE_FILE_NAME()
	{
		return cookieFileName;
	}
	
	/**
	 * 保存相应的用户信息的文件路径
	 */
	public static String getPRILAVIA_DATE_USER_JSON_RESP_FILE_NAME()
	{
		return userDateFileName;
	}
	
}
