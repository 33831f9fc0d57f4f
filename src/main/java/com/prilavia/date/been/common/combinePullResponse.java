package com.prilavia.date.been.common;

import com.prilavia.date.been.upgrade.UpgradeResponse;

/**
 * Response of the startup call /user/combinePull: result.upgrade is the upgrade check and
 * result.splashwallpaper the current splash image.
 */
public class combinePullResponse {
	private CombineResult result;

	public CombineResult getResult() {
		return result;
	}

	public void setResult(CombineResult result) {
		this.result = result;
	}

	/**
	 * The "result" object: the two responses pulled together.
	 */
	public static class CombineResult {
		private UpgradeResponse upgrade;
		private SplashResponse splashwallpaper;

		public SplashResponse getSplashwallpaper() {
			return splashwallpaper;
		}

		public UpgradeResponse getUpgrade() {
			return upgrade;
		}

		public void setSplashwallpaper(SplashResponse splashwallpaper) {
			this.splashwallpaper = splashwallpaper;
		}

		public void setUpgrade(UpgradeResponse upgrade) {
			this.upgrade = upgrade;
		}
	}

	/**
	 * The "splashwallpaper" response; its result holds the splash image.
	 */
	public static class SplashResponse {
		private SplashInfo result;

		public SplashInfo getResult() {
			return result;
		}

		public void setResult(SplashInfo result) {
			this.result = result;
		}
	}

	/**
	 * A splash image: its version ("x.y.z" or a number) and its URL.
	 */
	public static class SplashInfo {
		private String version;
		private String images;

		public String getImages() {
			return images;
		}

		public String getVersion() {
			return version;
		}

		public void setImages(String images) {
			this.images = images;
		}

		public void setVersion(String version) {
			this.version = version;
		}
	}
}
