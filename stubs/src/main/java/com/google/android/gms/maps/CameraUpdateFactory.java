// Stand-in for Google Play services maps (CameraUpdateFactory): the real SDK is not available here.
// Builds the CameraUpdate value that the GoogleMap stand-in records.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng aLatLng, float aZoom) {
		return new CameraUpdate(aLatLng, aZoom);
	}
}
