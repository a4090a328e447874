/*
 * Shows a one-button message dialog built from the layout app_service_alert and themed with a
 * style id held in a static field. The message comes from setMessage or from a saved bundle, and
 * pressing done dismisses the dialog. The message is written to instance state when saved.
 */
package com.zalteno.dialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;

public class ServiceDisableDialog extends AlertDialog {

    Application _application;
    private Context _context;
    String _message = "";

    /**
     * Shared by every instance and read only by the constructor, so setStyle must be called before
     * a dialog is created; while it is 0 the platform's default alert dialog theme applies.
     */
    private static int style;

    public ServiceDisableDialog(Context context) {
        super(context, style);
        _context = context;
    }

    public static void setStyle(int aValue)
    {
        style = aValue;
    }

    public void setApplication(Application aApplication)
    {
        _application = aApplication;
    }

    public void setMessage(String aMessage)
    {
        _message = aMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resource = _context.getResources();
        int resource_id = resource.getIdentifier("app_service_alert",
                "layout", _context.getPackageName());

        setContentView(resource_id);

        if (savedInstanceState != null)
        {
            // A saved message replaces the one given to setMessage.
            _message = savedInstanceState.getString("message");
        }

        resource = _context.getResources();
        resource_id = resource.getIdentifier("message_label",
                "id", _context.getPackageName());

        TextView message_label = (TextView) findViewById(resource_id);
        if (message_label != null)
        {
            message_label.setText(_message);
        }

        resource_id = resource.getIdentifier("done_button",
                "id", _context.getPackageName());
        // Unlike the message label, the done button is not null-checked, so the layout must
        // contain done_button.
        Button done_button = (Button) findViewById(resource_id);
        done_button.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        Callback.onClick_ENTER(v);
                        // Dismissing is the only action, so this dialog just reports a message.
                        dismiss();
                        Callback.onClick_EXIT(v);
                    }
                }
        );
   }

    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle state = super.onSaveInstanceState();

        // A null message is not written, so a restored dialog would read null for it.
        if (_message != null)
        {
            state.putString("message", _message);
        }
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if (_message != null)
        {
            savedInstanceState.putString("message", _message);
        }
    }
}
