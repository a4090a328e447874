/*
 * Shows one app-wide blocking progress dialog built entirely in code: a spinner, an optional
 * message and an optional cancel button over a configurable background. The static showDialog
 * overloads create and show the single instance on the first call. Later calls only update its
 * message, button title and cancel callback. hideDialog dismisses the dialog and drops the
 * reference, so the next showDialog builds a fresh one. All of this runs under one static lock.
 * Static setters supply resource ids for the default texts and backgrounds, which are read only
 * while a dialog is being built.
 */
package com.zalteno.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;

/**
 * This dialog is a blocker
 */
public class LoadingDialog extends Dialog
{
    //==============================================================================================
    private static Object _instance_lock = new Object();
    /**
     * The single shown dialog, or null when none is shown; it is assigned and cleared only while
     * holding _instance_lock.
     */
    private static LoadingDialog _instance = null;
    /**
     * String resource id used as the initial message text; it is read only in buildContentView.
     */
    private static int _loading_message = 0;
    /**
     * String resource id used as the initial cancel button label.
     */
    private static int _cancel_message = 0;
    /**
     * Drawable resource ids read by the constructor and buildContentView, so a setter only affects
     * dialogs built after it runs.
     */
    private static int LOADING_BACKGROUND = 0;
    private static int CUSTOM_BACKGROUND = 0;
    /**
     * When true, the window fills the screen with CUSTOM_BACKGROUND and the inner loading block
     * carries LOADING_BACKGROUND. When false, the window wraps its content and carries
     * LOADING_BACKGROUND itself.
     */
    private static boolean ENABLE_CUSTOM_BACKGROUND = true;

    /**
     * Run by the cancel button before the dialog is hidden; null means the button only hides it.
     */
    private Runnable _on_canceled_callback = null;
    private Button _cancel_button = null;
    private TextView _message_label = null;

