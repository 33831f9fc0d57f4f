package com.prilavia.date.been.user;

/**
 * 用戶婚姻狀態
 */
public class User_Marriage extends UserValueBase {

}
