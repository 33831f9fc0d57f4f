/* Stand-in for com.baidu.location.LocationClient of the Baidu location SDK (not on Maven Central). */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device. A request is answered on the main thread with the newest last known fix of the
 * platform's satellite and network providers, as a {@link BDLocation}; when there is none, with a result of
 * type {@link BDLocation#TypeCriteriaException}. Coordinates are passed on as the platform gives them.
 */
public class LocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for a location; the registered listeners get it later on the main thread while still started. */
	public void requestLocation() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location fix = gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps;

		BDLocation result = new BDLocation();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		if (fix == null) {
			result.locType = BDLocation.TypeCriteriaException;
			result.time = format.format(new Date());
			return result;
		}
		result.time = format.format(new Date(fix.getTime()));
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		result.radius = fix.getAccuracy();
		if (fix == gps) {
			result.locType = BDLocation.TypeGpsLocation;
			result.speed = fix.getSpeed() * 3.6f;
			result.direction = fix.getBearing();
			result.satelliteNumber = fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
		} else {
			result.locType = BDLocation.TypeNetWorkLocation;
		}
		if (option.isNeedAddress) {
			addAddress(result);
		}
		return result;
	}

	/** Fills in the address of the fix from the platform geocoder, when it knows one. */
	@SuppressWarnings("deprecation")
	private void addAddress(BDLocation result) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA)
					.getFromLocation(result.latitude, result.longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return;
			}
			Address address = addresses.get(0);
			result.addrStr = address.getAddressLine(0);
			result.city = address.getLocality();
			result.district = address.getSubLocality();
			result.street = address.getThoroughfare();
			result.streetNumber = address.getSubThoroughfare();
		} catch (IOException e) {
			// no address service: the result goes out without an address
		}
	}
}
