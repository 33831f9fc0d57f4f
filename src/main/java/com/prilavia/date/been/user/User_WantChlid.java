package com.prilavia.date.been.user;

/**
 * 是否想要小孩
 */
public class User_WantChlid extends UserValueBase {

}
