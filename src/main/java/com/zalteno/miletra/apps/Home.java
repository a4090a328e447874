/*
 * Acts as the app's home menu: each open method takes the tapped View and starts another activity,
 * an external app or a web link. The promotion and contact pages need local tables first. On the
 * first tap a worker thread downloads them through DataService.loadDataIntoTable, and only if
 * every download succeeds does it set a flag in the "datasync" preferences, so later taps open the
 * page directly. onResume rebuilds the layout, hides the promotion entry unless the system
 * language matches Traditional Chinese, and shows the installed version name.
 */
package com.zalteno.miletra.apps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miletra.cimobile.branch.BranchMainPage;
import com.miletra.cimobile.promotion.PromotionMainPage;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppPage;
import com.zalteno.service.DataService;
import com.zalteno.util.AndroidUtil;

import java.util.Locale;

public class Home extends AppPage
{
    /**
     * Preference key set to true once the promotion tables have all loaded; openPromotion reads it
     * to skip the download.
     */
    private static final String PROMOTION_DOWNLOADED = "promotion_downloaded";
	/**
	 * Name of the preferences file that holds both download flags.
	 */
	protected static final String PREFERENCE_DATASYNC = "datasync";
	/**
	 * Preference key for the branch tables, read and written by openContactUs.
	 */
	private static final String BRANCH_DOWNLOADED = "branch_downloaded";

