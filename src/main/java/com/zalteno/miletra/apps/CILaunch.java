/*
 * Launch screen that prepares shared UI settings and then decides, after a remote version check,
 * whether to continue into the app. start waits two seconds, hides the progress dialog, restores
 * the saved member language, configures the static styles of CalendarSelector, LoadingDialog and
 * LoadingVideoDialog, and calls checkVersion. The version listener either proceeds, warns and then
 * proceeds, or forces an update choice. Proceeding goes through proceedToApp, which sends the
 * first launch to AppNoticeMainPage and later ones to Home.
 */
package com.zalteno.miletra.apps;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.miletra.cimobile.service.CheckVersionService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppLaunch;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.service.MemberService;
import com.zalteno.ui.component.CalendarSelector;
import com.zalteno.ui.component.LoadingDialog;
import com.zalteno.ui.component.LoadingVideoDialog;

import java.util.HashMap;
import java.util.UUID;

public class CILaunch extends AppLaunch {

    /**
     * Also names the preferences file, the same one AppNoticeMainPage opens by this class's simple
     * name.
     */
    private static final String TAG = CILaunch.class.getSimpleName();
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";

    @Override
    protected void start() {

        try {

            // Blocks the calling thread for 2000 ms before any setup; an interruption is only
            // printed and setup continues.
            Thread.sleep(2000);

        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        this.getDialogManager().hideProgressDialog();
        
        try {
            // When a stored profile exists, its user_i18n value becomes the app language before
            // any later screen is started; a null profile leaves the language unchanged.
            ContentValues cv = MemberProfileTable.loadMemberProfile(this);
            if (cv != null) {
                AppLanguage.setSystemLanguage(this, cv.getAsString("user_i18n"));
            }
        }catch (NullPointerException aException){
            DebugLogger.println(aException);
        }
        
        try {

            // Seven day labels in order from Sunday to Saturday, passed as string resource ids.
            CalendarSelector.setWeekString(new int[]{
                    R.string.sunday_2, R.string.monday_2, R.string.tuesday_2, R.string.wednesday_2,
                    R.string.thursday_2, R.string.friday_2, R.string.saturday_2
            });

        } catch (Exception aException) {
            aException.printStackTrace();
        }

        try {

            // Set through static methods on the classes before any later screen is started; an
            // exception from one call skips the remaining calls in this block.
            CalendarSelector.setTitleBarBackground(R.drawable.booking_date_bg2);
            CalendarSelector.setLeftButtonColor(R.drawable.PageBookingSelectDateDateColor);
            CalendarSelector.setRightButtonColor(R.drawable.PageBookingSelectDateDateColor);
            CalendarSelector.setTitleLabelColor(R.drawable.PageBookingSelectDateDateColor);


            LoadingDialog.setLoadingMessage(R.string.alert_message_loging);
            LoadingDialog.setCancelMessage(R.string.command_cancel);
            LoadingDialog.setLoadingBackground(R.drawable.loading_dialog_bg);
            LoadingDialog.setCustomBackground(R.drawable.topic480x800);

            LoadingVideoDialog.setCustomBackground(R.drawable.topic480x800);
            LoadingVideoDialog.setTheme(R.style.MyDialogTheme);
            LoadingVideoDialog.setRootLayout(R.layout.app_loading_video);
            LoadingVideoDialog.setPlayButtonResourceId(R.id.play);
            LoadingVideoDialog.setSkipButtonResourceId(R.id.skip);
            LoadingVideoDialog.setVideoViewResourceId(R.id.video_view);


        } catch (Exception aException) {
            aException.printStackTrace();
        }

        try {
            //檢查版本
            this.checkVersion();
        } catch (Exception aException) {
            DebugLogger.println(aException);

            // If checkVersion throws synchronously, the app goes straight to Home, skipping
            // proceedToApp and its first-launch check.
            Intent intent = new Intent(this, Home.class);
            startActivity(intent);
            finish();
        }

    }

    private void proceedToApp() {

        // First launch shows the notice page, later launches go to Home
        SharedPreferences sharedPrefs = CILaunch.this.getSharedPreferences(TAG, MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as a first launch.
        boolean first_launch = sharedPrefs.getBoolean(FIRST_LAUNCH, true);

        if (first_launch) {
            Intent intent = new Intent(CILaunch.this, AppNoticeMainPage.class);
            startActivity(intent);
            finish();

            // The flag is cleared as soon as the notice page starts, so the notice appears only on
            // this launch even if the user never taps agree; commit writes it synchronously.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(FIRST_LAUNCH, false);
            editor.commit();

        } else {
            // 後續登入直接進 Home
            Intent intent = new Intent(CILaunch.this, Home.class);
            startActivity(intent);
            finish();
        }
    }

    private void checkVersion() {
        // The result arrives through the listener; start returns before it, and this screen stays
        // open until a branch navigates or exits.
        CheckVersionService.getInstance().CheckAppVersion(this, new CheckVersionService.Listener() {

            @Override
            public void onFailed(int aErrorCode, String aErrorMessage) {

                // Failure is moved to the UI thread before proceeding, so a failed check still
                // lets the user into the app.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CILaunch.this.proceedToApp();
                    }
                });
            }

            @Override
            public void onSucceed(int aStatus, String aMessage, final String aLink) {

                // Status 1 proceeds at once, 2 shows aMessage as a warning whose action proceeds,
                // and 3 demands an update; any other status starts nothing and leaves this screen
                // showing.
                switch (aStatus) {
                    case 3: {

                        CILaunch.this.getDialogManager().alertConfirmMessage("", aMessage,
                                CILaunch.this.getString(R.string.command_update_app), new Runnable() {
                                    @Override
                                    public void run() {
                                        // The update action opens aLink with ACTION_VIEW and
                                        // leaves this screen open behind it.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aLink));
                                        CILaunch.this.startActivity(intent);
                                    }
                                }, CILaunch.this.getString(R.string.command_close),

                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Declining the update finishes this screen and then ends
                                        // the process with System.exit(0).
                                        CILaunch.this.finish();
                                        System.exit(0);
                                    }
                                });

                        break;
                    }
                    case 2: {

                        CILaunch.this.getDialogManager().alertWarnningMessage(aMessage,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        CILaunch.this.proceedToApp();
                                    }
                                });

                        break;
                    }
                    case 1: {
                        CILaunch.this.proceedToApp();

                        break;
                    }
                }

            }

        });
    }

    private void test() {

        // A random UUID loses its four dashes and is upper-cased, giving a 32-character id used as
        // both device id and user name in the registration parameters.
        String register_device_id = UUID.randomUUID().toString().toUpperCase().replace("-", "");
        String register_user_name = register_device_id;
        String user_i18n = AppLanguage.getDefaultLanguage();

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_name", register_user_name);
        parameters.put("device_id", register_device_id);
        parameters.put("user_i18n", user_i18n);

        MemberService.register(this.getService(), parameters);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every lifecycle override in this class calls the matching Callback hook before its
        // superclass method.
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        Callback.onPause(this);
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Callback.onPostCreate(this);
        super.onPostCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPostResume()
     */
    @Override
    public void onPostResume() {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
        Callback.onRestart(this);
        super.onRestart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        Callback.onResume(this);
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        Callback.onStart(this);
        super.onStart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        Callback.onStop(this);
        super.onStop();
    }

}
