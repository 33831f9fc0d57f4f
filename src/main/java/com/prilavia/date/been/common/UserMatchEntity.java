package com.prilavia.date.been.common;

/**
 * A row of a multi-choice match list: the dictionary value and whether the user ticked it.
 */
public class UserMatchEntity {
	private BaseEntity eneity;
	private boolean selected;

	public BaseEntity getEneity() {
		return eneity;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setEneity(BaseEntity eneity) {
		this.eneity = eneity;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
