/*
 * Navigation page that shows a static system description layout and sets the system settings title
 * each time it starts.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalteno.app.AppNavigationPage;

public class SystemDescriptionPage extends AppNavigationPage {
	
	public View 
	onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so no container layout parameters are applied to the root view.
        View view = inflater.inflate(R.layout.system_description, null);
    	return view;
	}	

	@Override
	public void 
	onStart() {
		 super.onStart();
		 this.setTitle(R.string.page_system_settings_title);
	}
}
