/*
 * Shows the fares for a trip as radio-button lists: departure fares, plus return fares when the
 * instance contains a return trip. The user picks one of each, and "next" builds a cloned booking
 * instance that holds only the chosen fares. onCreate installs the next button and title.
 * onCreateView fills the header through loadFlightInfo and the lists through loadDataFromInstance,
 * which first loads the RBD group table that findGroup uses to label each row. Selection lives in
 * _select_index and _ret_select_index, which index the parallel _item_views and _ret_item_views
 * vectors. Picking a departure fare calls adjustReturnPriceList, which hides the radio icon on
 * return rows that do not pair and moves the return selection to the first row that does.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareRule;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * 選擇機票金額(只單程)
 *
 */
public class PageBookingSelectOneWayPrice extends PageBooking
{
    /**
     * Log tag for several DebugLogger calls; other calls in this class pass the literal
     * "PageBookingSelectPrice" or "MobileBooking" instead.
     */
    private static final String TAG = "PageBookingSelectPrice";

    /**
     * Expand and collapse buttons for the departure list. _depture_more is created only when there
     * are at least five departure fares, since it is inserted before the row at index 4.
     * _depture_less is created once there are at least four.
     */
    private ImageButton _depture_more = null;
    private ImageButton _depture_less = null;
    /**
     * Return-list counterparts of the two departure buttons, built by the same rules from the
     * return fare count.
     */
    private ImageButton _return_more = null;
    private ImageButton _return_less = null;
    
    /** 班次與價格列表 */
    private Vector<PageBookingSelectOneWayPriceItemView> _item_views = new Vector<PageBookingSelectOneWayPriceItemView>();
    
    /** 選擇課位 */
    private int _select_index = 0;
    
    /** 班次與價格列表 */
    private LinearLayout _list = null;
    
    /** 班次與價格列表 */
    private Vector<PageBookingSelectOneWayPriceItemView> _ret_item_views = new Vector<PageBookingSelectOneWayPriceItemView>();
    
    /** 選擇課位 */
    private int _ret_select_index = 0;
    
    /** 班次與價格列表 */
    private LinearLayout _ret_list = null;
    
    /** 艙等群組資料 */
    private EmsNode _rbd_group = null;
    
