/*
 * Shows the return flights held in the shared booking instance as a list, lets the user pick one,
 * and on the title bar's right item builds a booking that carries only the picked return flight.
 * The adapter reads getDataInstance() on every call, so the rows follow whatever the instance
 * holds. The pick is kept in _selected_data, and a row click notifies the observer so that rows
 * redraw their selected state. loadDataFromInstance runs from onCreateView: it fills the header,
 * preselects the first flight and attaches the adapter and the click listener.
 */
package com.zalteno.miletra.apps;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;

@SuppressWarnings("deprecation")
public class PageBookingSelectReturnPlane extends PageBookingSelectPlane {

	/**
	 * Shared by the adapter and the click listener, so notifyChanged in the listener reaches
	 * whatever observer the ListView registered through the adapter.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	private ListAdapter _list_adapter = new ListAdapter() {

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Clearing before registering keeps at most one observer, so a later registration
			// replaces the earlier one instead of adding a second target.
			mDataSetObservable.unregisterAll();
			mDataSetObservable.registerObserver(observer);
		}

		@Override
		public boolean isEmpty() {
			// Fixed to false regardless of getCount, so the list never reports itself empty even
			// when there are zero return flights.
			return false;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// There is one view type, so any recycled convertView is this item view and is cast
			// directly; a new one is built only when none is passed.
			PageBookingSelectPriceElasticityItemView item_view = (PageBookingSelectPriceElasticityItemView) convertView;
			if (null == item_view) {
				item_view = new PageBookingSelectPriceElasticityItemView(getActivity());
			}
			CAOrderTicketFlightData data = getItem(position);
			// Only the first segment supplies the travel time, aircraft and operator shown in the
			// detail text.
			CAOrderTicketFlightPart part = data.getPart(0);
			// Compared by reference: it matches only when _selected_data is the very object the
			// instance holds, which holds because both selection paths take it from
			// getReturnFlight.
			item_view.setIsSelected(data == _selected_data);
			item_view.setTitle(data.getCarrier());
			item_view.setLocation(String.format("%s - %s", data.getDepartureAirportCode(), data.getArrivalAirportCode()));
			// Builds five "label:value" lines. The flight-number line shows the carrier value, and
			// the day line shows the times as "departure - arrival".
			item_view.setDetail(String.format("%s:%s\n%s:%s\n%s:%s\n%s:%s\n%s:%s", getString(R.string.mobile_booking_return_flight_number),
					data.getCarrier(), getString(R.string.mobile_booking_flight_day), String.format("%s - %s", data.getDepartureTime(), data.getArrivalTime()), getString(R.string.mobile_booking_flight_time),
					part.getTravel(), getString(R.string.aircraft), part.getCraft(), getString(R.string.mobile_booking_carrier), part.getOperateBy()));
			return item_view;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0 and ids are not stable; the click listener works from position
			// instead.
			return 0;
		}

		@Override
		public CAOrderTicketFlightData getItem(int position) {
			// Nothing is cached: each call reads the instance, so the count and the rows stay
			// consistent with its current contents.
			return getDataInstance().getReturnFlight(position);
		}

		@Override
		public int getCount() {
			return getDataInstance().getReturnFlightsSize();
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
	};

	private AdapterView.OnItemClickListener _list_on_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Callback.onItemClick_ENTER(view, position);
			// Stores the instance's own object, not a clone, so the reference check in getView
			// highlights the clicked row once notifyChanged redraws the rows.
			_selected_data = getDataInstance().getReturnFlight(position);
			mDataSetObservable.notifyChanged();
			Callback.onItemClick_EXIT(view, position);
		}
	};

	private View.OnClickListener _forward_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			// Same clone-and-replace steps as the title bar handler, but the result always goes to
			// getPriceInfo, whatever the search rule.
			CAOrderTicketInstance new_instance = (CAOrderTicketInstance) getDataInstance().clone();
			CAOrderTicketFlightData selectData = (CAOrderTicketFlightData)_selected_data.clone();
			new_instance.cleanReturnFlights();
			new_instance.addReturnFlight(selectData);
			getPriceInfo(new_instance);
			Callback.onClick_EXIT(v);
		}
	};

	/**
	 * Null until loadDataFromInstance finds at least one return flight or a row is clicked.
	 */
	private CAOrderTicketFlightData _selected_data = null;
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
		// With no return flights nothing is selected, so the right item does nothing.
		if (null == _selected_data) {
			return;
		}
		// Works on clones: the cloned instance has its return flights cleared and gets a clone of
		// the selection before it is passed on.
		CAOrderTicketInstance new_instance = (CAOrderTicketInstance) getDataInstance().clone();
		CAOrderTicketFlightData selectData = (CAOrderTicketFlightData)_selected_data.clone();
		new_instance.cleanReturnFlights();
		new_instance.addReturnFlight(selectData);
		// Search rule 1 sends the new instance to bookingOnewayFlt; any other value sends it to
		// getPriceInfo.
		if(1 == getDataInstance().getSearchRule()){
			bookingOnewayFlt(new_instance);
		}
		else{
			getPriceInfo(new_instance);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler does not check aItemId, so a click on this "next" item is what moves the
		// flow on.
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.next;
		setTitlebarRightItem(right_item);
		setTitle(R.string.select_return_flight);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_booking_select_plane, container, false);
		super.onCreate(savedInstanceState);
        try {
        	loadDataFromInstance(view);
		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
		}
        return view;
	}

	private void loadDataFromInstance(View aRoot) {
		TextView departureDate = (TextView) aRoot.findViewById(R.id.departure_date);
		departureDate.setText(getReturnDateWithLabel());

		TextView departure = (TextView) aRoot.findViewById(R.id.departure);
		// An open-jaw trip shows the open-jaw departure and arrival labels; otherwise the return
		// leg's labels are shown.
		if(getDataInstance().openJaw()){
			departure.setText(getOpenJawDepartureWithLabel());
		}else{
			departure.setText(getReturnDepartureWithLabel());
		}

		TextView arrival = (TextView) aRoot.findViewById(R.id.arrival);
		if(getDataInstance().openJaw()){
			arrival.setText(getOpenJawArrivalWithLabel());
		}else{
			arrival.setText(getReturnArrivalWithLabel());
		}

		TextView ticket = (TextView) aRoot.findViewById(R.id.ticket);
		ticket.setText(getTicketWithLabel());

		// Preselects the first return flight, so "next" works without a click and row 0 is drawn
		// as selected.
		if (getDataInstance().getReturnFlightsSize() > 0) {
			_selected_data = getDataInstance().getReturnFlight(0);
		}
	
		ListView _list = (ListView) aRoot.findViewById(R.id.list);
		_list.setAdapter(_list_adapter);
		_list.setOnItemClickListener(_list_on_click_listener);
	}

	@Override
	public void onRefreshPage() {

	}

	@Override
	public void onRestorePage() {

	}

	@Override
	public void onPageClosed() {

	}

}
