/*
 * Groups two service objects, each created at construction, so the getters return non-null objects
 * unless a setter is handed null; setters replace the whole object rather than copying into it.
 */
package com.prilavia.date.been.user.service;

public class UserServiceInfoResult {
	
	private LovePullService S_XQ_LovePull= new LovePullService();
	
	private RecommendService S_XQ_ReceiveRecommendation = new RecommendService();

	public LovePullService getS_XQ_LovePull() {
		return S_XQ_LovePull;
	}

	public RecommendService getS_XQ_ReceiveRecommendation() {
		return S_XQ_ReceiveRecommendation;
	}

	public void setS_XQ_LovePull(LovePullService s_XQ_LovePull) {
		S_XQ_LovePull = s_XQ_LovePull;
	}

	public void setS_XQ_ReceiveRecommendation(RecommendService s_XQ_ReceiveRecommendation) {
		S_XQ_ReceiveRecommendation = s_XQ_ReceiveRecommendation;
	}


}
