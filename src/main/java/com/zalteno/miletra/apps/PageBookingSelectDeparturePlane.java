/*
 * Shows the departure flights held in a booking instance as a list, lets the user pick one, and on
 * the title bar's next button passes a copy of the instance holding just that flight to the next
 * step. onCreate adds the button and title, onCreateView reads the instance, and
 * loadDataFromInstance fills the header labels, preselects the first flight and attaches the
 * adapter and click listener. The adapter and the click listener share _selected_data, _instance
 * and mDataSetObservable. A tap stores the chosen flight and notifies the observable, so the list
 * redraws and moves the highlight. On next, the page opens the return-flight page or goes on to
 * booking or pricing, depending on the trip.
 */
package com.zalteno.miletra.apps;

import android.app.Service;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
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

public class PageBookingSelectDeparturePlane extends PageBookingSelectPlane {

    /**
     * Links the click listener to the adapter: notifyChanged here reaches the observer the
     * ListView registered through the adapter, which makes the list call getView again and redraw
     * the selection.
     */
    private final DataSetObservable             mDataSetObservable   = new DataSetObservable();

    /**
     * Reads every row straight from _instance on each call, so _instance must be set before this
     * adapter is attached to a list; loadDataFromInstance does that only after onCreateView has
     * assigned it.
     */
    private ListAdapter                         _list_adapter        = new ListAdapter() {

                                                                         @Override
                                                                         public boolean isEnabled(int position) {
                                                                             return true;
                                                                         }

                                                                         // Only the most recently registered observer is kept
                                                                         @Override
                                                                         public void registerDataSetObserver(DataSetObserver observer) {
                                                                             mDataSetObservable.unregisterAll();
                                                                             mDataSetObservable.registerObserver(observer);
                                                                         }

                                                                         @Override
                                                                         public boolean areAllItemsEnabled() {
                                                                             return true;
                                                                         }

                                                                         @Override
                                                                         public void unregisterDataSetObserver(DataSetObserver observer) {
                                                                             mDataSetObservable.unregisterObserver(observer);
                                                                         }

                                                                         @Override
                                                                         public long getItemId(int position) {
                                                                             return 0;
                                                                         }

                                                                         @Override
                                                                         public CAOrderTicketFlightData getItem(int position) {
                                                                             // A list position is used directly as the index into
                                                                             // the instance's departure flights, so row n is
                                                                             // departure flight n.
                                                                             return _instance.getDepartureFlight(position);
                                                                         }

                                                                         @Override
                                                                         public View getView(int position,
                                                                                 View convertView, ViewGroup parent) {
                                                                             PageBookingSelectPriceElasticityItemView view = (PageBookingSelectPriceElasticityItemView) convertView;
                                                                             final PageBookingSelectPriceElasticityItemView item_view = new PageBookingSelectPriceElasticityItemView(getActivity());

                                                                             CAOrderTicketFlightData data = getItem(position);

                                                                             // Compares references, not contents: a row is marked
                                                                             // selected only when getItem returns the very object
                                                                             // stored in _selected_data.
                                                                             item_view.setIsSelected(data == _selected_data);

                                                                             // Each flight may have several legs. Leg 0 fills the
                                                                             // row's own title, location and detail, and each
                                                                             // later leg is added as a nested view. With 3 parts,
                                                                             // part 0 fills the row, and parts 1 and 2 become two
                                                                             // child views in that order.
                                                                             final int size = data.getPartsSize();

                                                                             for (int i = 0; i < size; ++i) {
                                                                                 final CAOrderTicketFlightPart part = data.getPart(i);
                                                                                 if (i == 0) {

                                                                                     // The top of the row shows the first leg's carrier
                                                                                     // as its title; later legs hide their title, so it
                                                                                     // appears once per flight.
                                                                                     item_view.setTitle(part.getCarrier());

                                                                                     item_view.setLocation(String.format("%s - %s",
                                                                                             part.getDepartureAirportCode(), part.getArrivalAirportCode()));

                                                                                     // Builds five label:value lines joined by newlines.
                                                                                     // The labels come from string resources, and the
                                                                                     // second value is the leg's departure and arrival
                                                                                     // times shown as "departure - arrival".
                                                                                     item_view.setDetail(
                                                                                             String.format("%s:%s\n%s:%s\n%s:%s\n%s:%s\n%s:%s",
                                                                                                     getString(R.string.mobile_booking_departure_flight_number), part.getCarrier(),
                                                                                                     getString(R.string.mobile_booking_flight_day), String.format("%s - %s", part.getDepartureTime(),part.getArrivalTime()),
                                                                                                     getString(R.string.mobile_booking_flight_time), part.getTravel(),
                                                                                                     getString(R.string.aircraft), part.getCraft(),
                                                                                                     getString(R.string.mobile_booking_carrier), part.getOperateBy()));
                                                                                 } else {
                                                                                     // Uses the hosting activity's inflater service, so
                                                                                     // this path needs the page to be attached to an
                                                                                     // activity.
                                                                                     LayoutInflater inflater = (LayoutInflater) (getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE));
                                                                                     // Inflated with no parent, so the view is not
                                                                                     // attached here; item_view.addView below places it.
                                                                                     View itemview = inflater.inflate(R.layout.app_booking_select_price_elasticity_item_view, null);
                                                                                     // Shades odd-numbered legs only. With 4 parts, legs
                                                                                     // 1 and 3 get the grey background and leg 2 keeps
                                                                                     // the default, giving alternating stripes under the
                                                                                     // first leg.
                                                                                     if(i % 2!=0){
                                                                                         itemview.setBackgroundColor(Color.parseColor("#FFC0C0C0"));
                                                                                     }
                                                                                     // Hides the title so only the first leg's carrier
                                                                                     // appears as a heading for the whole flight.
                                                                                     itemview.findViewById(R.id.title).setVisibility(View.GONE);

                                                                                     TextView location = (TextView)itemview.findViewById(R.id.location);
                                                                                     location.setText(  String.format("%s - %s",
                                                                                       part.getDepartureAirportCode(), part.getArrivalAirportCode()));

                                                                                     TextView detail = (TextView)itemview.findViewById(R.id.detail);
                                                                                     // Uses the same five-line label:value format as the
                                                                                     // first leg, so all legs read alike.
                                                                                     detail.setText(
                                                                                           String.format("%s:%s\n%s:%s\n%s:%s\n%s:%s\n%s:%s",
                                                                                                   getString(R.string.mobile_booking_departure_flight_number), part.getCarrier(),
                                                                                                    getString(R.string.mobile_booking_flight_day), String.format("%s - %s", part.getDepartureTime(),part.getArrivalTime()),
                                                                                                    getString(R.string.mobile_booking_flight_time), part.getTravel(),
                                                                                                    getString(R.string.aircraft), part.getCraft(),
                                                                                                    getString(R.string.mobile_booking_carrier), part.getOperateBy()));

                                                                                     // Legs are appended in index order, so the nested
                                                                                     // views follow the order of the flight's parts.
                                                                                     item_view.addView(itemview);
                                                                                 }
                                                                             }
                                                                             return item_view;
                                                                         }

