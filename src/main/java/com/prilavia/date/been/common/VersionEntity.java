/*
 * Dictionary version number; stays 0 until set.
 */
package com.prilavia.date.been.common;

/**
 * 字典json中的 "other" 对象：字典版本号
 */
public class VersionEntity {
	public int version;

	public void setVersion(int version) {
		this.version = version;
	}
}
