/*
 * Describes one app-bar button as serializable plain data and applies it to an existing button
 * view through setView. The data covers an id, visibility, a label, an icon and a background, each
 * given by a resource id or by a path, text or colour. setView tags the view with the id and shows
 * or hides it. It then sets the background and finds the child views named icon and text, filling
 * or hiding each one. Wherever a resource id is set, it wins over the other source.
 */
package com.zalteno.app;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

public class AppBarButtonItem implements Serializable
{
	private static final long serialVersionUID = 1208121085933785636L;

	public String id;			// button ID

	public boolean hidden;		// true: hidden; false: showing
	public int textStringId;	// text label string id in string.xml
	public String text;			// text label string value
	public int iconResourceId;	// icon image resource id
	public String iconResourcePath; // icon image resource file path
	public int backgroundResourceId; // background image resource id
	public String backgroundResourcePath; // background image file path
	public int backgroundColor;	// background color

	public AppBarButtonItem()
	{
		this.id = null;
		this.hidden = false;
		this.textStringId = 0;
		this.text = null;
		this.iconResourceId = 0;
		this.iconResourcePath = null;
		this.backgroundResourceId = 0;
		this.backgroundResourcePath = null;
		// -1 marks no background colour, since setView applies backgroundColor only when it
		// differs from -1; for the resource-id fields, 0 marks unset instead.
		this.backgroundColor = -1;
	}
	
	public void setView(Context aContext, View aBarButtonView)
	{
		if (aContext == null || aBarButtonView == null) {
			return;
		}
		
		aBarButtonView.setTag(this.id);
		
		if (this.hidden) {
			aBarButtonView.setVisibility(View.GONE);
		} else {
			aBarButtonView.setVisibility(View.VISIBLE);
		}
		
		// Only one background source is used, checked in the order resource id, file path, colour;
		// if none is set, the view keeps its current background.
		if (this.backgroundResourceId != 0) {
			aBarButtonView.setBackgroundResource(this.backgroundResourceId);
		} else if (this.backgroundResourcePath != null) {
			aBarButtonView.setBackgroundDrawable(new BitmapDrawable(aContext.getResources(), this.backgroundResourcePath));
		} else if (this.backgroundColor != -1) {
			aBarButtonView.setBackgroundColor(this.backgroundColor);
		}
		
    	// The child views are looked up by the resource names icon and text in the app's own
    	// package, so a button layout must use those ids; a child that is not found is left
    	// untouched.
    	int icon_id = aContext.getResources().getIdentifier("icon", "id", aContext.getPackageName());
    	int text_id = aContext.getResources().getIdentifier("text", "id", aContext.getPackageName());
    	ImageView icon_view = (ImageView)aBarButtonView.findViewById(icon_id);
    	TextView text_label = (TextView)aBarButtonView.findViewById(text_id);
    	
		if (icon_view != null) {
			if (this.iconResourceId != 0) {
				icon_view.setVisibility(View.VISIBLE);
				icon_view.setImageResource(this.iconResourceId);
			} else if (this.iconResourcePath != null) {
				icon_view.setVisibility(View.VISIBLE);
				icon_view.setImageDrawable(new BitmapDrawable(aContext.getResources(), this.iconResourcePath));
			} else {
				icon_view.setVisibility(View.GONE);
			}
		}

		if (text_label != null) {
			if (this.textStringId != 0) {
				text_label.setVisibility(View.VISIBLE);
				text_label.setText(this.textStringId);
			} else if (this.text != null) {
				text_label.setVisibility(View.VISIBLE);
				text_label.setText(this.text);
			} else {
				text_label.setVisibility(View.GONE);
			}
		}
	}
}
