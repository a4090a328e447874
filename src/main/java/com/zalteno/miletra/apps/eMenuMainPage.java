/*
 * Sets up a navigation screen that opens on a PageEmenuMain page and uses the
 * navigation_controller_page layout. Each lifecycle override passes this object to the matching
 * Callback hook first and only then runs the superclass method, so that order holds for every
 * event.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;

public class eMenuMainPage extends CANavigationController
{
    @Override
    protected int getContentViewLayout()
    {
        return R.layout.navigation_controller_page;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        
        // The first page is pushed only after super.onCreate has returned, so the base class
        // finishes its own creation work before any page is added.
        pushPage(new PageEmenuMain());
    }
    
    @Override
    public void onPause()
    {
        Callback.onPause(this);
        super.onPause();
    }
    
    @Override
    public void onPostCreate(Bundle bundle)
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