    /**
     * Handles the "next" titlebar button. Everything is done on a clone from getDataInstance(), so
     * this page's own instance keeps its full fare and flight lists if the user comes back. The
     * clone is cut down to the selected fares and, depending on the search rule, to the matching
     * flights.
     */
    @Override
    protected void onTitlebarRightItemClicked(String aItemId)
    {   
        super.onTitlebarRightItemClicked(aItemId);
        
        CAOrderTicketInstance new_instance = (CAOrderTicketInstance)getDataInstance().clone();
        
        // The selected fare is read before cleanDepFares empties the clone's list, so the
        // reference is kept and then re-added as the clone's only departure fare.
        CAOrderTicketFareInfo selected_dep_fare = new_instance.getDepFare(_select_index);
        new_instance.cleanDepFares();
        new_instance.addDepFare(selected_dep_fare);
        
        // Round trips also narrow the return fares to the one at _ret_select_index.
        if(getDataInstance().getContainsReturn())
        {
            // Do not proceed while the selected return fare does not pair with the departure fare.
            if(!_ret_item_views.isEmpty() && _ret_item_views.get(_ret_select_index).icon.getVisibility() != View.VISIBLE)
            {
                // Stays on this page without navigating. This happens when the selected return
                // row's radio icon is not VISIBLE, which adjustReturnPriceList sets for return
                // fares that do not pair with the chosen departure fare.
                return;
            }
            // Same read-then-clear-then-add order as the departure fare, so the selected return
            // fare survives cleanRetFares.
            CAOrderTicketFareInfo selected_ret_fare = new_instance.getRetFare(_ret_select_index);
            new_instance.cleanRetFares();
            new_instance.addRetFare(selected_ret_fare);
        }
        
        // keep only the flights whose set id is allowed by the selected fares
        if(getDataInstance().getSearchRule() != 0)
        {
            // Removing '|' and splitting on '/' turns an allow string such as "A|/B|" into "A/B"
            // and then the groups "A" and "B". A departure flight is kept if its set id equals a
            // group, ignoring case.
            String dep_set_allow = selected_dep_fare.getDepSetAllow().replace("|", "");
            String[] depfare_flight_cons_group = dep_set_allow.split("/");
            DebugLogger.println("PageBookingSelectPrice", "[onTitlebarRightItemClicked] dep_set_allow: " + selected_dep_fare.getDepSetAllow());
            // The source flights are copied from the original instance before the clone's flight
            // list is cleared, so the loop below can refill the clone from the full list.
            ArrayList<CAOrderTicketFlightData> departure_list = new ArrayList<CAOrderTicketFlightData>();
            
            int departures_size = getDataInstance().getDepartureFlightsSize();
            for (int index = 0; index < departures_size ; index++)
            {
                departure_list.add(getDataInstance().getDepartureFlight(index));
            }
            // The clone starts empty here and receives only flights whose set id appears among the
            // allowed groups.
            new_instance.cleanDepartureFlights();
            for (int index = 0; index < departures_size; index++)
            {
                DebugLogger.println("PageBookingSelectPrice", "[onTitlebarRightItemClicked] departure_list Set id: " + departure_list.get(index).getSetId());
                DebugLogger.println("PageBookingSelectPrice", "[onTitlebarRightItemClicked] departure_list Carrier: " + departure_list.get(index).getCarrier());
                // Each group is compared in turn; a flight matching no group is dropped from the
                // clone.
                for (String cons_group : depfare_flight_cons_group)
                {
                    if (cons_group.equalsIgnoreCase(departure_list.get(index).getSetId()))
                    {
                        new_instance.addDepartureFlight(departure_list.get(index));
                    }
                }
            }
            
            // Return flights are filtered the same way, using the return fare's RetSetAllow
            // string.
            if(getDataInstance().getContainsReturn())
            {
                // Index 0 of the clone's return fares is the selected return fare, because the
                // block above left it as the only entry.
                String ret_set_allow = new_instance.getRetFare(0).getRetSetAllow().replace("|", "");
                String[] retfare_flight_cons_group = ret_set_allow.split("/");
                DebugLogger.println("PageBookingSelectPrice", "[onTitlebarRightItemClicked] getRetFare: " + new_instance.getRetFare(0));
                DebugLogger.println("PageBookingSelectPrice", "[onTitlebarRightItemClicked] ret_set_allow: " + new_instance.getRetFare(0).getRetSetAllow());
                ArrayList<CAOrderTicketFlightData> return_list = new ArrayList<CAOrderTicketFlightData>();

                int return_flight_size = getDataInstance().getReturnFlightsSize();
                for (int index = 0; index < return_flight_size ; index++)
                {
                    return_list.add(getDataInstance().getReturnFlight(index));
                }
                // Cleared after the copy into return_list, so each original return flight is
                // tested once against every allowed group.
                new_instance.cleanReturnFlights();
                for (int index = 0; index < return_flight_size; index++)
                {
                    DebugLogger.println("PageBookingSelectPrice", "[onTitlebarRightItemClicked] return_list Set id: " + return_list.get(index).getSetId());
                    DebugLogger.println("PageBookingSelectPrice", "[onTitlebarRightItemClicked] return_list Carrier: " + return_list.get(index).getCarrier());
                    for (String cons_group : retfare_flight_cons_group)
                    {

                        if (cons_group.equalsIgnoreCase(return_list.get(index).getSetId()))
                        {
                            new_instance.addReturnFlight(return_list.get(index));
                        }
                    }
                }
            }
            // With flights filtered, the next step is choosing a departure flight from the
            // narrowed list, on a new page that carries the clone.
            PageBookingSelectDeparturePlane page = new PageBookingSelectDeparturePlane();
            page.setDataInstance(new_instance);
            
            getNavigationController().pushPage(page);
        }
        else
        {
            // Search rule 0 skips flight filtering; the clone with only the selected fares is
            // passed to the superclass booking method.
            bookingOnewayFlt(new_instance);
        }
    }

