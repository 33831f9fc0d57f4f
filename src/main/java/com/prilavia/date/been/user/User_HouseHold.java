package com.prilavia.date.been.user;

/**
 * 用户家务活
 */
public class User_HouseHold extends UserValueBase {

}
