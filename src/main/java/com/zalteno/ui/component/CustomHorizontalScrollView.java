package com.zalteno.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll change to an OnScrollChangedListener and can
 * ignore touch, so that it only moves when another view scrolls it.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView
{
    private OnScrollChangedListener _listener = null;

    private boolean _enable_touch_scroll = true;

    //==============================================================================================
    public CustomHorizontalScrollView(Context context)
    {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    //----------------------------------------------------------------------------------------------
    public void setOnScrollChangeListener(OnScrollChangedListener aListener)
    { _listener = aListener; }

    //----------------------------------------------------------------------------------------------
    public void setEnableTouchScroll(boolean aValue)
    { _enable_touch_scroll = aValue; }

    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!_enable_touch_scroll)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!_enable_touch_scroll)
            return false;
        return super.onTouchEvent(ev);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Callers scroll their partner view to the 2nd and 3rd arguments, so the new position is
        // passed there, then the old one.
        if (_listener != null)
        {
            _listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
