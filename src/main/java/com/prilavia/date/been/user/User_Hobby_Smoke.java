package com.prilavia.date.been.user;

/**
 * 用户吸烟信息
 */
public class User_Hobby_Smoke extends UserValueBase {

}
