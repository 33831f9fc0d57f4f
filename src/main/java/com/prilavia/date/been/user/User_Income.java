package com.prilavia.date.been.user;

/**
 * 用户年收入
 */
public class User_Income extends UserValueBase {

}
