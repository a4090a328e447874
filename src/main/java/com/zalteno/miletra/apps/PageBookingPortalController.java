/*
 * Entry activity for booking. onCreate shows a progress dialog and starts a background task that
 * waits two seconds, then reads "ojLinkValid" from MobileBookingService.olbItinerary. When the
 * task finishes, it checks a temporary WebView's user agent: a matching WebKit build gets a
 * warning whose action finishes the activity. Otherwise it pushes a PageBookingPortal with the
 * open-jaw flag set. Each lifecycle override calls the matching Callback hook before the
 * superclass method.
 */
package com.zalteno.miletra.apps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.miletra.cimobile.service.MobileBookingService;
import com.zalteno.app.AppLanguage;
import com.elnetec.apm.uem.mobile.android.ElnetecUEM;
import com.syletix.apm.common.android.adk.Callback;

public class PageBookingPortalController extends CANavigationController {
	
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Callback hook runs before super here, as it does in every lifecycle override below.
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);

        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
			
			@Override
			protected String doInBackground(String... params) {	
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
				
				// the departure and arrival stations the portal offers and the open-jaw flag
				return String.valueOf(new MobileBookingService().olbItinerary(getApplicationContext(), AppLanguage.getLanguageCodeType1(getApplicationContext())).get("ojLinkValid"));
			}
			
			@Override
			protected void onPostExecute(String tmp	) {
						
				PageBookingPortalController.this.getDialogManager().hideProgressDialog();
				
                // Created only to read its user agent string; it is destroyed at the end of
                // onPostExecute in both branches.
                WebView testwebv = new WebView(PageBookingPortalController.this.getApplicationContext());
            	ElnetecUEM.registerWebView(testwebv);
            	// WebView builds reporting WebKit 534.30 are rejected with a warning
            	if(testwebv.getSettings().getUserAgentString().contains("534.30"))
                {
         			PageBookingPortalController.this.getDialogManager().alertWarnningMessage(getString(R.string.alert_message_webviewversion), new Runnable() {
							
            		@Override
						public void run() {         		
            			PageBookingPortalController.this.finish();  		
            		}
            		});               	
                }
            	
				else
				{				
					PageBookingPortal page = new PageBookingPortal();
					page.initData();
					// The comparison ignores case, so "y" also enables the open-jaw flag.
					page.getDataInstance().ojLinkValid("Y".equalsIgnoreCase(tmp));
					pushPage(page);
				}	
				testwebv.destroy();
			}			
		};
		
		// The cancel action is empty, so dismissing the dialog does not stop the background task.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			
			@Override
			public void run() {
			}
		});
		
		task.execute("");
	}
	
	@Override
	public void onBackPressed() {		
		super.onBackPressed();
		// finish() follows the inherited Back handling, so Back always closes this activity.
		finish();
	}
	
	@Override
	public void onStart() {
		Callback.onStart(this);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		Callback.onStop(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		Callback.onResume(this);
		super.onResume();
	}

	@Override
	public void onRestart() {
		Callback.onRestart(this);
		super.onRestart();
	}

	@Override
	public void onPause() {
		Callback.onPause(this);
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		Callback.onPostCreate(this);
		super.onPostCreate(bundle);
	}
	
	
	@Override
	public void onPostResume() {
		Callback.onPostResume(this);
		super.onPostResume();
	}
    
}
