/*
 * Runs the credit-card payment step inside a WebView. The page URL is picked from the system
 * language and carries the token id from the order's card info. Navigation to a URL ending in
 * error.aspx or ok.aspx ends the flow instead of loading it. On success the order is sent through
 * MobileBookingService in a background task, and PayPalConfirm-style confirmation follows by
 * pushing PageBookingPayConfirm. The _service_loading flag is shared by the WebView client and
 * that task, so a page finishing mid-request leaves the progress dialog up.
 */
package com.zalteno.miletra.apps;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miletra.cimobile.service.MobileBookingService;
import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.app.AppLanguage;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.util.CalendarUtils;
import com.zalteno.util.Util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class PageBookingCreditCard extends PageBooking{
	@Override
	public void onBackPressed() {
		// Back goes through the same give-up confirmation as onPageBack rather than leaving the
		// page directly.
		onPageBack();
	}
	public void onPageBack() {
		// "Continue" has a null action and only closes the dialog; "give up" runs popToPortal.
		getDialogManager().alertConfirmMessage(getString(R.string.command_cancel), getString(R.string.mobile_booking_sure_to_give_up_pay), 
				getString(R.string.mobile_booking_command_continue), null, 
				getString(R.string.mobile_booking_command_give_up), new Runnable(){
					@Override
					public void run() {
						popToPortal();
					}	
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pay_by_credit);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_booking_credit_card, container,false);
		super.onCreate(savedInstanceState);
		loadFlightInfo(view);
		initialWebView(view);
		return view;
	}
	
	private void initialWebView(View aRoot){
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the web
		// form's fields stay visible above it.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
			    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		WebView web_view = (WebView)aRoot.findViewById(R.id.web_view);
		if(web_view!=null){
			web_view.getSettings().setJavaScriptEnabled(true);
			
			String token = getDataInstance().getCardInfo().getTokenId();
			// The chosen URL has one %s that String.format fills with the token id.
			String url = String.format(credtecardUrl(), token);
			DebugLogger.println("credit url = "+ credtecardUrl());
			web_view.loadUrl(url);
			
			web_view.setWebChromeClient(new WebChromeClient(){
				@Override
				public boolean onJsAlert(WebView view, String url, String message,
						JsResult result) {
					// A JavaScript alert from the payment page hides the progress dialog first, so
					// the alert is not left behind it.
					getDialogManager().hideProgressDialog();
					return super.onJsAlert(view, url, message, result);
				}
			});
			
			web_view.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// While the post-payment service call runs, its own progress dialog must stay
					// up until onPostExecute hides it.
					if (!_service_loading)
						getDialogManager().hideProgressDialog();
				} 

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {                
					super.onPageStarted(view, url, favicon);
					Util.hideKeyboard((ViewGroup)getView(),getActivity());
					getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, null);
				}
				
				@Override 
				public boolean shouldOverrideUrlLoading(WebView view, String aUrl) {

					boolean bLoad = true;
					DebugLogger.println("url:"+aUrl);
					// Matching is done on the lower-cased URL, so "OK.aspx" and "ok.aspx" both
					// count as success. Result pages return true, which stops the WebView from
					// loading them. Other URLs are passed to the superclass in lower case.
					String url = aUrl.toLowerCase();
					// result pages end the payment flow instead of being loaded
					if(url.endsWith("error.aspx")) {
						onFailed();
					}
					else if(url.endsWith("ok.aspx")) {
						onSuccess();
					}
					else {
						bLoad = super.shouldOverrideUrlLoading(view, url);
					}
					return bLoad;
				} 
			});
		}
	}
		
	/**
	 * True from the start of the service call in onSuccess until its task finishes or the user
	 * cancels the progress dialog.
	 */
	boolean  _service_loading = false;
	
	public String credtecardUrl() {
		String lang = AppLanguage.getSystemLanguageCode(getActivity());
		// Compared with Locale.toString(): "zh_CN" or "zh_TW" get the Chinese page, "ja" the
		// Japanese page, and every other code the US page.
		if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString()) || lang.equals(Locale.TRADITIONAL_CHINESE.toString()))
			return "https://pay.example/AppCreditCard/CreditCard.aspx?TokenId=%s";
		else  if (lang.equals(Locale.JAPANESE.toString()))
			return "https://pay.example/AppCreditCard/CreditCardJP.aspx?TokenId=%s";	
		else
			return "https://pay.example/AppCreditCard/CreditCardUS.aspx?TokenId=%s";
	}
	
	private void onFailed() {
		// The alert's Runnable finishes the whole hosting activity, not just this page.
		getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_credit_card_pay_failed), new Runnable() {
			@Override
			public void run() {
				getActivity().finish();
			}
		});
	}
	
	private void onSuccess() {
		// The service works on the object returned by clone(), stamped with the current day as
		// yyyy-MM-dd. The confirm page receives service.getData() rather than this page's own
		// instance.
		CAOrderTicketInstance data = (CAOrderTicketInstance) getDataInstance().clone();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		data.setOrderDate(formatter.format(CalendarUtils.getCalendar().getTime()));

		final MobileBookingService service = new MobileBookingService();
		service.setData(data);
		
		AsyncTask<String,String,HashMap<String,Object>> task = new AsyncTask<String,String,HashMap<String,Object>>(){
			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				HashMap<String, Object> result_obj = service.getCardInfo(getActivity());
				// The "result" entry is read with Boolean.parseBoolean on its toString(). The
				// amount request is made only after getCardInfo succeeds, and its map then
				// replaces the first one. A failed first call returns its own map, so its ErrMsg
				// reaches the user.
				if(result_obj != null && Boolean.parseBoolean(result_obj.get("result").toString())) {
					result_obj = service.getOrderAmount(getActivity(), "CREDIT");
				}
				return result_obj;
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				_service_loading = false;
				// A cancelled service means the user dismissed the progress dialog, so no result
				// or error is shown.
				if(!service.isCanceled()){
					getDialogManager().hideProgressDialog();
					if(aResultObj !=null){
						if(Boolean.parseBoolean(aResultObj.get("result").toString())){
							PageBookingPayConfirm page = new PageBookingPayConfirm();
							page.setDataInstance(service.getData());
							getNavigationController().pushPage(page);
						}
						else {
							// The server's ErrMsg is preferred; without it, and for a null map,
							// the generic unknown message is shown.
							if (aResultObj.get("ErrMsg") !=null)
								getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
							else
								getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
						}
					}
					else{
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
			}
		};
		// Cancelling the dialog cancels the service and clears the flag, and onPostExecute then
		// skips its UI work.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
				_service_loading = false;
			}
		});
		// Set before execute so an onPageFinished arriving during the call does not hide this
		// dialog.
		_service_loading = true;
		task.execute("");
	}
}
