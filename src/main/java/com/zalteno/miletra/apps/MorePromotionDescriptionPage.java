package com.zalteno.miletra.apps;

import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppPage;

/**
 * Page implementation for MorePromotionDescriptionPage.
 */
public class MorePromotionDescriptionPage extends AppPage
{
	
	/**
	 * Shows only the promotion description layout; this page has no data loading or click handling
	 * of its own.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Callback is reported before super and before the layout is set, matching the other
		// pages.
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_bottom_more_promotion_description);
	}

    /**
     * Called as part of the activity lifecycle when an activity is about to go
     * into the background as the result of user choice. The corresponding
     * onResume() method will be called when the activity resumes.
     */
    @Override
    public void onPause()
    {
        // Each lifecycle override reports to Callback first, then defers to AppPage.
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
     * Called when the activity starts interacting with the user.
     */
    @Override
    public void onResume()
    {
        Callback.onResume(this);
        super.onResume();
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
