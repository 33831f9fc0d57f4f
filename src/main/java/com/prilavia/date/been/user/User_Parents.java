package com.prilavia.date.been.user;

/**
 * 用户父母状况
 */
public class User_Parents extends UserValueBase {

}
