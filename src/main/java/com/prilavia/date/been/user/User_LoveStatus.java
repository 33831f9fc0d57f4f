package com.prilavia.date.been.user;

/**
 * 用户婚恋经历
 */
public class User_LoveStatus extends UserValueBase {

}
