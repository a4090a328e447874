/*
 * Shows one app-wide blocking progress dialog whose content is inflated from a layout resource.
 * Its message label and cancel button are found by ids set through static setters. The static
 * showDialog overloads create and show the single instance on first use, then update its message,
 * button title and cancel listener. hideDialog dismisses the dialog and drops the reference.
 * Cancelling uses Dialog's own mechanism: the button calls cancel(), which runs the registered
 * OnCancelListener, and then hides the dialog. Creation, updates and hiding all run under one
 * static lock.
 */
package com.zalteno.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;

/**
 * This dialog is a blocker
 */
public class MSLoadingDialog extends Dialog
{
    //==============================================================================================
    private static Object _instance_lock = new Object();
    /**
     * The single shown dialog or null; it is assigned and cleared only while holding
     * _instance_lock.
     */
    private static MSLoadingDialog _instance = null;
    /**
     * Layout and view ids read in buildContentView. They must be set before the first dialog is
     * built, and the layout must contain a Button with the cancel id, or attaching its click
     * listener fails.
     */
    private static int _dialog_progress_resource_id = 0;
    private static int _message_label_resource_id = 0;
    private static int _cancel_button_resource_id = 0;
    /**
     * Background drawable ids read by the constructor; set them before showDialog for them to
     * apply.
     */
    private static int LOADING_BACKGROUND = 0;
    private static int CUSTOM_BACKGROUND = 0;
    /**
     * When true, the window fills the screen with CUSTOM_BACKGROUND; when false, it wraps the
     * content and uses LOADING_BACKGROUND.
     */
    private static boolean ENABLE_CUSTOM_BACKGROUND = true;

    //----------------------------------------------------------------------------------------------
    private Button _cancel_button = null;
    private TextView _message_label = null;

    //==============================================================================================
    public static void showDialog(Context aContext, DialogInterface.OnCancelListener aCancelCallback)
    {
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                // aContext matters only here; a dialog already shown keeps its original context.
                _instance = new MSLoadingDialog(aContext);
                _instance.show();
            }
            // Clearing both values hides the label and the cancel button.
            _instance.setMessage(null);
            _instance.setCancelTitle(null);
            // The cancel listener is replaced on each call. A null listener removes it, so the
            // cancel button then runs no callback.
            _instance.setCancelCallback(aCancelCallback);
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void showDialog(Context aContext, String aMessage, String aCancelTitle, DialogInterface.OnCancelListener aCancelCallback)
    {
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                _instance = new MSLoadingDialog(aContext);
                _instance.show();
            }
            _instance.setMessage(aMessage);
            _instance.setCancelTitle(aCancelTitle);
            _instance.setCancelCallback(aCancelCallback);
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void showDialog(Context aContext, String aMessage)
    {
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                _instance = new MSLoadingDialog(aContext);
                _instance.show();
            }
            _instance.setMessage(aMessage);
            // This overload hides the button and removes any earlier listener, so the dialog can
            // then be closed only by hideDialog.
            _instance.setCancelTitle(null);
            _instance.setCancelCallback(null);
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void showDialog(Context aContext)
    {
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                _instance = new MSLoadingDialog(aContext);
                _instance.show();
            }
            _instance.setMessage(null);
            _instance.setCancelTitle(null);
            _instance.setCancelCallback(null);
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void hideDialog()
    {
        synchronized (_instance_lock)
        {
            if (_instance != null)
            {
                // dismiss() rather than cancel(), so the OnCancelListener runs only when the
                // button is pressed.
                _instance.dismiss();
                // The next showDialog then builds a new dialog with the current static settings.
                _instance = null;
            }
        }
    }

    //==============================================================================================
    public void setMessage(String aMessage)
    {
        if (_message_label != null)
        {
            // Null or empty hides the label; GONE means it takes no space in the layout.
            if (aMessage == null || aMessage.length() == 0)
                _message_label.setVisibility(View.GONE);
            else
            {
                _message_label.setVisibility(View.VISIBLE);
                _message_label.setText(aMessage);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    public void setCancelTitle(String aTitle)
    {
        if (_cancel_button != null)
        {
            // Without a title the button is gone, and since back presses are also blocked, the
            // user has no way to cancel.
            if (aTitle == null || aTitle.length() == 0)
                _cancel_button.setVisibility(View.GONE);
            else
            {
                _cancel_button.setVisibility(View.VISIBLE);
                _cancel_button.setText(aTitle);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    public void setCancelCallback(DialogInterface.OnCancelListener aCallback)
    { _instance.setOnCancelListener(aCallback); }

    //==============================================================================================
    protected MSLoadingDialog(Context context)
    {
        super(context);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContentView(context));
        // Back and outside touches do not cancel the dialog. cancel() from the button still does.
        setCancelable(false);

        if (ENABLE_CUSTOM_BACKGROUND)
        {
            // The full-screen window lets the custom background cover everything behind the
            // inflated content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(CUSTOM_BACKGROUND);
        }
        else
        {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawableResource(LOADING_BACKGROUND);
        }

        setCancelable(false);
    }

    //----------------------------------------------------------------------------------------------
    public View buildContentView(Context context)
    {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the root's layout_ attributes from the layout file are not
        // applied.
        ViewGroup content_view = (ViewGroup)inflater.inflate(_dialog_progress_resource_id, null);

        // A missing message label id makes this lookup return null, and setMessage then skips the
        // label.
        _message_label = (TextView)content_view.findViewById(_message_label_resource_id);
        _cancel_button = (Button)content_view.findViewById(_cancel_button_resource_id);
        // The button runs the cancel listener through cancel(), then hides the dialog.
        _cancel_button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View aView){ Callback.onClick_ENTER(aView); cancel(); hideDialog(); Callback.onClick_EXIT(aView); }});
        return content_view;
    }

    //==============================================================================================
    public static void setLoadingBackground(int aValue)
    { LOADING_BACKGROUND = aValue; }

    //----------------------------------------------------------------------------------------------
    public static void setCustomBackground(int aValue)
    { CUSTOM_BACKGROUND = aValue; }

    //==============================================================================================
    public static void setMessageLabel(int aValue)
    { _message_label_resource_id = aValue; }

    //----------------------------------------------------------------------------------------------
    public static void setCancelButtonResourceID(int aValue)
    { _cancel_button_resource_id = aValue;
}
    //----------------------------------------------------------------------------------------------
    public static void setDialogProgressResourceID(int aValue)
    { _dialog_progress_resource_id = aValue; }
}
