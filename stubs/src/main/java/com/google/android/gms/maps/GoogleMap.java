// Stand-in for Google Play services maps (GoogleMap): the real SDK is not available here. It draws
// nothing; it keeps the map type, the markers added and the last camera update it was given, so a
// caller or a test can read back what the page asked the map to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	private int _map_type = MAP_TYPE_NORMAL;
	private final List<MarkerOptions> _markers = new ArrayList<MarkerOptions>();
	private CameraUpdate _camera = null;

	GoogleMap() {
	}

	public final void setMapType(int aType) {
		_map_type = aType;
	}

	public final int getMapType() {
		return _map_type;
	}

	public final void moveCamera(CameraUpdate aUpdate) {
		_camera = aUpdate;
	}

	/**
	 * The last camera update given to moveCamera, or null before the first one.
	 */
	public final CameraUpdate getCamera() {
		return _camera;
	}

	public final void addMarker(MarkerOptions aOptions) {
		_markers.add(aOptions);
	}

	/**
	 * The markers in the order they were added.
	 */
	public final List<MarkerOptions> getMarkers() {
		return Collections.unmodifiableList(_markers);
	}
}
