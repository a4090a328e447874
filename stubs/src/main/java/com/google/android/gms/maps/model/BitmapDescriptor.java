// Stand-in for Google Play services maps (BitmapDescriptor): the real SDK is not available here.
// Names the drawable resource a marker icon was made from; nothing is decoded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int _resource_id;

	BitmapDescriptor(int aResourceId) {
		_resource_id = aResourceId;
	}

	public int getResourceId() {
		return _resource_id;
	}
}
