// Stand-in for Google Play services maps (LatLng): the real SDK is not available here. An immutable
// latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double aLatitude, double aLongitude) {
		latitude = aLatitude;
		longitude = aLongitude;
	}

	@Override
	public boolean equals(Object aOther) {
		if (!(aOther instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) aOther;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
