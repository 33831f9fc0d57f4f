/*
 * Keeps AdmireUser objects in a synchronized list; add also locks this instance, getList returns
 * the live list, and setList replaces it with whatever list is passed.
 */
package com.prilavia.date.been.admire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdmireUserList {

	public AdmireUserList() {
	}

	public synchronized void add(AdmireUser user) {
		this.list.add(user);
	}

	public List<AdmireUser> getList() {
		return this.list;
	}

	public void setList(List<AdmireUser> list) {
		this.list = list;
	}
	private List<AdmireUser> list = Collections.synchronizedList(new ArrayList<AdmireUser>());
}
