/*
 * Shows the fares in the booking data as a radio-style list, lets the user pick one, and on the
 * title bar "next" button sends a temporary booking request for that fare. onCreateView builds one
 * row per fare into _item_views, in fare order, so a row's position is also the fare index kept in
 * _select_index. The next button reads that index and builds a clone of the booking holding only
 * the chosen fare. tmpPnr then sends it through MobileBookingService in an AsyncTask behind a
 * cancelable progress dialog, and either opens the member info page with the service's data or
 * shows an error.
 */
package com.zalteno.miletra.apps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.miletra.cimobile.service.MobileBookingService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTmpInfo;

import java.util.HashMap;
import java.util.Vector;

public class PageBookingSelectPrice extends PageBooking{	
	
	/**
	 * Row views in fare order, where index i holds the row for getFare(i); the radio click handler
	 * relies on this to find the previously selected row.
	 */
	private Vector<PageBookingSelectPriceItemView> _item_views = 
			new Vector<PageBookingSelectPriceItemView>();
	
	/**
	 * Index of the chosen fare; it starts at 0, so the first fare is preselected when the rows are
	 * built.
	 */
	private int _select_index = 0;
	private LinearLayout _list = null;
	/**
	 * Set when building the list throws; while it is true, the next button only shows an error and
	 * sends nothing.
	 */
	private boolean _load_failed = false;
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);

		if( _load_failed ) {
			getDialogManager().alertErrorMessage(getString(R.string.unknown_msg));
			return;
		}

		final CAOrderTicketInstance lData = (CAOrderTicketInstance)
				this.getDataInstance().clone();
		// The fare must be read before cleanFares empties the clone, so with three fares and
		// _select_index 2 the request carries only fare 2, while the page's own instance keeps all
		// three.
		final CAOrderTicketFareInfo lSelectedPrice = lData.getFare(_select_index);
		lData.cleanFares();
		
		lData.addFare(lSelectedPrice);
		
		this.tmpPnr(lData);
	}
	
	
	/**
	 * call when the page start to be create by activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// titlebar right button
		AppBarButtonItem ltitlebarRightButton = new AppBarButtonItem();
		ltitlebarRightButton.id = "next";
		ltitlebarRightButton.textStringId = R.string.next;
		this.setTitlebarRightItem(ltitlebarRightButton);
		
		// set title id
		this.setTitle(R.string.mobile_booking_by_price_select_price_title);
	}	
	
	
	/**
	 * call after onCreate
	 */
	@Override
	public View onCreateView(LayoutInflater aInflater,
			ViewGroup aContainer, Bundle aSavedInstanceState) {
		
		final View lRoot = aInflater.inflate(R.layout.app_booking_select_price, aContainer, false);				
		super.onCreate(aSavedInstanceState);
		
		DebugLogger.println("PageBookingSelectPrice page open data:" + this.getDataInstance());

		// show booking data
		try {
			// Any failure while loading is reported to the user and stops moving on from this page.
			_load_failed = false;
			this.loadFlightInfo(lRoot);
			this.loadDataFromInstance(lRoot);			
		}
		catch(Throwable e) {
			e.printStackTrace();
			// Throwable is caught so any build error still leaves the page showing, with next
			// disabled; a later successful rebuild resets the flag at the top of the try.
			_load_failed = true;
			getDialogManager().alertErrorMessage(getString(R.string.unknown_msg));
		}
		
		return lRoot;
	}	
	
	
	private void loadDataFromInstance(final View aRoot) {
		_list = (LinearLayout)aRoot.findViewById(R.id.list);
		// Both containers are cleared together so a rebuilt view never leaves stale rows that
		// would shift the index mapping.
		_list.removeAllViews();
		_item_views.clear();
		
		final int lNum = this.getDataInstance().getFaresSize();
		
		for(int lIdx = 0 ; lIdx < lNum ; lIdx++) {
			// append a divider
			if( lIdx > 0 ) {
				this.getActivity().getLayoutInflater().inflate(
						R.layout.dash_line_divider, _list);
			}
			
			// append data
			final PageBookingSelectPriceItemView lItemView =
					this.getPriceLayout(lIdx, this.getDataInstance().getFare(lIdx));
			
			_item_views.add(lItemView);			
			_list.addView(lItemView);
		}		
	}
		
	
	
	/**
	 * Builds one row: a label with the total price text, the currency in brackets and the
	 * formatted subtotal, a radio icon, a background, and a button that opens this fare's detail
	 * page.
	 */
	private PageBookingSelectPriceItemView getPriceLayout(final int aIdx, final CAOrderTicketFareInfo aData) {				
		PageBookingSelectPriceItemView lView = new PageBookingSelectPriceItemView(
				this.getActivity());

		lView.priceLabel.setText(
			String.format("%s(%s): %s", getString(R.string.total_price), 
					aData.getCurrency(), formatPrice(aData.getSubTotal())));	
	
		lView.icon.setOnClickListener(new View.OnClickListener() {				
					
					@Override
					public void onClick(View v) {
						Callback.onClick_ENTER(v);
						DebugLogger.println("MobileBooking",
								"selected index:" + _select_index);
						DebugLogger.println("MobileBooking",
								"item index:" + aIdx);
					
						// switch the radio icon from the old selection to this item
						PageBookingSelectPriceItemView lItemView =
								_item_views.get(_select_index);
						// The old row is turned off before the index changes, so tapping the
						// already selected row turns it off and back on, leaving it selected.
						lItemView.icon.setImageResource(R.drawable.btn_radio_off);					
						
						_select_index = aIdx;
						
						lItemView = _item_views.get(_select_index);
						lItemView.icon.setImageResource(R.drawable.btn_radio_on);
						Callback.onClick_EXIT(v);
					}
				});		
		
		// alternating row background
		if( aIdx % 2 == 0 ) {
			lView.setBackgroundResource(R.drawable.bookingListBackgroundOdd);
		}
		else {
			lView.setBackgroundResource(R.drawable.bookingListBackgroundEven);
		}
		
		// set on/off
		if( aIdx == _select_index ) {
			lView.icon.setImageResource(R.drawable.btn_radio_on);
		}
		else {
			lView.icon.setImageResource(R.drawable.btn_radio_off);
		}					
		
		
		// price info
		lView.priceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// open the price info page for this fare
				final PageBookingPriceInfo lPage = new PageBookingPriceInfo();				
				lPage.setDataInstance(getDataInstance());
				lPage.setFareInfoData(aData);
				
				getNavigationController().pushPage(lPage);
				Callback.onClick_EXIT(v);
			}
		});
		
		
		return lView;
	}	
	
	
	/**
	 * Forgets the row views and returns the selection to the first fare; views already in _list
	 * stay until loadDataFromInstance runs again.
	 */
	public void clear()
	{
		DebugLogger.println("MobileBooking",
								"clear");		
								
		_item_views.clear();
		_select_index = 0;
	}
	
	
	private void tmpPnr(final CAOrderTicketInstance aInstance) {
		final CAOrderTicketTmpInfo lInfo = new CAOrderTicketTmpInfo();
		
		lInfo.setDepartureFlightNumber(this.getDeparturnFlightNumber(aInstance));
		lInfo.setReturnFlightNumber(this.getReturnFlightNumber(aInstance));
		lInfo.setDepartureDate(this.getDeparturnDate(aInstance));
		// For a trip without a return, the return date and segment are sent as empty strings.
		lInfo.setReturnDate(
				aInstance.getContainsReturn() ? this.getReturnDate(aInstance) : "");		
		lInfo.setAdultCount(aInstance.getAdultCount());
		lInfo.setChildCount(aInstance.getChildCount());
		lInfo.setInfantCount(aInstance.getInfantCount());
		lInfo.setDepartureSegment(this.getDepartureSegment(aInstance));
		lInfo.setReturnSegment(
				aInstance.getContainsReturn() ? this.getReturnSegment(aInstance) : "");
		lInfo.setFirstFlightNumber(this.getFirstFlightNumber(aInstance));
		lInfo.setFirstSegment(this.getFirstSegment(aInstance));
		lInfo.setDepartureAirportCode(aInstance.getDepartureAirportCode());
		lInfo.setRbd(this.getDepartureRbds(aInstance));
		lInfo.setKeynum(this.getKeynum(aInstance));
		
		final MobileBookingService service = new MobileBookingService();
		
		AsyncTask<String, String, HashMap<String, Object>> task
			= new AsyncTask<String, String, HashMap<String, Object>>()
		{
			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				// The service receives a clone of the instance, and its data after the call
				// becomes the instance of the next page.
				service.setData((CAOrderTicketInstance)aInstance.clone());
				return service.tmpPnr(getActivity(), lInfo);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				// After the user cancels from the progress dialog, the result is dropped and
				// nothing is shown.
				if( !service.isCanceled() )
				{
					getDialogManager().hideProgressDialog();
					if(aResultObj != null)
					{
						// Success is the "result" entry parsed as a boolean from its text, so
						// Boolean true and the string "true" both count.
						if( Boolean.parseBoolean(aResultObj.get("result").toString()) )
						{
							final PageBookingMemberInfo lPage = new PageBookingMemberInfo();				
							lPage.setDataInstance(service.getData());							
							getNavigationController().pushPage(lPage);
						}
						else {
							// A failure shows the ErrMsg text when present, otherwise the generic
							// message.
							if( aResultObj.get("ErrMsg") != null )							
								getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
							else 
								getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
						}
					}
					else
					{
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
			} 									
		};
		
		// The dialog is shown before the task starts, and its cancel action calls
		// service.cancel(), which onPostExecute checks through isCanceled().
		this.getDialogManager().showProgressDialog(
				this.getString(R.string.alert_message_loging), true, new Runnable() {
					
					@Override
					public void run() {
						service.cancel();
					}
				});

		task.execute("");
	}
	
}
