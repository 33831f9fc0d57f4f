package com.prilavia.date.been.user;

/**
 * 用戶在家鄉的住房情況
 */
public class User_Home_Seniority extends UserValueBase {

}
