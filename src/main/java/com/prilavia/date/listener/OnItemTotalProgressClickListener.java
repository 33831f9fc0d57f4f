package com.prilavia.date.listener;

import com.prilavia.date.been.priority.UserAsk;

/**
 * Click on a question row of a profile: clickTag says whether to answer it or to see its options.
 */
public interface OnItemTotalProgressClickListener {

	String ANSWER = "answer";

	String OPTION_CHOOSE = "option_choose";

	void onTotalProgressClick(UserAsk userAsk, int position, String clickTag);
}
