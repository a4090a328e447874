package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalteno.app.AppNavigationPage;

/**
 * Seat map legend opened by the info button of eCheckInChangeSeatPage: shows each seat image and
 * badge that page draws (free, free upper class, occupied, the passenger's current seat, the
 * chosen new seat, exit row, wing row). Back pops it.
 */
public class eCheckInChangeSeatInfoPage extends AppNavigationPage {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.echeckin_seat_map_legend);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.echeckin_change_seat_info, container, false);
	}
}
