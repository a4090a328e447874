// Stand-in for Google Play services maps (BitmapDescriptorFactory): the real SDK is not available
// here. Wraps a drawable resource id in a BitmapDescriptor.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int aResourceId) {
		return new BitmapDescriptor(aResourceId);
	}
}
