package com.prilavia.date.been.user;

/**
 * 用戶工作時間
 */
public class User_Work_Time extends UserValueBase {

}
