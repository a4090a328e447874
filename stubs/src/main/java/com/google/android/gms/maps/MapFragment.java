// Stand-in for Google Play services maps (MapFragment): the real SDK is not available here. A plain
// android.app.Fragment that shows an empty view and hands out one GoogleMap stand-in, which only
// records what it is given (markers, camera, map type) and draws no map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private final GoogleMap _map = new GoogleMap();

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// no map tiles: an empty view keeps the fragment's place in the layout
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * The same map for the whole life of the fragment.
	 */
	public final GoogleMap getMap() {
		return _map;
	}
}
