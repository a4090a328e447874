/*
 * Shows a web page inside a booking page, with optional confirm and cancel title-bar buttons and
 * an optional title. Callers set these through the setters before the page is created, because
 * onCreate reads the button texts and title and onCreateView loads the stored URL. Title-bar taps
 * then go to the listeners the caller supplied, each called with a null view.
 */
package com.zalteno.miletra.apps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalteno.app.AppBarButtonItem;

public class PageWebNotice extends PageBooking {
	
	// --------------------------------------------------------
    // Definition of local members.
    // --------------------------------------------------------	
	
	private String _url = null;
	
	/**
	 * Called with a null view when the right ("next") title-bar item is clicked.
	 */
	private View.OnClickListener _listener = null;
	
	private String _title = null;
	
	private String _confirm_text = null;
	
	private String _cancel_text = null;
	
	/**
	 * Called with a null view when the back title-bar item is clicked.
	 */
	private View.OnClickListener _cancel_listener = null;
	// --------------------------------------------------------
	// Overrided parent methods
	// --------------------------------------------------------	
	
    @Override
    public void 
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A title-bar button is added only when its text was set, so with no text the parent's
        // default title-bar items are left unchanged.
        if (_confirm_text!=null) {
        	AppBarButtonItem right_item = new AppBarButtonItem();
        	right_item.id = "next";
        	right_item.text = _confirm_text;
        	this.setTitlebarRightItem(right_item);
        }
        if (_cancel_text!=null) {
        	AppBarButtonItem back_item = new AppBarButtonItem();
        	back_item.id = "cancel";
        	back_item.text = _cancel_text;
        	this.setTitlebarBackItem(back_item);        	
        }
        // Without a custom title, the page falls back to the booking note string resource.
        if (_title!=null) {
        	this.setTitle(_title);
        }
        else {
        	this.setTitle(R.string.mobile_booking_note);
        }
    }
	
	public View 
	onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_web_notice, container, false);
		super.onCreate(savedInstanceState);
		
		// Any failure while finding the web view or loading the URL is printed, and the inflated
		// view is still returned.
		try {
			WebView web = (WebView) view.findViewById(R.id.web_view);
			web.loadUrl(_url);
			// The transparent background lets the layout behind the web view show through.
			web.setBackgroundColor(Color.TRANSPARENT);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	public void setNoteURL(String aValue) {
		this._url = aValue;
	}
	
	public void setOnClickListener(View.OnClickListener aListener) {
		this._listener = aListener;
	}
	
	public void setTitleLabel(String aValue) {
		this._title = aValue;
	}
	
	public void setConfirm(String aValue) {
		this._confirm_text = aValue;
	}
	
	public void setCancel(String aValue) {
		this._cancel_text = aValue;
	}

	public void setCancelOnClickListener(View.OnClickListener aListener) {
		this._cancel_listener = aListener;
	}
	
	@Override 
    protected void 
    onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
		this._listener.onClick(null);
	}
	
	@Override 
    protected void 
    onTitlebarBackClicked() {
		super.onTitlebarBackClicked();
		this._cancel_listener.onClick(null);
	}
}
