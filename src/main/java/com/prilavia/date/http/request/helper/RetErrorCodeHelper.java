/*
 * Turns a numeric server error code into Chinese text for display, using one switch with a fixed
 * message per known code. A code not listed returns the empty string rather than null.
 */
package com.prilavia.date.http.request.helper;

/*
  Maps error codes returned by the server to user-facing messages.
   */
public class RetErrorCodeHelper {

    /**
     * Keeps no state. getMessage(10010) returns the wrong-password text, and getMessage(1) returns
     * "".
     */
    public static String getMessage(int err_code){
        String msg = "";
        // The order of the cases has no effect; each one sets msg and breaks, so exactly one
        // message is chosen.
        switch (err_code) {
            case 0:
               msg= "没有内部错误";
                break;
            // 15 and 500 map to the same server-error text.
            case 15:
                msg= "服务器错误";
                break;

            case 500:
                msg= "服务器错误";
                break;

            // Code 10 and codes 10005 to 10050 cover login, account and verification-code errors,
            // such as not logged in, unknown account and too many code requests.
            case 10:
                msg= "用户未登录";
                break;
            case 10005:
                msg= "该账号不存在";
                break;
            case 10010:
                msg= "密码错误";
                break;
            case 10015:
                msg= "验证码输入错误\n请重新输入";
                break;
            case 10020:
                msg= "获取验证码的次数过多";
                break;
            case 10025:
              msg= "验证码失效";
                break;
            case 10030:
                msg= "已注册";
                break;
            case 10035:
                msg= "短信发送失败";
                break;
            case 10040:
                msg= "获取验证码的频率过高";
                break;
            case 10045:
                msg= "来源错误";
                break;
            case 10050:
                msg= "未知的终端类型";
                break;

            // 20005 and the 2000xx codes cover photo uploads and profile fields such as year,
            // height, city and income; 30005, below, is a gender error.
            case 20005:
                msg= "上传图片超过最多数量";
                break;

            case 200010:
                msg= "照片文件错误";
                break;
            case 200015:
                msg= "照片文件夹创建失败";
                break;
            case 200020:
                msg= "照片复制失败";
                break;
            case 200025:
                msg= "照片文件类型错误";
                break;
            case 200030:
                msg= "照片源文件查找失败";
                break;
            case 200035:
                msg= "用户ID不能为空";
                break;
            case 200040:
                msg= "图片ID不能为空";
                break;
            case 200045:
                msg= "图片不存在";
                break;
            case 200050:
                msg= "图片不可用";
                break;
            case 200055:
                msg= "用户尚未认证";
                break;

            case 200060:
                msg= "年份错误";
                break;

            case 200065:
                msg= "月份错误";
                break;

            case 200070:
                msg= "日期错误";
                break;

            case 200075:
                msg= "身高错误";
                break;
            case 200080:
                msg= "城市错误";
                break;

            case 200085:
                msg= "教育错误";
                break;

            case 200090:
                msg= "收入错误";
                break;

            case 30005:
                msg= "性别错误";
                break;


            // The 4000xx codes reject an empty other-user ID or a bad islike or type value.
            case 400005:
                msg= "对方ID不能为空";
                break;
            case 400010:
                msg= "islike值错误";
                break;
            case 400015:
                msg= "type值错误";
                break;

        }
        return msg;
    }

}
