/*
 * Passes each size change of the layout to one optional listener, after LinearLayout has done its
 * own handling, so a screen can react when its height shifts. The listener can be set at any time
 * through setCustomListener, and it may be null.
 */
package com.zalteno.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes (e.g. when the soft keyboard opens or closes) to a
 * CustomLinearLayoutListener.
 */
public class CustomLinearLayout extends LinearLayout
{
    /**
     * Null until setCustomListener is called. A later call replaces it, and passing null stops the
     * callbacks.
     */
    private CustomLinearLayoutListener _listener = null;

    //==============================================================================================
    public CustomLinearLayout(Context context)
    {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    public void setCustomListener(CustomLinearLayoutListener aListener)
    { _listener = aListener; }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (_listener != null)
        {
            _listener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
