/*
 * Looks up a device position through the Android location service, trying the network provider
 * before GPS. The constructor requires its Context to also be a LocationListener, then runs
 * getLocation. getLocation registers that context for periodic updates on each enabled provider it
 * reaches and caches the first last known fix it finds. The getters report that cached state.
 */
package com.zalteno.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

public class LocationUtil {
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	/**
	 * Set to true once any last known fix is read; nothing shown resets it, so it stays true after
	 * a later lookup that finds none.
	 */
	private boolean getLocation = false;
	private Location location;
	private double latitude;
	private double longitude;
	private Context context;
	private LocationListener mLocationListener;
	/**
	 * Thresholds for requestLocationUpdates: at least 10 metres of movement and 60000 ms, one
	 * minute, between updates.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	private static final long MIN_TIME_BW_UPDATES = 60000;
	protected LocationManager locationManager;

	public LocationUtil(Context aContext) {
		this.context = aContext;
		try {
			// The cast fails unless the Context itself implements LocationListener; the exception
			// is rethrown with a readable message.
			this.mLocationListener = (LocationListener) aContext;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " on LocationUtil must implement LocationListener");
		}
		getLocation();
	}

	public Location getLocation() {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// getting GPS status
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// getting network status
		isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// With both providers disabled nothing is registered and null is returned.
		if (isGPSEnabled || isNetworkEnabled) {
			// if the network provider is enabled, register the context as listener and try its last location first
			if (isNetworkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, (LocationListener) context);
				Log.d("LocationUtil", "Network Enabled");
				if (locationManager != null) {
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						getLocation = true;
						Log.d("LocationUtil", "Network location");
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						
						return location;
					}
				}
			}
			// if GPS Enabled get lat/long using GPS Services
			if (isGPSEnabled) {
				// Reached only if the network provider is disabled or had no last known fix; in
				// the second case the listener ends up registered on both providers.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, (LocationListener) context);
				Log.d("LocationUtil", "GPS Enabled");
				if (locationManager != null) {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						getLocation = true;
						Log.d("LocationUtil", "GPS location");
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						
						return location;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude() {
		// Stays 0.0 until some lookup finds a last known fix.
		return latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude() {
		return longitude;
	}

	public boolean getLocationEnable() {
		return getLocation;
	}

	public boolean isGPSEnable() {
		return isGPSEnabled;
	}

}
