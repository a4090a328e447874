/*
 * Shows the payment choices for a booking and starts the chosen checkout. The credit card button
 * appears only when the booking data allows it. The PayPal button is added later, once
 * PayPalService reports that initialization finished, and that listener is cleared when the page
 * closes. Each checkout click clones the booking data, stamps today's order date on the clone,
 * shows a cancellable progress dialog and runs a MobileBookingService call in an AsyncTask. On a
 * true "result" in the returned map the next page is pushed with the service's data; otherwise an
 * error message is shown.
 */
package com.zalteno.miletra.apps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.miletra.cimobile.service.MobileBookingService;
import com.miletra.cimobile.service.PayPalService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.paypal.android.MECL.CheckoutButton;
import com.paypal.android.MECL.PayPal;
import com.zalteno.app.AppLanguage;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketPayInfo;
import com.zalteno.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class PageBookingSelectPayment extends PageBooking 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.choice_payment);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.app_booking_select_payment, container, false);
		super.onCreate(savedInstanceState);
		DebugLogger.println("PageBookingSelectPayment page open data:" + getDataInstance());
		setTitle(getString(R.string.choice_payment));
		Button button = (Button)view.findViewById(R.id.credit_card);
		
		// A layout without a credit_card button just skips this step.
		if(button != null)
		{
			//判斷是否啟動信用卡訂票
			if(getDataInstance().getCreditPayment()) 
			{
				button.setOnClickListener(_credit_card_listener);
				button.setVisibility(View.VISIBLE);
			}
			else
			{
				button.setVisibility(View.GONE);
			}
		}
		
		
		// The two steps sit in separate try blocks so a failure registering the PayPal listener
		// still lets the flight info and price view load.
		try 
		{
			setPayPalListener(view);
		}
		catch (Exception aException) 
		{
			aException.printStackTrace();
		}
		
		try 
		{
			loadFlightInfo(view);
			reloadData(view);
		}
		catch (Exception aException) 
		{
			aException.printStackTrace();
		}
		return view;
	}
	public void reloadData(View aRoot)
	{
		// The price view is optional in the layout; when present it is filled from this page and
		// the booking data.
		PriceInfoView price_info_view = (PriceInfoView)aRoot.findViewById(R.id.price_info_view);
		if (price_info_view!=null)
		{
			price_info_view.setData(this, getDataInstance());
		}
	}
	@Override
	public void onRefreshPage() 
	{
		
	}
	@Override
	public void onRestorePage() 
	{
		
	}
	@Override
	public void onPageClosed() 
	{
		// Removes the listener registered in setPayPalListener so a later initialization callback
		// does not add a button to this closed page's views.
		PayPalService.getInstance().setListener(null);
	}
	
	private void setPayPalListener(final View aRoot)
	{
		// Only onInitialFinished acts; start and failure leave the PayPal area empty.
		PayPalService.getInstance().setListener(new PayPalService.Listener() {
			
			@Override
			public void onInitialStart() 
			{
				
			}
			
			@Override
			public void onInitialFinished() 
			{
				// The button is added inside runOnUiThread because view changes must happen on the
				// UI thread; the PayPal flag is read there, at the time the runnable runs.
				Runnable runnable = new Runnable() 
				{		
					@Override
					public void run() 
					{
						if(getDataInstance().getPaypalPayment()) 
						{
							addPayPalCheckoutButton(aRoot);
						}
					}
				};
				getActivity().runOnUiThread(runnable);
			}
			
			@Override
			public void onInitialFailed() 
			{
				
			}
		});
	}
	
	private void addPayPalCheckoutButton(final View aRoot)
	{
		ViewGroup content_view = (ViewGroup)aRoot.findViewById(R.id.paypal_button);
		if(content_view != null)
		{
			// add PayPal checkout button
			if(AppLanguage.getSystemLanguageCode(getActivity()).equalsIgnoreCase(""))
			{
				CheckoutButton checkout_button = PayPal.getInstance().getCheckoutButton(getActivity(), 3, 0);
				checkout_button.setOnClickListener(_payapl_listener);
				content_view.addView(checkout_button);
			}
			else
			{
				Button checkout_button = new Button(getActivity());
				checkout_button.setText(getActivity().getString(R.string.mobile_booking_paypal_button));
				checkout_button.setBackgroundResource(R.drawable.paypal_button);
				checkout_button.setOnClickListener(_payapl_listener);
				checkout_button.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);					
				content_view.addView(checkout_button);
			}
		}
	}
	/**
	 * Credit card checkout: asks the service for a card token and, on success, opens
	 * PageBookingCreditCard.
	 */
	private View.OnClickListener _credit_card_listener= new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			Callback.onClick_ENTER(v);
			// The order date is set only on this clone, which is what the service receives; this
			// code does not stamp the page's own booking data.
			final CAOrderTicketInstance data = (CAOrderTicketInstance)getDataInstance().clone();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// A yyyy-MM-dd result is ten characters for a four-digit year, so the substring keeps
			// the whole date.
			data.setOrderDate(formatter.format(CalendarUtils.getCalendar().getTime()).substring(0 , 10));
			
			final MobileBookingService service = new MobileBookingService();
			service.setData(data);
			AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() 
			{
				@Override
				protected HashMap<String,Object> doInBackground(String... params) 
				{
					HashMap<String, Object> return_obj = null;
					// The payment request is built from the clone: PNR from its card info,
					// currency, total amount, both airport codes and the order date set just
					// above.
					CAOrderTicketPayInfo pay_info = new CAOrderTicketPayInfo();
					pay_info.setPaxPnr(data.getCardInfo().getPnr());
					pay_info.setCurrency(data.getCurrency());
					pay_info.setAmount(data.getTotalAmount());
					pay_info.setDepartureAirportCode(data.getDepartureAirportCode());
					pay_info.setArrivalAirportCode(data.getArrivalAirportCode());
					pay_info.setOrderDate(data.getOrderDate());
					
					return_obj = service.getCreditCardToken(getActivity(),pay_info);
					return return_obj;
				}
				
				@Override
				protected void onPostExecute(HashMap<String, Object> aResultObj) {
					super.onPostExecute(aResultObj);
					// After a cancel from the progress dialog the result is dropped and nothing is
					// shown.
					if(!service.isCanceled())
					{
						PageBookingSelectPayment.this.getDialogManager().hideProgressDialog();
						if(aResultObj != null)
						{	
							// The map's "result" value is read as text; only "true", in any letter
							// case, counts as success.
							if(Boolean.parseBoolean(aResultObj.get("result").toString()))
							{
								PageBookingCreditCard page = new PageBookingCreditCard(); 
								// The next page gets the service's data rather than the page's,
								// carrying whatever the service stored on it.
								page.setDataInstance(service.getData());
								PageBookingSelectPayment.this.getNavigationController().pushPage(page);
							}
							else
							{
								// Prefers the server's ErrMsg and falls back to the generic
								// unknown message.
								if(aResultObj.get("ErrMsg") !=null) 
								{
								PageBookingSelectPayment.this.getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
								}
								else
								{
									PageBookingSelectPayment.this.getDialogManager().alertErrorMessage(PageBookingSelectPayment.this.getActivity().getString(R.string.unknown_msg));
								}
							}
						}
						else
						{
							PageBookingSelectPayment.this.getDialogManager().alertErrorMessage(PageBookingSelectPayment.this.getActivity().getString(R.string.unknown_msg));
						}
					}
				}
			};
			// Shown before the task starts; its cancel action calls service.cancel, which
			// onPostExecute checks through isCanceled.
			getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
				@Override
				public void run() {
					service.cancel();
				}
			});
			task.execute(new String[]{""});
			Callback.onClick_EXIT(v);
		}
	};
	
	/**
	 * PayPal checkout: same flow as the card listener, but it calls thirdPartyOut with "PAYPAL"
	 * and opens PageBookingPayPal on success.
	 */
	private View.OnClickListener _payapl_listener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			Callback.onClick_ENTER(v);
			final CAOrderTicketInstance data = (CAOrderTicketInstance)getDataInstance().clone();
			SimpleDateFormat   formatter = new SimpleDateFormat   ("yyyy-MM-dd");
			// Unlike the card flow, the formatted date is used without a substring.
			data.setOrderDate(formatter.format(CalendarUtils.getCalendar().getTime()));
			
			final MobileBookingService service = new MobileBookingService();
			service.setData(data);
			AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() 
			{
				@Override
				protected HashMap<String,Object> doInBackground(String... params) 
				{
					HashMap<String, Object> return_obj = null;
					return_obj = service.thirdPartyOut(getActivity(), "PAYPAL");
					return return_obj;
				}
				
				@Override
				protected void onPostExecute(HashMap<String, Object> aResultObj) {
					super.onPostExecute(aResultObj);
					if(!service.isCanceled())
					{
						PageBookingSelectPayment.this.getDialogManager().hideProgressDialog();
						if(aResultObj != null)
						{	
							if(Boolean.parseBoolean(aResultObj.get("result").toString()))
							{
								PageBookingPayPal page = new PageBookingPayPal(); 
								page.setDataInstance(service.getData());
								PageBookingSelectPayment.this.getNavigationController().pushPage(page);
							}
							else
							{
								if(aResultObj.get("ErrMsg") !=null) 
								{
								PageBookingSelectPayment.this.getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
								}
								else
								{
									PageBookingSelectPayment.this.getDialogManager().alertErrorMessage(PageBookingSelectPayment.this.getActivity().getString(R.string.unknown_msg));
								}
							}
						}
						else
						{
							PageBookingSelectPayment.this.getDialogManager().alertErrorMessage(PageBookingSelectPayment.this.getActivity().getString(R.string.unknown_msg));
						}
					}
				}
			};
			getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
				@Override
				public void run() {
					service.cancel();
				}
			});
			task.execute(new String[]{""});
			Callback.onClick_EXIT(v);
		}
	};
}
