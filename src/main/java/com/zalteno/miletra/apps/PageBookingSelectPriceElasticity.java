/*
 * A booking page that lists the departure and return flights a chosen fare allows, lets the user
 * pick one of each, and submits the choice. reloadData drives the screen:
 * reloadFareInfoAndAllowList first reads the fare at _selected_fare_index, fills the two
 * allowed-set maps and updates the price and tax buttons. It then rebuilds _data from the shared
 * data instance, keeping only flights whose set id is allowed. Picking another fare in the price
 * dialog reruns reloadData, which resets both flight choices. The "next" title item clones the
 * instance down to the chosen fare and flights and sends it to tmpPnr, which runs the request off
 * the UI thread and opens the member page on success.
 */
package com.zalteno.miletra.apps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.miletra.cimobile.service.MobileBookingService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTmpInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PageBookingSelectPriceElasticity extends PageBooking {
	/**
	 * Row types double as ListView view types, so they must stay within 0 to getViewTypeCount()-1
	 * (0..3); otherwise recycling passes rows the wrong view class.
	 */
	private static final int TYPE_DEP_TITLE = 0;
	private static final int TYPE_DEP_ITEM  = 1;
	private static final int TYPE_RET_TITLE = 2;
	private static final int TYPE_RET_ITEM  = 3;
	
	/**
	 * Only flight rows change the selection; header rows reach the default case and are ignored.
	 * Redrawing after each pick moves the radio mark to the tapped row.
	 */
	private AdapterView.OnItemClickListener _item_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Callback.onItemClick_ENTER(arg1, arg2);
			ItemHandler item_handler = (ItemHandler)_adapter.getItem(arg2);
			switch (item_handler.type) {
			
			case TYPE_DEP_ITEM:
				_selected_dep_data = item_handler.data;
				_adapter.notifyDataSetChanged();
				break;
				
			case TYPE_RET_ITEM:
				_selected_ret_data = item_handler.data;
				_adapter.notifyDataSetChanged();
				break;
				
			default:
				break;
			}
			Callback.onItemClick_EXIT(arg1, arg2);
		}
	};
	
	private BaseAdapter _adapter = new BaseAdapter() {

		@Override
		public int getItemViewType(int position) {
			ItemHandler item_handler = _data.get(position);
			return item_handler.type;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A type pair (departure or return) shares one view class, and the type decides the
			// title text and which selection field is checked.
			ItemHandler item_handler = getItem(position);
			switch (item_handler.type) {
			
			case TYPE_DEP_TITLE:
			case TYPE_RET_TITLE:
			{
				if(convertView == null) {
					convertView = new PageBookingSelectPriceElasticityHeaderView(getActivity());
				}
				PageBookingSelectPriceElasticityHeaderView item_view = (PageBookingSelectPriceElasticityHeaderView)convertView;
				if (item_handler.type == TYPE_DEP_TITLE) {
					item_view.setTitle(getString(R.string.mobile_booking_departure_flight));
				} else {
					item_view.setTitle(getString(R.string.mobile_booking_return_flight));
				}
			}
				break;
				
			case TYPE_DEP_ITEM:
			case TYPE_RET_ITEM:
			{
				CAOrderTicketFlightData flight_data = item_handler.data;
				// Only the first flight part supplies travel time, aircraft and operating carrier
				// for the detail lines.
				CAOrderTicketFlightPart  part = flight_data.getPart(0);
				boolean is_selected = false;
				if (item_handler.type == TYPE_DEP_ITEM) {
					// Selection is by reference, so it matches the exact object taken from the
					// data instance in reloadData.
					is_selected = (flight_data == _selected_dep_data);
				} else {
					is_selected = (flight_data == _selected_ret_data);
				}
				if(convertView == null) {
					convertView = new PageBookingSelectPriceElasticityItemView(getActivity(), is_selected);
				}
				PageBookingSelectPriceElasticityItemView item_view = (PageBookingSelectPriceElasticityItemView)convertView;
				item_view.setTitle(
						String.format("%s - %s",
								(item_handler.type == TYPE_DEP_ITEM) ? getString(R.string.departure_way) : getString(R.string.return_way),
								flight_data.getCarrier()));
				// Recycled views keep their old radio state, so it is reset on every bind, not
				// only when the view is built.
				item_view.setIsSelected(is_selected);
				item_view.setLocation(
						String.format("%s - %s", 
								flight_data.getDepartureAirportCode(),
								flight_data.getArrivalAirportCode()
						));
				// Builds five "label:value" lines joined by newlines.
				item_view.setDetail(String.format("%s:%s\n%s:%s\n%s:%s\n%s:%s\n%s:%s",
						item_handler.type == TYPE_DEP_ITEM ? getString(R.string.mobile_booking_departure_flight_number) : getString(R.string.mobile_booking_return_flight_number),
						flight_data.getCarrier(),
						getString(R.string.mobile_booking_flight_day),
						String.format("%s - %s", flight_data.getDepartureTime(), flight_data.getArrivalTime()),
						getString(R.string.mobile_booking_flight_time),
						part.getTravel(),
						getString(R.string.aircraft),
						part.getCraft(),
						getString(R.string.mobile_booking_carrier),
						part.getOperateBy()
						));
			}
			break;
				
			default:
				break;
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public ItemHandler getItem(int position) {
			return _data.get(position);
		}

		@Override
		public int getCount() {
			return _data.size();
		}
		
	};
	
	private View.OnClickListener _on_select_price_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			CAOrderTicketInstance instance = getDataInstance();
			// One entry per fare, in fare order, so a dialog position equals the fare index used
			// by getFare.
			Vector<String> prices = new Vector<String>();
			final int len = instance.getFaresSize();
			for (int i = 0; i < len; i++) {
				CAOrderTicketFareInfo fare_info = instance.getFare(i);
				String sub_total = fare_info.getSubTotal();
				prices.add(String.format("%s(%s):%s",
						getString(R.string.mobile_booking_total_price),
						fare_info.getCurrency(),
						formatPrice(sub_total)));
			}
			
			String[] price_list = null;
			price_list = prices.toArray(new String[prices.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The current fare is pre-checked; choosing one rebuilds the whole page, which also
			// drops both flight selections back to the first allowed flight of the new fare.
			builder.setSingleChoiceItems(price_list, _selected_fare_index, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	_selected_fare_index = item;
			    	reloadData();
			        dialog.dismiss();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
			Callback.onClick_EXIT(v);
		}
		
	};
	
	/**
	 * One list row: a header carries only its type and leaves data null, a flight row also carries
	 * the flight it shows.
	 */
	private class ItemHandler {
		int type = 0;
		CAOrderTicketFlightData data;
		
		public ItemHandler(int aType) {
			type = aType;
		}
		
		public ItemHandler(int aType, CAOrderTicketFlightData aData) {
			type = aType;
			data = aData;
		}
	}
	
	private Button _price_button;
	private Button _price_info_button;
	private Button _tax_info_button;
	private CAOrderTicketFlightData _selected_dep_data;
	private CAOrderTicketFlightData _selected_ret_data;
	/**
	 * Flat row list read by the adapter: optional departure header and flights, then optional
	 * return header and flights.
	 */
	private Vector<ItemHandler> _data = new Vector<ItemHandler>();
	/**
	 * Used as sets of allowed flight set ids for the selected fare; key and value are the same
	 * string.
	 */
	private Map<String, String> _dep_allow = new HashMap<String, String>();
	private Map<String, String> _ret_allow = new HashMap<String, String>();
	/**
	 * Index into the instance's fares; reloadFareInfoAndAllowList resets it to 0 when out of
	 * range.
	 */
	private int _selected_fare_index = 0;
	
	/**
	 * The item id is not checked, so any right title item proceeds. Nothing happens until a
	 * departure flight is selected.
	 */
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
		if (_selected_dep_data == null) {
			return;
		}
		
		// Works on a clone so the page's own instance keeps every fare and flight for further
		// changes. With fares A, B, C and index 1, the clone ends up holding only B.
		CAOrderTicketInstance instance = (CAOrderTicketInstance)getDataInstance().clone();
		CAOrderTicketFareInfo selected_fare = instance.getFare(_selected_fare_index);
		instance.cleanFares();
		instance.addFare(selected_fare);
		
		CAOrderTicketFlightData selected_dep_flight = (CAOrderTicketFlightData)_selected_dep_data.clone();
		instance.cleanDepartureFlights();
		instance.addDepartureFlight(selected_dep_flight);
		
		// Return flights are always cleared; one is added back only if selected and the booking
		// has a return leg.
		instance.cleanReturnFlights();
		if (_selected_ret_data != null && instance.getContainsReturn()) {
			CAOrderTicketFlightData selected_ret_flight = (CAOrderTicketFlightData)_selected_ret_data.clone();
			instance.addReturnFlight(selected_ret_flight);
		}

		tmpPnr(instance);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		{
			// This "next" item is what triggers onTitlebarRightItemClicked.
			AppBarButtonItem right_item = new AppBarButtonItem();
			right_item.id = "next";
			right_item.textStringId = R.string.next;
			setTitlebarRightItem(right_item);
		}
		
		setTitle(R.string.mobile_booking);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_booking_select_price_elasticity, container, false);
		// Buttons are bound before reloadData because reloadFareInfoAndAllowList writes their
		// text.
		super.onCreate(savedInstanceState);
		_price_button = (Button)view.findViewById(R.id.price);
		_price_button.setOnClickListener(_on_select_price_listener);
		_price_info_button = (Button)view.findViewById(R.id.price_info);
		_tax_info_button = (Button)view.findViewById(R.id.tax_info);
		_tax_info_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				Callback.onClick_ENTER(aView);
				CAOrderTicketInstance instance = getDataInstance();
				CAOrderTicketFareInfo fare_info = instance.getFare(_selected_fare_index);
				PageBookingTaxInfo page = new PageBookingTaxInfo();
				page.setDataInstance(getDataInstance());
				page.setFareInfoData(fare_info);
				getNavigationController().pushPage(page);
				Callback.onClick_EXIT(aView);
			}
		});
		_price_info_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				Callback.onClick_ENTER(aView);
				CAOrderTicketInstance instance = getDataInstance();
				CAOrderTicketFareInfo fare_info = instance.getFare(_selected_fare_index);
				PageBookingPriceInfo page = new PageBookingPriceInfo();
				page.setDataInstance(getDataInstance());
				page.setFareInfoData(fare_info);
				getNavigationController().pushPage(page);
				Callback.onClick_EXIT(aView);
			}
		});
		// A new view always starts from the first fare.
		_selected_fare_index = 0;
		// A failure while loading is only printed, so the view is still returned with whatever
		// rows were built.
		try {
			reloadData();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}
		
		ListView list_view = (ListView)view.findViewById(R.id.list);
		list_view.setAdapter(_adapter);
		list_view.setOnItemClickListener(_item_click_listener);
		
		return view;
	}
	
	@Override
	public void onPageClosed() {
		super.onPageClosed();
		// Drops view references and choices so a reopened page starts from fare 0 with no
		// selection.
		_price_button = null;
		_tax_info_button = null;
		_price_info_button = null;
		_selected_dep_data = null;
		_selected_ret_data = null;
		_selected_fare_index = 0;
	}
	
	/**
	 * Copies the trip summary (flight numbers, dates, passenger counts, segments, booking classes)
	 * from the trimmed instance into the request object. Return date and segment are empty strings
	 * for one-way trips.
	 */
	private void tmpPnr(final CAOrderTicketInstance aInstance) {
		final CAOrderTicketTmpInfo info = new CAOrderTicketTmpInfo();
		info.setDepartureFlightNumber(getDeparturnFlightNumber(aInstance));
		info.setReturnFlightNumber(getReturnFlightNumber(aInstance));
		info.setDepartureDate(getDeparturnDate(aInstance));
		info.setReturnDate(aInstance.getContainsReturn() ? getReturnDate(aInstance) : "");
		info.setAdultCount(aInstance.getAdultCount());
		info.setChildCount(aInstance.getChildCount());
		info.setInfantCount(aInstance.getInfantCount());
		info.setDepartureSegment(getDepartureSegment(aInstance));
		info.setReturnSegment(aInstance.getContainsReturn() ? getReturnSegment(aInstance) : "");
		info.setFirstFlightNumber(getFirstFlightNumber(aInstance));
		info.setFirstSegment(getFirstSegment(aInstance));
		info.setDepartureAirportCode(aInstance.getDepartureAirportCode());
		info.setRbd(getDepartureRbds(aInstance));
		info.setKeynum(getKeynum(aInstance));
		
		final MobileBookingService service = new MobileBookingService();
		AsyncTask<String,String,HashMap<String,Object>> tmp_pnr = new AsyncTask<String,String,HashMap<String,Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				// The service gets its own clone of the instance, and on success that service
				// data, not aInstance, goes to the member page.
				service.setData((CAOrderTicketInstance)aInstance.clone());
				return service.tmpPnr(getActivity(), info);
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				// A request cancelled from the progress dialog is dropped silently.
				if (service.isCanceled()) {
					return;
				}
				getDialogManager().hideProgressDialog();
				if (aResultObj != null) {
					// Boolean.parseBoolean is true only for "true" in any case, so any other value
					// is a failure.
					boolean is_success = Boolean.parseBoolean(aResultObj.get("result").toString());
					if (is_success) {
						PageBookingMemberInfo page = new PageBookingMemberInfo();
						page.setDataInstance(service.getData());
						getNavigationController().pushPage(page);
					} else {
						// Falls back to a generic message when the server gives no error text.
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
		// The progress dialog's cancel action cancels the service; onPostExecute then checks
		// isCanceled.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		tmp_pnr.execute("");
	}
	
	private void reloadFareInfoAndAllowList() {
		CAOrderTicketInstance instance = getDataInstance();
		// Guards against an index left over from a different fare list.
		if (_selected_fare_index < 0 || _selected_fare_index >= instance.getFaresSize()) {
			_selected_fare_index = 0;
		}
		CAOrderTicketFareInfo selected_fare_info = instance.getFare(_selected_fare_index);
		_dep_allow.clear();
		_ret_allow.clear();
		{
			String dep_allow = selected_fare_info.getDepSetAllow();
			if (dep_allow != null && dep_allow.length() > 0) {
				// Set ids are slash-separated; "S1/S3" allows S1 and S3. A null or empty string
				// allows nothing, so that leg shows only its header.
				String[] allow_list = dep_allow.split("/");
				for (String allow : allow_list) {
					_dep_allow.put(allow, allow);
				}
			}
		}
		{
			String ret_allow = selected_fare_info.getRetSetAllow();
			if (ret_allow != null && ret_allow.length() > 0) {
				String[] allow_list = ret_allow.split("/");
				for (String allow : allow_list) {
					_ret_allow.put(allow, allow);
				}
			}
		}
		
		String price = String.format("%s(%s):%s",
				getString(R.string.mobile_booking_total_price),
				selected_fare_info.getCurrency(),
				formatPrice(selected_fare_info.getSubTotal()));
		_price_button.setText(price);
		
		int adult_count = instance.getAdultCount();
		int child_count = instance.getChildCount();
		int infant_count = instance.getInfantCount();
		StringBuilder builder = new StringBuilder();
		// Lists the tax of each passenger type with a nonzero count, comma-joined; with 2 adults,
		// 0 children and 1 infant it shows the adult tax then the infant tax.
		if (adult_count > 0) {
			builder.append(String.format("%s(%s)", formatPrice(selected_fare_info.getAdultFare().getTax()), getString(R.string.adult)));
		}
		if (child_count > 0) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(String.format("%s(%s)", formatPrice(selected_fare_info.getChildFare().getTax()), getString(R.string.child)));
		}
		if (infant_count > 0) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(String.format("%s(%s)", formatPrice(selected_fare_info.getInfantFare().getTax()), getString(R.string.infant)));
			
		}
		_tax_info_button.setText(String.format("%s(%s):%s", getString(R.string.tax), selected_fare_info.getCurrency(),
				builder.toString()));
	}
	
	private void reloadData() {
		// Must run first so the allowed sets match the current fare before filtering flights.
		reloadFareInfoAndAllowList();
		
		_data.clear();
		CAOrderTicketInstance instance = getDataInstance();
		
		// Selections are cleared and then set to the first allowed flight of each leg, so a leg
		// with no allowed flights keeps a null selection.
		_selected_dep_data = null;
		_selected_ret_data = null;
		
		if (instance != null) {
			
			int departure_size = instance.getDepartureFlightsSize();
			if (departure_size > 0) {
				// The header is added whenever the instance has departure flights, even if none
				// are allowed.
				_data.add(new ItemHandler(TYPE_DEP_TITLE));
				
				for (int i = 0; i < departure_size; i++) {
					CAOrderTicketFlightData data = instance.getDepartureFlight(i);
					String id = data.getSetId();
					
					if (_dep_allow.containsKey(id)) {
						if (_selected_dep_data == null) {
							_selected_dep_data = data;
						}
						_data.add(new ItemHandler(TYPE_DEP_ITEM, data));
					}
					
				}
			}
			
			int return_size = instance.getReturnFlightsSize();
			if (return_size > 0) {
				_data.add(new ItemHandler(TYPE_RET_TITLE));
				
				for (int i = 0; i < return_size; i++) {
					CAOrderTicketFlightData data = instance.getReturnFlight(i);
					String id = data.getSetId();
					
					if (_ret_allow.containsKey(id)) {
						if (_selected_ret_data == null) {
							_selected_ret_data = data;
						}
						_data.add(new ItemHandler(TYPE_RET_ITEM, data));
					}
				}
			}
			
			
		}
		
		_adapter.notifyDataSetChanged();
	}
	
}
