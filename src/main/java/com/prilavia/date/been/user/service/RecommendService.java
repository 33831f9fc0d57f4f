package com.prilavia.date.been.user.service;

/**
 * The recommendation (S_XQ_ReceiveRecommendation) service entry of a user's service info.
 */
public class RecommendService {
}
