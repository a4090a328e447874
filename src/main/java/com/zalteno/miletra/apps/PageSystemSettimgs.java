package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miletra.cimobile.model.MyFlightAccess;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;

/**
 * Settings menu that opens the language page and the description page.
 */
public class PageSystemSettimgs extends AppNavigationPage implements View.OnClickListener{

	private Button _language_seetings = null ;
	private Button _description = null ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.promotion_tour_category, null);
		return _view;
	}

	/**
	 * Back drops the button references and finishes the whole activity instead of popping a page.
	 */
	public void onPageBack() {
		clear();
		getActivity().finish();
	}
	
	/**
	 * The buttons belong to the activity's view, so they are looked up here, when the page opens.
	 */
	public void onPageOpened() {
		this._description = (Button)this.getActivity().findViewById(R.id.system_description);
		this._language_seetings = (Button)this.getActivity().findViewById(R.id.language_seetings);
		this._description.setOnClickListener(this);
		this._language_seetings.setOnClickListener(this);
		showNotificationBadge();
	}

	private void showNotificationBadge() {
		int count = MyFlightAccess.instance().unreadCount();
		// The badge is only ever shown here. A zero count leaves it in whatever state the layout
		// gives it.
		if ( count > 0 ) {
			TextView view = (TextView) getActivity().findViewById( R.id.notification_badge );
			view.setText( String.valueOf( count ));
			view.setVisibility( View.VISIBLE );
		}
		
	}
	
	@Override
	public void onClick(View aView) {
		Callback.onClick_ENTER(aView);
		// Matched by identity against the stored buttons.
		if(aView == this._language_seetings){
			getNavigationController().pushPage(new PageSystemLanguage());
		}
		else if(aView == this._description)
		{
			getNavigationController().pushPage(new PageSystemDescription());
		}
		
		Callback.onClick_EXIT(aView);
	}
	
	public void clear(){
		 this._language_seetings = null ;
	     this._description = null ;
	}
	
}
