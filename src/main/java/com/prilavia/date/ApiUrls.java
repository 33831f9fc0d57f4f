package com.prilavia.date;

/**
 * 与API相关的地址
 */
public final class ApiUrls {


    private static String getApiHost() {
        // the debug flag is read, but the same host is used either way
        AppConfig.debugMode.booleanValue();
        return AppConfig.host("http://xqapps.example");
    }

    public static String miuiVersionPropertyName = "ro.miui.ui.version.name";
    
    public static final String dataOptionBase = getApiHost() + "/dataoption";
    public static final String citycodeBase = dataOptionBase + "/citycode";
    public static final String dataoptBase = dataOptionBase + "/dataopt";
    public static final String registerBase = getApiHost() + "/register";

    public static final String prilaviaBase = getApiHost() + "/prilavia";
    public static final String userBase = getApiHost() + "/user";
    public static final String searchBase = getApiHost() + "/Search";
    public static final String creditedBase = getApiHost() + "/credited";
    public static final String cardBase = getApiHost() + "/card";

    public static final String queBase = getApiHost() + "/que";
    public static final String paymentBase = getApiHost() + "/payment";
    public static final String tarotBase = getApiHost() + "/tarot";

    //获取城市信息
    public static final String registerBaseApi = registerBase + "/base";

    public static final String captchaApi = registerBase + "/captcha";
    public static final String registerApi = registerBase + "/register";
    public static final String photoApi = registerBase + "/photo";
    // 登陆缘分网
    public static final String prilaviaLoginApi = prilaviaBase + "/login";
    // 登陆相亲网
    public static final String loginApi = registerBase + "/login";
    // 获取缘分网信息
    public static final String prilaviaBaseApi = prilaviaBase + "/base";
    // 注册检查
    public static final String capcheckApi = prilaviaBase + "/capcheck";
    // 忘记密码
    public static final String forgetPwdApi = registerBase + "/forgetpwd";
    // 设置基本信息
    public static final String setBasicApi = userBase + "/setbasic";
    // 设置资料
    public static final String setMatchApi = userBase + "/setmatch";
    // 修改密码
    public static final String changePwdApi = registerBase + "/changepwd";
    //首页
    public static final String likeListApi = searchBase + "/likelist";
    public static final String homepageApi = userBase + "/homepage";
    public static final String profileApi = userBase + "/profile";
    //平台查看喜欢接口
    public static final String ilikeApi = searchBase + "/ilike";
    //推荐信息接口
    public static final String recomApi = searchBase + "/recom";
    public static final String userCreditedApi = userBase + "/credited";

    public static final String setMainPhotoApi = userBase + "/setmainphoto";

    //服务端照片相关
    //1.用户根API
    public static final String userApiRoot = userBase;
    //2.上传照片
    public static final String upPhotoApi = userBase + "/upphoto";
    //3.删除照片
    public static final String delPhotoApi = userBase + "/delphoto";
    //4.设置头像
    public static final String setMainPhotoAltApi = userBase + "/setmainphoto";
    //5.设置封面
    public static final String setCoverPhotoApi = userBase + "/setcoverphoto";

    //举报
    public static final String reportApi = userBase + "/report";
    //获取获取用户服务信息
    public static final String getServiceInfoApi = userBase + "/getserviceinfo";

    //更新模块
    public static final String upgradeApi = registerBase + "/upgrade";

    //服务---会员卡
    public static final String verifyApi = cardBase + "/verify";

    //环信信息
    public final static String imProfileApi = userBase+ "/imProfile";

    //获取首页信息 -- 整合接口
    public final static String combinePullApi = userBase+"/combinePull";


    //售卖 -- 查询一条询问信息
    public final static String getOneQueApi = queBase+"/getOneQue";
    //售卖---采纳分析接口
    public final static String doneQueApi = queBase+"/doneQue";
    //更新回报询问接口
    public final static String updateDoneQueApi = queBase+"/updateDoneQue";
    //获取可买档案的标签列表接口
    public final static String tagListApi = queBase+"/tagList";
    //统计已采纳档案的条数接口
    public final static String countDoneApi = queBase+"/countDone";
    //获取指定用户的已售卖档案列表接口
    public final static String showPersonDoneApi = queBase+"/showPersonDone";
    //获取自己的已采纳档案列表接口
    public final static String showMyDoneQueApi = queBase+"/showMyDoneQue";
    //求档详情接口
    public final static String getQueInfoApi = queBase+"/getQueInfo";


    public final static String   getPayListApi =   paymentBase + "/getPayList";

    public final static String   cancelOrderApi =   paymentBase + "/cancelOrder";

    public final static String   getRemainChancesApi =   tarotBase + "/getRemainChances";

    public final static String  getCardListApi =   tarotBase + "/getCardList";

    public final static String  luckDrawApi = tarotBase + "/luckDraw";


    //设置用户颜值
    public static final String setCreditApi = userBase + "/setcredit";

    //相亲度
    public final static String saturationApi = userBase+ "/saturation";
    //判断对方是否在您的心目中
    public final static String similarityApi= searchBase+ "/similarity";

    //提交搜索到推荐日志
    public final static String recomLogApi= searchBase+ "/recomlog";
}
