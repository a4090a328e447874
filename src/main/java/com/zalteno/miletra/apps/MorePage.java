package com.zalteno.miletra.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppPage;

import java.util.Locale;

/**
 * Menu of further services. It does not open pages itself: a tap finishes this activity and
 * returns the tapped button's view id as the result.
 */
public class MorePage extends AppPage
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_page);
		
		{
		   	// Sets the title on the navigation title bar included in this layout.
		   	TextView title_text = (TextView)findViewById(R.id.navigation_titlebar_title);
		   	title_text.setText(R.string.more_service_str);
		}
		
		View mobile_booking_button = this.findViewById(R.id.mobile_booking_button);
 		View timetable_button = this.findViewById(R.id.timetable_button);
        View flight_status_button = this.findViewById(R.id.flight_status_button);
        View echecking_button = this.findViewById(R.id.echecking_button);
        View myflight_button = this.findViewById(R.id.myflight_button);
        View promotion_package_button = this.findViewById(R.id.promotion_package_button);
        View travel_channel_button = this.findViewById(R.id.travel_channel_button);
        View member_service_button = this.findViewById(R.id.member_service_button);
        View contact_us_button = this.findViewById(R.id.contact_us_button);
        View system_setting_button = this.findViewById(R.id.system_setting_button);
        View system_info_button = this.findViewById(R.id.system_info_button);
        View emenu_button = this.findViewById(R.id.emenu_button);
        View eshopping_button = this.findViewById(R.id.eshopping_button);
        View lounge_button = this.findViewById(R.id.lounge_button);
        //add listener
        mobile_booking_button.setOnClickListener(_button_listener);
        timetable_button.setOnClickListener(_button_listener);
        flight_status_button.setOnClickListener(_button_listener);
        echecking_button.setOnClickListener(_button_listener);
        myflight_button.setOnClickListener(_button_listener);
        promotion_package_button.setOnClickListener(_button_listener);
        member_service_button.setOnClickListener(_button_listener);
        travel_channel_button.setOnClickListener(_button_listener);
        contact_us_button.setOnClickListener(_button_listener);
        system_setting_button.setOnClickListener(_button_listener);
        system_info_button.setOnClickListener(_button_listener);
        emenu_button.setOnClickListener(_button_listener);
        eshopping_button.setOnClickListener(_button_listener);
        lounge_button.setOnClickListener(_button_listener);
        //shown only for Traditional Chinese
        if(AppLanguage.getSystemLanguageCode(this).equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString()) == false)
        {
        	system_info_button.setVisibility(View.GONE);
        	promotion_package_button.setVisibility(View.GONE);
        }
	}

    /**
     * This field initializer runs before onCreate, so the listener already exists when the buttons
     * are wired.
     */
    View.OnClickListener _button_listener = new View.OnClickListener()
    {			
		@Override
		public void onClick(
			View v)
		{
		    Callback.onClick_ENTER(v);
			final int view_id = v.getId();
			Intent intent = new Intent();
			// "page_id" carries the raw view id, so the caller must compare it with the same R.id
			// values.
			intent.putExtra("page_id", view_id);
            setResult(RESULT_OK, intent);
            // The result reaches the caller only if this activity was started for a result.
            finish();
            // finish() only schedules closing, so the exit hook still runs for this click.
            Callback.onClick_EXIT(v);
		}
	};

    /**
     * Called as part of the activity lifecycle when an activity is about to go
     * into the background as the result of user choice. The corresponding
     * onResume() method will be called when the activity resumes.
     */
    @Override
    public void onPause()
    {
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
