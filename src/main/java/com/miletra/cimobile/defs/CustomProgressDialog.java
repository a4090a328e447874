/*
 * A Dialog styled with R.style.CustomProgressDialog that shows the custom_dialog layout;
 * SetWebview shows it while pages load.
 */
package com.miletra.cimobile.defs;

import android.app.Dialog;
import android.content.Context;

import com.zalteno.miletra.apps.R;

public class CustomProgressDialog extends Dialog {
	private Context context = null;
	private static CustomProgressDialog customProgressDialog = null;
	 
	public CustomProgressDialog(Context context){
	    super(context, R.style.CustomProgressDialog);
	    
	    setContentView(R.layout.custom_dialog);
	}
}
