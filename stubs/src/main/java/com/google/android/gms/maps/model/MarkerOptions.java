// Stand-in for Google Play services maps (MarkerOptions): the real SDK is not available here. Holds
// the position and icon set on it; the GoogleMap stand-in keeps the options it is given.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng _position = null;
	private BitmapDescriptor _icon = null;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng aPosition) {
		_position = aPosition;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor aIcon) {
		_icon = aIcon;
		return this;
	}

	public LatLng getPosition() {
		return _position;
	}

	public BitmapDescriptor getIcon() {
		return _icon;
	}
}
