package com.prilavia.date.been.user;

/**
 * 用户是否有房
 */
public class User_Housing extends UserValueBase {

}
