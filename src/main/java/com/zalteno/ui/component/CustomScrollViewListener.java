/*
 * Callback contract for passing on a view's new horizontal and vertical scroll offsets.
 */
package com.zalteno.ui.component;

public interface CustomScrollViewListener
{
	public abstract void onScrollChaged(int scrollX,int scrollY);
}
