/*
 * Hosts the my-flight screens in a navigation controller. It supplies the
 * navigation_controller_page layout through getContentViewLayout. Once super.onCreate has run, it
 * pushes a PageMyTravelPortal as the first page. Each lifecycle override notifies Callback before
 * delegating to the superclass.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;

public class MyFlightController extends CANavigationController 
{
	@Override
	protected int getContentViewLayout() 
	{
		return R.layout.navigation_controller_page;
	}
	
    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        
        // A new portal page is built on every onCreate, so a recreated controller starts again
        // from the portal.
        PageMyTravelPortal page = new PageMyTravelPortal();
        
        pushPage(page);
    }

    @Override
    public void onPause()
    {
        Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(
        android.os.Bundle bundle)
    {
        Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume()
    {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart()
    {
        Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        Callback.onResume(this);
        super.onResume();
    }

    @Override
    public void onStart()
    {
        Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Callback.onStop(this);
        super.onStop();
    }

}
