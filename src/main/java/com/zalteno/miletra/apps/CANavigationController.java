/*
 * Base for screens with a bottom navigation bar whose buttons switch between the app's main
 * sections. onCreate attaches a click listener to each of the five bar buttons the layout
 * contains. Four of them call openPage directly, while the more button opens MorePage for a
 * result, and onActivityResult feeds its returned page_id into openPage. openPage finishes the
 * current screen and then starts the one matching the id, so the sections replace each other
 * instead of stacking. Subclasses supply the layout through getContentViewLayout.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.miletra.cimobile.branch.BranchMainPage;
import com.miletra.cimobile.promotion.PromotionMainPage;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationControllerPage;
import com.zalteno.util.AndroidUtil;

public abstract class CANavigationController extends AppNavigationControllerPage {
    /**
     * Request code that marks the MorePage launch so onActivityResult can recognise its reply
     * among other results.
     */
    static final int MORE_REQUEST_CODE = 77777;

    /* (non-Javadoc)
     * @see com.zalteno.app.AppNavigationControllerPage#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any of these may be null when a subclass layout omits that button; each listener is
        // attached only when its view exists.
        View navigation_timetable_button = findViewById(R.id.navigation_timetable_button);
        View navigation_flight_status_button = findViewById(R.id.navigation_flight_status_button);
        View navigation_echeckin_button = findViewById(R.id.navigation_echeckin_button);
        View navigation_myflight_button = findViewById(R.id.navigation_myflight_button);
        View navigation_more_button = findViewById(R.id.navigation_more_button);

        if (navigation_timetable_button != null) {
            navigation_timetable_button.setOnClickListener(_timetable_listener);
        }

        if (navigation_flight_status_button != null) {
            navigation_flight_status_button.setOnClickListener(_flight_status_listener);
        }

        if (navigation_echeckin_button != null) {
            navigation_echeckin_button.setOnClickListener(_echeckin_listener);
        }

        if (navigation_myflight_button != null) {
            navigation_myflight_button.setOnClickListener(_myflight_listener);
        }

        if (navigation_more_button != null) {
            navigation_more_button.setOnClickListener(_more_listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or differently tagged result is only passed to the superclass; openPage runs
        // only when MorePage returned RESULT_OK.
        if (requestCode == MORE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing page_id extra yields 0, which matches no resource id in openPage, so the
            // screen just finishes.
            int page_id = data.getIntExtra("page_id", 0);
            openPage(page_id);
        }
    }

    /**
     * Each bar listener brackets its work between Callback.onClick_ENTER and Callback.onClick_EXIT
     * for the clicked view, in that order.
     */
    View.OnClickListener _timetable_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            openPage(R.id.timetable_button);
            Callback.onClick_EXIT(v);
        }
    };

    View.OnClickListener _flight_status_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            openPage(R.id.flight_status_button);
            Callback.onClick_EXIT(v);
        }
    };

    View.OnClickListener _echeckin_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            openPage(R.id.echecking_button);
            Callback.onClick_EXIT(v);
        }
    };

    View.OnClickListener _myflight_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            openPage(R.id.myflight_button);
            Callback.onClick_EXIT(v);
        }
    };

    View.OnClickListener _more_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            // Unlike the other bar buttons, this one does not finish the current screen; it waits
            // for MorePage to return a page id.
            Intent intent = new Intent(CANavigationController.this, MorePage.class);
            startActivityForResult(intent, MORE_REQUEST_CODE);
            Callback.onClick_EXIT(v);
        }

    };

    public void openPage(int aPageId) {
        // finish is called before the target is chosen, so this screen closes even when the id
        // matches no case and nothing new starts.
        finish();

        // Most cases start an activity of this app by class; the travel channel and e-shopping
        // cases hand off to other apps through intents.
        switch (aPageId) {
            case R.id.mobile_booking_button: {
                Intent intent = new Intent(this, PageBookingPortalController.class);
                startActivity(intent);
                break;
            }
            case R.id.flight_status_button: {
                Intent intent = new Intent(this, FlightStatusMainPage.class);
                startActivity(intent);
                break;
            }
            case R.id.member_service_button: {
                Intent intent = new Intent(this, PageMemberServicesController.class);
                startActivity(intent);
                break;

            }
            case R.id.contact_us_button: {
                Intent intent = new Intent(this, BranchMainPage.class);
                startActivity(intent);
                break;
            }
            case R.id.lounge_button: {
                Intent intent = new Intent(this, loungeMainPage.class);
                startActivity(intent);
                break;
            }
            case R.id.timetable_button: {
                Intent intent = new Intent(this, TimeTableMainPage.class);
                startActivity(intent);
                break;
            }
            case R.id.echecking_button: {
                Intent intent = new Intent(this, eCheckInMainPage.class);
                startActivity(intent);
                break;
            }
            case R.id.myflight_button: {
                Intent intent = new Intent(this, MyFlightController.class);
                startActivity(intent);
                break;
            }
            case R.id.promotion_package_button: {
                Intent intent = new Intent(this, PromotionMainPage.class);
                startActivity(intent);
                break;
            }
            case R.id.travel_channel_button: {
                // The travel channel address comes from a string resource and is opened with
                // ACTION_VIEW, leaving the choice of handling app to the system.
                Uri uri = Uri.parse(this.getString(R.string.page_portal_item_travel_channel_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.startActivity(intent);

                break;
            }
            case R.id.system_setting_button: {
                Intent intent = new Intent(this, SystemMainPage.class);
                startActivity(intent);
                break;
            }
            case R.id.system_info_button: {
                Intent intent = new Intent(this, MorePromotionDescriptionPage.class);
                startActivity(intent);
                break;
            }
            case R.id.emenu_button: {
                Intent intent = new Intent(this, eMenuMainPage.class);
                startActivity(intent);
                break;
            }
            case R.id.eshopping_button: {
                // The target package and its launch activity name are derived from one string, and
                // the store fallback URI below is built from the same package name.
                String packagee = "com.miletra.eshopping";
                String main_activity = packagee + ".AppLaunch";
                String url = "market://details?id=" + packagee;
                // 先檢查Intent
                if (AndroidUtil.isIntentAvailable(this, packagee, main_activity)) {
                    // The installed app is started by explicit package and class name; otherwise
                    // the store details page for that package is opened.
                    Intent intent = new Intent();
                    intent.setClassName(packagee, main_activity);
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

}