    //==============================================================================================
    public static void showDialog(Context aContext, Runnable aCancelCallback)
    {
        // The lock makes the null check, the creation and the updates one step, so a concurrent
        // hideDialog cannot clear _instance between them.
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                // aContext is used only here; when a dialog is already shown, the context passed
                // to later calls is ignored.
                _instance = new LoadingDialog(aContext);
                _instance.show();
            }
            // This overload changes only the callback. A freshly built dialog therefore keeps the
            // _loading_message text and a visible button labelled _cancel_message. A reused one
            // keeps whatever message and button state earlier calls left.
            _instance.setCancelCallback(aCancelCallback);
        }
    }

    //----------------------------------------------------------------------------------------------
    public static void showDialog(Context aContext, String aMessage, String aCancelTitle, Runnable aCancelCallback)
    {
        synchronized (_instance_lock)
        {
            if (_instance == null)
            {
                _instance = new LoadingDialog(aContext);
                _instance.show();
            }
            // An empty or null message or title hides that view rather than showing blank text.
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
                _instance = new LoadingDialog(aContext);
                _instance.show();
            }
            _instance.setMessage(aMessage);
            // Passing null hides the cancel button and drops any earlier callback.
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
                _instance = new LoadingDialog(aContext);
                _instance.show();
            }
            // The message is left as is, so a reused dialog keeps its earlier text while a new one
            // shows _loading_message.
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
                // Clearing the reference after dismiss makes the next showDialog build a new
                // dialog that picks up the current static settings; with nothing shown this does
                // nothing.
                _instance.dismiss();
                _instance = null;
            }
        }
    }

    //==============================================================================================
    public void setMessage(String aMessage)
    {
        if (_message_label != null)
        {
            // GONE rather than INVISIBLE, so a hidden label takes no room in the layout.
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
            // Same rule as setMessage. Because back presses are also blocked, a dialog without a
            // cancel title can only be closed by hideDialog.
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
    public void setCancelCallback(Runnable aCallback)
    { _on_canceled_callback = aCallback; }

    //==============================================================================================
    protected LoadingDialog(Context context)
    {
        super(context);

        // Window features must be requested before content is added, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContentView(context));
        // Not cancelable, so back presses and outside touches leave the dialog open; only the
        // button or hideDialog close it.
        setCancelable(false);

        if (ENABLE_CUSTOM_BACKGROUND)
        {
            // The full-screen window lets the custom background cover everything behind the
            // centered block.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(CUSTOM_BACKGROUND);
        }
        else
        {
            // The window shrinks to the content and takes the loading background directly.
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawableResource(LOADING_BACKGROUND);
        }

        setCancelable(false);
    }

    //----------------------------------------------------------------------------------------------
    public View buildContentView(Context context)
    {
        LinearLayout content_view = new LinearLayout(context);
        // The outer layout fills the window and centers its children both ways, so the block and
        // the button sit in the middle.
        FrameLayout.LayoutParams content_layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content_layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        content_view.setLayoutParams(content_layout);
        content_view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        content_view.setOrientation(LinearLayout.VERTICAL);

        // 10 dp converted to pixels and rounded up; at a density of 2.625 that is 26.25, giving 27
        // px. It is used for the block padding, the label's top gap, and the button's padding and
        // top margin.
        int padding = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));

        LinearLayout loading_block = new LinearLayout(context);
        LinearLayout.LayoutParams loading_block_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loading_block_layout.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        loading_block.setOrientation(LinearLayout.VERTICAL);
        loading_block.setPadding(padding, padding, padding, padding);
        loading_block.setLayoutParams(loading_block_layout);
        // With the custom background on, the block gets its own LOADING_BACKGROUND so it stands
        // out from the full-screen one.
        if (ENABLE_CUSTOM_BACKGROUND)
        {
            loading_block.setBackgroundResource(LOADING_BACKGROUND);
        }
        content_view.addView(loading_block);

        // The large progress bar style attribute gives the big indeterminate spinner.
        ProgressBar loading_bar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        loading_block.addView(loading_bar);
        loading_bar.setBackgroundColor(Color.TRANSPARENT);

        _message_label = new TextView(context);
        _message_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        _message_label.setTextColor(Color.WHITE);
        _message_label.setPadding(0, padding, 0, 0);
        // setText(int) resolves a string resource, so _loading_message must hold a valid string
        // id, set through setLoadingMessage, before the first dialog is built.
        _message_label.setText(_loading_message);
        _message_label.setBackgroundColor(Color.TRANSPARENT);
        loading_block.addView(_message_label);

        // 100 by 50 dp minimum button size, rounded up; at density 2.625 this gives 263 by 132 px.
        int button_width  = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics()));
        int button_height = (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,  context.getResources().getDisplayMetrics()));
        _cancel_button = new Button(context);
        _cancel_button.setText(_cancel_message);
        _cancel_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        _cancel_button.setMinHeight(button_height);
        _cancel_button.setMinWidth(button_width);
        _cancel_button.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams cancel_button_layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel_button_layout.topMargin = padding;
        _cancel_button.setLayoutParams(cancel_button_layout);
        // The user's callback runs first while the dialog is still showing; then the static
        // hideDialog dismisses the singleton, which is the dialog owning this button.
        _cancel_button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v){ Callback.onClick_ENTER(v); onCancelClicked(); hideDialog(); Callback.onClick_EXIT(v); }});
        content_view.addView(_cancel_button);

        return content_view;
    }

    //==============================================================================================
    private void onCancelClicked()
    {
        // A null callback is skipped, so the button then only hides the dialog.
        if (_on_canceled_callback != null)
            _on_canceled_callback.run();
    }

    //==============================================================================================
    public static void setLoadingMessage(int aValue)
    { _loading_message = aValue; }

    public static void setCancelMessage(int aValue)
    { _cancel_message = aValue; }

    public static void setLoadingBackground(int aValue)
    { LOADING_BACKGROUND = aValue; }

    public static void setCustomBackground(int aValue)
    { CUSTOM_BACKGROUND = aValue; }
}
