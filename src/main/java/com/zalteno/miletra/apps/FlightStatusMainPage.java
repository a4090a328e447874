/*
 * Hosts a stack of pages inside the navigation_controller_page layout and starts it with a
 * FlightStatusSelectPage as the root page. Each lifecycle override reports the event to Callback
 * with this activity before running the superclass step, so the Callback call always comes first.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;

public class FlightStatusMainPage extends CANavigationController {

    @Override
    protected int getContentViewLayout() {
        return R.layout.navigation_controller_page;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        
        FlightStatusSelectPage select_page = new FlightStatusSelectPage();
        
        // The page is pushed after super.onCreate, so the controller's own setup has run before
        // its first page arrives. Every onCreate, including one after recreation, pushes a new
        // select page.
        this.pushPage(select_page);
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
