/*
 * Shows a static layout inflated with no parent view and adds no behaviour beyond the navigation
 * page base class.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalteno.app.AppNavigationPage;

public class PageSystemDescription extends AppNavigationPage{

	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	
		View _view = inflater.inflate(R.layout.promotion_tour_category, null);
	
		
		return _view;
	}

}
