/*
 * Callback contract for reporting a layout's new and previous width and height.
 */
package com.zalteno.ui.component;

public interface CustomLinearLayoutListener
{
	public abstract void onSizeChanged(int w, int h, int oldw, int oldh);
}
