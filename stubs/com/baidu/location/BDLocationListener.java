/* Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK (not on Maven Central). */
package com.baidu.location;

/**
 * Receives the results of a {@link LocationClient}.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
