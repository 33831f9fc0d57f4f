package com.prilavia.date.been.user.service;

/**
 * The matchmaking ("牵线", S_XQ_LovePull) service entry of a user's service info.
 */
public class LovePullService {
}
