/*
 * Activity that starts the check-in flow. On create it checks a WebView user agent and either
 * shows a warning that ends the activity or pushes eCheckInMenuPage. It also keeps the request
 * code of the last sub-activity that returned RESULT_OK, which pages can read with getRequestCode
 * and reset with clearRequestCode. Each lifecycle override calls the matching Callback hook before
 * calling super.
 */
package com.zalteno.miletra.apps;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.miletra.cimobile.utils.DebugLogger;
import com.elnetec.apm.uem.mobile.android.ElnetecUEM;
import com.syletix.apm.common.android.adk.Callback;

public class eCheckInMainPage extends CANavigationController {

	public static final String TAG = eCheckInMainPage.class.getSimpleName();
	
	public	static	final	int	FUNCTION_CHECK_IN			= 1;
	public	static	final	int	FUNCTION_CANCEL_CHECK_IN	= 2;
	public	static	final	int	FUNCTION_CHANGE_SEAT		= 3;
	public	static	final	int	FUNCTION_BOARDING_PASS		= 4;
	public	static	final	int	FUNCTION_FLIGHT_INFO		= 5;
	public	static	final	int	FUNCTION_PAX_INFO			= 6;
	
	/**
	 * Zero means no request code is recorded; clearRequestCode restores that value.
	 */
	private int ＿requestCode = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		DebugLogger.println(TAG,"[onActivityResult] requestCode: "+requestCode);
		DebugLogger.println(TAG,"[onActivityResult] resultCode: "+resultCode);
		// Only RESULT_OK replaces the stored code; any other result keeps the previous value.
		if(RESULT_OK == resultCode){
			this.＿requestCode = requestCode;
		}
	}

	@Override
    protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);

		//若使用到WebVeiw一定要加上這一行給APM
		WebView testwebv = new WebView(getApplicationContext());
		ElnetecUEM.registerWebView(testwebv);
		// When the user agent contains "534.30", no menu page is pushed; the warning's Runnable
		// calls finish, closing the activity.
		if(testwebv.getSettings().getUserAgentString().contains("534.30")){
			getDialogManager()
			.alertWarnningMessage(getString(R.string.alert_message_webviewversion),
					new Runnable() {
				public void run() {
					finish();
				};
			});
		}else{
			eCheckInMenuPage page = new eCheckInMenuPage();
			this.pushPage(page);
		}
		// Destroy runs in both branches; the alert path only holds the Runnable, not the WebView.
		testwebv.destroy();
	}
	
	public void clearRequestCode(){
		this.＿requestCode = 0;
	}
	
	public int getRequestCode(){
		return this.＿requestCode;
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

	@Override
	public void onRestart() {
		Callback.onRestart(this);
		super.onRestart();
	}

	@Override
	public void onResume() {
		Callback.onResume(this);
		super.onResume();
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
}
