package com.prilavia.date.been.user;

/**
 * 用户是否有小孩
 */
public class User_HaveChlidren extends UserValueBase {

}
