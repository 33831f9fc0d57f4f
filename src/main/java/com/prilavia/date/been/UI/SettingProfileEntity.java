/*
 * Holds an intro string and a message string, both set by the constructor and public, so they can
 * also be written directly without the setters.
 */
package com.prilavia.date.been.UI;

public class SettingProfileEntity {
	public String item_intro;
	public String msg;

	public SettingProfileEntity(String itemIntro, String msg) {
		item_intro = itemIntro;
		this.msg = msg;
	}

	public String getItem_intro() {
		return item_intro;
	}

	public String getMsg() {
		return msg;
	}

	public void setItem_intro(String itemIntro) {
		item_intro = itemIntro;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
