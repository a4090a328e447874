/*
 * Forwards every scroll offset change of the ScrollView to one optional listener, but only after
 * ScrollView has applied its own handling. The listener gets just the new left and top offsets,
 * and it is set or cleared through setOnScrollChangedListener.
 */
package com.zalteno.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to a CustomScrollViewListener, so another view can
 * follow it.
 */
public class CustomScrollView extends ScrollView
{
    private CustomScrollViewListener _listener = null;

    //==============================================================================================
    public CustomScrollView(Context context)
    {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //----------------------------------------------------------------------------------------------
    public void setOnScrollChangedListener(CustomScrollViewListener aListener)
    { _listener = aListener; }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (_listener != null)
        {
            // The old offsets are dropped here, so a listener that needs the distance scrolled
            // must keep the last values itself.
            _listener.onScrollChaged(l, t);
        }
    }
}
