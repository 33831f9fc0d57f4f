/*
 * Holds a synchronized list of AdmireUser objects and a count string that starts as "-1"; count is
 * public, so it can be set without setCount, and no code here ties it to the list size.
 */
package com.prilavia.date.been.admire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdmireUserResult {
	public AdmireUserResult() {
	}

	public synchronized void add(AdmireUser user) {
		this.list.add(user);
	}

	public String getCount() {
		return this.count;
	}

	public List<AdmireUser> getList() {
		return this.list;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setList(List<AdmireUser> list) {
		this.list = list;
	}
	public String count = "-1";
	private List<AdmireUser> list = Collections.synchronizedList(new ArrayList<AdmireUser>());
}