                                                                         @Override
                                                                         public int getViewTypeCount() {
                                                                             // Every row is built by the same getView path, so a
                                                                             // single view type is reported and getItemViewType
                                                                             // always returns 0.
                                                                             return 1;
                                                                         }

                                                                         @Override
                                                                         public boolean hasStableIds() {
                                                                             return false;
                                                                         }

                                                                         @Override
                                                                         public boolean isEmpty() {
                                                                             return false;
                                                                         }

                                                                         @Override
                                                                         public int getItemViewType(int position) {
                                                                             return 0;
                                                                         }

                                                                         @Override
                                                                         public int getCount() {
                                                                             // The row count follows the instance's departure
                                                                             // flight count at each call.
                                                                             return _instance.getDepartureFlightsSize();
                                                                         }
                                                                     };

    private AdapterView.OnItemClickListener     _list_on_click_listener = new AdapterView.OnItemClickListener() {

                                                                            @Override
                                                                            public void onItemClick(
                                                                                    AdapterView<?> parent, View view,
                                                                                    int position, long id) {
                                                                                Callback.onItemClick_ENTER(view, position);
                                                                                // Stores the instance's object at the tapped
                                                                                // position, then notifies observers so getView runs
                                                                                // again and the reference check marks the new row.
                                                                                _selected_data = _instance
                                                                                        .getDepartureFlight(position);
                                                                                mDataSetObservable.notifyChanged();
                                                                                Callback.onItemClick_EXIT(view, position);
                                                                            }
                                                                        };

    /**
     * Stays null until loadDataFromInstance preselects the first flight or the user taps a row;
     * while it is null the next button does nothing beyond the superclass call.
     */
    private CAOrderTicketFlightData             _selected_data          = null;

    /**
     * Assigned in onCreateView from getDataInstance(); the adapter and the next handler both read
     * it.
     */
    private CAOrderTicketInstance               _instance               = null;

    @Override
    protected void onTitlebarRightItemClicked(String aItemId) {
        super.onTitlebarRightItemClicked(aItemId);
        // Proceeds only when an instance was loaded and a flight is selected, so pressing next
        // with an empty flight list does nothing here.
        if (_instance != null && _selected_data != null) {
            // Works on clones, and the departure list is cleared and refilled on the cloned
            // instance rather than on _instance, which the adapter still reads for the list.
            CAOrderTicketInstance new_instance = (CAOrderTicketInstance) _instance
                    .clone();
            CAOrderTicketFlightData selectData = (CAOrderTicketFlightData) _selected_data
                    .clone();
            new_instance.cleanDepartureFlights();
            // After clearing, the copy's departure list holds exactly one entry, the clone of the
            // chosen flight.
            new_instance.addDepartureFlight(selectData);

            // Goes to the return-flight step only when the trip includes a return and there is at
            // least one return flight; otherwise it finishes on this page.
            if (new_instance.getContainsReturn()&&new_instance.getReturnFlightsSize()!=0) {
                // The return page receives the copy that holds the single chosen departure flight.
                final PageBookingSelectReturnPlane page = new PageBookingSelectReturnPlane();
                page.setDataInstance(new_instance);
                getNavigationController().pushPage(page);
            } else {
                // The search rule is read from getDataInstance() rather than from the copy. A
                // value of 1 sends the copy to bookingOnewayFlt, and any other value sends it to
                // getPriceInfo.
                if(1==this.getDataInstance().getSearchRule()){
                    bookingOnewayFlt(new_instance);
                }else{
                    getPriceInfo(new_instance);
                }

            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the title bar's right button with id "next". A tap on it arrives in
        // onTitlebarRightItemClicked.
        AppBarButtonItem right_item = new AppBarButtonItem();
        right_item.id = "next";
        right_item.textStringId = R.string.next;
        setTitlebarRightItem(right_item);

        this.setTitle(R.string.select_departure_flight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the caller,
        // not here.
        final View view = inflater.inflate(R.layout.app_booking_select_plane, container, false);

        super.onCreate(savedInstanceState);
        // Must run before loadDataFromInstance, which reads _instance to preselect a flight, and
        // before the adapter's first query.
        _instance = this.getDataInstance();
        // Any failure while filling the page is printed and swallowed, so the view is still
        // returned, possibly with some labels or the list left unset.
        try {
            loadDataFromInstance(view);
        } catch (Throwable aThrowable) {
            aThrowable.printStackTrace();
        }

        return view;
    }

    /**
     * Fills the four header labels from the page's label helpers, chooses the initial selection,
     * and only then hooks the list to the adapter and the click listener.
     */
    private void loadDataFromInstance(final View aRoot) {
        final TextView departure_date = (TextView) aRoot.findViewById(R.id.departure_date);
        departure_date.setText(this.getDepartureDateWithLabel());

        final TextView departure = (TextView) aRoot.findViewById(R.id.departure);
        departure.setText(this.getDepartureWithLabel());

        final TextView arrival = (TextView) aRoot.findViewById(R.id.arrival);
        arrival.setText(this.getArrivalWithLabel());

        final TextView ticket = (TextView) aRoot.findViewById(R.id.ticket);
        ticket.setText(this.getTicketWithLabel());

        // Preselects the first flight so next works without a tap. With no departure flights the
        // selection stays null and next is ignored.
        if(_instance.getDepartureFlightsSize()>0){
            _selected_data = _instance.getDepartureFlight(0);
        }

        final ListView _list = (ListView)aRoot.findViewById(R.id.list);
        // Attaching the adapter makes the ListView register its observer, which the click
        // listener's notifyChanged then reaches.
        _list.setAdapter(_list_adapter);
        _list.setOnItemClickListener(_list_on_click_listener);
    }

    /**
     * Left empty: the list is built only in onCreateView and is not refreshed when this hook is
     * called.
     */
    @Override
    public void onRefreshPage() {

    }

    /**
     * Left empty, so restoring the page keeps whatever selection and list state it already had.
     */
    @Override
    public void onRestorePage() {

    }

    /**
     * Left empty; closing the page does not release the instance or clear the selection.
     */
    @Override
    public void onPageClosed() {

    }
}