    /**
     * Called when the activity is destroyed.
	 */
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// Resets the state held by the eCheckInStatus instance when the home activity is
    	// destroyed.
    	eCheckInStatus.getInstance().clear();
    }
    
    @Override
    protected void onResume()
    {
        Callback.onResume(this);
        super.onResume();
        
        // The layout is set again on every resume, so the language check and version text below
        // are reapplied to freshly inflated views each time.
        setContentView(R.layout.main);
        // Locale.TRADITIONAL_CHINESE.toString() is "zh_TW" and the comparison ignores case, so any
        // other system language hides the promotion entry.
        if(AppLanguage.getSystemLanguageCode(this).equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString()) == false)
        	findViewById(R.id.promotion).setVisibility(View.GONE);
        
        {
        	TextView view = (TextView)findViewById(R.id.version);
            // Any failure in the package lookup is only logged, and the version view keeps its
            // layout text.
            try {
                   PackageManager manager = getPackageManager();
                   PackageInfo info = manager.getPackageInfo(
                           getPackageName(), 0);
                   String appVersion = info.versionName; // 版本名
                   // Alpha 0xE6 is 230 of 255, so the text is white at about 90% opacity.
                   view.setTextColor(Color.argb(0xE6, 0xFF, 0xFF, 0xFF));
                   view.setText(appVersion);
            } catch (Exception e) {
            	DebugLogger.println("AppPage", e);
            }
        }
        
        TextView version = (TextView)findViewById(R.id.version);
        // The version view is made visible whether or not the lookup above succeeded.
        version.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        
        // onResume sets this same layout again after this point.
        setContentView(R.layout.main);
    }

	public void openPromotion(View aView)
	{	
		SharedPreferences settting = getSharedPreferences(PREFERENCE_DATASYNC, MODE_PRIVATE);
    	boolean downloaded = settting.getBoolean(PROMOTION_DOWNLOADED, false);
    	// Once the flag is set, the page opens immediately without any network call.
    	if(downloaded)
    	{
    		Intent intent = new Intent(this, PromotionMainPage.class);
    		startActivity(intent);    		
    	}
    	else
    	{
    		// The progress dialog goes up on the calling thread before the worker starts.
    		getDialogManager().showProgressDialog(
    				getString(R.string.alert_message_loging), true, null);
    		new Thread()
    		{
    			@Override
    			public void run()
    			{
    				// The three downloads run one after another, and each is attempted even if an
    				// earlier one failed, because the results are only combined afterwards.
    				boolean news_sync_result = DataService.loadDataIntoTable(
    						getService(), "news.php", "cimobile_news", null);
    				boolean category_sync_result = DataService.loadDataIntoTable(
    						getService(), "tour_category.php", "cimobile_tour_category", null);
    				boolean package_sync_result = DataService.loadDataIntoTable(
    						getService(), "tour_package.php", "cimobile_tour_package", null);
    				// The dialog is hidden whatever the outcome of the downloads.
    				getDialogManager().hideProgressDialog();
    				
    				// The flag is written only when all three succeed, so a partial failure leaves
    				// it false and the next tap retries all three tables.
    				if((news_sync_result == true) && 
    						(category_sync_result == true) && (package_sync_result == true))
    				{  	    				
    					// write data sync result

    					SharedPreferences settting = getSharedPreferences(
    							PREFERENCE_DATASYNC, 0);
    			    	// commit() writes synchronously on this worker thread; its boolean result
    			    	// is not checked.
    			    	settting.edit().putBoolean(
    			    			PROMOTION_DOWNLOADED, true).commit();
    			    	
    			    	// start to access page
    			    	Intent intent = new Intent(Home.this, PromotionMainPage.class);
    			    	startActivity(intent);
    				}					
    				else
    				{
    				    // On failure the user stays on the home page with an error alert.
    				    getDialogManager().alertErrorMessage(getString(
    				    		R.string.unknown_msg), null);
    				}
    			}
    		}.start();
    	}
	}

	public void openTimeTable(View aView)
	{
		Intent intent = new Intent(Home.this, TimeTableMainPage.class);
		startActivity(intent);
	}
	
	public void openMyFlight(View aView)
	{
		Intent intent = new Intent(Home.this, MyFlightController.class);
		startActivity(intent);
	}
	
	public void openFlightStatus(View aView)
	{
		Intent intent = new Intent(Home.this, FlightStatusMainPage.class);
		startActivity(intent);
	}
	
	public void openMobileBooking(View aView)
	{
		Intent intent = new Intent(Home.this, PageBookingPortalController.class);
		startActivity(intent);
	}
	
	public void openECheckIn(View aView)
	{
		Intent intent = new Intent(Home.this, eCheckInMainPage.class);
		startActivity(intent);
	}
	
	public void openEMenu(View aView)
	{
		Intent intent = new Intent(Home.this, eMenuMainPage.class);
		startActivity(intent);
	}
	
	public void openEShopping(View aView)
	{
		// Package and entry class of a separate app, launched explicitly by class name.
		final String pkgName = "com.miletra.eshopping";
		final String callCls = "com.miletra.eshopping.AppLaunch";
		String uri = "market://details?id=" + pkgName;
        if (AndroidUtil.isIntentAvailable(this, pkgName, callCls))
        {
            Intent intent = new Intent();
            intent.setClassName(pkgName, callCls);
            startActivity(intent);
        }
        else
        {
            Uri marketUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
            startActivity(intent);
        }
	}
	
	public void openNews(View aView)
	{
		
	}
	
	public void openMemberService(View aView)
	{
		Intent intent = new Intent(Home.this, PageMemberServicesController.class);
		startActivity(intent);
	}
	
	public void openContactUs(View aView)
	{
	   	// Same download-once pattern as openPromotion, but with two branch tables and the
	   	// BRANCH_DOWNLOADED flag.
	   	SharedPreferences settting = getSharedPreferences(PREFERENCE_DATASYNC, MODE_PRIVATE);
    	boolean downloaded = settting.getBoolean(BRANCH_DOWNLOADED, false);
    	if(downloaded)
    	{
    	   	Intent intent = new Intent(Home.this, BranchMainPage.class);
        	startActivity(intent);    		
    	}
    	else
  		{
    		getDialogManager().showProgressDialog(
    				getString(R.string.alert_message_loging), true, null);
    		
    		new Thread()
    		{
    			@Override
    			public void run()
    			{
    				boolean category_sync_result = DataService.loadDataIntoTable(
    						getService(), "branch_category.php", "cimobile_branch_category", null);
    				boolean office_sync_result = DataService.loadDataIntoTable(
    						getService(), "branch_office.php", "cimobile_branch_office", null);
    				getDialogManager().hideProgressDialog();
    				
    				// Both the category and office loads must succeed before the flag is set and
    				// the branch page opens.
    				if((category_sync_result) && (office_sync_result == true))
    				{  	    				
    			    	// write data sync result
    			    	SharedPreferences settting = getSharedPreferences(PREFERENCE_DATASYNC, MODE_PRIVATE);
    			    	settting.edit().putBoolean(
    			    			BRANCH_DOWNLOADED, true).commit();
    			    	
    			    	// start to access page
    			    	Intent intent = new Intent(Home.this, BranchMainPage.class);
    			    	startActivity(intent);
    				}					
    				else
    				{
    				    getDialogManager().alertErrorMessage(getString(
    				    		R.string.unknown_msg), null);
    				}
    			}
    		}.start();
    	}
	}
	
	public void openTravelChanned(View aView)
	{
		// The URL comes from a string resource, so it follows the app's resource configuration.
		Uri link = Uri.parse(getString(R.string.page_portal_item_travel_channel_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, link);
		startActivity(intent);
	}
	
	public void openSystemOption(View aView)
	{
		Intent intent = new Intent(Home.this, SystemMainPage.class);
		startActivity(intent);
	}

    /**
     * Called as part of the activity lifecycle when an activity is about to go
     * into the background as the result of user choice. The corresponding
     * onResume() method will be called when the activity resumes.
     */
    @Override
    public void onPause()
    {
        // Every lifecycle override in this class notifies Callback before calling the superclass
        // method.
        Callback.onPause(this);
        super.onPause();
    }

    /**
     * Handles the Activity.onPostCreate().
     */
    @Override
    public void onPostCreate(
        android.os.Bundle bundle)
    {
        Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    /**
     * Called when activity resume is complete, after onResume().
     */
    @Override
    public void onPostResume()
    {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    /**
     * Called after onStop() when the current activity is being re-displayed to
     * the user (the user has navigated back to it). It will be followed by
     * onStart and then onResume()
     */
    @Override
    public void onRestart()
    {
        Callback.onRestart(this);
        super.onRestart();
    }

    /**
     * Called when the activity has become visible. It will be followed by
     * either onResume() or onStop().
     */
    @Override
    public void onStart()
    {
        Callback.onStart(this);
        super.onStart();
    }

    /**
     * Called when the activity is no longer visible. This is followed by either
     * onRestart() if the activity is coming back to interact with the user, or
     * by onDestroy() if this activity is going away.
     */
    @Override
    public void onStop()
    {
        Callback.onStop(this);
        super.onStop();
    }
}
