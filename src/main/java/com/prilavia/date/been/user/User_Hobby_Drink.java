package com.prilavia.date.been.user;

/**
 * 用户饮酒信息
 */
public class User_Hobby_Drink extends UserValueBase {

}
