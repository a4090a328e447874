/*
 * Entry page of the system settings. Its two buttons open the language page or the description
 * page by pushing a new instance onto the navigation stack. Listeners are attached in onStart from
 * the page's own view, so taps are handled only after the page has started.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;

public class SystemPortalPage extends AppNavigationPage implements View.OnClickListener {
	
	private Button _language_seetings = null;
	
	private Button _description = null;
	
	
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.system_portal, null);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.setTitle(R.string.page_system_settings_title);	
		
		// The buttons are looked up in this page's view, which onCreateView has already inflated
		// by the time onStart runs.
		_description = (Button) this.getView().findViewById(R.id.system_description);
		
		_language_seetings = (Button) this.getView().findViewById(R.id.language_seetings);
		
		_description.setOnClickListener(this);
		
		_language_seetings.setOnClickListener(this);
	}

	@Override
	public void onClick(View aView) {
        Callback.onClick_ENTER(aView);
		// Each tap pushes a fresh page, so repeated taps stack more than one instance.
		if (aView == _language_seetings) {
			this.getNavigationController().pushPage(new SystemLanguagePage());
		}
		else if (aView == _description) {
			this.getNavigationController().pushPage(new SystemDescriptionPage());
		}
        Callback.onClick_EXIT(aView);
	}
}
