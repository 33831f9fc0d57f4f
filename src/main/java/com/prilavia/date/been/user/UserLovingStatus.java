/*
 * Pairs the love-status choices with the index of the chosen one. selectedPosition defaults to 0,
 * and nothing checks it against the list's size.
 */
package com.prilavia.date.been.user;

import com.prilavia.date.been.common.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The love-status choices and the position of the chosen one.
 */
public class UserLovingStatus {
	private List<BaseEntity> list = new ArrayList<BaseEntity>();
	private int selectedPosition;

	public List<BaseEntity> getList() {
		return list;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
