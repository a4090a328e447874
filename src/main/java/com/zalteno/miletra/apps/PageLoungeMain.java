package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalteno.app.AppNavigationPage;

/**
 * Root page of loungeMainPage: the lounge title and a short text about the lounges.
 */
public class PageLoungeMain extends AppNavigationPage {
	
	public View 
	onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_lounge_main, null);
    	return view;
	}	

	@Override
	public void 
	onStart() {
		 super.onStart();
		 this.setTitle(R.string.lounge_title);
	}
}
