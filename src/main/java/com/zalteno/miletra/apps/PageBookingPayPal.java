/*
 * Pays through PayPal in an embedded WebView. onCreateView shows the flight info and loads a
 * checkout URL built from the device token and the booking's token id. The WebViewClient shows a
 * progress dialog while each page loads and watches navigations: a URL containing "error.aspx"
 * triggers onFailed, and one containing "ok.aspx" triggers onSuccess. Both report the outcome
 * through MobileBookingService.thirdPartyIssue on a background task using a cloned booking.
 * Success pushes the completed page, while the failure path returns to the portal; Back asks for
 * confirmation first.
 */
package com.zalteno.miletra.apps;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miletra.cimobile.service.MobileBookingService;
import com.miletra.cimobile.service.PayPalService;
import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class PageBookingPayPal extends PageBooking {
	/**
	 * While true, onPageFinished leaves the progress dialog showing.
	 */
	boolean _service_loading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.pay_by_payPal);

	}
	
	@Override
	public void onBackPressed() {
		// Sends hardware Back through the same confirmation prompt as onPageBack.
		this.onPageBack();
	}
	
	public void onPageBack() {
		// The "continue" button has a null action and only closes the dialog; "give up" pops back
		// to the portal.
		this.getDialogManager().alertConfirmMessage(getString(R.string.command_cancel), getString(R.string.mobile_booking_sure_to_give_up_pay),
			    getString(R.string.mobile_booking_command_continue), null,
			    getString(R.string.mobile_booking_command_give_up), new Runnable() {
					
					@Override
					public void run() {
						popToPortal();
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vRoot = inflater.inflate(R.layout.app_booking_paypal, container, false);
		super.onCreate(savedInstanceState);

		this.loadFlightInfo(vRoot);
		
		this.initialWebView(vRoot);

		return vRoot;
	}
	
	/**
	 * The first %s takes the device token as drt and the second the booking's token id, in that
	 * order.
	 */
	public static String paypalUrl() {
		return "https://www.paypal.com/cgi-bin/webscr?cmd=_express-checkout-mobile&drt=%s&token=%s";
	}
	
	private void initialWebView(View aRoot)
	{
		
		WebView vWebView = (WebView) aRoot.findViewById(R.id.web_view);
		if(vWebView != null)
		{
			String vTokenId = getDataInstance().getCardInfo().getTokenId();
			DebugLogger.println("paypal token set=" + (vTokenId != null && vTokenId.length() > 0));
			String vDrt = PayPalService.getInstance().getDeviceToken();
			String vUrl = String.format(paypalUrl(),vDrt,vTokenId);
			DebugLogger.println("paypal url = "+paypalUrl());
			vWebView.loadUrl(vUrl);
			vWebView.getSettings().setJavaScriptEnabled(true);
			vWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					// Each onPageStarted shows the progress dialog and each finished page hides it
					// again, unless _service_loading is set.
					if(_service_loading == false)
					{
						PageBookingPayPal.this.getDialogManager().hideProgressDialog();
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					PageBookingPayPal.this.getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), false, null);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String aUrl) {
					DebugLogger.println("url:" + aUrl);

					boolean result = false;
					// The URL is lower-cased first, so the two markers match in any letter case.
					String vUrl = aUrl.toLowerCase();
					if( vUrl.contains("error.aspx") )
					{
						PageBookingPayPal.this.getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_paypal_pay_failed));
						PageBookingPayPal.this.onFailed();
						// Returning true stops the WebView from loading the result URL, so the
						// page takes over from here.
						result = true;
					}
					else if( vUrl.contains("ok.aspx") )
					{
						PageBookingPayPal.this.onSuccess();
						result = true;
					}
					
					// URLs without either marker are left to the default WebViewClient handling.
					if(result == false)
					{
						result = super.shouldOverrideUrlLoading(view, vUrl);
					}
					
					return result;
				}

			});
		}
	}
	
	private void onFailed()
	{
		CAOrderTicketInstance data = (CAOrderTicketInstance) getDataInstance().clone();
		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		final MobileBookingService service = new MobileBookingService();
		data.setOrderDate(fmt.format(CalendarUtils.getCalendar().getTime()));
		// The failed and successful reports differ only in these card fields: "FAIL" and "N" here,
		// "SUCC" and "Y" in onSuccess.
		data.getCardInfo().setHoler("FAIL");
		data.getCardInfo().setType("N");
		service.setData(data);
		
		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				return service.thirdPartyIssue(getActivity(),"PAYPAL");
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				// A cancel through the progress dialog returns here, before the dialog is hidden
				// or the page is popped.
				if (service.isCanceled()) {
					return;
				}

				getDialogManager().hideProgressDialog();

				if (aResultObj != null) {
					if (!Boolean.parseBoolean(aResultObj.get("result").toString())) {
						if (aResultObj.get("ErrMsg") != null) {
							getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
						} else {
							getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
						}
					}
				} else {
					getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
				}
				
				// Runs after every non-cancelled outcome, including a successful report, so a
				// failed payment always ends on the portal page.
				popToPortal();
			}
		};
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			
			@Override
			public void run() {
				service.cancel();				
			}
		});
		task.execute("");
	}
	
	private void onSuccess()
	{
		CAOrderTicketInstance data = (CAOrderTicketInstance) getDataInstance().clone();
		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		final MobileBookingService service = new MobileBookingService();
		data.setOrderDate(fmt.format(CalendarUtils.getCalendar().getTime()));
		// Marks the clone as a successful payment before it is sent through thirdPartyIssue.
		data.getCardInfo().setHoler("SUCC");
		data.getCardInfo().setType("Y");
		
		service.setData(data);
		
		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				return service.thirdPartyIssue(getActivity(),"PAYPAL");
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				if (service.isCanceled()) {
					return;
				}

				getDialogManager().hideProgressDialog();

				if (aResultObj != null) {
					if (Boolean.parseBoolean(aResultObj.get("result").toString())) {
						PageBookingCompleted page = new PageBookingCompleted();
						// The completed page receives the service's data rather than the page's
						// own instance.
						page.setDataInstance(service.getData());
						getNavigationController().pushPage(page);						
					} else {
						if (aResultObj.get("ErrMsg") != null) {
							getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
						} else {
							getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
						}
					}
				} else {
					getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
				}
			}
		};
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			
			@Override
			public void run() {
				service.cancel();				
			}
		});
		task.execute("");
	}
	
	

}
