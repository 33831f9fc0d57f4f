package com.prilavia.date.been.user;

/**
 * 用户宗教信仰
 */
public class User_Religion extends UserValueBase {

}
