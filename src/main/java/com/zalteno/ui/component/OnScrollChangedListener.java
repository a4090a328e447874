/*
 * Callback interface with one method that receives the changed view and four integer values.
 */
package com.zalteno.ui.component;

import android.view.View;

public interface OnScrollChangedListener
{
    public void onScrollChanged(View aView, int aDx, int aDy, int aLeftX, int aTopY);
}
