/*
 * Holds an icon resource id, intro text, a message and a showMsg flag, all four set at
 * construction.
 */
package com.prilavia.date.been.UI;

public class SettingItemEntity {
	/**
	 * The fields are public, so code may change them without going through the setters, which add
	 * no checks anyway.
	 */
	public int icon_resId;
	public String item_intro;
	public String msg;
	public boolean showMsg;

	/**
	 * The constructor takes showMsg before msg, the reverse of the field order.
	 */
	public SettingItemEntity(int iconResId, String itemIntro, boolean showMsg, String msg) {
		this.icon_resId = iconResId;
		this.item_intro = itemIntro;
		this.showMsg = showMsg;
		this.msg = msg;
	}

	public int getIcon_resId() {
		return icon_resId;
	}

	public String getItem_intro() {
		return item_intro;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isShowMsg() {
		return showMsg;
	}

	public void setIcon_resId(int iconResId) {
		icon_resId = iconResId;
	}

	public void setItem_intro(String itemIntro) {
		item_intro = itemIntro;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setShowMsg(boolean showMsg) {
		this.showMsg = showMsg;
	}
}
