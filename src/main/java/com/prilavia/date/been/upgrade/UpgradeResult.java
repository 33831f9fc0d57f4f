package com.prilavia.date.been.upgrade;

import java.io.Serializable;

/**
 * The result of an upgrade check: the newest version ("x.y.z"), what it brings, and the APK URL.
 * Serializable because it is passed between screens in the Intent extras.
 */
public class UpgradeResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public String version;
	public String description;
	public String url;

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}
}
