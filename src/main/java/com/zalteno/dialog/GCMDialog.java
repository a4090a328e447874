/*
 * Shows a push message in an AlertDialog whose layout is looked up by name. When onCreate runs, it
 * checks whether another package's activity is on top. If so, both buttons dismiss and clear every
 * notification of the app, and done also starts CILaunch in a new task through the Application
 * given to setApplication. Otherwise the cancel button is hidden and done only dismisses and
 * clears notifications. The message is written to the instance-state bundle and read back in
 * onCreate.
 */
package com.zalteno.dialog;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.miletra.apps.CILaunch;

import java.util.List;

/**
 * GCM dialog display when receive GCM event
 *
 */
public class GCMDialog extends AlertDialog {

    /**
     * Defaults to an empty string, so an empty label shows if setMessage is never called.
     */
    String _message = "";

    /**
     * Stays null until setApplication is called, and the background branch's done button uses it
     * to start CILaunch.
     */
    Application _application;

    Context _context;

    /**
     * Constructor
     *
     * @param context
     */
    public GCMDialog(Context context) {
        super(context);
        _context = context;
    }

    /**
     * Set application
     *
     * @param aApplication
     */
    public void setApplication(Application aApplication) {
        _application = aApplication;
    }

    /**
     * Set message
     *
     * @param aMessage
     */
    public void setMessage(String aMessage) {
        _message = aMessage;
    }

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resource = _context.getResources();
        int resource_id = resource.getIdentifier("dialog_gcm_alert",
                "layout", _context.getPackageName());

        // setContentView runs before findViewById, because the buttons and label exist only once
        // this layout is set.
        setContentView(resource_id);

        if (savedInstanceState != null) {
            // A restored message replaces the one set through setMessage, and becomes null when
            // the bundle has no message key.
            _message = savedInstanceState.getString("message");
        }

        resource_id = resource.getIdentifier("message_label",
                "id", _context.getPackageName());
        TextView message_label = (TextView) findViewById(resource_id);
        if (message_label != null) {
            message_label.setText(_message);
        }

        resource_id = resource.getIdentifier("done_button",
                "id", _context.getPackageName());
        Button done_button = (Button) findViewById(resource_id);

        resource_id = resource.getIdentifier("cancel_button",
                "id", _context.getPackageName());
        Button cancel_button = (Button) findViewById(resource_id);

        // The foreground check runs once in onCreate; the buttons keep this behaviour even if the
        // app comes to the front while the dialog is shown.
        if (isApplicationSentToBackground(getContext()))
        {
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    dismiss();
                    NotificationManager notification_manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // cancelAll removes every notification this app has posted, not only the one
                    // behind this message.
                    notification_manager.cancelAll();
                    Callback.onClick_EXIT(v);
                }
            });

            done_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    dismiss();

                    NotificationManager notification_manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notification_manager.cancelAll();

                    Intent intent = new Intent(getContext(), CILaunch.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // Application, which is not an activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    _application.startActivity(intent);
                    Callback.onClick_EXIT(v);
                }
            });
        } else {
            // In the foreground only the done button remains, and it only dismisses and clears
            // notifications.
            cancel_button.setVisibility(View.GONE);

            done_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Callback.onClick_ENTER(v);
                    dismiss();
                    NotificationManager notification_manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notification_manager.cancelAll();
                    Callback.onClick_EXIT(v);
                }
            });
        }
    }

    /**
     * onRestoreInstanceState
     *
     * @param savedInstanceState
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (_message != null) {
            savedInstanceState.putString("message", _message);
        }
    }

    /**
     * onSaveInstanceState
     *
     * @return
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // A null message is left out of the bundle, so onCreate would then read null for it.
        if (_message != null) {
            state.putString("message", _message);
        }
        return state;
    }

    /**
     * Check if application running in background
     *
     * @param context
     * @return
     */
    boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested; an empty list counts as the app being in the
        // foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // Background here means the top activity belongs to a package other than this
            // context's.
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
