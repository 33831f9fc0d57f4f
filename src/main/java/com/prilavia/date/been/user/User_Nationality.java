package com.prilavia.date.been.user;

/**
 * 用户民族
 */
public class User_Nationality extends UserValueBase {

}
