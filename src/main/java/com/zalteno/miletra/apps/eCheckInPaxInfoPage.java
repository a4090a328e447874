/*
 * Lists passengers for each flight of the current check-in: one section per entry of
 * FlightInfo/AllFlightData, each made of a title row followed by one row per passenger in
 * PaxInfo/AllPaxData. onCreateView copies paxInfo and flightInfo from the eCheckInStatus singleton
 * into fields that the SectionAdapter reads whenever it counts or builds rows. Because of that
 * copy, later singleton changes appear only after the view is recreated. Section 0 takes each
 * passenger's status, seat and infant flag from the passenger record itself, while later sections
 * read them from that passenger's AllOnwardData entry for the flight.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.SectionAdapter;

public class eCheckInPaxInfoPage extends AppNavigationPage {
	
    static final int LOGIN_FUNCTION_PNR = 0;
    static final int LOGIN_FUNCTION_CARD = 1;
    
    int _login_function = LOGIN_FUNCTION_PNR;
    
    EmsNode _pax_info;
    EmsNode _flight_info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.page_mobile_checkin_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.echeckin_pax_info, container, false);

		// These fields are filled before the adapter is attached because the list asks the adapter
		// for counts, which read them, as soon as it has an adapter.
		_pax_info = eCheckInStatus.getInstance().paxInfo;
		_flight_info = eCheckInStatus.getInstance().flightInfo;

		
        ListView list_view = (ListView) view.findViewById(R.id.list_view);
        // _list_adapter is created with the page object, so it already exists when it is attached
        // here.
        list_view.setAdapter(_list_adapter);
		
		return view;
	}


    @Override
    public void onResume() {
        super.onResume();
       
        reloadData();
    }

    
    void reloadData() {
        getView();
    }
    
    
    SectionAdapter _list_adapter = new SectionAdapter() {
        
        @Override
        public long getSectionItemId(int aSection, int aRow) {
            // Rows carry no item object or id; getRowView reads the nodes itself.
            return 0;
        }
        
        @Override
        public Object getSectionItem(int aSection, int aRow) {
            return null;
        }
        
        @Override
        public int getSectionCount() {
            
            // There is one section per flight, so a departure flight plus one onward flight gives
            // 2 sections. FlightInfo and its AllFlightData child must both be present.
            EmsNode pax_flight_info = _flight_info;
            EmsNode all_flight_data = pax_flight_info.getChild("AllFlightData");
            int section_count = all_flight_data.getChildSize();
            
            return section_count;
        }
        
        @Override
        public View getRowView(int aSection, int aRow, View convertView, ViewGroup parent) {
            EmsNode pax_flight_info = _flight_info;
            EmsNode all_flight_data = pax_flight_info.getChild("AllFlightData");
            // The section index is used directly as the child index into AllFlightData.
            EmsNode flight_data = all_flight_data.getChild(aSection);
            
            EmsNode pax_info = _pax_info;
            // all_pax_data is dereferenced only for passenger rows, and getRowCount adds those
            // rows only when AllPaxData exists.
            EmsNode all_pax_data = pax_info != null ? pax_info.getChild("AllPaxData") : null;

            // Row 0 is the flight title. It has view type 0, so any recycled convertView passed
            // here was built from the same title layout.
            if (aRow == 0){
                if (convertView == null){
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    
                    convertView = inflater.inflate(R.layout.echeckin_pax_info_item, parent, false);
                }
                
                String flight_number = flight_data.getChildValue("FlightNumber");
                
                TextView title_label = (TextView) convertView.findViewById(R.id.title_label);

                // The first section is labelled as the departure flight and every other section as
                // an onward flight, each written as "<label>:<flight number>".
                if (aSection == 0){
                    title_label.setText(String.format("%s:%s", getString(R.string.page_check_in_departure_flight), flight_number));
                    
                }else{
                    title_label.setText(String.format("%s:%s", getString(R.string.page_check_in_onward_flight), flight_number));
                }
                
            }else{
                if (convertView == null){
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    
                    convertView = inflater.inflate(R.layout.echeckin_pax_info_subitem, parent, false);
                }
                
                // Row numbers are shifted by one to skip the title, so row 1 shows passenger 0.
                int pax_row = aRow - 1;
                EmsNode pax_data = all_pax_data.getChild(pax_row);
                String pax_name = pax_data.getChildValue("PaxName");
                // For onward flights the status, seat and infant flag come from the AllOnwardData
                // entry of that flight (section 1 reads entry 0). The name still comes from the
                // top-level passenger record.
                if (aSection > 0){
                    EmsNode all_onward_data = pax_data.getChild("AllOnwardData");
                    pax_data = all_onward_data.getChild(aSection - 1);
                    
                }
                
                
                String check_in_status = pax_data.getChildValue("CheckInStatus");
                String seat_number = pax_data.getChildValue("SeatNumber");
                String infant = pax_data.getChildValue("Infant");
                String note = "";
                
                // Only an exact "Y" counts; null, "y" or any other value leaves the note empty.
                if (infant != null && infant.equals("Y")){
                    note = getString(R.string.page_mobile_booking_traveling_with_infant);
                }
                
                
                
                boolean is_checked_in = false;
                // As with the infant flag, only an exact "Y" marks the passenger as checked in.
                if (check_in_status != null && check_in_status.equals("Y")){
                    is_checked_in = true;
                }
                
                
                
                String check_in_status_str = "";
                if (is_checked_in){
                    check_in_status_str = getString(R.string.page_check_in_pax_info_checked);
                    
                }else{
                    check_in_status_str = getString(R.string.page_check_in_pax_info_non_checked);
                }
                

                
                
                // Passengers alternate backgrounds by passenger index: index 1 (row 2) is dark and
                // index 2 (row 3) is light.
                boolean is_dark = false;
                if (pax_row%2 == 1){
                    is_dark = true;
                }
                
                TextView name_label = (TextView) convertView.findViewById(R.id.name_label);
                TextView status_label = (TextView) convertView.findViewById(R.id.status_label);
                TextView seat_label = (TextView) convertView.findViewById(R.id.seat_label);
                
                name_label.setText(pax_name);
                status_label.setText(check_in_status_str);
                seat_label.setText(seat_number);
                
                
                
                
                
                
                View note_view = convertView.findViewById(R.id.note_view);
                
                TextView note_label = (TextView) convertView.findViewById(R.id.note_label);
                
                // An empty note hides the whole note container, not just its text.
                if(note != null && note.length() > 0){
                    note_view.setVisibility(View.VISIBLE);                    
                    note_label.setText(note);
                }else{
                    note_view.setVisibility(View.GONE);
                }
                
                
                

                // The background is set in both branches because a recycled view keeps the colour
                // of the row it last showed.
                if (is_dark){
                    convertView.setBackgroundColor(0xffaaaaaa);
                }else{
                    convertView.setBackgroundColor(0xffffffff);
                }

            }
            
            
            return convertView;
        }
        
        @Override
        public int getItemViewType(int aSection, int aRow) {
            // Two view types keep title rows and passenger rows from being recycled into each
            // other's layout.
            if (aRow == 0){
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
        
        @Override
        public int getRowCount(int aSection) {
            // Every section gets the same count because each flight lists the same passengers; for
            // example, 3 passengers give 4 rows per section.
            int row_count = 1; // first row is for section title
            
            EmsNode pax_info = _pax_info;
            
            if (pax_info != null){
                EmsNode all_pax_data = pax_info.getChild("AllPaxData");
                if (all_pax_data != null){
                    row_count += all_pax_data.getChildSize();
                }
            }
            return row_count;
        }
        
    };
    
    
}
