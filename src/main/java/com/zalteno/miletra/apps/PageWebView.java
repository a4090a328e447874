/*
 * Hosts a JavaScript-enabled web view in a booking page and closes the page when the site
 * navigates to either of two configured redirect URLs. onRefreshPage finds the web view, installs
 * a client and loads the URL given through setUrl. While a page loads, a loading overlay is shown.
 * A background thread waits on the volatile _waitFlag, which onPageFinished or a redirect clears,
 * and then posts message 1 so mHandler hides the overlay. The overlay's cancel button hides it at
 * once.
 */
package com.zalteno.miletra.apps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;

public class PageWebView extends PageBooking implements View.OnClickListener {
	
	// --------------------------------------------------------
    // Definition of local members.
    // --------------------------------------------------------	
	private String _url = null;
	
	private WebView _webView = null;
	
	/**
	 * True while a page is loading and false once it finishes or a redirect is hit. It is volatile
	 * so the waiting thread sees changes made in the web view callbacks.
	 */
	private volatile boolean _waitFlag = true;
	
	/**
	 * Message 1 is the only one handled, and it hides the loading overlay. Sending it through this
	 * handler runs the view change on the handler's thread rather than on the waiting thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	        switch(msg.what) {
	              case 1:
                      _loading.setVisibility(View.GONE);
	                  break;
	        }
	    }
	};
	
	private RelativeLayout _loading = null;
	private Button _loading_cancel  = null;
	
	// --------------------------------------------------------
	// Overrided parent methods
	// --------------------------------------------------------	
	
    @Override
    public void 
    onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	AppBarButtonItem right_item = new AppBarButtonItem();
    	right_item.id = "next";
    	right_item.textStringId = R.string.next;
    	this.setTitlebarRightItem(right_item);
    	
        this.setTitle(R.string.mobile_booking);
    }
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_webview, container, false);
		super.onCreate(savedInstanceState);
		// The loading overlay and its cancel button are looked up in the activity's views, not in
		// the layout inflated here, so they must exist in the hosting activity's layout.
		_loading = (RelativeLayout) getActivity().findViewById(R.id.loading);
		_loading.setVisibility(View.GONE);
		_loading_cancel = (Button) getActivity().findViewById(R.id.loading_cancel);
		_loading_cancel.setOnClickListener(this);
		return view;
	}
	
	@Override 
    public void 
    onRefreshPage() {
		_loading.setVisibility(View.VISIBLE);
		// ui control refresh 
		_webView = (WebView) this.getActivity().findViewById(R.id.webView);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView aView, String aUrl,
					Bitmap aFavicon) {
				// Reaching either redirect URL ends the flow: the wait is released and the page is
				// popped instead of starting a waiting thread.
				if (aUrl.equals(PageWebView.this.getString(R.string.page_portal_item_redirect_url))||aUrl.equals(PageWebView.this.getString(R.string.page_portal_item_redirect_url2))) {
					_waitFlag = false;
					getNavigationController().popPage();
				}
				else {
					_waitFlag = true;
					// hide the loading view once the page has finished loading
					new Thread() {
	                    public void run() {
	                        super.run();

	                        Message m = new Message();
	                        m.what = 1;  
	                        // Loops until _waitFlag turns false, then posts the hide message. Each
	                        // non-redirect page start launches its own such thread.
	                        while(_waitFlag) {
                           	}
	                        mHandler.sendMessage(m);                
	                    }
	                }.start();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView aWebView, String aUrl) {
		        // Links containing "tel:" open the dialer with the number filled in instead of
		        // loading in the web view. The check uses contains, so "tel:" anywhere in the URL
		        // matches.
		        if(aUrl.contains("tel:")){
		        	Intent intentDial =  new Intent(Intent.ACTION_DIAL,Uri.parse(aUrl));
		        	PageWebView.this.getActivity().startActivity(intentDial);
		        }
				else if (aUrl.equals(PageWebView.this.getString(R.string.page_portal_item_redirect_url)) ||aUrl.equals(PageWebView.this.getString(R.string.page_portal_item_redirect_url2))) {
					getNavigationController().popPage();
				}
		        else {
		        	_webView.loadUrl(aUrl);
		        }
		        // Returning true means this method handles every URL itself, including the ones it
		        // reloads into _webView.
		        return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (_webView!=null) {
					// The page title is taken from the loaded document's title.
					PageWebView.this.setTitle(_webView.getTitle());
				}
				_waitFlag = false;
			}			
		});
		_webView.loadUrl(_url);
	}
    
	@Override 
    public void 
    onRestorePage() {
	}	
	
	@Override
	public void onClick(View aView) {
        Callback.onClick_ENTER(aView);
		if (aView == this._loading_cancel) {
			_loading.setVisibility(View.GONE);
		}
        Callback.onClick_EXIT(aView);
	}
	
	private void 
	adjustUiControlStatus() {
	}
	
	public void setUrl(String aUrl) {
		this._url = aUrl; 
	}
}