    /**
     * The right titlebar button gets the id "next", and its clicks arrive in
     * onTitlebarRightItemClicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        AppBarButtonItem next_button = new AppBarButtonItem();
        next_button.id = "next";
        next_button.textStringId = R.string.next;
        setTitlebarRightItem(next_button);
        
        setTitle(R.string.mobile_booking_by_price_select_price_title);
    }

    /**
     * Inflates the layout, fills the header and fare lists, and wires the price-info button. Any
     * exception in these steps is logged and the partly filled view is still returned, so the page
     * opens even with bad data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        View view = inflater.inflate(R.layout.app_booking_select_one_way_price, container, false);
        
        super.onCreate(savedInstanceState);

        DebugLogger.println(TAG + " page open data:" + getDataInstance());

        try
        {
            // Round trips use this class's loadFlightInfo, which also fills the return header;
            // one-way trips use the superclass version.
            if(getDataInstance().getContainsReturn())
            {
                loadFlightInfo(view);
            }
            else
            {
                super.loadFlightInfo(view);
            }
            // Builds the fare rows; it must follow the inflate because it looks up list containers
            // in this view.
            loadDataFromInstance(view);
            
            Button price_info = (Button) view.findViewById(R.id.price_info);
            price_info.setText(getString(R.string.mobile_booking_price_info));
            price_info.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    Callback.onClick_ENTER(arg0);
                    
                    PageBookingPriceInfo page = new PageBookingPriceInfo();
                    page.setDataInstance(getDataInstance());
                    // The fare is read at click time with the current _select_index, so the
                    // details follow the latest departure radio choice.
                    page.setFareInfoData(getDataInstance().getDepFare(_select_index));
                    
                    getNavigationController().pushPage(page);
                    
                    Callback.onClick_EXIT(arg0);
                }

            });
        }
        catch (Throwable aThrowable)
        {
            DebugLogger.println(TAG, aThrowable);
        }
        return view;
    }

    /**
     * Writes the header as "date DEP arrow ARR" from the first departure flight. For round trips
     * with at least one return flight it writes the same for the first return flight into
     * return_flight_info.
     */
    @Override
    public void loadFlightInfo(View aRoot)
    {
        TextView flight_info = (TextView) aRoot.findViewById(R.id.flight_info);
        if (flight_info != null)
        {
            // Parsing and reformatting with the same pattern puts the date into yyyy-MM-dd form. A
            // value that fails to parse is logged, and the text is left unchanged.
            SimpleDateFormat http_date_format = new SimpleDateFormat("yyyy-MM-dd");
            CAOrderTicketFlightData data = getDataInstance().getDepartureFlight(0);
            try
            {
                Date date = http_date_format.parse(data.getDepartureDate());

                flight_info.setText(String.format("%s %s %s %s", http_date_format.format(date),
                        data.getDepartureAirportCode(), getString(R.string.arrow),
                        data.getArrivalAirportCode()));
            }
            catch (Throwable aThrowable)
            {
                DebugLogger.println(TAG, aThrowable);
            }
            
            // Under search rule 0 the header becomes tappable, with a trailing button drawable,
            // and opens the instance viewer on this page's data. Other rules show only the leading
            // date icon and add no listener.
            if(getDataInstance().getSearchRule() == 0)
            {
                flight_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booking_icon_date, 0, R.drawable.bt_blue1, 0);
                flight_info.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        Callback.onClick_ENTER(v);
                        
                        PageBookingInstanceViewer page = new PageBookingInstanceViewer();
                        page.setDataInstance(getDataInstance());
                        getNavigationController().pushPage(page);
                        
                        Callback.onClick_EXIT(v);
                    }
                    
                });
            }
            else
            {
                flight_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booking_icon_date, 0, 0, 0);
            }
        }
        
        // The return header is shown only when the trip contains a return and at least one return
        // flight exists, because index 0 is read below.
        if(getDataInstance().getContainsReturn() &&
                getDataInstance().getReturnFlightsSize() > 0)
        {
            flight_info = (TextView) aRoot.findViewById(R.id.return_flight_info);
            flight_info.setVisibility(View.VISIBLE);
            if (flight_info != null)
            {
                SimpleDateFormat http_date_format = new SimpleDateFormat("yyyy-MM-dd");
                CAOrderTicketFlightData data = getDataInstance().getReturnFlight(0);
                try
                {
                    Date date = http_date_format.parse(data.getDepartureDate());

                    flight_info.setText(String.format("%s %s %s %s", http_date_format.format(date),
                            data.getDepartureAirportCode(), getString(R.string.arrow),
                            data.getArrivalAirportCode()));
                }
                catch (Throwable aThrowable)
                {
                    DebugLogger.println(TAG, aThrowable);
                }
                
                // Same rule as the departure header: only search rule 0 makes the return header
                // open the instance viewer.
                if(getDataInstance().getSearchRule() == 0)
                {
                    flight_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booking_icon_date, 0, R.drawable.bt_blue1, 0);
                    flight_info.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            Callback.onClick_ENTER(v);
                            
                            PageBookingInstanceViewer page = new PageBookingInstanceViewer();
                            page.setDataInstance(getDataInstance());
                            getNavigationController().pushPage(page);
                            
                            Callback.onClick_EXIT(v);
                        }
                        
                    });
                    
                }
                else
                {
                    flight_info.setCompoundDrawablesWithIntrinsicBounds(R.drawable.booking_icon_date, 0, 0, 0);
                }
            }
        }
        
    }
    
    /**
     * 從 Instance 讀出資料放入列表中
     * 
     * @param aRoot 根 View
     */
    private void loadDataFromInstance(View aRoot)
    {
        // The RBD group table must be in place before rows are built, because getPriceLayout calls
        // findGroup, which iterates _rbd_group. A read failure is only logged. The stream is
        // closed in finally even when parsing throws.
        try
        {
            InputStream in_s = getResources().openRawResource(R.raw.rbd_group);
            try
            {
                _rbd_group = EmsReader.readXmlFromStream(in_s);
            }
            finally
            {
                in_s.close();
            }
        }
        catch(Exception e)
        {
            DebugLogger.println(TAG, e);
        }
        
        // The container and the view vector are emptied together, so the index of each entry in
        // _item_views matches its fare index. Selection and the expand/collapse loops depend on
        // this.
        _list = (LinearLayout)aRoot.findViewById(R.id.list);
        _list.removeAllViews();
        _item_views.clear();
        
        int count = getDataInstance().getDepFaresSize();

        for (int index = 0; index < count; index++)
        {
            // Dividers go between rows only, so n fares get n-1 dividers.
            if (index > 0)
            {
                getActivity().getLayoutInflater().inflate(R.layout.dash_line_divider, _list);
            }
            
            // The expand button is inserted just before the fifth row. With 6 fares the list
            // reads: rows 0 to 3 visible, expand button, rows 4 and 5 hidden.
            if (index == 4)
            {
                // 10 dp converted to pixels for the screen's display density.
                int margin_dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                
                _depture_more = new ImageButton(getActivity());
                _depture_more.setBackgroundResource(R.drawable.icon_5);
                _depture_more.setVisibility(View.VISIBLE);
                _depture_more.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        Callback.onClick_ENTER(arg0);
                        
                        _depture_more.setVisibility(View.GONE);
                        _depture_less.setVisibility(View.VISIBLE);
                        
                        // Shows every row. The first four are already visible, so only rows from
                        // index 4 change.
                        for(int i = 0; i < _item_views.size(); i++)
                        {
                            _item_views.get(i).setVisibility(View.VISIBLE);
                        }
                        
                        Callback.onClick_EXIT(arg0);
                    }
                });
                LinearLayout button_layout = new LinearLayout(getActivity());
                button_layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                        LinearLayout.LayoutParams.WRAP_CONTENT );
                layout_params.setMargins(margin_dp, margin_dp, margin_dp, margin_dp);
                layout_params.gravity = Gravity.RIGHT;
                button_layout.addView(_depture_more);

                _depture_more.setLayoutParams( layout_params );
                _list.addView(button_layout);
            }
            
            PageBookingSelectOneWayPriceItemView view = getPriceLayout(true, index, getDataInstance().getDepFare(index));
            _item_views.add(view);
            
            _list.addView(view);

            // Rows from index 4 onward start hidden until the expand button is pressed.
            if(index >= 4)
            {
                view.setVisibility(View.GONE);
            }
        }
        
        // The collapse button is added after all rows once there are at least four fares. It
        // starts GONE and is shown only by the expand button.
        if(4 <= count)
        {
            int margin_dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            
            _depture_less = new ImageButton(getActivity());
            _depture_less.setBackgroundResource(R.drawable.button_icon_5_2);
            _depture_less.setVisibility(View.GONE);
            _depture_less.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Callback.onClick_ENTER(arg0);
                    
                    _depture_less.setVisibility(View.GONE);
                    _depture_more.setVisibility(View.VISIBLE);
                    
                    // Starts at 4 so the first four rows stay visible, restoring the collapsed
                    // layout.
                    for(int i = 4; i < _item_views.size(); i++)
                    {
                        _item_views.get(i).setVisibility(View.GONE);
                    }
                    
                    Callback.onClick_EXIT(arg0);
                }
            });

            LinearLayout button_layout = new LinearLayout(getActivity());
            button_layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT );        
            layout_params.setMargins(margin_dp, margin_dp, margin_dp, margin_dp);
            layout_params.gravity = Gravity.RIGHT;
            button_layout.addView(_depture_less);

            _depture_less.setLayoutParams( layout_params );
            
            _list.addView(button_layout);
        }
        
        // return fare list
        count = getDataInstance().getRetFaresSize();
        // The return list is built only when return fares exist. Otherwise the return container
        // keeps its layout visibility, and _ret_item_views is not touched.
        if (count != 0)
        {
            _ret_list = (LinearLayout) aRoot.findViewById(R.id.return_list);
            _ret_list.setVisibility(View.VISIBLE);
                    
            _ret_list.removeAllViews();
            _ret_item_views.clear();
            
            // Same layout rules as the departure list: dividers between rows, expand button before
            // index 4, and rows from index 4 hidden.
            for (int index = 0; index < count; index++)
            {
                if (index > 0)
                {
                    getActivity().getLayoutInflater().inflate(R.layout.dash_line_divider, _ret_list);
                }
                
                if (index == 4)
                {
                    int margin_dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    
                    _return_more = new ImageButton(getActivity());
                    _return_more.setBackgroundResource(R.drawable.icon_5);
                    _return_more.setVisibility(View.VISIBLE);
                    _return_more.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            
                            Callback.onClick_ENTER(arg0);
                            
                            _return_more.setVisibility(View.GONE);
                            _return_less.setVisibility(View.VISIBLE);
                            
                            for(int i = 0; i < _ret_item_views.size(); i++)
                            {
                                _ret_item_views.get(i).setVisibility(View.VISIBLE);
                            }
                            
                            Callback.onClick_EXIT(arg0);
                        }
                    });
                    LinearLayout button_layout = new LinearLayout(getActivity());
                    button_layout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                            LinearLayout.LayoutParams.WRAP_CONTENT );
                    layout_params.setMargins(margin_dp, margin_dp, margin_dp, margin_dp);
                    layout_params.gravity = Gravity.RIGHT;
                    button_layout.addView(_return_more);

                    _return_more.setLayoutParams( layout_params );
                    _ret_list.addView(button_layout);
                }
                
                // Passing false makes this row's radio clicks update _ret_select_index instead of
                // the departure selection.
                PageBookingSelectOneWayPriceItemView view = getPriceLayout(false, index, getDataInstance().getRetFare(index));
                _ret_item_views.add(view);
                
                _ret_list.addView(view);

                if(index >= 4)
                {
                    view.setVisibility(View.GONE);
                }
            }
            
            if(4 <= count)
            {
                // Return collapse button, built when there are four or more return fares and
                // hidden until the list is expanded.
                int margin_dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                
                _return_less = new ImageButton(getActivity());
                _return_less.setBackgroundResource(R.drawable.button_icon_5_2);
                _return_less.setVisibility(View.GONE);
                _return_less.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        Callback.onClick_ENTER(arg0);
                        
                        _return_less.setVisibility(View.GONE);
                        _return_more.setVisibility(View.VISIBLE);
                        
                        for(int i = 4; i < _ret_item_views.size(); i++)
                        {
                            _ret_item_views.get(i).setVisibility(View.GONE);
                        }
                        
                        Callback.onClick_EXIT(arg0);
                    }
                });

                LinearLayout button_layout = new LinearLayout(getActivity());
                button_layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
                        LinearLayout.LayoutParams.WRAP_CONTENT );        
                layout_params.setMargins(margin_dp, margin_dp, margin_dp, margin_dp);
                layout_params.gravity = Gravity.RIGHT;
                button_layout.addView(_return_less);

                _return_less.setLayoutParams( layout_params );
                _ret_list.addView(button_layout);
            }
            
            // set ret fare selected icon
            adjustReturnPriceList(_item_views.get(_select_index).getData());
        }
    }
    
    /**
     * 取得票金選擇列表項目
     * 
     * @param aDeparture 是否為去程
     * @param index 項目索引
     * @param aData 資料來源
     * @return 票金選擇列表項目
     */
    private PageBookingSelectOneWayPriceItemView getPriceLayout(final boolean aDeparture, final int index, final CAOrderTicketFareInfo aData)
    {
        // Builds one fare row. The price text joins the currency and the formatted subtotal, and
        // the group label comes from findGroup. The row also gets a radio icon, a zebra background
        // and a price-details button. The listeners capture aDeparture and index, so a row always
        // updates the list it was built for.
        final PageBookingSelectOneWayPriceItemView view = new PageBookingSelectOneWayPriceItemView(getActivity(), aData);

        view.priceLabel.setText(String.format("%s %s"
                , aData.getCurrency()
                , formatPrice(aData.getSubTotal())));
        
        view.groupLabel.setText(findGroup(aData));
            
        // Radio behaviour is handled here by hand: turn off the icon at the stored index, store
        // the new index, turn on the new icon. This works because each row is added to its vector
        // at the same position as its index.
        view.icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                Callback.onClick_ENTER(aView);
                
                // A departure change calls adjustReturnPriceList, so the return list's icons and
                // selection follow the new departure fare.
                if(aDeparture)
                {
                    DebugLogger.println("MobileBooking", "selected index:" + _select_index);
                    DebugLogger.println("MobileBooking", "item index:" + index);

                    PageBookingSelectOneWayPriceItemView last_view = _item_views.get(_select_index);
                    last_view.icon.setImageResource(R.drawable.btn_radio_off);

                    _select_index = index;
                    PageBookingSelectOneWayPriceItemView selected_view = _item_views.get(_select_index);
                    selected_view.icon.setImageResource(R.drawable.btn_radio_on);
                    
                    // go fix return price view
                    adjustReturnPriceList(aData);
                }
                else
                {
                    DebugLogger.println("MobileBooking", "selected index:" + _ret_select_index);
                    DebugLogger.println("MobileBooking", "item index:" + index);

                    // Return rows change only the return selection and do not affect the departure
                    // list.
                    PageBookingSelectOneWayPriceItemView last_view = _ret_item_views.get(_ret_select_index);
                    last_view.icon.setImageResource(R.drawable.btn_radio_off);

                    _ret_select_index = index;
                    PageBookingSelectOneWayPriceItemView selected_view = _ret_item_views.get(_ret_select_index);
                    selected_view.icon.setImageResource(R.drawable.btn_radio_on);
                }
                Callback.onClick_EXIT(aView);
            }
            
        });
        
        // zebra line
        if (index % 2 == 0)
        {
            // Index 0 is the first row, so even indices take the Odd background and odd indices
            // the Even one.
            view.setBackgroundResource(R.drawable.bookingListBackgroundOdd);
        }
        else
        {
            view.setBackgroundResource(R.drawable.bookingListBackgroundEven);
        }
        
        // The starting radio state comes from the stored selection index. A rebuilt list therefore
        // shows the earlier choice as on, and row 0 on a first build.
        if(aDeparture)
        {
            if(index == _select_index)
            {
                view.icon.setImageResource(R.drawable.btn_radio_on);
            }
            else
            {
                view.icon.setImageResource(R.drawable.btn_radio_off);
            }
        }
        else
        {
            if(index == _ret_select_index)
            {
                view.icon.setImageResource(R.drawable.btn_radio_on);
            }
            else
            {
                view.icon.setImageResource(R.drawable.btn_radio_off);
            }
        }
        
        // Opens price details for this row's own fare, which may not be the selected one.
        view.priceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                Callback.onClick_ENTER(aView);
                
                PageBookingPriceInfo page = new PageBookingPriceInfo();
                page.setDataInstance(getDataInstance());
                page.setFareInfoData(aData);
                
                getNavigationController().pushPage(page);
                
                Callback.onClick_EXIT(aView);
            }

        });
        
        return view;
        
        
    }
    
    /**
     * Marks which return fares can pair with the given departure fare, comparing rule 0 on each
     * side. If the departure rule's AllowOW equals "Y" (ignoring case), a return pairs when its
     * AllowCD equals the departure's AllowCD. Otherwise the keynum values must be equal. Pairing
     * rows keep a visible radio icon. Other rows have the icon turned off and made INVISIBLE,
     * which keeps their layout space.
     */
    private void adjustReturnPriceList( CAOrderTicketFareInfo aData)
    {
        CAOrderTicketFareRule departure_rule = aData.getRule(0);
        // Tracks whether a pairing row has already been found, so that only the first pairing row
        // takes the return selection.
        boolean first_have = false;
        
        DebugLogger.println(TAG, "[adjustReturnPriceList] is called");
        DebugLogger.println(TAG, "[adjustReturnPriceList] departure getAllowOW: " + departure_rule.getAllowOW());
        DebugLogger.println(TAG, "[adjustReturnPriceList] departure getAllowCD: " + departure_rule.getAllowCD());
        
        for(int i = 0; i < _ret_item_views.size(); i++)
        {
            boolean have = false;
            PageBookingSelectOneWayPriceItemView return_price_view = _ret_item_views.get(i);
            
            DebugLogger.println(TAG, "[adjustReturnPriceList] getKeynumValue: " + return_price_view.getData().getKeynumValue());
            DebugLogger.println(TAG, "[adjustReturnPriceList] getAllowCD: " + return_price_view.getData().getRule(0).getAllowCD());
            
            if (departure_rule.getAllowOW().equalsIgnoreCase("Y"))
            {
                if (departure_rule.getAllowCD().equalsIgnoreCase(return_price_view.getData().getRule(0).getAllowCD()))
                {
                    have = true;
                }
            }
            else
            {
                if (aData.getKeynumValue().equalsIgnoreCase(return_price_view.getData().getKeynumValue()))
                {
                    have = true;
                }
            }

            if (have)
            {
                // The first pairing row becomes the return selection. If no row pairs,
                // _ret_select_index stays on a row whose icon is now hidden, and
                // onTitlebarRightItemClicked then refuses to continue.
                if (!first_have)
                {
                    first_have = true;
                    
                    // A first match at index 4 or later means the list has at least five return
                    // rows, so _return_more exists. Clicking it expands the list so the selected
                    // row can be seen. For example, if rows 5 and 7 pair, the list expands, row 5
                    // is selected, and row 7 only shows its icon.
                    if (4 <= i)
                    {
                        _return_more.performClick();
                    }
                    
                    // The old return selection is turned off before the index moves, the same
                    // order the radio click handler uses.
                    PageBookingSelectOneWayPriceItemView return_last_view = _ret_item_views.get(_ret_select_index);
                    return_last_view.icon.setImageResource(R.drawable.btn_radio_off);
                    
                    _ret_select_index = i;
                    PageBookingSelectOneWayPriceItemView return_selected_view = _ret_item_views.get(_ret_select_index);
                    return_selected_view.icon.setImageResource(R.drawable.btn_radio_on);
                }
                
                // Showing the icon again is needed because an earlier departure choice may have
                // hidden it.
                return_price_view.icon.setVisibility(View.VISIBLE);
            }
            else
            {
                // The icon is turned off as well as hidden, so a row that later becomes visible
                // again does not appear selected.
                return_price_view.icon.setImageResource(R.drawable.btn_radio_off);
                return_price_view.icon.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Find Group 
     * departure's group_id and return's group_id
     * group_id is larger get cab group
     * 
     * @param aData fare info
     * @return cab group name
     */
    private String findGroup(CAOrderTicketFareInfo aData)
    {
        // Checks every departure and return RBD of the fare against each node of _rbd_group. A
        // node counts when its RBD_Name equals the RBD and its Class equals the instance cabin,
        // both ignoring case. Returns the Group of the counting node with the largest Group_id.
        // Example: a departure RBD matching Group_id 1 and a return RBD matching Group_id 3 gives
        // the Group of the id-3 node.
        int max_group_id = 0;
        // An empty string comes back when no node counts, or when every counting node has Group_id
        // 0 or below, since only ids above the starting 0 replace it.
        String cab_group = "";
        
        int departure_count = aData.getDepartureRbdsSize();
        for(int rbd_index = 0; rbd_index < departure_count; rbd_index++)
        {
            Iterator<EmsNode> iterator = _rbd_group.iterator();
            while(iterator.hasNext())
            {
                EmsNode rbd_group = iterator.next();
                if(rbd_group.getChildValue("RBD_Name", "").equalsIgnoreCase(
                        aData.getDepartureRbd(rbd_index))
                    && rbd_group.getChildValue("Class", "").equalsIgnoreCase(
                            getDataInstance().getCabin()))
                {
                    // A missing Group_id counts as 1. Text that is not a number makes parseInt
                    // throw NumberFormatException out of findGroup.
                    int cmp_group_id = Integer.parseInt(rbd_group.getChildValue("Group_id", "1"));
                    // The strict comparison means a tie keeps the group found first, with
                    // departure RBDs searched before return RBDs.
                    if(max_group_id < cmp_group_id)
                    {
                        max_group_id = cmp_group_id;
                        cab_group = rbd_group.getChildValue("Group", "");
                    }
                }
            }
            
        }
        
        int return_count = aData.getReturnRbdsSize();
        for(int rbd_index = 0; rbd_index < return_count; rbd_index++)
        {
            Iterator<EmsNode> iterator = _rbd_group.iterator();
            while(iterator.hasNext())
            {
                EmsNode rbd_group = iterator.next();
                if(rbd_group.getChildValue("RBD_Name", "").equalsIgnoreCase(
                        aData.getReturnRbd(rbd_index))
                    && rbd_group.getChildValue("Class", "").equalsIgnoreCase(
                            getDataInstance().getCabin()))
                {
                    int cmp_group_id = Integer.parseInt(rbd_group.getChildValue("Group_id", "1"));
                    if(max_group_id < cmp_group_id)
                    {
                        max_group_id = cmp_group_id;
                        cab_group = rbd_group.getChildValue("Group", "");
                    }
                }
            }
            
        }
        
        return cab_group;
        
    }
    
    /**
     * Resets only the departure selection to row 0 and drops the departure row views from the
     * vector. The views stay in _list, and return state is not touched.
     */
    public void clear()
    {
        DebugLogger.println("MobileBooking", "clear");
        
        _item_views.clear();
        _select_index = 0;
    }
    
}
