// Stand-in for Google Play services maps (CameraUpdate): the real SDK is not available here. A plain
// value holding the target and zoom level that CameraUpdateFactory was given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng _target;
	private final float _zoom;

	CameraUpdate(LatLng aTarget, float aZoom) {
		_target = aTarget;
		_zoom = aZoom;
	}

	public LatLng getTarget() {
		return _target;
	}

	public float getZoom() {
		return _zoom;
	}
}
