/*
 * Shows the flights found by a search as a list: one header row, then one row per result node.
 * Tapping a result row opens a detail page. The caller supplies the result tree and the search
 * parameters through setData before the page is shown; onSaveInstanceState writes them to the
 * bundle and onCreate reads them back after recreation. The adapter maps list position p to child
 * p-1 of the result node and picks one of three layouts per row: a summary header, a single
 * flight, or a connection showing its earliest and latest legs. The click listener passes the
 * tapped node and the unchanged search parameters to FlightStatusDetailPage.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;

public class FlightStatusSearchResultPage extends AppNavigationPage {
    
    /**
     * Result tree. Each child is one search result, and each grandchild is one flight leg with
     * attributes such as STD, ATD, STA, ATA and station codes. Null means no data, and then the
     * list shows only the header row.
     */
    EmsNode _list_data = null;
    
    /**
     * The search parameters are held here only to be handed unchanged to the detail page on a tap;
     * this page does not use them to filter or render rows.
     */
    String _search_function;
    
    String _aircd;
    String _fltno;
    String _dep_stn;
    String _arr_stn;
    String _flight_date;
    String _date_option;
    String _stn_option;
    
    /**
     * Must be called before the list asks for rows, since the adapter reads _list_data directly.
     * The node is stored by reference, not copied.
     */
    public void setData(EmsNode aListData, String aSearchFunction, String aAircd, String aFltno, String aDepStn, String aArrStn, String aFlightDate, String aDateOption, String aStnOption) {
        _list_data = aListData;
        
        _search_function = aSearchFunction;
        _aircd = aAircd;
        _fltno = aFltno;
        _dep_stn = aDepStn;
        _arr_stn = aArrStn;
        _flight_date = aFlightDate;
        _date_option = aDateOption;
        _stn_option = aStnOption;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A non-null bundle means the page is being recreated, and the saved values replace
        // anything setData left. With a null bundle the fields keep their setData values. The cast
        // relies on the node having been stored with putSerializable in onSaveInstanceState.
        if(savedInstanceState != null) {
            _search_function = savedInstanceState.getString("search_function");
            _aircd = savedInstanceState.getString("aircd");
            _fltno = savedInstanceState.getString("fltno");
            _dep_stn = savedInstanceState.getString("dep_stn");
            _arr_stn = savedInstanceState.getString("arr_stn");
            _flight_date = savedInstanceState.getString("flight_date");
            _date_option = savedInstanceState.getString("date_option");
            _stn_option = savedInstanceState.getString("stn_option");
            _list_data = (EmsNode)savedInstanceState.getSerializable("list_data");
        }
        
        this.setTitle(R.string.page_filght_dynamics_tital);
    }
    
    /**
     * Saves every value setData sets, under the keys onCreate reads. A recreated page can then
     * show the same list and still open detail pages with the original search parameters.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("service_result", _list_data);
        outState.putString("search_function", _search_function);
        outState.putString("aircd", _aircd);
        outState.putString("fltno", _fltno);
        outState.putString("dep_stn", _dep_stn);
        outState.putString("arr_stn", _arr_stn);
        outState.putString("flight_date", _flight_date);
        outState.putString("date_option", _date_option);
        outState.putString("stn_option", _stn_option);
        outState.putSerializable("list_data", _list_data);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_status_search_result, container, false);
        
        ListView list_view = (ListView)view.findViewById(R.id.list_view);
        // The adapter and the listener are fields created with the page. They read whichever
        // _list_data is current when the list asks for a row or reports a tap.
        list_view.setAdapter(_list_adapter);
        list_view.setOnItemClickListener(_list_onclick_listener);
        
        return view;
    }
    
    /**
     * Position 0 is always the header row, and any position p of 1 or more shows child p-1 of
     * _list_data. A list with three results has a count of 4, and position 3 shows child 2.
     */
    BaseAdapter _list_adapter = new BaseAdapter() {
        
        // Disables the header so it cannot be tapped or selected; the click listener also checks
        // position > 0.
        @Override
        public boolean isEnabled(int position) {
            return position > 0;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        // The header has no node, so position 0 returns null. Other positions assume _list_data is
        // non-null, which holds whenever getCount reports more than one row.
        @Override
        public EmsNode getItem(int position) {
            return position > 0 ? _list_data.getChild(position - 1) : null;
        }

        @Override
        public int getCount() {
            // With no data the list still has one row, the header, which then shows empty date and
            // station text.
            return _list_data == null ? 1 : _list_data.getChildSize() + 1;
        }
        
        // Type 0 is the header and type 1 is a result with exactly one flight leg. Type 2 is any
        // other result, such as a connection with two legs. getView uses these values to pick the
        // layout, so they must stay below getViewTypeCount.
        @Override
        public int getItemViewType(int position) {
            int ret_value = 1;
            EmsNode item_data = null;
            
            if(position == 0) {
                ret_value = 0;
            }
            else {
                item_data = _list_data.getChild(position - 1);
                if(item_data.getChildSize() != 1) {
                    ret_value = 2;
                }
            }
            
            return ret_value;
        }
        
        @Override
        public int getViewTypeCount() {
            // Three layouts, for types 0 to 2. The list passes back as convertView only a view of
            // the same type, so each branch of getView can reuse the view it inflated earlier.
            return 3;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch inflates its layout only when convertView is null and otherwise refills
            // a recycled view. Each branch therefore sets every label it uses, so no text from an
            // earlier row stays visible.
            int type = this.getItemViewType(position);
            try {
                if(type == 0) {
                    //虛擬列, 只持有第一個child的Flight相關資訊
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.time_table_info_view, parent, false);
                    }
                    
                    TextView year_label = (TextView)convertView.findViewById(R.id.year_label);
                    TextView month_day_label = (TextView)convertView.findViewById(R.id.month_day_label);
                    TextView departure_label = (TextView)convertView.findViewById(R.id.departure_label);
                    TextView arrival_label = (TextView)convertView.findViewById(R.id.arrival_label);
                    
                    String year = "";
                    String month_day = "";
                    
                    EmsNode first_item = null;
                    // The header sums up only the first result: its first leg gives the date and
                    // the departure station, and its last leg gives the arrival station.
                    if(_list_data != null && _list_data.getChildSize() > 0) {
                        first_item = _list_data.getChild(0);
                    }
                    
                    //取出List中的第一個child的第一個與最後一個Flight
                    String dep_std_date = "";
                    String dep_stn = "";
                    String dep_stn_name = "";
                    String arr_stn = "";
                    String arr_stn_name = "";
                    
                    if(first_item != null) {
                        EmsNode first_flight = first_item.getFirstChild();
                        EmsNode last_flight = first_item.getLastChild();
                        if(first_flight != null) {
                            // The first 10 characters of STD are taken as the date in yyyy-MM-dd
                            // form, which the length check and the split at index 5 below rely on.
                            dep_std_date = first_flight.getAttribute("STD").substring(0, 10);
                            dep_stn = first_flight.getAttribute("DepStnCode");
                            dep_stn_name = first_flight.getAttribute("DepStnDesc");
                        }
                        
                        if(last_flight != null) {
                            arr_stn = last_flight.getAttribute("ArvStnCode");
                            arr_stn_name = last_flight.getAttribute("ArvStnDesc");
                        }
                    }
                    
                    // When there is no first leg the date string stays empty and fails the length
                    // check, so an empty list shows blank year and month/day labels.
                    if(dep_std_date != null && dep_std_date.length() == 10) {
                        year = dep_std_date.substring(0, 4);
                        // For a date laid out as yyyy-MM-dd, substring(0, 4) gives yyyy and
                        // substring(5) gives MM-dd, shown as MM/dd.
                        month_day = dep_std_date.substring(5).replace("-", "/");
                    }
                    
                    year_label.setText(year);
                    month_day_label.setText(month_day);
                    
                    // The station name comes before its code, with one space between them. With no
                    // data both parts are empty, and the label holds a single space.
                    String departure = String.format("%s %s", dep_stn_name, dep_stn);
                    String arrival = String.format("%s %s", arr_stn_name, arr_stn);
                    
                    departure_label.setText(departure);
                    arrival_label.setText(arrival);
                }
                else if(type == 1) {
                    //一般列, 只有一個Flight
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.flight_status_item_one_element, parent, false);
                    }
                    
                    EmsNode item_data = this.getItem(position);
                    // A type 1 row has exactly one leg, so its first child is the whole trip.
                    EmsNode first_flight = item_data.getFirstChild();
                    
                    String airline_code = first_flight.getAttribute("Carrier");
                    String fltno = first_flight.getAttribute("FltNumber");
                    String flight_status = first_flight.getAttribute("FlightStatus");
                    
                    String dep_stn = first_flight.getAttribute("DepStnCode");
                    // Characters 11 to 15 of each timestamp are shown as the HH:mm time. A
                    // timestamp shorter than 16 characters throws here; the catch below handles it
                    // and leaves the row partly filled.
                    String dep_std_time = first_flight.getAttribute("STD").substring(11, 16);
                    String dep_act_time = first_flight.getAttribute("ATD").substring(11, 16);
                    String arr_stn = first_flight.getAttribute("ArvStnCode");
                    String arr_sta_time = first_flight.getAttribute("STA").substring(11, 16);
                    String arr_act_time = first_flight.getAttribute("ATA").substring(11, 16);
                    
                    TextView aircd_label = (TextView)convertView.findViewById(R.id.aircd_label);
                    TextView fltno_label = (TextView)convertView.findViewById(R.id.fltno_label);
                    TextView status_label = (TextView)convertView.findViewById(R.id.flight_status_label);
                    
                    // The status label is hidden for a null or empty status and shown otherwise.
                    // Both cases are set explicitly, so a recycled view does not keep the
                    // visibility of an earlier row.
                    if(flight_status == null || flight_status.length() == 0) {
                        status_label.setVisibility(View.GONE);
                    }
                    else {
                        status_label.setVisibility(View.VISIBLE);
                        status_label.setText(flight_status);
                    }
                    
                    aircd_label.setText(airline_code);
                    fltno_label.setText(fltno);
                    
                    //Departure
                    View flight_view = convertView.findViewById(R.id.flight_view);
                    View dep_view = flight_view.findViewById(R.id.departure);
                    TextView stn_name_label = (TextView)dep_view.findViewById(R.id.stn_name_label);
                    stn_name_label.setText(dep_stn);
                    TextView time_label = (TextView)dep_view.findViewById(R.id.time_label);
                    // The actual time is shown when it is present and not 00:00, which counts as
                    // no actual time yet; otherwise the scheduled time is shown. For example, ATD
                    // 00:00 with STD 08:30 shows 08:30.
                    if(dep_act_time != null && dep_act_time.length() > 0 && !dep_act_time.equals("00:00")) {
                        time_label.setText(dep_act_time);
                    }
                    else {
                        time_label.setText(dep_std_time);
                    }
                    
                    //Arrival
                    View arr_view = flight_view.findViewById(R.id.arrival);
                    stn_name_label = (TextView)arr_view.findViewById(R.id.stn_name_label);
                    stn_name_label.setText(arr_stn);
                    time_label = (TextView)arr_view.findViewById(R.id.time_label);
                    if(arr_act_time != null && arr_act_time.length() > 0 && !arr_act_time.equals("00:00")) {
                        time_label.setText(arr_act_time);
                    }
                    else {
                        time_label.setText(arr_sta_time);
                    }
                }
                else if(type == 2) {
                    //轉機列, 有兩個Flight
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.flight_status_item_two_element, parent, false);
                    }
                    
                    EmsNode item_data = this.getItem(position);
                    // Sorting by STD makes the first child the earliest-departing leg and the last
                    // child the latest. The two panels then show the legs in travel order,
                    // whatever order the data came in.
                    item_data.sortChildByAttribute("STD");
                    EmsNode first_flight = item_data.getFirstChild();
                    EmsNode last_flight = item_data.getLastChild();
                    
                    //第一個Flight
                    
                    String airline_code = first_flight.getAttribute("Carrier");
                    // The row's carrier, flight number and status come only from the first leg.
                    String fltno = first_flight.getAttribute("FltNumber");
                    String flight_status = first_flight.getAttribute("FlightStatus");
                    
                    TextView aircd_label = (TextView)convertView.findViewById(R.id.aircd_label);
                    TextView fltno_label = (TextView)convertView.findViewById(R.id.fltno_label);
                    TextView status_label = (TextView)convertView.findViewById(R.id.flight_status_label);
                    
                    if(flight_status == null || flight_status.length() == 0) {
                        status_label.setVisibility(View.GONE);
                    }
                    else {
                        status_label.setVisibility(View.VISIBLE);
                        status_label.setText(flight_status);
                    }
                    
                    aircd_label.setText(airline_code);
                    fltno_label.setText(fltno);
                    
                    //Departure
                    View flight_view = convertView.findViewById(R.id.dep_flight_view);
                    View dep_view = flight_view.findViewById(R.id.departure);
                    
                    String dep_stn = first_flight.getAttribute("DepStnCode");
                    // The first leg fills the dep_flight_view panel, with the same HH:mm slicing
                    // and actual-over-scheduled choice as a type 1 row.
                    String dep_std_time = first_flight.getAttribute("STD").substring(11, 16);
                    String dep_act_time = first_flight.getAttribute("ATD").substring(11, 16);
                    String arr_stn = first_flight.getAttribute("ArvStnCode");
                    String arr_sta_time = first_flight.getAttribute("STA").substring(11, 16);
                    String arr_act_time = first_flight.getAttribute("ATA").substring(11, 16);
                    
                    TextView stn_name_label = (TextView)dep_view.findViewById(R.id.stn_name_label);
                    stn_name_label.setText(dep_stn);
                    TextView time_label = (TextView)dep_view.findViewById(R.id.time_label);
                    if(dep_act_time != null && dep_act_time.length() > 0 && !dep_act_time.equals("00:00")) {
                        time_label.setText(dep_act_time);
                    }
                    else {
                        time_label.setText(dep_std_time);
                    }
                    
                    //Arrival
                    View arr_view = flight_view.findViewById(R.id.arrival);
                    stn_name_label = (TextView)arr_view.findViewById(R.id.stn_name_label);
                    stn_name_label.setText(arr_stn);
                    time_label = (TextView)arr_view.findViewById(R.id.time_label);
                    if(arr_act_time != null && arr_act_time.length() > 0 && !arr_act_time.equals("00:00")) {
                        time_label.setText(arr_act_time);
                    }
                    else {
                        time_label.setText(arr_sta_time);
                    }
                    
                    //第二個Flight
                    
                    flight_view = convertView.findViewById(R.id.arr_flight_view);
                    dep_view = flight_view.findViewById(R.id.departure);
                    
                    dep_stn = last_flight.getAttribute("DepStnCode");
                    dep_std_time = last_flight.getAttribute("STD").substring(11, 16);
                    dep_act_time = last_flight.getAttribute("ATD").substring(11, 16);
                    arr_stn = last_flight.getAttribute("ArvStnCode");
                    arr_sta_time = last_flight.getAttribute("STA").substring(11, 16);
                    arr_act_time = last_flight.getAttribute("ATA").substring(11, 16);
                    
                    stn_name_label = (TextView)dep_view.findViewById(R.id.stn_name_label);
                    stn_name_label.setText(dep_stn);
                    time_label = (TextView)dep_view.findViewById(R.id.time_label);
                    if(dep_act_time != null && dep_act_time.length() > 0 && !dep_act_time.equals("00:00")) {
                        time_label.setText(dep_act_time);
                    }
                    else {
                        time_label.setText(dep_std_time);
                    }
                    
                    //Arrival
                    arr_view = flight_view.findViewById(R.id.arrival);
                    stn_name_label = (TextView)arr_view.findViewById(R.id.stn_name_label);
                    stn_name_label.setText(arr_stn);
                    time_label = (TextView)arr_view.findViewById(R.id.time_label);
                    if(arr_act_time != null && arr_act_time.length() > 0 && !arr_act_time.equals("00:00")) {
                        time_label.setText(arr_act_time);
                    }
                    else {
                        time_label.setText(arr_sta_time);
                    }
                }
            }
            catch(Exception err) {
                // Any exception while filling a row is logged under the tag error, and the row is
                // returned as filled so far, so one bad result does not stop the rest of the list
                // from drawing.
                Log.e("error", (new StringBuilder()).append(err).toString());
            }
            
            return convertView;
        }
    };
    
    /**
     * Taps on the header row are ignored. The Callback enter and exit calls wrap the handler
     * whether or not a page is opened.
     */
    AdapterView.OnItemClickListener _list_onclick_listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Callback.onItemClick_ENTER(arg1, position);
            if(position > 0) {
                EmsNode item_data = (EmsNode)_list_adapter.getItem(position);
                FlightStatusDetailPage detail_page = new FlightStatusDetailPage();
                // The detail page gets the whole result node, with all its legs, plus the search
                // parameters this page received, unchanged.
                detail_page.setData(item_data, _search_function, _aircd, _fltno, _dep_stn, _arr_stn, _flight_date, _date_option, _stn_option);
                
                // The detail page is pushed onto the navigation controller that hosts this page,
                // on top of the result list.
                getNavigationController().pushPage(detail_page);
            }
            Callback.onItemClick_EXIT(arg1, position);
        }
    };


}
